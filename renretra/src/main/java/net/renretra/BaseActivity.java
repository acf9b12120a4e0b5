package net.renretra;

import android.os.Bundle;

import net.renretra.tools.ServerConnection;

/**
 * SuperBaseActivity that also hands itself to ServerConnection as the current context, so the
 * helpers that need a Context off the UI thread (the 403 toast, the tab file) can reach one.
 */
public class BaseActivity extends SuperBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ServerConnection.setCurrentContext(this);
	}

	@Override
	protected void onDestroy() {
		ServerConnection.releaseContext();
		super.onDestroy();
	}
}
