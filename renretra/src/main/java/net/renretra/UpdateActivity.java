/*
 * Update-notice screen that shows the release notes held in static WhatsNew, which callers set
 * before starting it. The update button opens GoToURL in a viewing app, records an analytics event
 * and ends the process.
 */
package net.renretra;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.renretra.google.analytics.Tracking;

public class UpdateActivity extends SuperBaseActivity {
	public static String GoToURL;
	public static String WhatsNew;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_view);

		TextView tv_whatsnew = (TextView) this.findViewById(R.id.tv_whatsnew);
		tv_whatsnew.setText(WhatsNew);

		Tracking.trackPageView("/update-new-release");
	}

	public void btn_update_clicked(View v) {
        String redirectTo = GoToURL;

        // An empty URL does nothing; a null one throws before the try block.
        if (redirectTo.length() > 0) {
            try {
                Uri uri = Uri.parse(redirectTo);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                this.startActivity(i);
                Tracking.trackEvent("UPDATE", "Updated", "Güncelle", 1);
                // Ends the process right after handing off the URL, so the old release does not
                // keep running.
                System.exit(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}
}
