package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;

/**
 * Stand-in for the Google Analytics for Android SDK's GoogleAnalyticsTracker (an analytics
 * service): one shared tracker that keeps the page views and events of the session until they are
 * dispatched, and sends them nowhere.
 */
public class GoogleAnalyticsTracker {

	private static GoogleAnalyticsTracker sInstance;

	private final ArrayList<String> mHits = new ArrayList<String>();
	private String mAccountId;

	private GoogleAnalyticsTracker() {
	}

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (sInstance == null) {
			sInstance = new GoogleAnalyticsTracker();
		}
		return sInstance;
	}

	public synchronized void startNewSession(String accountId, int dispatchPeriod, Context context) {
		mAccountId = accountId;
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
	}

	/**
	 * Ends the session; hits tracked after it are not kept.
	 */
	public synchronized void stopSession() {
		mAccountId = null;
		mHits.clear();
	}

	private void addHit(String hit) {
		if (mAccountId != null) {
			mHits.add(hit);
		}
	}
}
