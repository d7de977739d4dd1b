package com.pelleno.musicdownloaderplus;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelleno.mp3.music.download.free.gratis.baixar.musicas.descargar.muziek.indir.musicdownloaderplus.R;
import com.pelleno.musicdownloaderplus.utils.Main_Activity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: plays the host. Launches Main_Activity and prints its tabs. */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /** Launches the app and waits for its start-up (bouncer, config, ads) to end. */
    public static Main_Activity launch() throws Exception {
        Main_Activity activity = Robolectric.buildActivity(Main_Activity.class).setup().get();
        final LinearLayout adView = (LinearLayout) activity.findViewById(R.id.adView);
        waitFor(() -> adView.getChildCount() > 0);
        return activity;
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        Main_Activity activity = launch();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            System.out.println("tab: " + ((TextView) tabs.getChildAt(i)).getText());
        }
    }
}
