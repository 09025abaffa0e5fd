package com.bradatro.eforp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.bradatro.eforp.views.activity.LoginActivity;
import com.bradatro.eforp.views.activity.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/**
 * Shared base of the tests (and of the device stand-in): it does a phone's part for the app under
 * Robolectric. Per JVM it starts the stand-in server and points the proxy at it; per test it reseeds
 * the server, grants the manifest's permissions (its SD card is mounted), and then runs the app as a phone would: it launches
 * the activities the app starts (a back stack; results to startActivityForResult callers), creates,
 * starts and binds the app's services, answers camera, gallery and crop intents with {@link #image}
 * and stands in for the microphone with {@link Microphone#sound}. Intents for other apps land in {@link #outside}.
 * Static fields of app classes survive from test to test in one JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppTestBase.Microphone.class, AppTestBase.Storage.class, AppTestBase.Web.class })
public abstract class AppTestBase {
	protected static StubServer server;
	private static File picture;
	protected Application app;
	/** What the camera and the gallery answer; a small PNG unless a test sets another before asking. */
	protected File image;
	/** Intents that no activity of the app answers (browser, dialer, share...), in order. */
	protected final List<Intent> outside = new ArrayList<Intent>();

	private final List<Screen> stack = new ArrayList<Screen>();
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<Class<?>, ServiceController<? extends Service>>();
	private int startId;
	private long lastStep;

	private static class Screen {
		final ActivityController<? extends Activity> c;
		final Activity caller;
		final int requestCode;
		boolean resumed, stopped;

		Screen(ActivityController<? extends Activity> c, Activity caller, int requestCode) {
			this.c = c;
			this.caller = caller;
			this.requestCode = requestCode;
		}
	}

	/** The phone's storage: its SD card is mounted. */
	@Implements(Environment.class)
	public static class Storage extends ShadowEnvironment {
		@Implementation
		protected static String getExternalStorageState() {
			return Environment.MEDIA_MOUNTED;
		}
	}

	/** The phone's web view takes the room its layout gives; Robolectric's has no engine to size and place it. */
	@Implements(WebView.class)
	public static class Web extends ShadowWebView {
		@RealObject
		WebView real;

		@Implementation
		protected void onMeasure(int widthSpec, int heightSpec) throws Exception {
			Method m = View.class.getDeclaredMethod("setMeasuredDimension", int.class, int.class);
			m.setAccessible(true);
			m.invoke(real, View.getDefaultSize(0, widthSpec), View.getDefaultSize(0, heightSpec));
		}

		@Implementation
		protected boolean setFrame(int left, int top, int right, int bottom) {
			real.setLeft(left);
			real.setTop(top);
			real.setRight(right);
			real.setBottom(bottom);
			return true;
		}
	}

	/** What the microphone records: when the app stops a MediaRecorder, this file becomes its output. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		public static File sound;
		/** Set by a test: the next recorder is stopped before it took any sound, and its stop throws as a phone's does. */
		public static boolean silent;
		public static Microphone last;

		@Override
		@Implementation
		protected void stop() {
			last = this;
			if (silent) {
				silent = false;
				throw new RuntimeException("stop failed.");
			}
			super.stop();
			try {
				if (sound != null)
					Files.copy(sound.toPath(), new File(getOutputPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
				else
					Files.write(new File(getOutputPath()).toPath(), "#!AMR\n".getBytes("UTF-8"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The phone's gallery: one picture, the running phone's {@link #image}, at content://media/external/images/media/1. */
	public static class Gallery extends ContentProvider {
		static AppTestBase phone;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			String[] cols = columns != null ? columns : new String[] { MediaStore.Images.Media.DATA };
			Object[] row = new Object[cols.length];
			for (int i = 0; i < cols.length; i++)
				row[i] = cols[i].equals(MediaStore.Images.Media.DATA) ? phone.image.getPath() : cols[i].equals("_id") ? (Object) 1 : null;
			MatrixCursor c = new MatrixCursor(cols);
			c.addRow(row);
			return c;
		}

		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			return ParcelFileDescriptor.open(phone.image, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		public String getType(Uri uri) {
			return "image/*";
		}

		/** The media scanner that a camera intent with a file output asks (targetSdk < 30): the file stays a file Uri. */
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle b = new android.os.Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		public Uri insert(Uri uri, ContentValues values) {
			throw new UnsupportedOperationException("the gallery only answers");
		}

		public int delete(Uri uri, String selection, String[] args) {
			throw new UnsupportedOperationException("the gallery only answers");
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			throw new UnsupportedOperationException("the gallery only answers");
		}
	}

	/** Binds a service on first use: creates it (if not started yet) and hands over its onBind binder. */
	private class LazyBinder extends Binder {
		final Class<?> cls;

		LazyBinder(Class<?> cls) {
			this.cls = cls;
		}

		@Override
		public IInterface queryLocalInterface(String descriptor) {
			IBinder b = service(cls).get().onBind(new Intent(app, cls));
			return b == null ? null : b.queryLocalInterface(descriptor);
		}
	}

	/** The stand-in server of this JVM, reseeded; the device overrides it to start or join one on fixed ports. */
	protected StubServer startServers() throws Exception {
		StubServer s = StubServer.get();
		s.reset();
		return s;
	}

	protected int proxyPort() {
		return server.httpPort;
	}

	@Before
	public void setUpHost() throws Exception {
		server = startServers();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(proxyPort()));
		System.clearProperty(LocationClient.FIX_PROPERTY);
		app = RuntimeEnvironment.getApplication();
		PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS | PackageManager.GET_SERVICES);
		if (pi.requestedPermissions != null)
			shadowOf(app).grantPermissions(pi.requestedPermissions);
		for (ServiceInfo si : pi.services == null ? new ServiceInfo[0] : pi.services) {
			Class<?> cls = Class.forName(si.name);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls), new ComponentName(app, cls), new LazyBinder(cls));
		}
		if (picture == null) {
			picture = File.createTempFile("camera", ".png");
			BufferedImage b = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 320; x++)
				for (int y = 0; y < 240; y++)
					b.setRGB(x, y, x < 160 ? 0x3366cc : 0xffcc33);
			ImageIO.write(b, "png", picture);
		}
		image = picture;
		Gallery.phone = this;
		Robolectric.buildContentProvider(Gallery.class).create("media");
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);// the phone plays any sound file, 1 s long
			}
		});
		lastStep = System.nanoTime();
	}

	@After
	public void tearDownHost() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen s = stack.get(i);
			s.c.get().finish();
			close(s);
		}
		for (ServiceController<? extends Service> c : services.values())
			c.destroy();
		services.clear();
	}

	// ---- the server, as other users' phones reach it ----

	/** A request to the main API server as the user (account) would make it from their phone. */
	protected static JSONObject call(String account, String function, JSONObject b) throws Exception {
		return api(server.login(server.data.userByAccount(account)), function, b);
	}

	/** One request of the main API as the user of the token, through the stand-in. */
	protected static JSONObject api(String token, String function, JSONObject b) throws Exception {
		String p = new JSONObject().put("token", token).put("function", function).toString();
		return read(connect("?p=" + URLEncoder.encode(p, "UTF-8") + "&b=" + URLEncoder.encode(b.toString(), "UTF-8")));
	}

	protected static HttpURLConnection connect(String query) throws Exception {
		return (HttpURLConnection) new URL("http://app.server.example/working/mid/api/release" + query).openConnection(new Proxy(
				Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.httpPort)));
	}

	protected static JSONObject read(HttpURLConnection c) throws Exception {
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return new JSONObject(out.toString("UTF-8"));
	}

	// ---- the app's run ----

	/** Starts the app from its launcher activity, as the home screen does, and runs it until quiet. */
	protected Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo ri = app.getPackageManager().resolveActivity(main, 0);
		start(main.setClassName(app, ri.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1);
		idle();
		return top();
	}

	/** From the launcher through the splash to the login screen, logs in and answers MainActivity. */
	protected MainActivity login(String account, String password) {
		launch();
		waitFor(LoginActivity.class);
		type("Login_Edit_Name", account);
		type("Login_Edit_Psd", password);
		click("btn_login");
		return waitFor(MainActivity.class);
	}

	/** The activity on top of the back stack (null when none). */
	protected Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).c.get();
	}

	/** Runs the app (the clock following real time) until the activity on top is a cls; at most 20 s. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T waitFor(Class<T> cls) {
		long end = System.currentTimeMillis() + 20000;
		while (!cls.isInstance(top()) && System.currentTimeMillis() < end) {
			if (!step() && busy() == 0)
				sleep(10);
		}
		if (!cls.isInstance(top()))
			throw new AssertionError("no " + cls.getSimpleName() + " on top\n" + describe());
		idle();
		return (T) top();
	}

	/** Runs the app until it is quiet: nothing due on the main looper, no server request open, for 300 ms; at most 10 s. */
	protected void idle() {
		long end = System.currentTimeMillis() + 10000, quiet = System.currentTimeMillis();
		while (System.currentTimeMillis() < end) {
			long now = System.currentTimeMillis();
			if (step() || busy() > 0)
				quiet = now;
			else if (now - quiet >= 300)
				return;
			sleep(10);
		}
		System.err.println("idle: the app was not quiet within 10 s (a repeating task or an open request)");
	}

	/** Runs the app for ms of real time, its clock following. */
	protected void runFor(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			step();
			sleep(10);
		}
	}

	/** Moves the app's clock on by ms at once (timers fire), then idles. */
	protected void idleFor(long ms) {
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Math.min(100, ms - t), TimeUnit.MILLISECONDS);
			host();
		}
		idle();
	}

	/** Server requests being answered now; the device that joined another's server cannot see them. */
	protected int busy() {
		return server == null ? 0 : server.open();
	}

	/** One step: what is due on the main looper runs (the clock following real time), then the host's part. */
	private boolean step() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long now = System.nanoTime(), dt = Math.max(1, (now - lastStep) / 1000000);
		lastStep = now;
		long next = looper.getNextScheduledTaskTime().toMillis(); // a delayed task that falls due now runs too
		boolean ran = !looper.isIdle() || next > 0 && next <= SystemClock.uptimeMillis() + dt;
		looper.idleFor(dt, TimeUnit.MILLISECONDS);
		frame();
		return host() | ran;
	}

	/** The part of a frame that moves views: Robolectric draws none, so the computeScroll a drawn view gets runs here; pagers and scrollers move on. */
	private void frame() {
		List<View> l = new ArrayList<View>();
		for (View w : windows())
			collect(w, l);
		for (View v : l)
			v.computeScroll();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The host's part: starts what the app started, closes what it finished. Answers whether it did anything. */
	private boolean host() {
		boolean any = false;
		Intent si;
		while ((si = shadowOf(app).getNextStartedService()) != null) {
			any = true;
			service(cls(si.getComponent())).withIntent(si).startCommand(0, ++startId);
		}
		IntentForResult ir;
		while ((ir = shadowOf(app).getNextStartedActivityForResult()) != null) {
			any = true;
			start(ir.intent, ir.requestCode);
		}
		for (int i = stack.size() - 1; i >= 0; i--)
			if (i < stack.size() && stack.get(i).c.get().isFinishing()) {
				close(stack.get(i));
				any = true;
			}
		if (!stack.isEmpty()) {
			Screen t = stack.get(stack.size() - 1);
			if (!t.resumed) {
				if (t.stopped)
					t.c.restart();
				t.c.resume();
				t.resumed = true;
				t.stopped = false;
				any = true;
			}
		}
		return any;
	}

	private ServiceController<? extends Service> service(Class<?> cls) {
		ServiceController<? extends Service> c = services.get(cls);
		if (c == null) {
			c = Robolectric.buildService(cls.asSubclass(Service.class)).create();
			services.put(cls, c);
		}
		return c;
	}

	private static Class<?> cls(ComponentName cn) {
		try {
			return Class.forName(cn.getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void start(Intent intent, int requestCode) {
		intent = parceled(intent);
		Activity caller = top();
		ComponentName cn = intent.getComponent();
		if (cn == null) {
			ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
			if (ri != null && ri.activityInfo.packageName.equals(app.getPackageName()))
				cn = new ComponentName(app, ri.activityInfo.name);
		}
		if (cn == null) {
			answerOutside(intent, requestCode, caller);
			return;
		}
		Class<? extends Activity> cls = cls(cn).asSubclass(Activity.class);
		int flags = intent.getFlags();
		if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			for (Screen s : stack)
				s.c.get().finish();
		} else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = stack.size() - 1; i >= 0 && !cls.isInstance(stack.get(i).c.get()); i--)
				stack.get(i).c.get().finish();
		}
		Screen t = null;
		for (Screen x : stack)
			if (!x.c.get().isFinishing())
				t = x;
		if (t != null && t.c.get().getClass() == cls && (flags & (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)) != 0) {
			t.c.newIntent(intent);
			return;
		}
		for (Screen x : stack)
			if (x.resumed) {
				x.c.pause();
				x.resumed = false;
			}
		Screen s = new Screen(Robolectric.buildActivity(cls, intent), caller, requestCode);
		s.c.setup();
		s.resumed = true;
		for (Screen x : stack)
			if (!x.stopped) {
				x.c.stop();
				x.stopped = true;
			}
		stack.add(s);
	}

	/** The intent as the system hands it over: its extras parceled, so sender and receiver share no objects. */
	private static Intent parceled(Intent intent) {
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return copy;
	}

	private void close(Screen s) {
		Activity a = s.c.get();
		if (s.resumed)
			s.c.pause();
		s.resumed = false;
		stack.remove(s);
		if (s.requestCode >= 0 && s.caller != null && !s.caller.isFinishing())
			shadowOf(s.caller).callOnActivityResult(s.requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		if (!s.stopped)
			s.c.stop();
		s.c.destroy();
	}

	/** Camera, gallery and crop answer with the image; anything else for another app is noted in outside (and cancelled). */
	private void answerOutside(Intent intent, int requestCode, Activity caller) {
		String action = String.valueOf(intent.getAction());
		Intent result = null;
		Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try {
			if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE) || action.equals("com.android.camera.action.CROP")) {
				result = new Intent();
				if (out != null && "file".equals(out.getScheme()))
					Files.copy(image.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
				else
					result.putExtra("data", BitmapFactory.decodeFile(image.getPath()));
			} else if (action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT)) {
				result = new Intent().setData(Uri.parse("content://media/external/images/media/1"));
			} else
				outside.add(intent);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		if (requestCode >= 0 && caller != null)
			shadowOf(caller).callOnActivityResult(requestCode, result != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
	}

	// ---- the screen ----

	/** The windows shown, topmost first: dialogs and popups, then the top activity (not those of activities below it). */
	protected List<View> windows() {
		WindowManagerGlobal g = WindowManagerGlobal.getInstance();
		String[] names = g.getViewRootNames();
		List<View> below = new ArrayList<View>(), l = new ArrayList<View>();
		for (Screen s : stack)
			if (s.c.get() != top())
				below.add(s.c.get().getWindow().getDecorView());
		for (int i = names.length - 1; i >= 0; i--) {
			View v = g.getRootView(names[i]);
			Activity owner = activityOf(v.getContext());
			if (v.isShown() && !below.contains(v) && (owner == null || owner == top()))
				l.add(v);
		}
		return l;
	}

	private static Activity activityOf(Context c) {
		while (c instanceof ContextWrapper && !(c instanceof Activity))
			c = ((ContextWrapper) c).getBaseContext();
		return c instanceof Activity ? (Activity) c : null;
	}

	/** The views that find, click, type and describe see, topmost window first. */
	protected List<View> views() {
		List<View> l = new ArrayList<View>();
		for (View w : windows())
			l.addAll(seen(w));
		return l;
	}

	/** Whether only views on screen are seen, as the device's user sees them; the tests reach every shown view. */
	protected boolean onScreenOnly() {
		return false;
	}

	/** The window's views seen: those shown, or those on screen (with a visible area in the window, and on top at their centre). */
	private List<View> seen(View w) {
		List<View> all = new ArrayList<View>(), l = new ArrayList<View>();
		collect(w, all);
		if (!onScreenOnly())
			return all;
		Rect r = new Rect();
		for (View v : all) {
			if (!v.getGlobalVisibleRect(r))
				continue;
			for (View x = hit(w, r.centerX(), r.centerY()); x != null; x = x.getParent() instanceof View ? (View) x.getParent() : null)
				if (x == v) {
					l.add(v);
					break;
				}
		}
		return l;
	}

	/** The view drawn on top at the point (window coordinates): the last drawn child that holds it, down to a leaf; a group that draws nothing of its own (a web view draws its page) and takes no clicks lets it through where no child holds it. */
	private static View hit(View v, int x, int y) {
		Rect r = new Rect();
		if (!v.isShown() || !v.getGlobalVisibleRect(r) || !r.contains(x, y))
			return null;
		if (v instanceof ViewGroup) {
			for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
				View h = hit(((ViewGroup) v).getChildAt(i), x, y);
				if (h != null)
					return h;
			}
			if (v.getBackground() == null && v.willNotDraw() && !v.isClickable() && !(v instanceof WebView) && v.getParent() instanceof View)
				return null;
		}
		return v;
	}

	private static void collect(View v, List<View> l) {
		if (!v.isShown())
			return;
		l.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), l);
	}

	/** The first shown view with this id name (R.id.<name>) or, failing that, with this text. */
	protected View view(String idOrText) {
		View v = find(idOrText);
		if (v == null)
			throw new AssertionError("no view " + idOrText + "\n" + describe());
		return v;
	}

	/** As view(), but null when there is none. */
	protected View find(String idOrText) {
		int id = app.getResources().getIdentifier(idOrText, "id", app.getPackageName());
		List<View> all = views();
		for (View v : all)
			if (id != 0 && v.getId() == id)
				return v;
		for (View v : all)
			if (v instanceof TextView && ((TextView) v).getText().toString().equals(idOrText))
				return v;
		return null;
	}

	/** A touch down at the first point, moves through the others and up at the last, 20 ms apart. */
	protected static void touch(View v, float[] xs, float[] ys) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + 20 * i, action, xs[i], ys[i], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/**
	 * A finger through the view's window: down at the point (fx, fy as fractions of the view's width and
	 * height), dragged by dx, dy pixels in 10 moves 10 ms apart (a fling, when far enough), up; the app's
	 * clock runs on with it. Then idle.
	 */
	protected void finger(View v, float fx, float fy, float dx, float dy) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + fx * v.getWidth(), y = at[1] + fy * v.getHeight();
		int moves = dx == 0 && dy == 0 ? 0 : 10;
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= moves + 1; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i > moves ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			float f = Math.min(i, moves) / (float) Math.max(1, moves);
			MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + f * dx, y + f * dy, 0);
			v.getRootView().dispatchTouchEvent(e);
			e.recycle();
			shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
		}
		idle();
	}

	/** A tap: on the nearest view that handles clicks, or on the list row the view is in, else a touch at its centre; then idle. */
	protected void click(String idOrText) {
		click(view(idOrText));
	}

	protected void click(View v) {
		View x = v;
		while (true) {
			if (x.hasOnClickListeners() || x instanceof Checkable) {
				x.performClick();
				break;
			}
			ViewParent p = x.getParent();
			if (p instanceof AdapterView) {
				AdapterView<?> av = (AdapterView<?>) p;
				int pos = av.getPositionForView(x);
				av.performItemClick(x, pos, av.getItemIdAtPosition(pos));
				break;
			}
			if (!(p instanceof View)) {
				finger(v, 0.5f, 0.5f, 0, 0); // nothing above it handles clicks: a touch at its centre, for what lies below or reads touches
				return;
			}
			x = (View) p;
		}
		idle();
	}

	/** A long press: on the nearest long-clickable view, or on the list row the view is in; then idle. */
	protected void longClick(String idOrText) {
		View x = view(idOrText);
		while (true) {
			ViewParent p = x.getParent();
			if (x.isLongClickable() || !(p instanceof View)) {
				x.performLongClick();
				break;
			}
			if (p instanceof AdapterView && ((AdapterView<?>) p).getOnItemLongClickListener() != null) {
				AdapterView<?> av = (AdapterView<?>) p;
				int pos = av.getPositionForView(x);
				av.getOnItemLongClickListener().onItemLongClick(av, x, pos, av.getItemIdAtPosition(pos));
				break;
			}
			x = (View) p;
		}
		idle();
	}

	/** Types the text into the EditText (replacing what it held), then idles. */
	protected void type(String idOrText, String text) {
		EditText e = (EditText) view(idOrText);
		e.requestFocus();
		e.setText(text);
		e.setSelection(e.getText().length());
		idle();
	}

	/** The back key: to the dialog or popup on top, else to the top activity; then idle. */
	protected void back() {
		Dialog d = ShadowDialog.getLatestDialog();
		PopupWindow p = shadowOf(app).getLatestPopupWindow();
		if (p != null && p.isShowing())
			p.dismiss();
		else if (d != null && d.isShowing() && activityOf(d.getContext()) == top()) {
			d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if (top() != null) {
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		idle();
	}

	/** The text of the last toast shown (null when none). */
	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The screen as text: the activity, each window's shown views (id, class, text or page address), the last toast. */
	protected String describe() {
		StringBuilder b = new StringBuilder("activity: " + (top() == null ? "none" : top().getClass().getSimpleName()) + "\n");
		for (View w : windows()) {
			b.append("window ").append(w.getContext().getClass().getSimpleName()).append('\n');
			for (View v : seen(w)) {
				String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? app.getResources().getResourceEntryName(v.getId()) : "";
				String text = v instanceof TextView ? ((TextView) v).getText().toString()
						: v instanceof WebView ? String.valueOf(((WebView) v).getUrl()) : "";
				if (id.length() > 0 || text.length() > 0)
					b.append("  ").append(id).append(' ').append(v.getClass().getSimpleName())
							.append(v instanceof Checkable ? (((Checkable) v).isChecked() ? " [x]" : " [ ]") : "")
							.append(text.length() > 0 ? " \"" + text.replace("\n", "\\n") + "\"" : "").append('\n');
			}
		}
		return b.append("toast: ").append(toast()).append('\n').toString();
	}

	/** Draws the windows shown, bottom to top, into a PNG (real pixels under the NATIVE graphics mode). */
	protected void screenshot(File png) throws IOException {
		List<View> ws = windows();
		if (ws.isEmpty())
			return;
		View base = ws.get(ws.size() - 1);
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);
		for (int i = ws.size() - 1; i >= 0; i--) {
			View w = ws.get(i);
			Rect at = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
			if (w.getLayoutParams() instanceof WindowManager.LayoutParams) {
				WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
				if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0)
					canvas.drawColor(Color.argb((int) (255 * lp.dimAmount), 0, 0, 0));
				Gravity.apply(lp.gravity == 0 ? Gravity.CENTER : lp.gravity, w.getWidth(), w.getHeight(),
						new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), lp.x, lp.y, at);
			}
			canvas.save();
			canvas.translate(at.left, at.top);
			w.draw(canvas);
			canvas.restore();
		}
		FileOutputStream out = new FileOutputStream(png);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
