/*
 * Keeps the process-wide Application object in a static field and creates a Google Analytics
 * tracker on the first request, reusing it afterwards. instance and context are set only in
 * onCreate, so they are null until the Application has been created.
 */
package com.alvenor.swa3da.app;

import android.app.Application;
import android.content.Context;

import com.alvenor.swa3da.R;
import com.alvenor.swa3da.interfaces.OnAppTerminated;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class App extends Application implements OnAppTerminated {

	public static App instance;
	public Context context;
	private Tracker mTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		context = getApplicationContext();
	}

	/**
	 * Synchronized so that two threads calling for the first time still create only one tracker.
	 */
	synchronized public Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
		}
		return mTracker;
	}

	/**
	 * The screens report each start and stop; the backend has no presence call, so nothing is sent.
	 */
	@Override
	public void onAppTerminated() {
	}

	@Override
	public void onAppCalled() {
	}
}
