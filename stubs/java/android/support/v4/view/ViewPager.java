// Stand-in for the support library's ViewPager: a frame showing one page's fragment at a time.
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.o;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
    private o adapter;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(o adapter) {
        this.adapter = adapter;
        setCurrentItem(0);
    }

    public o getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int item) {
        // Only swaps the frame's single fragment, with no swiping or kept neighbours. With no
        // adapter set it throws, where the real ViewPager ignores the call.
        adapter.manager.manager.beginTransaction().replace(getId(), adapter.a(item)).commitNow();
    }
}
