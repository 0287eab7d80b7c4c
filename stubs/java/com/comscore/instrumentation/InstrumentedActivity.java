// Stand-in for the comScore SDK's InstrumentedActivity: the Activity base class the app's screens extend; it measures nothing.
package com.comscore.instrumentation;

import android.app.Activity;

/**
 * Empty class: adds no foreground or background reporting, unlike comScore's InstrumentedActivity.
 */
public class InstrumentedActivity extends Activity
{
}
