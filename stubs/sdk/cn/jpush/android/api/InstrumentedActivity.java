// Stand-in for JPush's activity base class (cn.jpush.android.api.InstrumentedActivity), the base
// of MPSFlowPager. The push service is not served by any registry; here it is a plain Activity.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
