package com.pelleno.musicdownloaderplus;

import static com.pelleno.musicdownloaderplus.AppHost.awaitSearch;
import static com.pelleno.musicdownloaderplus.AppHost.click;
import static com.pelleno.musicdownloaderplus.AppHost.launch;
import static com.pelleno.musicdownloaderplus.AppHost.search;
import static com.pelleno.musicdownloaderplus.AppHost.searchTab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelleno.mp3.music.download.free.gratis.baixar.musicas.descargar.muziek.indir.musicdownloaderplus.R;
import com.pelleno.musicdownloaderplus.utils.Main_Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SongSites;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    private SongSites sites;
    private Main_Activity activity;
    private SearchFragment fragment;

    @Before
    public void startApp() throws Exception {
        sites = SongSites.start();
        activity = launch();
        fragment = searchTab(activity);
    }

    @After
    public void stopSites() {
        sites.stop();
    }

    private static List<String> results(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SearchFragment.SearchResult result = (SearchFragment.SearchResult) list.getAdapter().getItem(i);
            rows.add(result.title + " " + result.duration + " " + result.source);
        }
        return rows;
    }

    private ListView chooseEngine(int engine) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.server_choose);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Choose Search Engine", shadowOf(choice).getTitle().toString());
        shadowOf(choice).clickOnItem(engine);
        return awaitSearch(fragment);
    }

    @Test
    public void searchListsMatchesAndMovesToNextEngine() throws Exception {
        ListView list = search(fragment, "summer");
        assertEquals(Arrays.asList("Summer Rain On Glass 3:45 SoundCloud", "Summer Night Parade 4:02 SoundCloud",
                "Summer Rain On Glass 3:45 mp3xd", "Summer Night Parade 4:02 mp3xd"), results(list));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Summer Night Parade", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Duration 4:02", ((TextView) row.findViewById(R.id.txtSize)).getText().toString());

        assertEquals(Arrays.asList("Summer Rain On Glass 3:45 SoundCloud", "Summer Rain On Glass 3:45 indirmp3"),
                results(search(fragment, "summer  rain ")));
    }

    @Test
    public void queryWithoutMatchGivesEmptyList() throws Exception {
        assertEquals(0, search(fragment, "zebra").getAdapter().getCount());
    }

    @Test
    public void chosenEngineSearchesLastQueryAgain() throws Exception {
        search(fragment, "harbor");
        assertEquals(Arrays.asList("Midnight Harbor Lights 3:18 SoundCloud", "Distant Harbor Bells 3:31 SoundCloud",
                "MidnightHarborLights 3:18 Mp3skull", "DistantHarborBells 3:31 Mp3skull"), results(chooseEngine(0)));
        assertEquals(Arrays.asList("Midnight Harbor Lights 3:18 SoundCloud", "Distant Harbor Bells 3:31 SoundCloud",
                "Midnight Harbor Lights 3:18 indirmp3", "Distant Harbor Bells 3:31 indirmp3"), results(chooseEngine(2)));
    }

    @Test
    public void cancelEndsSearchWithEmptyList() throws Exception {
        fragment.searchView.setQuery("summer", true);
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, awaitSearch(fragment).getAdapter().getCount());
        assertEquals("Search cancelled", ShadowToast.getTextOfLatestToast());
    }
}
