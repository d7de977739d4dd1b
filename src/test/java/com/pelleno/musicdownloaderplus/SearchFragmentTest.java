/*
 * Tests the Search and Downloads tabs. Before each test, SongSites is started and the app is
 * launched, and after each test the sites are stopped. Helpers flatten results into "title
 * duration source" strings, choose an engine through the menu dialog, tap a result and an option,
 * and read download intents. Waits go through AppHost.waitFor, because searches, players and
 * downloads finish on other threads.
 */
package com.pelleno.musicdownloaderplus;

import static com.pelleno.musicdownloaderplus.AppHost.awaitSearch;
import static com.pelleno.musicdownloaderplus.AppHost.click;
import static com.pelleno.musicdownloaderplus.AppHost.launch;
import static com.pelleno.musicdownloaderplus.AppHost.search;
import static com.pelleno.musicdownloaderplus.AppHost.searchTab;
import static com.pelleno.musicdownloaderplus.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelleno.mp3.music.download.free.gratis.baixar.musicas.descargar.muziek.indir.musicdownloaderplus.R;
import com.pelleno.musicdownloaderplus.utils.Main_Activity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.SongSites;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    /**
     * All three fields are set again before each test, so no state carries over between tests.
     */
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

    /**
     * A flat string per row lets one assertEquals compare a whole result list.
     */
    private static List<String> results(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SearchFragment.SearchResult result = (SearchFragment.SearchResult) list.getAdapter().getItem(i);
            rows.add(result.title + " " + result.duration + " " + result.source);
        }
        return rows;
    }

    /**
     * Choosing an engine runs the last query again, so the list is read only after that new search
     * has ended.
     */
    private ListView chooseEngine(int engine) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.server_choose);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Choose Search Engine", shadowOf(choice).getTitle().toString());
        shadowOf(choice).clickOnItem(engine);
        return awaitSearch(fragment);
    }

    /** Taps a result and picks an option of "Pick An Option". */
    private void pick(ListView list, int position, int option) {
        // The view is null, and the position is passed as the id too.
        list.performItemClick(null, position, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
    }

    /**
     * Launch itself starts Service without a URL extra, so such intents are skipped. Each call
     * takes intents off the queue, and the result is null once none with a URL is left.
     */
    private static Intent nextDownload() {
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && !started.hasExtra(Service.EXTRA_URL));
        return started;
    }

    @Test
    public void searchListsMatchesAndMovesToNextEngine() throws Exception {
        // The first search pairs the first source with mp3xd, and the next search on the same
        // fragment pairs it with indirmp3.
        ListView list = search(fragment, "summer");
        assertEquals(Arrays.asList("Summer Rain On Glass 3:45 SoundCloud", "Summer Night Parade 4:02 SoundCloud",
                "Summer Rain On Glass 3:45 mp3xd", "Summer Night Parade 4:02 mp3xd"), results(list));
        // Row 1 shows its title as is and its duration with a "Duration " prefix.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Summer Night Parade", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Duration 4:02", ((TextView) row.findViewById(R.id.txtSize)).getText().toString());

        // The doubled and trailing spaces still match only "Summer Rain On Glass".
        assertEquals(Arrays.asList("Summer Rain On Glass 3:45 SoundCloud", "Summer Rain On Glass 3:45 indirmp3"),
                results(search(fragment, "summer  rain ")));
    }

    @Test
    public void queryWithoutMatchGivesEmptyList() throws Exception {
        // A search with no match leaves an empty adapter, not a null one.
        assertEquals(0, search(fragment, "zebra").getAdapter().getCount());
    }

    @Test
    public void chosenEngineSearchesLastQueryAgain() throws Exception {
        search(fragment, "harbor");
        // Engine 0 gives Mp3skull rows, whose titles come without spaces, and "harbor" is searched
        // again without being typed.
        assertEquals(Arrays.asList("Midnight Harbor Lights 3:18 SoundCloud", "Distant Harbor Bells 3:31 SoundCloud",
                "MidnightHarborLights 3:18 Mp3skull", "DistantHarborBells 3:31 Mp3skull"), results(chooseEngine(0)));
        // Engine 2 searches the same query with indirmp3.
        assertEquals(Arrays.asList("Midnight Harbor Lights 3:18 SoundCloud", "Distant Harbor Bells 3:31 SoundCloud",
                "Midnight Harbor Lights 3:18 indirmp3", "Distant Harbor Bells 3:31 indirmp3"), results(chooseEngine(2)));
    }

    @Test
    public void cancelEndsSearchWithEmptyList() throws Exception {
        // While this test holds the sites' monitor, no reply can arrive. Replies that come after
        // the cancel must not fill the list.
        synchronized (sites) {  // no site answers before the search is cancelled
            fragment.searchView.setQuery("summer", true);
            // The negative button of the search progress dialog cancels the search.
            click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        }
        // The toast comes only after the cancelled task ends, so the test waits for it.
        waitFor(() -> "Search cancelled".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) fragment.getView().findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void tapOnResultOffersPlayOrDownload() throws Exception {
        // In the options dialog, item 0 plays the song and item 1 downloads it, the indexes that
        // pick uses.
        search(fragment, "summer").performItemClick(null, 0, 0);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pick An Option", shadowOf(options).getTitle().toString());
        assertEquals(Arrays.asList("Play the song", "Download Music"), Arrays.asList(shadowOf(options).getItems()));
    }

    @Test
    public void thirdTapShowsPromotionTheConfigAsksFor() throws Exception {
        String pkg = activity.getPackageName();
        // The preference file and its keys end with the package name, the same scheme that
        // MainActivityTest.pref reads. The values are written directly, so they do not depend on
        // the served config.
        activity.getSharedPreferences("ads" + pkg, Context.MODE_PRIVATE).edit()
                .putString("version" + pkg, "35").putString("promotion" + pkg, "1").commit();
        ListView list = search(fragment, "summer");
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 0, 0);
        // The first two taps open the options dialog. Only the third shows the promotion.
        list.performItemClick(null, 0, 0);
        AlertDialog promotion = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New version", shadowOf(promotion).getTitle().toString());
        // Closing the promotion with its negative button still leads on to the options dialog.
        click(promotion, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Pick An Option", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // With promotion "2", the next tap shows a dialog whose negative button has no text.
        activity.getSharedPreferences("ads" + pkg, Context.MODE_PRIVATE).edit().putString("promotion" + pkg, "2").commit();
        list.performItemClick(null, 0, 0);
        promotion = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("", promotion.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The positive button opens the store page of the promoted app.
        click(promotion, DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://play.google.com/store/apps/details?id=com.example.newmusic",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void playOpensPlayerAndCloseReleasesIt() throws Exception {
        ListView list = search(fragment, "summer");
        // the device's part: the media at these links can be played
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(((SearchFragment.SearchResult) list.getAdapter().getItem(0)).url),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Robolectric's media player accepts only data sources registered this way;
        // MediaInfo(1000, 0) means a 1000 ms song with no preparation delay. The mp3xd row 3 is
        // not played from its own url but from the song link on its page, so that link is
        // registered.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://mp3xd.tv/song/2.mp3"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        for (int position : new int[] {0, 3}) {
            pick(list, position, 0);
            // Preparing runs off the main thread, and playback starts after the ready callback, so
            // the test waits until the player is playing.
            waitFor(() -> fragment.mediaPlayer != null && fragment.mediaPlayer.isPlaying());
            AlertDialog player = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(fragment.songTitle, ((TextView) player.findViewById(R.id.name)).getText().toString());
            MediaPlayer playing = fragment.mediaPlayer;
            // Closing the player dialog must clear the fragment's reference and release the
            // player, which moves it to the END state.
            click(player, DialogInterface.BUTTON_NEGATIVE);
            assertNull(fragment.mediaPlayer);
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        }
    }

    @Test
    public void mp3xdPageWithoutSongLinkIsNotPlayed() throws Exception {
        // Row 3's page is replaced with one that has no song link, so nothing can be played.
        ListView list = search(fragment, "summer");
        ((SearchFragment.SearchResult) list.getAdapter().getItem(3)).url = "http://mp3xd.tv/descargar/gone.html";
        pick(list, 3, 0);
        waitFor(() -> "This song cannot be played or downloaded right now.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(fragment.mediaPlayer);
    }

    @Test
    public void downloadQueuesSongAndServiceSavesIt() throws Exception {
        search(fragment, "rain");
        // Engine 0 puts the Mp3skull rows after the two fixed-source rows, so row 2 is the first
        // of them.
        ListView list = chooseEngine(0);
        assertEquals("SummerRainOnGlass 3:45 Mp3skull", results(list).get(2));
        pick(list, 2, 1);
        waitFor(() -> "added to queue".equals(ShadowToast.getTextOfLatestToast()));
        // Robolectric does not run started services by itself, so the test runs the queued intent
        // through a Service it builds.
        Robolectric.buildService(Service.class, nextDownload()).create().startCommand(0, 1);
        // The file name is the row's title, without spaces, plus ".mp3".
        final File song = new File(Environment.getExternalStorageDirectory(), "music/SummerRainOnGlass.mp3");
        // The copy runs on the service's own thread, so the test waits until the whole body is on
        // disk.
        waitFor(() -> song.length() == SongSites.audio().length);
        assertArrayEquals(SongSites.audio(), Files.readAllBytes(song.toPath()));
    }

    @Test
    public void unknownMp3skullLinkIsNotDownloaded() throws Exception {
        search(fragment, "rain");
        ListView list = chooseEngine(0);
        ((SearchFragment.SearchResult) list.getAdapter().getItem(2)).url = "http://mp3skull.is/song/99.mp3";
        // An Mp3skull link that the sites do not know gives the error toast and queues nothing.
        pick(list, 2, 1);
        waitFor(() -> "This song cannot be played or downloaded right now.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextDownload());
    }

    @Test
    public void downloadsTabListsDownloadedSongs() throws Exception {
        // The music folder already exists because launch creates it, so the file can be written
        // into it directly.
        Files.write(new File(Environment.getExternalStorageDirectory(), "music/Copper Kettle Blues.mp3").toPath(),
                SongSites.audio());
        ((android.view.ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(1).performClick();
        ListView list = (ListView) activity.getFragmentManager().findFragmentById(R.id.viewpager).getView()
                .findViewById(android.R.id.list);
        // Rows are the bare file names, extension included.
        assertEquals(Arrays.asList("Copper Kettle Blues.mp3"), Arrays.asList(list.getAdapter().getItem(0)));
    }
}
