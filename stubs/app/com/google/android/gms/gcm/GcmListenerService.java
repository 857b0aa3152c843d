/*
 * Stand-in for Play services' GcmListenerService, which no registry serves. As with the real
 * service, a pushed message arrives as a start intent whose extras are the message's data, and
 * onMessageReceived runs on a worker thread.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final Bundle data = intent.getExtras() == null ? new Bundle() : intent.getExtras();
		final String from = data.getString("from");
		data.remove("from");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					onMessageReceived(from, data);
				} finally {
					stopSelf(startId);
				}
			}
		}).start();
		return START_NOT_STICKY;
	}

	public abstract void onMessageReceived(String from, Bundle data);
}
