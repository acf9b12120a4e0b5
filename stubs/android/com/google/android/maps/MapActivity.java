// Stand-in for com.google.android.maps.MapActivity, the base activity of the Google Maps add-on
// for Android (outside code no registry serves). A MapView lives in a MapActivity; this plain
// stand-in is an ordinary Activity.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
}
