/*
 * Runs the app as an interactive device under Robolectric, as a single JUnit test. main stores the
 * script path in a system property and runs this class. startServers either starts a StubServer
 * or, when the port is taken, records the port so proxyPort points the app at the servers already
 * running there. run moves lines from a reader thread through a queue into act, while its loop
 * keeps the app running in 50 ms slices. showTab and restart share shownTab, so each tab's content
 * starts once and starts again after a relaunch.
 */
package com.bradatro.eforp.device;

import com.baidu.location.LocationClient;
import com.bradatro.eforp.AppTestBase;

import android.app.TabActivity;
import android.content.Intent;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.BindException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

import stubserver.StubServer;

/**
 * The device stand-in (GUIDE "The start"): the phone the app runs on, under Robolectric. It starts the
 * stand-in servers on 127.0.0.1 (HTTP proxy port device.port, default 8765; IM port device.imPort,
 * default 8766) or, when they run already, joins them (a second device, as another user), opens the
 * launcher activity, and takes user actions from a script file (first argument) or standard input,
 * one a line ('#' starts a comment):
 *   type ID TEXT | click ID-OR-TEXT | longclick ID-OR-TEXT | tap ID-OR-TEXT X Y (a touch at a point
 *   of the view, X and Y fractions of its size) | swipe ID-OR-TEXT DX DY (a finger dragged from its
 *   centre) | back | start CLASS [--es KEY TEXT | --ei KEY NUMBER | --esa KEY A,B]... (as am start) |
 *   restart (the app closed and started again) | wait SECONDS | print | screenshot FILE.png | image FILE
 *   (what camera and gallery answer) | sound FILE (what the microphone records) |
 *   location LAT|LNG|TYPE|ADDRESS (the position fix) | quit
 * Views are those on screen. Between lines the app keeps running in real time. The screen is a common
 * phone's, 360 x 640 dp: on Robolectric's default, 320 x 470 dp, StatisticsNowActivity's chart (a square as
 * wide as the screen, in its centre) covers its titles.
 */
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device extends AppTestBase {
	/**
	 * Port of servers already running that this device joined. It is set when binding fails and
	 * stays 0 otherwise.
	 */
	private int joined;
	/**
	 * How many entries of outside print has already reported, so each outgoing Intent is printed
	 * once.
	 */
	private int shownOutside;
	/**
	 * Key of the last tab whose content was started: the activity's toString followed by the tab
	 * tag.
	 */
	private String shownTab;

	public static void main(String[] args) {
		if (args.length > 0)
			System.setProperty("device.script", args[0]); // the test runs in Robolectric's class loader: statics do not reach it
		// Preinstrumented jars are turned off unless the caller has already chosen a value.
		if (System.getProperty("robolectric.usePreinstrumentedJars") == null)
			System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result r = new JUnitCore().run(Device.class);
		for (Failure f : r.getFailures())
			System.out.println(f.getTrace());
		// The exit code follows the test result, so a scripted run can be checked from a shell.
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Override
	protected StubServer startServers() throws Exception {
		int port = Integer.getInteger("device.port", 8765);
		try {
			StubServer s = new StubServer(port, Integer.getInteger("device.imPort", 8766));
			System.out.println("stand-in servers: HTTP proxy 127.0.0.1:" + s.httpPort + ", IM 127.0.0.1:" + s.im.port);
			return s;
		} catch (BindException e) {
			System.out.println("joining the stand-in servers at 127.0.0.1:" + port);
			joined = port;
			return null;
		}
	}

	@Override
	protected boolean onScreenOnly() {
		return true;
	}

	@Override
	protected int proxyPort() {
		// Own servers give their bound port, and joined servers give the remembered one.
		return server != null ? server.httpPort : joined;
	}

	@Test
	public void run() throws Exception {
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		String script = System.getProperty("device.script", "-");
		final InputStream in = script.equals("-") ? System.in : new FileInputStream(script);
		// Reading runs on its own thread so the loop never blocks on input. As a daemon thread it
		// does not keep the JVM alive.
		Thread reader = new Thread(new Runnable() {
			public void run() {
				try {
					BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					for (String l; (l = r.readLine()) != null;)
						lines.put(l);
				} catch (Exception e) {
					System.out.println("script: " + e);
				}
				// End of input and a read error both end in quit, so a script stops the run even
				// without a quit line.
				lines.add("quit");
			}
		});
		reader.setDaemon(true);
		reader.start();
		launch();
		System.out.println("started: " + top().getClass().getSimpleName());
		while (true) {
			// Each pass runs the app for 50 ms before looking for a line, so the app keeps running
			// while no input is waiting.
			runFor(50);
			showTab();
			// A zero timeout returns null at once when no line is queued.
			String line = lines.poll(0, TimeUnit.MILLISECONDS);
			if (line == null || line.trim().length() == 0 || line.trim().startsWith("#"))
				continue;
			System.out.println("> " + line);
			// The line is split into at most three words, so for type the text keeps its spaces in
			// w[2].
			String[] w = line.trim().split("\\s+", 3);
			if (w[0].equals("quit"))
				return;
			try {
				// rest is the line without its command word. A failed action raises
				// AssertionError, which is printed, and the loop goes on.
				act(w, line.trim().substring(w[0].length()).trim());
			} catch (AssertionError e) {
				System.out.println(e.getMessage());
			}
		}
	}

	private void act(String[] w, String rest) throws Exception {
		String c = w[0];
		if (c.equals("type"))
			type(w[1], w.length > 2 ? w[2] : "");
		else if (c.equals("click"))
			click(rest);
		else if (c.equals("longclick"))
			longClick(rest);
		else if (c.equals("tap") || c.equals("swipe")) {
			String[] a = rest.split("\\s+");
			// The id is what remains after the last two words are removed, so an id or text with
			// spaces still works. For example, "tap OK button 0.5 0.25" gives id "OK button", x
			// 0.5 and y 0.25.
			String id = rest.replaceFirst("(\\s+\\S+){2}$", "");
			float x = Float.parseFloat(a[a.length - 2]), y = Float.parseFloat(a[a.length - 1]);
			// tap touches the view at fractions x and y with no drag, while swipe starts at the
			// centre and drags by x and y.
			if (c.equals("tap"))
				finger(view(id), x, y, 0, 0);
			else
				finger(view(id), 0.5f, 0.5f, x, y);
		} else if (c.equals("back"))
			back();
		else if (c.equals("start")) {
			String[] a = rest.split("\\s+");
			Intent i = new Intent().setClassName(app, a[0]);
			// Options are read as triples of flag, key and value, and an incomplete trailing
			// triple is ignored. For "start X --ei n 3", a has four words and k=1 reads one
			// triple. Any flag other than --ei or --esa is treated as a string extra.
			for (int k = 1; k + 2 < a.length; k += 3)
				if (a[k].equals("--ei"))
					i.putExtra(a[k + 1], Integer.parseInt(a[k + 2]));
				else if (a[k].equals("--esa"))
					i.putExtra(a[k + 1], a[k + 2].split(","));
				else
					i.putExtra(a[k + 1], a[k + 2]);
			top().startActivity(i);
		} else if (c.equals("restart")) {
			// the app closed: its activities and services end, a new process starts from the launcher; what it stored stays
			tearDownHost();
			// Cleared so the first tab after the relaunch is started again.
			shownTab = null;
			// Calling onCreate again on the same application object reruns app start-up.
			app.onCreate();
			launch();
			System.out.println("started: " + top().getClass().getSimpleName());
		} else if (c.equals("wait"))
			runFor((long) (Double.parseDouble(rest) * 1000));
		else if (c.equals("print")) {
			System.out.print(describe());
			for (; shownOutside < outside.size(); shownOutside++)
				System.out.println("to another app: " + outside.get(shownOutside).toUri(0));
		} else if (c.equals("screenshot"))
			screenshot(new File(rest));
		else if (c.equals("image"))
			image = new File(rest);
		else if (c.equals("sound"))
			Microphone.sound = new File(rest);
		else if (c.equals("location"))
			System.setProperty(LocationClient.FIX_PROPERTY, rest);
		else
			System.out.println("unknown action " + c);
	}

	/** Under Robolectric a TabHost starts no tab activity: the device starts the current tab's one, once a tab. */
	private void showTab() {
		if (!(top() instanceof TabActivity))
			return;
		TabHost host = ((TabActivity) top()).getTabHost();
		// Including the activity's toString makes the same tag on another TabActivity instance
		// count as new.
		String tab = top() + host.getCurrentTabTag();
		// A null tag means no tab exists yet, and an unchanged key means the content has already
		// been started.
		if (host.getCurrentTabTag() == null || tab.equals(shownTab))
			return;
		shownTab = tab;
		Intent content = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		// A tab whose content is not given as an Intent has nothing to start.
		if (content != null)
			top().startActivity(content);
	}
}
