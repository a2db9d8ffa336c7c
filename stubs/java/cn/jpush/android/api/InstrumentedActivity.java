/*
 * Stand-in for the JPush push-service library (not served by any registry; the push service itself
 * is a device service that can't be had here): the activity base class the app's first screens
 * extend. It adds nothing to Activity.
 */
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
