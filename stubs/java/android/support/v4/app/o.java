// Stand-in for the support library's fragment pager adapter, under its shrunk name.
package android.support.v4.app;

/**
 * Only hands out pages by number and never adds, keeps or detaches their fragments itself, unlike
 * the support adapter; ViewPager here does that by replacing them.
 */
public abstract class o {
    public final m manager;

    public o(m manager) {
        this.manager = manager;
    }

    public abstract j a(int position);

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }
}
