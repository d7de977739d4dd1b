/*
 * Test helpers that drive the app under Robolectric, plus a runnable test that prints the tabs and
 * the results of one search. launch and every wait go through waitFor. waitFor repeatedly runs the
 * main looper's queued work and sleeps, so that results posted by background threads get delivered
 * until a condition holds or 10 seconds pass. The search helpers rely on each search showing a
 * progress dialog that closes when the search ends.
 */
package com.pelleno.musicdownloaderplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelleno.mp3.music.download.free.gratis.baixar.musicas.descargar.muziek.indir.musicdownloaderplus.R;
import com.pelleno.musicdownloaderplus.utils.Main_Activity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.SongSites;

/**
 * The start: plays the host. Starts the song-site stand-in, launches Main_Activity, prints its tabs and, given
 * -Dquery=..., types the query into the Search tab's search box and prints the results.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /** Launches the app and waits for its start-up (bouncer, config, ads) to end. */
    public static Main_Activity launch() throws Exception {
        // setup takes the activity through create, start and resume.
        Main_Activity activity = Robolectric.buildActivity(Main_Activity.class).setup().get();
        final LinearLayout adView = (LinearLayout) activity.findViewById(R.id.adView);
        // Banner views appear only at the end of start-up, so their presence shows that start-up
        // is over.
        waitFor(() -> adView.getChildCount() > 0);
        return activity;
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        // A condition that stays false for 10 seconds fails the test with an AssertionError.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // Runs what background threads have posted to the main thread. The sleep gives those
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Taps a dialog's button, and lets the main thread run what it posts. */
    public static void click(AlertDialog dialog, int button) {
        // getButton only returns a button once the dialog has been shown.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static SearchFragment searchTab(Main_Activity activity) {
        // Returns the fragment that currently sits in the pager container. That is the Search page
        // right after launch, and the cast fails if another tab has been selected.
        return (SearchFragment) activity.getFragmentManager().findFragmentById(R.id.viewpager);
    }

    /** Waits for the search that was just started to end; the list it shows. */
    public static ListView awaitSearch(SearchFragment fragment) throws Exception {
        // This must be the progress dialog that the submitted query just opened. If some other
        // dialog came later, the wait ends on the wrong one.
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        return (ListView) fragment.getView().findViewById(android.R.id.list);
    }

    public static ListView search(SearchFragment fragment, String query) throws Exception {
        // Passing true submits the query, which starts the search.
        fragment.searchView.setQuery(query, true);
        return awaitSearch(fragment);
    }

    @Test
    public void run() throws Exception {
        SongSites sites = SongSites.start();
        try {
            Main_Activity activity = launch();
            TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
            // Each child of the tabs is a TextView, as the TabLayout under stubs builds them.
            for (int i = 0; i < tabs.getChildCount(); i++) {
                System.out.println("tab: " + ((TextView) tabs.getChildAt(i)).getText());
            }
            // Without -Dquery, only the tabs are printed.
            String query = System.getProperty("query");
            if (query != null) {
                ListAdapter results = search(searchTab(activity), query).getAdapter();
                System.out.println(results.getCount() + " results for \"" + query + "\":");
                for (int i = 0; i < results.getCount(); i++) {
                    SearchFragment.SearchResult result = (SearchFragment.SearchResult) results.getItem(i);
                    System.out.println(result.title + "  Duration " + result.duration + "  (" + result.source + ")");
                }
            }
        } finally {
            // The sites are stopped even when launch or the search fails.
            sites.stop();
        }
    }
}
