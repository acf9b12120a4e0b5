/*
 * Wraps one shared Google Analytics tracker. initilaze must run first to create the session.
 * trackPageView and trackEvent send hits and print any exception instead of throwing it.
 * stopTracking dispatches queued hits and then ends the session.
 */
package net.renretra.google.analytics;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class Tracking
{	
	public static final String ANALYTIC_KEY = "UA-XXXXXXX-X";
	private static GoogleAnalyticsTracker tracker = null;
	
	public static void initilaze(Context context)
	{
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-XXXXXXX-X", 10, context);
		
	}
	
	public static void trackPageView(String page)
	{
		try{
		tracker.trackPageView(page);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void trackEvent(String category, String action, String label, int value)
	{
		try{
		tracker.trackEvent(category, action, label, value);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void stopTracking()
	{
		if(tracker!=null)
		{
			tracker.dispatch();
			tracker.stopSession();
		}
	}
}
