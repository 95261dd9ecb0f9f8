// Stand-in for JPush's InstrumentedActivity (written from its one subclass, WelcomActivity): a
// plain Activity; the push stand-in keeps no statistics.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
