// Stand-in for the support library's activity, under its shrunk name, on the framework Activity.
package android.support.v7.a;

import android.app.Activity;
import android.support.v4.app.m;
import android.support.v7.widget.Toolbar;

/**
 * f() wraps the framework fragment manager anew on each call, and a() uses setActionBar, which
 * needs API 21, unlike the support activity, which also works on older platforms.
 */
public class d extends Activity {

    public m f() {
        return new m(getFragmentManager());
    }

    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
