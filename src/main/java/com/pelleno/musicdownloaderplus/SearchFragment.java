/*
 * Runs a music search screen: a query submitted from either search view goes to search(), which
 * installs an empty ResultAdapter and starts SearchTask on the thread pool. SearchTask picks its
 * sources by engineIndex, combining SoundCloud's JSON search API with one scraped HTML site, fills
 * a fresh ResultAdapter with SearchResult rows, then sorts and installs it. Picking a row copies
 * its title, URL and source into shared fields, and either a play-or-download dialog or, from the
 * third pick on, a promotion dialog driven by SharedPreferences decides what happens next. Playing
 * goes through PreviewLoader and SongPlayer, with Mp3xdLinkTask resolving mp3xd pages first;
 * downloading goes to Downloader, with PlayableCheckTask checking Mp3skull links first. The
 * mediaPlayer field is shared by all previews and is released before each new pick and whenever
 * the player dialog closes.
 */
package com.pelleno.musicdownloaderplus;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.r;
import android.support.v7.a.c;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.ads.interstitial.InterstitialConfig;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.ironsource.mobilcore.MobileCore;
import com.pelleno.mp3.music.download.free.gratis.baixar.musicas.descargar.muziek.indir.musicdownloaderplus.R;
import com.pelleno.musicdownloaderplus.utils.Downloader;
import com.pelleno.musicdownloaderplus.utils.SongChecker;
import com.pelleno.musicdownloaderplus.utils.SongPlayer;
import com.pelleno.musicdownloaderplus.utils.StringHelper;
import com.pelleno.musicdownloaderplus.utils.UserAgents;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class SearchFragment extends r {

    public View rootView;
    /**
     * Replaced by a new instance on every search and again inside SearchTask before it is filled,
     * so row picks always read from whichever instance was installed last.
     */
    public ResultAdapter resultAdapter;
    /**
     * Holds only the most recently started task, which is the one the progress dialog's cancel
     * button cancels.
     */
    private SearchTask searchTask;

    /**
     * Set by search() and read by every SearchTask source method as the text to look up.
     */
    public String searchQuery;
    /**
     * Reset to 0 by search() and runSearch; searchSoundCloud, searchMp3xd and searchMp3skull set
     * it to 1 before parsing, and every added row increments it. finishSearch treats 0 as no
     * results.
     */
    public int resultCount;
    SearchView searchView;
    SearchView menuSearchView;

    private LayoutInflater layoutInflater;

    /**
     * Values 0 to 3 select a source pair in runSearch; loaded from the "curengine" preference,
     * advanced by runSearch before each search and set to 99 by finishSearch when nothing was
     * found.
     */
    int engineIndex = 0;        // index of the search engine currently in use
    /**
     * Opened in a(LayoutInflater, ViewGroup, Bundle) from the file named "ads" plus the package
     * name; every key read from it also carries the package name as a suffix.
     */
    SharedPreferences prefs;
    /**
     * Read by PlayableCheckTask to choose between playSong and downloadSong; the download option
     * sets it to false before starting that task.
     */
    boolean playMode;
    boolean downloadRequested;
    /**
     * Appended as client_id both to the search request and to every SoundCloud stream URL stored
     * in a result.
     */
    String soundcloudId;
    /**
     * songTitle, songUrl and sourceName describe the last picked row and are shared by the dialogs
     * and the play, download and check tasks.
     */
    String songTitle;
    String songUrl;
    String sourceName;
    Downloader downloader;
    MediaPlayer mediaPlayer;
    public String appKey = "YOUR_APP_KEY";
    Interstitial interstitialAd;
    /**
     * Toggled between 0 and 1 by ad mode 2 and read by ad mode 3 in showAds.
     */
    int adCounter = 0;
    /**
     * Counts row picks up to 2; once it reaches 2 every later pick goes through the promotion
     * checks.
     */
    int promoCount;
    MenuItem searchMenuItem;

    /**
     * Set from the engine dialog; any value other than 10 overrides the rotation in runSearch for
     * every later search.
     */
    int engineChoice = 10;      // 10 means no engine was chosen by the user
    public int errorCount = 0;
    /**
     * Attached to the menu search view in a(Menu, MenuInflater); it calls
     * menuSearchView.clearFocus, so it relies on that method having run first.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String newText) {
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            lastQuery = query; // if the engine is changed, we
            // have to search for the last query
            menuSearchView.clearFocus();
            search(query);
            return true;
        }
    };

    /**
     * Written by both query listeners and re-run after an engine change or an empty result.
     */
    String lastQuery;
    /**
     * Builds a new Interstitial with its config on every call and starts loading it; the callbacks
     * are empty, so the ad is shown only if isAdLoaded already reports true at the check right
     * after loadAd.
     */
    private void showInterstitialAd(){
        InterstitialConfig myConfig = new InterstitialConfig();
        myConfig.setButtonText("Install");
        myConfig.setButtonColor("#6AB344");
        myConfig.setSkipText("Skip");
        myConfig.setCategories("category1,category2");
        myConfig.setBackButtonCanClose(false);
        myConfig.setAutoPlay(true);
        myConfig.setMute(false);
        myConfig.setCreativeType("static");
        myConfig.setCategories("Music,Entertainment,Personalization");
         interstitialAd=new Interstitial(h(),"YOUR_APPNEXT_PLACEMENT_ID", myConfig);
        interstitialAd.loadAd();
        interstitialAd.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded() {
            }
        });
        interstitialAd.setOnAdClickedCallback(new OnAdClicked() {
            @Override
            public void adClicked() {
            }
        });
        interstitialAd.setOnAdClosedCallback(new OnAdClosed() {
            @Override
            public void onAdClosed() {
            }
        });
        interstitialAd.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String error) {
            }
        });

        if(interstitialAd.isAdLoaded()){
            interstitialAd.showAd();
        }
    }
    /**
     * Stops, resets and releases the shared player, then clears the field so repeated calls do
     * nothing; runs on every row pick and whenever the preview dialog is dismissed.
     */
    private void releaseMediaPlayer()
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Reports true unless the package manager throws NameNotFoundException for the given name.
     */
    private boolean isPackageInstalled(String packagename, Context context)
    {
        boolean found = true;
        PackageManager pm = context.getPackageManager();
        try
        {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            found = false;
        }

        return found;
    }
    /**
     * Title, text, button label and target URI all come from preferences keyed with the package
     * name; its only button sends a VIEW intent for the stored URI to a(i), so unlike
     * showInstallDialogWithCancel it offers no path back to the song.
     */
    public void showInstallDialog()
    {
        new c.a(h(), R.style.AppCompatAlertDialogStyle)
                .a(prefs.getString("title" + h().getPackageName(), "install"))
                .b(prefs.getString("desc" + h().getPackageName(), "install now"))
                .a(false)
                .a(prefs.getString("positive" + h().getPackageName(), "installnow"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        Intent i = new Intent("android.intent.action.VIEW");
                        i.setData(Uri.parse(prefs.getString("url" + h().getPackageName(), "205")));
                        a(i);
                    }
                })
                .c();

    }
    /**
     * Same dialog as showInstallDialog plus a Cancel button that falls through to the normal
     * play-or-download choice for the picked song.
     */
    public void showInstallDialogWithCancel()
    {
        new c.a(h(), R.style.AppCompatAlertDialogStyle)
                .a(prefs.getString("title" + h().getPackageName(), "install"))
                .b(prefs.getString("desc" + h().getPackageName(), "install now"))
                .a(false)
                .a(prefs.getString("positive" + h().getPackageName(), "installnow"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        Intent i = new Intent("android.intent.action.VIEW");
                        i.setData(Uri.parse(prefs.getString("url" + h().getPackageName(), "205")));
                        a(i);
                    }
                })
                .b("Cancel" , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        showPlayOrDownloadDialog();
                    }
                })
                .c();

    }
    /**
     * Item 0 plays and item 1 downloads; both call showAds first, and both read songUrl and
     * sourceName as set by the last row pick.
     */
    void showPlayOrDownloadDialog()
    {
        final CharSequence[] items = {"Play the song", "Download Music"};
        c.a builder = new c.a(h(), R.style.ChooseAlertDialogStyle);
        builder.a("Pick An Option");
        builder.a(items, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
                if(item==0) {  // play
                    showAds();
                    // For mp3xd rows songUrl is the guardar page URL built by searchMp3xd rather
                    // than audio, so Mp3xdLinkTask fetches it and plays the dlink it finds there.
                    if(songUrl.contains("mp3xd"))
                    {
                        Mp3xdLinkTask task = new Mp3xdLinkTask();
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, songUrl);
                    }
                    else
                    {
                        playPreview(songUrl);
                    }
                }else if(item==1){ // download
                    playMode = false;
                    downloadRequested = true;
                    showAds();
                    // Mp3skull links are checked with SongChecker.isReachable in
                    // PlayableCheckTask, which then calls downloadSong because playMode was just
                    // set to false; other sources download directly.
                    if(sourceName.contains("Mp3skull")) {
                        PlayableCheckTask task = new PlayableCheckTask();
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    else
                    {
                        downloadSong();
                    }
                }

            }
        });
        builder.c();
    }
    void playSong()
    {
        playPreview(songUrl);
    }

    /**
     * Looks for a file named by appending songTitle to the external storage path; when none exists
     * the song is queued with the Downloader created at the last row pick and a toast confirms it.
     */
    void downloadSong()
    {
        File file = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + songTitle);
        if(file.exists())
        {
            songTitle = songTitle +1;
        }
        else
        {
            downloader.enqueue(songTitle, songUrl, 1, 0);
            showToast(a(R.string.addedqueue));
        }
    }

    /**
     * The "admob" string "1" always selects showInterstitialAd; otherwise the "alloutads2" integer
     * picks a mode: 0 shows that interstitial, 1 calls MobileCore.showInterstitial, 2 only flips
     * adCounter between 0 and 1, and 3 shows the MobileCore interstitial when adCounter is 1 and
     * otherwise sets it to 0.
     */
    public void showAds(){
        if(prefs.getString("admob"+h().getPackageName(),"0").equalsIgnoreCase("1")) {
            showInterstitialAd();
        }else {
            if (prefs.getInt("alloutads2" + h().getPackageName(), 0) == 0) {
                showInterstitialAd();
            }
            if (prefs.getInt("alloutads2" + h().getPackageName(), 0) == 1) {
                MobileCore.showInterstitial(h(), null);
            }
            if (prefs.getInt("alloutads2" + h().getPackageName(), 0) == 2) {
                if (adCounter == 1) {
                    adCounter = 0;
                } else {
                    adCounter = 1;
                }
            }

            if (prefs.getInt("alloutads2" + h().getPackageName(), 0) == 3) {
                if (adCounter == 1) {
                    MobileCore.showInterstitial(h(), null);
                } else {
                    adCounter = 0;
                }
            }
        }
    }

    /**
     * Inflates the search layout and loads prefs, soundcloudId and engineIndex; prefs must be set
     * here before showAds, the promotion checks or the install dialogs read it.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search, container, false);
        prefs = h().getSharedPreferences("ads"+h().getPackageName(), Context.MODE_PRIVATE);
        soundcloudId = prefs.getString("soundcloud_id"+h().getPackageName(), "YOUR_SOUNDCLOUD_CLIENT_ID"); // getting soundcloud id
        engineIndex = prefs.getInt("curengine"+h().getPackageName(), 0);       // setting the latest engine as
        // default
        searchView = (SearchView) rootView.findViewById(R.id.search_view);
        searchView.setFocusable(false);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        // Mirrors queryListener for the search view inside the layout: it stores lastQuery, clears
        // focus and runs search, returning false.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                lastQuery = query; // if the engine is changed, we
                // have to search for the last query
                searchView.clearFocus();
                search(query);
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void a(Bundle savedInstanceState)
    {
        super.a(savedInstanceState);
        d(true);
    }

    /**
     * Inflates menu_main and wires the action_search view to queryListener, which is the only
     * place menuSearchView gets assigned.
     */
    @Override
    public void a(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        menuSearchView = (SearchView) searchMenuItem.getActionView();
        menuSearchView.setFocusable(false);
        menuSearchView.setOnQueryTextListener(queryListener);
        super.a(menu, inflater);
    }

    /**
     * Copies the picked row into songTitle, songUrl and sourceName, creates a Downloader and its
     * music folder, and stops any running preview before choosing a dialog.
     */
    @Override
    public void a(ListView l, View v, int position, long id) {
        super.a(l, v, position, id);

        // Position maps directly into items because finishSearch sorts items before installing the
        // adapter, so list rows and items share one order.
        final SearchResult result = (SearchResult) resultAdapter.items.get(position);
        songTitle = result.title;
        songUrl = result.url;
        sourceName = result.source;
        downloader = new Downloader(h().getApplicationContext());
        downloader.makeMusicFolder();
        releaseMediaPlayer();
        // from the third click on, a promotion may be shown first
        if(promoCount==2)
        {
            // The promotion runs only when the "ver" and "version" preferences differ and no
            // package named by "version" is installed; "promotion" 1 or "redirect" 1 then shows
            // the dialog with Cancel, "promotion" 2 or "redirect" 2 or 3 shows it without, and
            // anything else falls back to the normal choice.
            if (!prefs.getString("ver"+h().getPackageName(), "10").equalsIgnoreCase(prefs.getString("version"+h().getPackageName(), "2"))) {
                if(!isPackageInstalled(prefs.getString("version"+h().getPackageName(), "2"),h()))
                {
                    if(prefs.getString("promotion"+h().getPackageName(), "9").equalsIgnoreCase("1"))
                    {
                        showInstallDialogWithCancel();
                    }
                    else if (prefs.getString("promotion"+h().getPackageName(), "9").equalsIgnoreCase("2"))
                    {
                        showInstallDialog();
                    }
                    else if(prefs.getString("redirect"+h().getPackageName(), "9").equalsIgnoreCase("1"))
                    {
                        showInstallDialogWithCancel();
                    }
                    else if (prefs.getString("redirect"+h().getPackageName(), "10").equalsIgnoreCase("2"))
                    {
                        showInstallDialog();
                    }
                    else if (prefs.getString("redirect"+h().getPackageName(), "11").equalsIgnoreCase("3"))
                    {
                        showInstallDialog();
                    }
                    else
                    {
                        showPlayOrDownloadDialog();
                    }
                }else {

                    showPlayOrDownloadDialog();
                }
            }
            else {
                showPlayOrDownloadDialog();
            }
        }else {
            // promoCount grows only in this branch, so it stops at 2: picks one and two increment
            // it, and the third pick enters the promotion branch.
            promoCount++;
            showPlayOrDownloadDialog();
        }
    }

    /**
     * Installs an empty adapter, resets resultCount, toasts the query and starts a new SearchTask
     * on the thread pool, so each call runs concurrently with any earlier task still in progress.
     */
    public void search(final String query)
    {
        if(resultCount > 0){
            Log.e("jhghg","ag");
            resultAdapter = new ResultAdapter(h(), 0);
            SearchFragment.this.a(resultAdapter);
        }
        searchQuery = query;
        resultCount = 0;
        Log.e("jhghg","search");
        showToast("Searching For: " + searchQuery);
        resultAdapter = new ResultAdapter(h(), 0);
        SearchFragment.this.a(resultAdapter);
        searchTask = new SearchTask();
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * server_choose opens a single-choice list of four engines whose index matches the engineIndex
     * branches in runSearch; other items go to super, and true is returned when the item is
     * handled here.
     */
    @Override
    public boolean a(MenuItem item){
        if (item.getItemId() == R.id.server_choose) {
            c.a b = new c.a(h(), R.style.Singlechoicedialog);

            String[] engineNames = new String[] { "One", "Two",
                    "Three", "four" };
            // set the default selection to current engine
            if(engineChoice!=10)
            {engineIndex = engineChoice;}
            b.a(engineNames, engineIndex,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogNumber, int which) {
                            // Picking "Three" stores 2, so this and every later search uses
                            // searchSoundCloud plus searchIndirMp3 until another engine is picked.
                            engineChoice = which;
                            if(lastQuery!=null &&
                                    !lastQuery.isEmpty()){
                                search(lastQuery);
                            }
                            ((Dialog) dialogNumber).dismiss();
                        }
                    }
            );
            b.a("Choose Search Engine");
            b.c();

        } else {
            return super.a(item);
        }
        return true;
    }

    public void showToast(String info)
    {
        Toast.makeText(h(), info, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs one search in the background and shows its own progress dialog from onPreExecute until
     * finishSearch or onCancelled dismisses it.
     */
    private class SearchTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog = null;

        /**
         * Rotation advances before use: a stored engineIndex of 0 makes the next search use 1
         * (SoundCloud plus searchMp3xd), and 3 wraps to 0. After finishSearch sets 99, the retry
         * reaches 100 and takes the SoundCloud-only branch. An IOException or index exception
         * stops the remaining sources for this run but keeps the rows already added.
         */
        protected Void runSearch(Void[] params) {
            // rotate through the engines unless the user picked one
            engineIndex++;
            if (engineIndex == 4) {
                engineIndex = 0;
            }

            if (engineChoice != 10) {
                engineIndex = engineChoice;
            }
            // This adapter is filled off the UI thread and differs from the empty one search()
            // installed, so its rows appear only when finishSearch installs it.
            resultAdapter = new ResultAdapter(h(), 0);
            resultCount = 0;
            try {
                Log.d("ASE", "Getting SoundCloud");
                if (engineIndex == 0) {
                    searchSoundCloud(searchQuery);
                    searchMp3skull(searchQuery);

                } else if (engineIndex == 1) {
                    searchSoundCloud(searchQuery);
                    searchMp3xd(searchQuery);

                } else if (engineIndex == 2) {
                    searchSoundCloud(searchQuery);
                    searchIndirMp3(searchQuery);

                } else
                {
                    searchSoundCloud(searchQuery);
                }

            } catch (IOException e) {
                e.printStackTrace();
                errorCount++;
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
                errorCount++;
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                errorCount++;
            }
            return null;
        }

        /**
         * Encodes the normalized query as ISO-8859-1 with plus signs turned into %20, reads the
         * whole response into one string and adds up to the requested 50 tracks from its
         * "collection" array. An entry missing title, duration or stream_url is skipped by the
         * inner catch, and an unparsable body is printed and adds no rows.
         */
        public void searchSoundCloud(String searchQuery)
                throws IOException {
            String link = "http://api.soundcloud.com/search?q="
                    + URLEncoder.encode(StringHelper.normalizeQuery(searchQuery), "ISO-8859-1")
                    .replace("+", "%20") + "&client_id=" + soundcloudId + "&downloadable=true" +
                    "&state=finished&streamable=true&track_type=orginal&original_format=mp3&limit=50";


            URL url = new URL(link);
            URLConnection api = url.openConnection();
            api.setDoOutput(true);
            api.setConnectTimeout(3000);
            Log.d("link",link);
            resultCount = 1;
            StringBuffer json = new StringBuffer();
            BufferedReader br = new BufferedReader(new InputStreamReader(api.getInputStream()));
            String line;
            while ((line = br.readLine()) != null) {
                json.append(line);
            }
            br.close();
            JSONObject jso;
            JSONArray collection;
            try {
                jso = new JSONObject(json.toString());
                collection = jso.getJSONArray("collection");
                for (int i = 0; i < collection.length(); i++)
                {
                    JSONObject info = collection
                            .getJSONObject(i);
                    try {
                        String title = info.getString("title");
                        String duration = info.getString("duration");
                        String streams = info.getString("stream_url");
                        // duration is given in milliseconds
                        int seconds = (Integer.parseInt(duration) / 1000) % 60;
                        String cacheDur = (Integer.parseInt(duration) / 60000) % 60 + ":" + (seconds < 10 ? "0" : "") + seconds;
                        if (title != "" || streams != "") {
                            // The stream URL gets client_id appended so SongPlayer can open it as
                            // is; index i keeps the API's order through the sort in finishSearch.
                            resultAdapter.addResult(new SearchResult(title, streams
                                    + "?client_id=" + soundcloudId, "SoundCloud", cacheDur, i));

                            resultCount++;
                        }
                    } catch (JSONException e) {
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * When nothing was found it sets engineIndex to 99 and re-runs lastQuery. Either way it
         * sorts the rows by index and installs the adapter, then dismisses the progress dialog,
         * swallowing the exception if it is already null or gone.
         */
        protected void finishSearch(Void result)
        {
            Log.e("posoihy","post");
            // if no results, try the other engine
            if (resultCount == 0) {
                engineIndex = 99;
                if(lastQuery!=null &&
                        !lastQuery.isEmpty()){
                    search(lastQuery);
                }
                errorCount = 0;
                resultAdapter = new ResultAdapter(h(), 0);
            }

            // Collections.sort is stable, so equal indexes keep insertion order: SoundCloud rows
            // 0, 1, 2 and scraped rows 0, 1 become SoundCloud 0, scraped 0, SoundCloud 1, scraped
            // 1, SoundCloud 2.
            Collections.sort(resultAdapter.items, new Comparator<SearchResult>() {

                @Override
                public int compare (SearchResult o1, SearchResult o2)
                {
                    return compareByIndex(o1, o2);
                }

                public int compareByIndex(SearchResult o1, SearchResult o2)
                {
                    return Integer.valueOf(o1.index).compareTo(o2.index);
                }
            });

            SearchFragment.this.a(resultAdapter);
            try {
                progressDialog.dismiss();

                progressDialog = null;
            }
            catch (Exception e){
                // already dismissed
            }
            super.onPostExecute(result);

        }

        /**
         * Sends a random 50-character hex cookie value (two UUIDs without dashes give 64, cut to
         * 50), a random user agent and a 3-second timeout. It then keeps the page between the
         * colLeft and fb-root divs and parses each <p> chunk for link, m:ss duration and title.
         */
        public void searchIndirMp3(String query) throws IOException
        {
            String encodedQuery = URLEncoder.encode(StringHelper.normalizeQuery(query),
                    "UTF-8").replace("%20", "+");

            String cookie = (UUID.randomUUID().toString() + UUID.randomUUID()
                    .toString()).replace("-", "").substring(0, 50);

            String connlink = "http://indirmp3.info/?muzik=" + encodedQuery;
            Connection conn = Jsoup
                    .connect(connlink)
                    .cookie("Cookie",
                            "__"
                                    + cookie + "; __test; __.popunder=1; __.popunderCap=1; popmajor")
                    .userAgent(UserAgents.random())
                    .referrer("http://www.google.com").timeout(3000);
            Document doc = conn.get();

            String html = doc.html();

            Matcher matcher = Pattern
                    .compile("<div id=\"colLeft\">(.*)<div id=\"fb-root\">",
                            Pattern.DOTALL).matcher(html + "");

            String tableContent = "";

            if (matcher.find()) {
                tableContent = matcher.group(1);
            }
            // The patterns below are greedy with DOTALL, so each one must run on a single chunk;
            // on the whole region they would span several entries. With no region match the split
            // yields one empty chunk and no rows.
            String[] vids = tableContent.split("<p>");

            for (int i = 0; i < vids.length; i++)
            {
                String vt = vids[i];
                String vdurl = "";
                String vtitle = "";
                String vduration = "";
                String newUrl = "";
                vt = vt.replaceAll("\\t+", "");

                matcher = Pattern
                        .compile("<a href=\"(.*)\" class=\"sm2_button\"", Pattern.DOTALL)
                        .matcher(vt);

                if (matcher.find()) {
                    newUrl = matcher.group(1);

                    // relative links get the site prefix
                    if(newUrl.contains("http://indirmp3.info")==false)
                    {
                        newUrl = "http://indirmp3.info" + newUrl;
                    }
                }
                matcher = Pattern
                        .compile("<span>([0-9]+:[0-9]+)</span>", Pattern.DOTALL)
                        .matcher(vt);

                if (matcher.find()) {
                    vduration = matcher.group(1);
                }
                matcher = Pattern.compile("<b>(.*)<span>", Pattern.DOTALL)
                        .matcher(vt);

                if (matcher.find()) {
                    vtitle = matcher.group(1);
                    vtitle = vtitle.replace("</b>", "");
                    vtitle = vtitle.replace("&amp;", "&");
                }
                if(newUrl.isEmpty()==false)
                {
                    vdurl = newUrl;
                }
                // A chunk becomes a row only when both a link and a title were found; its position
                // i becomes the sort index.
                if(vdurl!=null && vdurl.isEmpty()==false && vtitle.isEmpty()==false && newUrl.isEmpty()==false)
                {
                    resultAdapter.addResult(new SearchResult(vtitle,vdurl,"indirmp3",vduration,i));
                    resultCount++;
                }
            }
        }

        protected void updateProgress(Void... values)
        {
            super.onProgressUpdate(values);
        }

        /**
         * The page URL is the query slug plus a page id: "xdtv" plus the query with whitespace and
         * apostrophes removed goes through SongChecker.base64, padding '=' is dropped, and the
         * last 8 characters are kept. A result shorter than 8 characters makes substring throw,
         * which runSearch catches.
         */
        void searchMp3xd(String query) throws IOException
        {
            String checkword = "xdtv" + query.replaceAll("\\s", "").replaceAll("'", "");

            String checkno = SongChecker.base64(checkword).replaceAll("=", "");

            // the last 8 characters form the page id in the URL
            checkno = checkno.substring(checkno.length()-8).trim();

            // URLEncoder turns spaces into plus signs, which become dashes, so "Let It Be" yields
            // "Let-It-Be"; dots are removed, encoded apostrophes become dashes and encoded percent
            // signs are dropped.
            String encodedQuery = URLEncoder.encode(query.trim(), "UTF-8").replace("+", "-").replace(".","")
                    .replace("%27", "-").replace("%25","");

            String link = "http://mp3xd.tv/descargar/" +encodedQuery
                    + "-"
                    + checkno + ".html";

            Connection conn = Jsoup.connect(link).timeout(3000).userAgent(UserAgents.random());
            Document doc = conn.get();
            String html = doc.html();

            Matcher matcher = Pattern
                    .compile("<ul class=\"mp3-list\">(.*)<p class=\"mp3-tags\">",
                            Pattern.DOTALL).matcher(html + "");

            String tableContent = "";
            if (matcher.find()) {
                tableContent = matcher.group(1);
            }
            String[] vids = tableContent.split("<div class=\"mp3-card\">");
            int length = vids.length;
            resultCount = 1;
            for (int i = 0; i < length; i++)
            {
                String vt = vids[i];
                String vdurl = "";
                String vtitle = "";
                String vduration = "";
                String newUrl = "";
                // Tabs and line breaks are removed and space runs collapsed so the patterns,
                // written with single spaces between tags, match.
                vt = vt.replaceAll("\\t+", "").replaceAll("(\r\n|\n)+", "")
                        .replaceAll(" +", " ");
                matcher = Pattern.compile("Duracion: (.*) \\|", Pattern.DOTALL).matcher(vt);
                if(matcher.find())
                {
                    vduration = matcher.group(1);
                }
                matcher = Pattern
                        .compile("<span class=\"mp3-title\">(.*)</span> <span class=\"mp3-url\">",
                                Pattern.DOTALL).matcher(vt);
                if (matcher.find()) {
                    vtitle = matcher.group(1);
                }
                // The flow attribute gives the guardar path, which Mp3xdLinkTask later fetches to
                // find the playable link.
                matcher = Pattern
                        .compile("<button flow=\"guardar/(.*)\"><i class=\"gente download\">",
                                Pattern.DOTALL).matcher(vt);
                if (matcher.find()) {
                    newUrl = "http://mp3xd.tv/guardar/" +matcher.group(1);
                    vdurl = newUrl;
                }
                if(vduration == null)
                {
                    vduration = "";
                }
                if(vdurl!=null && vdurl.isEmpty()==false && vtitle.isEmpty()==false && newUrl.isEmpty()==false)
                {

                    resultAdapter.addResult(new SearchResult(vtitle,vdurl,"mp3xd",vduration,i));
                    resultCount++;
                }
            }
        }


        /**
         * Sends a random cookie prefix plus fixed cookie fields, a DNT header, a random user agent
         * and a 3-second timeout, then splits the page on each song_html div. All whitespace is
         * stripped from a chunk before matching, which is why the patterns read divclass and ahref
         * and why titles come out without spaces.
         */
        public void searchMp3skull(String query) throws IOException {
            String encodedQuery = URLEncoder.encode(StringHelper.normalizeQuery(query),
                    "UTF-8").replace("%20", "+");

            String cookie = (UUID.randomUUID().toString() + UUID.randomUUID()
                    .toString()).replace("-", "").substring(0, 50);

            String connlink = "http://mp3skull.is/mp3/" + encodedQuery
                    + ".html";

            Connection conn = Jsoup
                    .connect(
                            connlink)
                    .cookie(
                            "Cookie",
                            "__"
                                    + cookie
                                    + "; AVPWCAP=1; _ga=GA1.2.2140603538.1440861028; _gat")
                    .userAgent(UserAgents.random())
                    .header("DNT", "1")
                    .timeout(3000)
                    .referrer("http://www.google.com");
            Document doc = conn.get();

            String html = "" + doc.html();

            String[] vids = html.split("<div id=\"song_html\" class=\"");

            int length = vids.length;
            resultCount = 1;
            for (int i = 0; i < length; i++) {
                String vt = vids[i];
                String vdurl = "";
                String vtitle = "";
                String vduration = "";
                String songline = "";
                String newUrl = "";

                vt = vt.replaceAll("\\t+", "").replaceAll("\\n+", "");

                Matcher matcher = Pattern.compile("<div class=\"left\">(.*)<div id=\"right_song\">", Pattern.DOTALL).matcher(vt);
                if(matcher.find())
                {
                    // The duration is the first m:ss directly followed by <br> inside the left
                    // block.
                    songline = matcher.group(0).replaceAll("\\s+","");
                    matcher = Pattern.compile("([0-9]+:[0-9]+)<br>", Pattern.DOTALL).matcher(songline);
                    if(matcher.find())
                    {
                        vduration = matcher.group(1);
                    }
                }
                songline = vt.replaceAll("\\s+","");

                matcher = Pattern.compile("<divclass=\"mp3_title\"><b>(.*)</b></div>", Pattern.DOTALL).matcher(songline);

                if(matcher.find())
                {
                    vtitle = matcher.group(1);
                    // A title that captured an anchor tag becomes a single space, which still
                    // counts as non-empty, so the row is kept with a blank title; any "mp3" text
                    // in a title is removed.
                    if(vtitle.contains("<aclass"))
                    {
                        vtitle = " ";
                    }
                    if(vtitle.contains("mp3")==true)
                    {
                        vtitle = vtitle.replace("mp3", "");
                    }
                }

                matcher = Pattern.compile("<divclass=\"download_button\"><ahref=\"(.*)\"rel=\"nofollow\"target=\"_blank\">Download", Pattern.DOTALL).matcher(vt
                        .replaceAll("\\s+", ""));
                if(matcher.find())
                {
                    newUrl = matcher.group(1);
                    vdurl = newUrl;
                }
                // only entries with a player id are kept
                matcher = Pattern.compile("<divid=\"player(.*)\"class=\"player\"></div>").matcher(songline);

                if(matcher.find())
                {
                    songline = matcher.group(1);
                }
                else
                {
                    songline = "";
                }

                if(songline!=null && songline.isEmpty() == false && vtitle.isEmpty() == false)
                {
                    resultAdapter.addResult(new SearchResult(vtitle,vdurl,"Mp3skull",vduration,i));
                    resultCount++;
                }

            }
        }
        @Override
        protected Void doInBackground(Void... params)
        {
            return runSearch(params);
        }

        protected void onProgressUpdate(Void... values)
        {
            updateProgress(values);
        }

        /**
         * Runs after cancel(true) from the dialog's button: installs an empty adapter, toasts, and
         * dismisses the dialog, ignoring errors if it is already gone.
         */
        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            resultAdapter = new ResultAdapter(h(), 0);
            SearchFragment.this.a(resultAdapter);
            showToast("Search cancelled");
            try {
                progressDialog.dismiss();

                progressDialog = null;
            }
            catch (Exception e) {
                // already dismissed
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            finishSearch(result);
        }

        /**
         * The dialog can't be dismissed by back or outside touches; its negative button cancels
         * searchTask, the field holding the most recently started task.
         */
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(h());
            progressDialog.setMessage("Searching For Songs...");
            progressDialog.setCancelable(false);
            progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, a(R.string.btn_cancel_name), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    searchTask.cancel(true);
                }
            });
            progressDialog.show();
        }


    }

    /**
     * One row of results; index is the row's position within its own source's results and is the
     * only sort key, and source is what the play and download branches test.
     */
    class SearchResult {
        public SearchResult(String title, String url, String source,
                            String duration, int index) {

            this.title = title;
            this.url = url;
            this.source = source;
            this.duration = duration;
            this.index = index;
        }

        public String title;
        public String url;
        public String source;
        public String duration;
        public int index;
    }

    /**
     * Keeps rows in its own items list instead of ArrayAdapter storage; getCount, getItem and
     * getView all read that list, so rows added with addResult are shown even though super never
     * received them.
     */
    public class ResultAdapter extends ArrayAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getResult(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public ResultAdapter(Context context, int textViewResourceId) {

            super(context, textViewResourceId);
        }

        private List items = new ArrayList();

        public SearchResult getResult(int index) {
            // items is set at declaration and never reassigned, so the null branch never applies;
            // an out-of-range index throws from the list.
            return items != null ? (SearchResult) items.get(index) : null;
        }

        public void addResult(SearchResult result)
        {
            items.add(result);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = SearchFragment.this.h().getLayoutInflater()
                        .inflate(R.layout.searchitemview, null);
            }
            TextView tt = (TextView) convertView.findViewById(R.id.txtTitle);
            tt.setText(((SearchResult) items.get(position)).title);
            TextView duration = (TextView) convertView
                    .findViewById(R.id.txtSize);

            // A duration of "00:00" or an empty string hides the field; any other value is shown
            // with a "Duration " prefix.
            if ("00:00".equals(((SearchResult) items.get(position)).duration)
                    || "".equals(((SearchResult) items.get(position)).duration)) {
                duration.setVisibility(View.GONE);
            } else {
                duration.setText("Duration "
                        + ((SearchResult) items.get(position)).duration);
            }
            return convertView;
        }

    }

    /**
     * Receives the outcome of preparing a SongPlayer: the ready MediaPlayer with its SongPlayer,
     * or the exception that stopped it.
     */
    public interface PlayerCallback
    {
        public abstract void onPlayerReady(MediaPlayer player, SongPlayer songPlayer);
        public abstract void onPlayerError(Exception exception);
    }

    /**
     * Prepares a SongPlayer into anchor while showing a loading dialog created in the constructor.
     * The close button sets cancelled, dismisses and releases the player, and both inner callbacks
     * check cancelled, so a late ready or error after closing is ignored.
     */
    public class PreviewLoader extends AsyncTask<Uri, Void, Void>
    {
        private ViewGroup anchor;
        private android.app.ProgressDialog progressDialog;
        private boolean cancelled = false;
        private SongPlayer player;
        private PlayerCallback callback;

        public PreviewLoader(ViewGroup anchor, PlayerCallback callback)
        {
            this.anchor = anchor;
            this.callback = callback;
            progressDialog = StringHelper.loadingDialog(h());
            progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "close", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    cancelled = true;
                    progressDialog.dismiss();
                    if (player != null) {
                        player.release();
                    }
                }
            });
        }

        /**
         * SongPlayer is built for the given URI and prepared into anchor with a fresh inflater;
         * any exception during set-up dismisses the dialog and is passed to
         * callback.onPlayerError.
         */
        protected Void loadPreview(Uri... params)
        {
            layoutInflater = LayoutInflater.from(h());
            try
            {
                player = SongPlayer.create().with(h(), params[0], new PlayerCallback()
                {
                    @Override
                    public void onPlayerReady(MediaPlayer mediaPlayer, SongPlayer songPlayer)
                    {
                        if (!cancelled) {
                            progressDialog.dismiss();
                            callback.onPlayerReady(mediaPlayer, songPlayer);
                        }
                    }

                    @Override
                    public void onPlayerError(Exception e)
                    {
                        if (!cancelled)
                        {
                            callback.onPlayerError(e);
                            progressDialog.dismiss();
                        }
                    }
                }).prepare(anchor, layoutInflater);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                progressDialog.dismiss();
                callback.onPlayerError(ex);
            }
            return null;
        }

        @Override
        protected Void doInBackground(Uri... params)
        {
            return loadPreview(params);
        }

        @Override
        protected void onPreExecute()
        {
            progressDialog.show();
        }
    }

    /**
     * Builds the player dialog around an empty LinearLayout that PreviewLoader fills, but shows it
     * only from onPlayerReady. Dismissing it releases the shared player, and the empty
     * onPlayerError means a failed load only closes the loading dialog.
     */
    public void playPreview(final String songLink)
    {
        final LinearLayout playerOverlay = new LinearLayout(h());
        ContextThemeWrapper cw = new ContextThemeWrapper(h(), android.support.design.R.style.Base_Theme_AppCompat_Light_Dialog);
        c.a b = new c.a(cw);
        b.b(playerOverlay);
        b.b("close", null);
        final c dialog = b.b();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new android.content.DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(android.content.DialogInterface shownDialog)
            {
                dialog.a(DialogInterface.BUTTON_NEGATIVE).setTextColor(i().getColor(R.color.primary));
            }
        });
        dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(android.content.DialogInterface dialog) {
                releaseMediaPlayer();
            }
        });
        new PreviewLoader(playerOverlay, new PlayerCallback()
        {
            @Override
            public void onPlayerReady(MediaPlayer mediaPlayer, SongPlayer songPlayer) {
                // Stored in the shared field so releaseMediaPlayer can stop it when this dialog is
                // dismissed or another row is picked.
                SearchFragment.this.mediaPlayer = mediaPlayer;
                dialog.show();
                TextView nameView = (TextView) playerOverlay.findViewById(R.id.name);
                if (nameView != null) {
                    nameView.setText(songTitle);
                }
                songPlayer.start();
            }

            @Override
            public void onPlayerError(Exception e) {

            }
        }).execute(Uri.parse(songLink));
    }

    /**
     * Fetches an mp3xd guardar page in the background and takes the href of the dlink anchor
     * labelled Descargar; onPostExecute plays it, or shows a toast when no link was found or the
     * fetch failed.
     */
    private class Mp3xdLinkTask extends AsyncTask<String, Void, Void>
    {
        String resolvedLink;

        protected Void resolveLink(String... params)
        {
            try {
                resolveMp3xd(params[0]);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            return null;
        }

        void resolveMp3xd(String vdurl)
                throws IOException
        {
            // Non-mp3xd URLs are left alone, so resolvedLink stays null and the toast is shown.
            if(vdurl.contains("mp3xd"))
            {

                Log.e("url","to_player" + vdurl);

                String ua = UserAgents.random();
                Connection conn = Jsoup.connect(vdurl).userAgent(ua);
                Document doc = conn.get();
                String html = doc.html();
                Log.e("jh",html);
                Matcher matcher = Pattern.compile("<a class=\"dlink\" download=\".*\" href=\"(.*)\"><span class=\"red\">Descargar", Pattern.DOTALL).matcher(html);
                Log.e("url","to_playerghfhgf");
                String newerUrl = "";
                if(matcher.find())
                {
                    newerUrl = matcher.group(1);
                    if(newerUrl!=null)
                    {
                        resolvedLink = newerUrl;

                        Log.e("url","to_player" + resolvedLink);
                    }
                }
            }
        }

        protected void playResolved(Void result)
        {
            if(resolvedLink != null)
            {
                playPreview(resolvedLink);
            }
            else
            {
                showToast("This song cannot be played or downloaded right now.");
            }
        }

        @Override
        protected Void doInBackground(String[] params)
        {
            return resolveLink(params);
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            playResolved(aVoid);
        }

    }

    @Override
    public void d(Bundle savedInstanceState)
    {
        super.d(savedInstanceState);
        e(true);
    }

    /**
     * Checks songUrl with SongChecker.isReachable in the background, then plays or downloads
     * according to playMode. It is only started from the download option, which sets playMode to
     * false first, so it ends in downloadSong or the toast.
     */
    private class PlayableCheckTask extends AsyncTask<String, Void, Void>
    {
        boolean playable;

        protected Void checkPlayable(String... params)
        {
            if(SongChecker.isReachable(h(), songUrl))
            {
                playable = true;
            }
            else
            {
                playable = false;
            }
            return null;
        }

        protected void playOrDownload(Void result)
        {
            if(playable)
            {
                if(playMode)
                {
                    playSong();
                }
                else
                {
                    downloadSong();
                }
            }
            else
            {
                showToast("This song cannot be played or downloaded right now.");
            }
        }

        @Override
        protected Void doInBackground(String[] params)
        {
            return checkPlayable(params);
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            playOrDownload(aVoid);
        }

    }

}
