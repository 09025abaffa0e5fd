/*
 * Keeps a single progress notification for the app. create() builds it once, with a RemoteViews
 * layout whose progress bar runs from 0 to 100 and a tap that opens MainActivity, and caches the
 * NotificationManager. showNotification updates the bar and the percentage text and re-posts under
 * the fixed id, and dismissNotification cancels that id.
 */
package com.bradatro.eforp.system;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.bradatro.eforp.views.activity.MainActivity;
import com.xd.training.R;

/**
 * 通知栏进度提示
 * 
 */

public class NotificationPrompt {
	
	public static Context context=null;

	private static NotificationPrompt mInstance = null; 

	private NotificationPrompt(Context context) { 
		this.context = context; 
	} 

	/**
	 * Later calls are ignored, so the first context passed is kept; nf and nm start null, so this
	 * must run before showNotification or dismissNotification.
	 */
	public static synchronized void create(Context context) { 
		if (mInstance == null) { 
			mInstance = new NotificationPrompt(context);

			nf = new Notification(R.drawable.hs_icon_notification, "职场在线", System.currentTimeMillis()); 
			nf.contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
			nf.icon = R.drawable.hs_icon_notification; 
			nf.contentView = new RemoteViews(context.getPackageName(), R.layout.notification); 
			nf.contentView.setProgressBar(R.id.ProgressBar01, 100, 0, false);

			nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 			
		} 
	} 

	private static Notification nf = null;
	private static NotificationManager nm = null;
	private static final int NF_ID = 1;

	public static void showNotification(int progress) {
		nf.contentView.setTextViewText(R.id.TextView01, progress + "%");
		nf.contentView.setProgressBar(R.id.ProgressBar01, 100, progress, false);
		nm.notify(NF_ID, nf);
	}


	public static void dismissNotification() {
		nm.cancel(NF_ID);
	}
}
