// Stand-in for the support library's fragment manager, under its shrunk name: holds the framework one.
package android.support.v4.app;

import android.app.FragmentManager;

/**
 * Only carries the framework manager for others to use, unlike the support library's
 * FragmentManager, which runs fragment transactions itself.
 */
public class m {
    public final FragmentManager manager;

    public m(FragmentManager manager) {
        this.manager = manager;
    }
}
