/*
 * Tests what Main_Activity does at start-up with the config it loads, and the dialogs for
 * promotion, update, rating and exit. serveConfig edits the JSON that SongSites currently has in
 * sites.config and points sites.config at a copy in a temporary folder. Each edit builds on the
 * last one in the same test. pref reads the values that start-up stored, so tests can check what
 * was kept from the config.
 */
package com.pelleno.musicdownloaderplus.utils;

import static com.pelleno.musicdownloaderplus.AppHost.click;
import static com.pelleno.musicdownloaderplus.AppHost.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.pelleno.mp3.music.download.free.gratis.baixar.musicas.descargar.muziek.indir.musicdownloaderplus.R;
import com.pelleno.musicdownloaderplus.Service;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.SongSites;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Holds the edited config files, which are deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private SongSites sites;

    @Before
    public void startSites() throws Exception {
        sites = SongSites.start();
    }

    @After
    public void stopSites() {
        sites.stop();
    }

    /** Has the stand-in serve its config with these changes: array, key, value (null drops the key), ... */
    private void serveConfig(String... changes) throws Exception {
        // The file read is the current sites.config, so a second call keeps the changes of the
        // first.
        JSONObject config = new JSONObject(new String(Files.readAllBytes(sites.config), StandardCharsets.UTF_8));
        // Changes go in threes. A count that is not a multiple of three throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < changes.length; i += 3) {
            // Only the first object of the named array is changed. Example: "dialog", "promotion",
            // "2" sets promotion to "2" in dialog[0].
            config.getJSONArray(changes[i]).getJSONObject(0).put(changes[i + 1], changes[i + 2]);
        }
        Path file = folder.newFile().toPath();
        Files.write(file, config.toString().getBytes(StandardCharsets.UTF_8));
        sites.config = file;
    }

    private static String pref(Main_Activity activity, String key) {
        // Gives null when start-up stored nothing under that key.
        return activity.getSharedPreferences("ads" + activity.getPackageName(), Context.MODE_PRIVATE)
                .getString(key + activity.getPackageName(), null);
    }

    @Test
    public void startShowsTabsMakesMusicFolderAndStartsService() throws Exception {
        Main_Activity activity = launch();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals("Search", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Downloads", ((TextView) tabs.getChildAt(1)).getText().toString());
        // Start-up creates the music folder.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "music").isDirectory());
        // The first service started at launch is Service itself.
        assertEquals(Service.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void startUpConfigIsStoredForTheSearch() throws Exception {
        serveConfig("dialog", "promotion", "2");
        Main_Activity activity = launch();
        assertEquals("standin-client-id", pref(activity, "soundcloud_id"));
        assertEquals("2", pref(activity, "promotion"));
        // The promotion is only stored at start-up. It is shown later, on the third tap in the
        // search list.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void configThatCannotBeReadStillLetsTheAppStart() throws Exception {
        // each launch waits for the ads that start-up loads once the config task has ended
        serveConfig("api", "id", null, "dialog", "promotion", "2");
        // Without api.id, the dialog values are still stored.
        Main_Activity activity = launch();
        assertEquals("2", pref(activity, "promotion"));
        assertNull(pref(activity, "soundcloud_id"));
        // This builds on the previous edit, so api.id stays missing and dialog.rate goes too.
        serveConfig("dialog", "rate", null);
        launch();
        Path page = folder.newFile().toPath();
        Files.write(page, "<html>busy</html>".getBytes(StandardCharsets.UTF_8));
        sites.config = page;
        // A body that is not JSON must still let start-up end, because otherwise launch times out
        // waiting for the banner.
        launch();
    }

    @Test
    public void newVersionShowsPromoOrUpdateDialogFromConfig() throws Exception {
        // With enable 1 the dialog has a "Later" button that closes it.
        serveConfig("dialog", "version", "35", "dialog", "enable", "1");
        launch();
        AlertDialog promo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New version", shadowOf(promo).getTitle().toString());
        assertEquals("A new version is out.", shadowOf(promo).getMessage().toString());
        assertEquals("Get it", promo.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Later", promo.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // With enable 2 the update dialog's negative button has no text.
        serveConfig("dialog", "version", "35", "dialog", "enable", "2");
        Main_Activity activity = launch();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        // Comparing with promo shows that the second launch made a new dialog.
        assertTrue(update != promo && update.isShowing());
        assertEquals("", update.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The positive button opens the promoted app's store page.
        click(update, DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://play.google.com/store/apps/details?id=com.example.newmusic",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void sharedButNotRatedShowsRatePrompt() throws Exception {
        // These rateshare preference values, with version 35 in the config, make start-up show the
        // rate prompt.
        RuntimeEnvironment.getApplication().getSharedPreferences("rateshare" + RuntimeEnvironment.getApplication().getPackageName(),
                Context.MODE_PRIVATE).edit().putInt("shared", 1).putBoolean("first", false).commit();
        serveConfig("dialog", "version", "35");
        launch();
        assertEquals("Rate app", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void backConfirmsExit() throws Exception {
        Main_Activity activity = launch();
        // Back asks first, and the positive button opens the app's own market page.
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm Exit", shadowOf(exit).getTitle().toString());
        click(exit, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        activity.onBackPressed();
        // The negative button of the exit dialog finishes the activity.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backNotifiesAndExitsThroughExitAdWhenConfigAsks() throws Exception {
        // With dialog.notify 1 and ads.adexit 2, back posts a notification before the exit dialog.
        serveConfig("dialog", "notify", "1", "ads", "adexit", "2");
        Main_Activity activity = launch();
        activity.onBackPressed();
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("New music app", notification.extras.getString(Notification.EXTRA_TITLE));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startShowsBanner() throws Exception {
        Main_Activity activity = launch();
        // The banner's first child is the ad view.
        assertTrue(((LinearLayout) activity.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);
    }
}
