package com.google.android.apps.analytics;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;

/**
 * Stand-in for the Google Analytics for Android SDK's GoogleAnalyticsTracker: one shared tracker
 * that keeps the page views and events of the session until they are dispatched (by dispatch, or
 * by a track call once the session's dispatch period has passed), and sends them nowhere.
 */
public class GoogleAnalyticsTracker {

	private static GoogleAnalyticsTracker sInstance;

	private final ArrayList<String> mHits = new ArrayList<String>();
	private String mAccountId;
	private long mDispatchPeriodMillis;
	private long mLastDispatch;

	private GoogleAnalyticsTracker() {
	}

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (sInstance == null) {
			sInstance = new GoogleAnalyticsTracker();
		}
		return sInstance;
	}

	/**
	 * Starts the session of accountId; a dispatchPeriod above 0 (seconds) dispatches the kept hits
	 * once that long has passed since the last dispatch.
	 */
	public synchronized void startNewSession(String accountId, int dispatchPeriod, Context context) {
		mAccountId = accountId;
		mDispatchPeriodMillis = dispatchPeriod * 1000L;
		mLastDispatch = SystemClock.elapsedRealtime();
	}

	public synchronized void trackPageView(String page) {
		addHit("pageview " + page);
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		addHit("event " + category + "/" + action + "/" + label + "/" + value);
	}

	/**
	 * The kept hits are done with: there is nowhere to send them.
	 */
	public synchronized void dispatch() {
		mHits.clear();
		mLastDispatch = SystemClock.elapsedRealtime();
	}

	/**
	 * Ends the session; hits tracked after it are not kept.
	 */
	public synchronized void stopSession() {
		mAccountId = null;
		mHits.clear();
	}

	private void addHit(String hit) {
		if (mAccountId == null) {
			return;
		}
		mHits.add(hit);
		if (mDispatchPeriodMillis > 0 && SystemClock.elapsedRealtime() - mLastDispatch >= mDispatchPeriodMillis) {
			dispatch();
		}
	}
}
