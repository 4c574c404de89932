/*
 * Stand-in for androidx.fragment's FragmentActivity. The fragment library is served only as an AAR
 * that needs its own compiled resources, which this Maven build cannot link, so the app's pages
 * extend this plain android.app.Activity instead.
 */
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
