/*
 * Hosts the main screen: a toolbar, a two-tab pager of search and downloads fragments, and a
 * background service started on create. At startup it either loads ads at once or first asks a
 * remote endpoint through BouncerTask. That answer decides whether ConfigLoadTask fetches a JSON
 * configuration on a worker thread, saves dialog text, notification data, ad flags and API
 * credentials into SharedPreferences, and then, on the UI thread, may show a promo, update or rate
 * dialog before calling loadAds. Three preference files named server, ads and rateshare, each with
 * the package name appended, carry this state between the steps and across launches. Back presses
 * may post a promotional notification and then open the exit dialog.
 */
package com.pelleno.musicdownloaderplus.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.j;
import android.support.v4.app.m;
import android.support.v4.app.o;
import android.support.v4.app.z;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.widget.LinearLayout;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.ads.interstitial.InterstitialConfig;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.pelleno.mp3.music.download.free.gratis.baixar.musicas.descargar.muziek.indir.musicdownloaderplus.R;
import com.pelleno.musicdownloaderplus.DownloadsFragment;
import com.pelleno.musicdownloaderplus.SearchFragment;
import com.pelleno.musicdownloaderplus.Service;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields below are filled by ConfigLoadTask on a worker thread and read later by the dialog
 * and ad methods on the UI thread, so they stay null until that task has completed its parsing.
 */
public class Main_Activity extends android.support.v7.a.d {

    /**
     * Static, so every instance and other classes see one value; onCreate seeds it from the
     * "check" entry of the server prefs, with "0" when nothing is stored, and ConfigLoadTask
     * replaces it with the server's enable value.
     */
    public static String serverCheck;
    public String appKey = "YOUR_APP_KEY";
    public Boolean proEnabled = false;
    /**
     * Server version string; applyConfig parses it as an int and compares it with versionCode to
     * decide whether any dialog runs.
     */
    public String versionName;
    public String redirectMode;
    public String crashUrl;
    public String promotionMode;
    /**
     * Title, message, button labels and target link for the promo and update dialogs, all read
     * from the first object of the "dialog" section; url is also appended to the share text and
     * opened by the rate dialog's Rate button.
     */
    String dialogTitle;
    String dialogMessage;
    String positiveText;
    String negativeText;
    String url;
    String notifyFlag;
    String pubId;
    /**
     * Set to 34 in onCreate, saved as the "ver" string pref, and compared with versionName in
     * applyConfig; dialogs only appear when the two differ.
     */
    int versionCode;
    /**
     * Scratch holders reused at every parsing step; rootJson is reassigned to each "api" entry
     * inside the credentials loop, so after fetchConfig it holds the last entry rather than the
     * whole document.
     */
    JSONObject configObject;
    JSONArray configArray;
    JSONObject rootJson;
    JSONArray apiArray;
    ArrayList tempList;
    /**
     * Filled with one HashMap of "id" and "secret" per "api" entry, then sampled once to pick the
     * stored credential pair.
     */
    ArrayList apiCredentials;
    Interstitial interstitialAd;
    /**
     * Opened in onCreate with MODE_PRIVATE; adsPrefs holds ad flags and notification data,
     * serverPrefs the "check" value, ratePrefs the share and rate counters.
     */
    SharedPreferences adsPrefs;
    SharedPreferences serverPrefs;
    SharedPreferences ratePrefs;
    /**
     * Released in onDestroy when non-null; bannerAdView is created only by loadAds.
     */
    private AdView bannerAdView;
    private InterstitialAd fullscreenAd;

    /**
     * Adds Search then Downloads, so tab 0 is search and tab 1 is downloads; onCreate must call
     * this before setupWithViewPager, because the tabs take their titles from this adapter's
     * getPageTitle.
     */
    private void setupPager(ViewPager viewPager) {
        FragmentTabsAdapter fragmentTabsAdapter = new FragmentTabsAdapter(f());
        fragmentTabsAdapter.addFragment(new SearchFragment(), "Search");
        fragmentTabsAdapter.addFragment(new DownloadsFragment(), "Downloads");
        viewPager.setAdapter(fragmentTabsAdapter);
    }

    /**
     * The lookup throws NameNotFoundException when no package by that name is installed, which is
     * the only way to get false. The result decides whether promotions are skipped and whether the
     * "pro" or "ads" config section is used.
     */
    private boolean isPackageInstalled(String packageName, Context context) {
        boolean installed = true;
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Shows the configured title, message and a single positive button whose click opens url
     * through a VIEW intent; unlike showPromoDialog it has no negative button. applyConfig shows
     * it when enable mode is 2.
     */
    private void showUpdateDialog() {
        new android.support.v7.a.c.a(this, R.style.AppCompatAlertDialogStyle).a(this.dialogTitle).b(this.dialogMessage).a(false).a(this.positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(Main_Activity.this.url));
                Main_Activity.this.startActivity(intent);
            }
        }).c();
    }

    /**
     * Same content as the update dialog plus a negativeText button whose listener does nothing, so
     * the user can decline; applyConfig shows it when enable mode is 1.
     */
    private void showPromoDialog() {
        new android.support.v7.a.c.a(this, R.style.AppCompatAlertDialogStyle).a(this.dialogTitle).b(this.dialogMessage).a(false).a(this.positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(Main_Activity.this.url));
                Main_Activity.this.startActivity(intent);
            }
        }).b(this.negativeText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).c();
    }

    /**
     * Three buttons: Share sends plain text through a chooser, with url appended straight after
     * the sentence with no space between; cancel has an empty listener; Rate records the rating
     * and opens url.
     */
    private void showRateDialog() {
        new android.support.v7.a.c.a(this, R.style.AppCompatAlertDialogStyle).a("Rate app").b("Dear users, If you like our app, please give us 5 stars. Your sustained support is the source of our improvement.").a("Share", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent sendIntent = new Intent("android.intent.action.SEND");
                sendIntent.setType("text/plain");
                String shareBody = "Download free unlimited music using this app." + Main_Activity.this.url;
                sendIntent.putExtra("android.intent.extra.SUBJECT", "Best music downloader");
                sendIntent.putExtra("android.intent.extra.TEXT", shareBody);
                Main_Activity.this.startActivity(Intent.createChooser(sendIntent, "Share via"));
            }
        }).c("cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).b("Rate", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Writing rated = 1 is what lets the rate branch of applyConfig stop prompting
                // while the stored "rate" value equals the server limit.
                SharedPreferences.Editor editor = Main_Activity.this.ratePrefs.edit();
                editor.putInt("rated", 1);
                editor.apply();
                String packageName = Main_Activity.this.getPackageName();
                // If no installed app handles url, ActivityNotFoundException is caught and the
                // store web page for this package is opened instead.
                try {
                    Main_Activity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(Main_Activity.this.url)));
                } catch (ActivityNotFoundException anfe) {
                    Main_Activity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        }).c();
    }

    /**
     * Called from the rate branch of applyConfig, while the share branch calls showRateDialog
     * directly; both open the same dialog.
     */
    private void showRatePrompt() {
        showRateDialog();
    }

    /**
     * Requests an Appnext interstitial; the loaded callback shows it as soon as it arrives, and
     * the isAdLoaded check at the end covers an ad that is already loaded by then. The clicked,
     * closed and error callbacks do nothing, so a failed load just leaves no ad on screen.
     */
    private void showInterstitialAd() {
        InterstitialConfig interstitialConfig = new InterstitialConfig();
        interstitialConfig.setButtonText("Install");
        interstitialConfig.setButtonColor("#6AB344");
        interstitialConfig.setSkipText("Skip");
        interstitialConfig.setCategories("category1,category2");
        interstitialConfig.setBackButtonCanClose(false);
        interstitialConfig.setAutoPlay(true);
        interstitialConfig.setMute(false);
        interstitialConfig.setCreativeType("static");
        interstitialConfig.setCategories("Music & Audio,Music,Entertainment,Personalization,Media & Video,");
        interstitialConfig.backButtonCanClose = true;
        this.interstitialAd = new com.appnext.ads.interstitial.Interstitial(this, "YOUR_APPNEXT_PLACEMENT_ID", interstitialConfig);
        this.interstitialAd.loadAd();
        this.interstitialAd.setOnAdLoadedCallback(new OnAdLoaded() {
            public void adLoaded() {
                Main_Activity.this.interstitialAd.showAd();
            }
        });
        this.interstitialAd.setOnAdClickedCallback(new OnAdClicked() {
            public void adClicked() {
            }
        });
        this.interstitialAd.setOnAdClosedCallback(new OnAdClosed() {
            public void onAdClosed() {
            }
        });
        this.interstitialAd.setOnAdErrorCallback(new OnAdError() {
            public void adError(String error) {
            }
        });
        if (this.interstitialAd.isAdLoaded()) {
            this.interstitialAd.showAd();
        }
    }

    /**
     * Rate records rated = 1 and opens the store app page for this package, falling back to the
     * store web page when no app can handle that URI; Exit finishes the activity, possibly after
     * an interstitial.
     */
    private void showExitDialog() {
        new android.support.v7.a.c.a(this, R.style.backdialog).a("Confirm Exit").b("Do you want to exit?").a("Rate", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = Main_Activity.this.ratePrefs.edit();
                editor.putInt("rated", 1);
                editor.apply();
                String packageName = Main_Activity.this.getPackageName();
                try {
                    Main_Activity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    Main_Activity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        }).b("Exit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // adexit comes from the ads or pro config section and defaults to 0; only the
                // value 2 shows a MobileCore interstitial first, and the return stops the
                // immediate finish so the activity ends only when the ad callback confirms.
                if (Main_Activity.this.adsPrefs.getInt("adexit" + Main_Activity.this.getPackageName(), 0) == 2) {
                    MobileCore.showInterstitial(Main_Activity.this, new CallbackResponse() {
                        public void onConfirmation(CallbackResponse.TYPE type) {
                            Main_Activity.this.finish();
                        }
                    });
                    return;
                }
                Main_Activity.this.finish();
            }
        }).c();
    }

    /**
     * Reads notifytitle, notifycontent and pkg from adsPrefs, all written by ConfigLoadTask and
     * each defaulting to "1" if never stored; tapping opens the store page for pkg. The fixed id 1
     * means a repeat back press replaces the earlier notification instead of adding another.
     */
    private void showNotification() {
        z.d builder = new z.d(this).a(R.drawable.ic_shop_white_24dp).a(this.adsPrefs.getString("notifytitle" + getPackageName(), "1")).b(this.adsPrefs.getString("notifycontent" + getPackageName(), "1"));
        Intent googleintent = new Intent("android.intent.action.VIEW");
        googleintent.setData(Uri.parse("market://details?id=" + this.adsPrefs.getString("pkg" + getPackageName(), "1")));
        // The PendingIntent is built on the application context, outside any activity task, so the
        // VIEW activity must be started in a new task.
        googleintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.a(PendingIntent.getActivity(getApplicationContext(), 0, googleintent, 0));
        builder.a(true);
        ((NotificationManager) getSystemService("notification")).notify(1, builder.a());
    }

    /**
     * Decodes standard Base64 and reads the bytes as UTF-8; the encoding exception is only logged,
     * which would leave null, but UTF-8 is always available in Java. Input that is not valid
     * Base64 makes Base64.decode throw IllegalArgumentException, which is not caught here.
     */
    public String decodeBase64(String base64) {
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        String str = null;
        try {
            str = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Does nothing when the admob pref is "1" (case ignored), the value BouncerTask saves.
     * Otherwise adstart and alloutads pick the networks: adstart 0 (also the default before any
     * config) gives the Facebook banner plus the Appnext interstitial, adstart 1 gives the
     * MobileCore interstitial, and alloutads 1 runs both. Example: adstart 1 with alloutads 0
     * gives MobileCore only; adstart 2 with alloutads 0 gives no ads.
     */
    public void loadAds() {
        if (!this.adsPrefs.getString("admob" + getPackageName(), "0").equalsIgnoreCase("1")) {
            if (this.adsPrefs.getInt("adstart" + getPackageName(), 0) == 0 || this.adsPrefs.getInt("alloutads" + getPackageName(), 0) == 1) {
                // The banner goes into the LinearLayout with id adView and is kept in a field so
                // onDestroy can destroy it.
                this.bannerAdView = new AdView(this, "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
                ((LinearLayout) findViewById(R.id.adView)).addView(this.bannerAdView);
                this.bannerAdView.loadAd();
                showInterstitialAd();
            }
            if (this.adsPrefs.getInt("adstart" + getPackageName(), 0) == 1 || this.adsPrefs.getInt("alloutads" + getPackageName(), 0) == 1) {
                // No callback is passed, so nothing waits on this ad, unlike the exit path where
                // finishing depends on the confirmation.
                MobileCore.showInterstitial(this, null);
            }
        }
    }

    /**
     * Never calls super, so back never closes the activity directly; only Exit in the dialog
     * finishes it. notify defaults to 87, so no notification is posted until ConfigLoadTask has
     * stored 1, and it is also skipped when the notifypkg app is installed.
     */
    public void onBackPressed() {
        if (this.adsPrefs.getInt("notify" + getPackageName(), 87) == 1 && !isPackageInstalled(this.adsPrefs.getString("notifypkg" + getPackageName(), "v"), this)) {
            showNotification();
        }
        showExitDialog();
    }

    /**
     * Order matters: layout and toolbar first, the pager before its tabs, preferences opened
     * before anything reads adsPrefs, and MobileCore.init before loadAds or the exit dialog can
     * call showInterstitial. Then external storage gets a music directory.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mactivity_main);
        a((Toolbar) findViewById(R.id.toolbar));
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupPager(viewPager);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        startService(new Intent(this, Service.class));
        // These must be opened before BouncerTask or loadAds run, since both read adsPrefs, and
        // the rate dialog buttons read ratePrefs.
        this.serverPrefs = getSharedPreferences("server" + getPackageName(), MODE_PRIVATE);
        this.adsPrefs = getSharedPreferences("ads" + getPackageName(), MODE_PRIVATE);
        this.ratePrefs = getSharedPreferences("rateshare" + getPackageName(), MODE_PRIVATE);
        serverCheck = this.serverPrefs.getString("check", "0");
        this.versionCode = 34;
        MobileCore.init(this, "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.INTERSTITIAL);
        // Only "0", which is also the default, sends the request through BouncerTask; once the
        // bouncer has stored "1", every later launch goes straight to loadAds, which then returns
        // without loading ads.
        if (this.adsPrefs.getString("admob" + getPackageName(), "0").equalsIgnoreCase("0")) {
            new BouncerTask().executeOnExecutor(BouncerTask.THREAD_POOL_EXECUTOR);
        } else {
            loadAds();
        }
        // mkdirs also creates any missing parent directories; its result is not checked, so a
        // failure leaves no trace here.
        String path = Environment.getExternalStorageDirectory() + "/music/";
        if (!new File(path).exists()) {
            new File(path).mkdirs();
        }
    }

    /**
     * Ad views are destroyed before super.onDestroy while the activity is still intact; each is
     * checked for null because it exists only if that ad path ran.
     */
    protected void onDestroy() {
        if (this.bannerAdView != null) {
            this.bannerAdView.destroy();
        }
        if (this.fullscreenAd != null) {
            this.fullscreenAd.destroy();
        }
        super.onDestroy();
    }

    // Loads the remote configuration, stores it in preferences and then shows dialogs and ads
    private class ConfigLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * configLoaded stays 0 unless fetchConfig reaches its final step, and applyConfig shows
         * dialogs only when it is 1; the three ints are parsed from the "dialog" section and used
         * by applyConfig to choose a branch.
         */
        int configLoaded;
        HashMap values;
        int shareLimit;
        int rateLimit;
        int enableMode;

        /**
         * Runs on the worker thread from doInBackground. It checks the URL, loads JSON, saves the
         * "enable" value, saves the "dialog" fields, picks the "pro" or "ads" section by whether
         * dialogpkg is installed and saves its flags, then collects API credentials. An
         * IOException, or a JSONException in the dialog or ad sections, returns early with
         * configLoaded still 0, so applyConfig skips the dialogs but still loads ads.
         */
        protected Void fetchConfig(Void... params) {
            Main_Activity.this.tempList = new ArrayList();
            Main_Activity.this.apiCredentials = new ArrayList();
            // When the URL is not reachable the whole block is skipped and configLoaded stays 0.
            if (isUrlReachable(Main_Activity.this, Main_Activity.this.decodeBase64("aHR0cDovL2RvYXBpLmJpei9tdXNpYy9hbGwvYWRtb2IudHh0"))) {
                try {
                    Main_Activity.this.rootJson = JsonLoader.loadFromUrl(Main_Activity.this.decodeBase64("aHR0cDovL2RvYXBpLmJpei9tdXNpYy9hbGwvYWRtb2IudHh0"));
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                try {
                    this.values = new HashMap();
                    Main_Activity.this.configArray = Main_Activity.this.rootJson.getJSONArray("enable");
                    // Only the first object of each section array is read; any further elements
                    // are ignored.
                    Main_Activity.this.configObject = Main_Activity.this.configArray.getJSONObject(0);
                    this.values.put("enable", Main_Activity.this.configObject.getString("enable"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Main_Activity.serverCheck = (String) this.values.get("enable");
                SharedPreferences.Editor editor = Main_Activity.this.serverPrefs.edit();
                editor.putString("check", Main_Activity.serverCheck);
                editor.apply();
                // apply updates the in-memory preferences at once, so this read returns the value
                // just written, not the older stored one.
                Main_Activity.serverCheck = Main_Activity.this.serverPrefs.getString("check", "0");
                SharedPreferences.Editor editor2 = Main_Activity.this.adsPrefs.edit();
                try {
                    Main_Activity.this.configArray = Main_Activity.this.rootJson.getJSONArray("dialog");
                    this.values = new HashMap();
                    Main_Activity.this.configObject = Main_Activity.this.configArray.getJSONObject(0);
                    this.values.put("version", Main_Activity.this.configObject.getString("version"));
                    this.values.put("redirect", Main_Activity.this.configObject.getString("redirect"));
                    this.values.put("crash", Main_Activity.this.configObject.getString("crash"));
                    this.values.put("promotion", Main_Activity.this.configObject.getString("promotion"));
                    this.values.put("enable", Main_Activity.this.configObject.getString("enable"));
                    this.values.put("notify", Main_Activity.this.configObject.getString("notify"));
                    this.values.put("notifytitle", Main_Activity.this.configObject.getString("notifytitle"));
                    this.values.put("notifycontent", Main_Activity.this.configObject.getString("notifycontent"));
                    this.values.put("packagename", Main_Activity.this.configObject.getString("packagename"));
                    this.values.put("notifypkg", Main_Activity.this.configObject.getString("notifypkg"));
                    this.values.put("dialogpkg", Main_Activity.this.configObject.getString("dialogpkg"));
                    this.values.put("pub", Main_Activity.this.configObject.getString("pub"));
                    this.values.put("share", Main_Activity.this.configObject.getString("share"));
                    this.values.put("rate", Main_Activity.this.configObject.getString("rate"));
                    this.values.put("title", Main_Activity.this.configObject.getString("title"));
                    this.values.put("desc", Main_Activity.this.configObject.getString("desc"));
                    this.values.put("positive", Main_Activity.this.configObject.getString("positive"));
                    this.values.put("negative", Main_Activity.this.configObject.getString("negative"));
                    this.values.put("url", Main_Activity.this.configObject.getString("url"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
                Main_Activity.this.versionName = (String) this.values.get("version");
                Main_Activity.this.redirectMode = (String) this.values.get("redirect");
                Main_Activity.this.crashUrl = (String) this.values.get("crash");
                Main_Activity.this.promotionMode = (String) this.values.get("promotion");
                String notifyTitle = (String) this.values.get("notifytitle");
                String dialogPkg = (String) this.values.get("dialogpkg");
                String notifyPkg = (String) this.values.get("notifypkg");
                String notifyContent = (String) this.values.get("notifycontent");
                String promoPkg = (String) this.values.get("packagename");
                Main_Activity.this.notifyFlag = (String) this.values.get("notify");
                int notifyAppFlag = Integer.parseInt(Main_Activity.this.notifyFlag);
                Main_Activity.this.pubId = (String) this.values.get("pub");
                rateLimit = Integer.parseInt((String) this.values.get("rate"));
                shareLimit = Integer.parseInt((String) this.values.get("share"));
                this.enableMode = Integer.parseInt((String) this.values.get("enable"));
                Main_Activity.this.dialogTitle = (String) this.values.get("title");
                Main_Activity.this.dialogMessage = (String) this.values.get("desc");
                Main_Activity.this.positiveText = (String) this.values.get("positive");
                Main_Activity.this.negativeText = (String) this.values.get("negative");
                Main_Activity.this.url = (String) this.values.get("url");
                editor2.putString("title" + Main_Activity.this.getPackageName(), Main_Activity.this.dialogTitle);
                editor2.putString("url" + Main_Activity.this.getPackageName(), Main_Activity.this.url);
                editor2.putString("desc" + Main_Activity.this.getPackageName(), Main_Activity.this.dialogMessage);
                editor2.putString("positive" + Main_Activity.this.getPackageName(), Main_Activity.this.positiveText);
                editor2.putString("version" + Main_Activity.this.getPackageName(), Main_Activity.this.versionName);
                editor2.putString("redirect" + Main_Activity.this.getPackageName(), Main_Activity.this.redirectMode);
                editor2.putString("crash" + Main_Activity.this.getPackageName(), Main_Activity.this.crashUrl);
                editor2.putString("promotion" + Main_Activity.this.getPackageName(), Main_Activity.this.promotionMode);
                // Saved as a string even though versionCode is an int; readers must use getString
                // for "ver".
                editor2.putString("ver" + Main_Activity.this.getPackageName(), String.valueOf(Main_Activity.this.versionCode));
                editor2.putInt("notify" + Main_Activity.this.getPackageName(), notifyAppFlag);
                editor2.putString("dialogpkg" + Main_Activity.this.getPackageName(), dialogPkg);
                editor2.putString("notifypkg" + Main_Activity.this.getPackageName(), notifyPkg);
                editor2.putString("pkg" + Main_Activity.this.getPackageName(), promoPkg);
                editor2.putString("notifytitle" + Main_Activity.this.getPackageName(), notifyTitle);
                editor2.putString("notifycontent" + Main_Activity.this.getPackageName(), notifyContent);
                editor2.apply();
                try {
                    // Users who have dialogpkg installed get the "pro" ad settings, others the
                    // "ads" ones; both sections must hold all ten keys, or the method returns
                    // before any ad flag is saved.
                    if (Main_Activity.this.isPackageInstalled(dialogPkg, Main_Activity.this)) {
                        Main_Activity.this.configArray = Main_Activity.this.rootJson.getJSONArray("pro");
                    } else {
                        Main_Activity.this.configArray = Main_Activity.this.rootJson.getJSONArray("ads");
                    }
                    this.values = new HashMap();
                    Main_Activity.this.configObject = Main_Activity.this.configArray.getJSONObject(0);
                    this.values.put("alloutads2", Main_Activity.this.configObject.getString("alloutads2"));
                    this.values.put("ad2", Main_Activity.this.configObject.getString("ad2"));
                    this.values.put("adstart", Main_Activity.this.configObject.getString("adstart"));
                    this.values.put("adexit", Main_Activity.this.configObject.getString("adexit"));
                    this.values.put("adexit2", Main_Activity.this.configObject.getString("adexit2"));
                    this.values.put("alloutads", Main_Activity.this.configObject.getString("alloutads"));
                    this.values.put("nativelist", Main_Activity.this.configObject.getString("nativelist"));
                    this.values.put("banner", Main_Activity.this.configObject.getString("banner"));
                    this.values.put("banner_adunit", Main_Activity.this.configObject.getString("banner_adunit"));
                    this.values.put("interstitial_unit", Main_Activity.this.configObject.getString("interstitial_unit"));
                } catch (JSONException exception) {
                    Log.e("Error", exception.getMessage());
                    exception.printStackTrace();
                    return null;
                }
                int ad2 = Integer.parseInt((String) this.values.get("ad2"));
                int allAds2 = Integer.parseInt((String) this.values.get("alloutads2"));
                int startAd = Integer.parseInt((String) this.values.get("adstart"));
                int exitAd = Integer.parseInt((String) this.values.get("adexit"));
                int exitAd2 = Integer.parseInt((String) this.values.get("adexit2"));
                int allAds = Integer.parseInt((String) this.values.get("alloutads"));
                int listAd = Integer.parseInt((String) this.values.get("nativelist"));
                int bannerFlag = Integer.parseInt((String) this.values.get("banner"));
                String bannerUnit = (String) this.values.get("banner_adunit");
                String interstitialUnit = (String) this.values.get("interstitial_unit");
                editor2.putInt("ad2" + Main_Activity.this.getPackageName(), ad2);
                editor2.putInt("alloutads2" + Main_Activity.this.getPackageName(), allAds2);
                editor2.putInt("adstart" + Main_Activity.this.getPackageName(), startAd);
                editor2.putInt("adexit" + Main_Activity.this.getPackageName(), exitAd);
                editor2.putInt("adexit2" + Main_Activity.this.getPackageName(), exitAd2);
                editor2.putInt("alloutads" + Main_Activity.this.getPackageName(), allAds);
                editor2.putInt("nativelist" + Main_Activity.this.getPackageName(), listAd);
                editor2.putInt("banner" + Main_Activity.this.getPackageName(), bannerFlag);
                // The banner_adunit value is saved under the key "bannerunit", not
                // "banner_adunit", so readers must use that name.
                editor2.putString("bannerunit" + Main_Activity.this.getPackageName(), bannerUnit);
                editor2.putString("interstitial_unit" + Main_Activity.this.getPackageName(), interstitialUnit);
                editor2.apply();
                try {
                    Main_Activity.this.apiArray = Main_Activity.this.rootJson.getJSONArray("api");
                    // Each entry must have both "id" and "secret"; a JSONException partway through
                    // keeps the entries added before it and skips the rest.
                    for (int i = 0; i < Main_Activity.this.apiArray.length(); i++) {
                        HashMap<String, String> credentials = new HashMap();
                        Main_Activity.this.rootJson = Main_Activity.this.apiArray.getJSONObject(i);
                        credentials.put("id", Main_Activity.this.rootJson.getString("id"));
                        credentials.put("secret", Main_Activity.this.rootJson.getString("secret"));
                        Main_Activity.this.apiCredentials.add(credentials);
                    }
                } catch (JSONException exception) {
                    Log.e("Error", exception.getMessage());
                    exception.printStackTrace();
                }
                // Picks one of the server-provided API credential pairs at random
                if (!Main_Activity.this.apiCredentials.isEmpty()) {
                    // nextInt(size) returns a value from 0 to size - 1, so with three entries the
                    // index is 0, 1 or 2, each equally likely; the chosen pair is saved under the
                    // soundcloud_id and soundcloud_secret keys.
                    int selectIndex = new Random().nextInt(Main_Activity.this.apiCredentials.size());
                    HashMap<String, String> selectedKey = (HashMap) Main_Activity.this.apiCredentials.get(selectIndex);
                    String apiId = selectedKey.get("id");
                    String apiSecret = selectedKey.get("secret");
                    editor2.putString("soundcloud_id" + Main_Activity.this.getPackageName(), apiId);
                    editor2.putString("soundcloud_secret" + Main_Activity.this.getPackageName(), apiSecret);
                    editor2.apply();
                }
                // The only place configLoaded becomes 1, so reaching here means every section up
                // to the ad flags was parsed.
                this.configLoaded = 1;
            }
            return null;
        }

        /**
         * Runs on the UI thread after fetchConfig. Dialogs run only when the config loaded and
         * versionName differs from versionCode; for example a server version "34" against
         * versionCode 34 skips them all. Mode 1 shows the promo and mode 2 the update dialog, both
         * unless dialogpkg is installed; any other mode runs the share and rate cycle below.
         */
        protected void applyConfig(Void result) {
            SharedPreferences.Editor editor = Main_Activity.this.ratePrefs.edit();
            if (this.configLoaded == 1 && Main_Activity.this.versionCode != Integer.parseInt(Main_Activity.this.versionName)) {
                if (this.enableMode == 1) {
                    if (!Main_Activity.this.isPackageInstalled(Main_Activity.this.adsPrefs.getString("dialogpkg" + Main_Activity.this.getPackageName(), "v"), Main_Activity.this)) {
                        Main_Activity.this.showPromoDialog();
                    }
                } else if (this.enableMode == 2) {
                    if (!Main_Activity.this.isPackageInstalled(Main_Activity.this.adsPrefs.getString("dialogpkg" + Main_Activity.this.getPackageName(), "v"), Main_Activity.this)) {
                        Main_Activity.this.showUpdateDialog();
                    }
                } else if (Main_Activity.this.ratePrefs.getInt("share", 0) == this.shareLimit && Main_Activity.this.ratePrefs.getInt("shared", 0) != 0) {
                    // Skipped only when "rate" already equals the server rate limit and the user
                    // has rated, meaning the user has rated in this round.
                    if (Main_Activity.this.ratePrefs.getInt("rate", 0) != this.rateLimit || Main_Activity.this.ratePrefs.getInt("rated", 0) == 0) {
                        // Starts a new rate round: clears rated and writes shareLimit into "rate".
                        if (Main_Activity.this.ratePrefs.getInt("rate", 0) != this.rateLimit) {
                            editor.putInt("rated", 0);
                            editor.putInt("rate", this.shareLimit);
                            editor.apply();
                        }
                        // 172800000 ms = two days between prompts
                        if (Main_Activity.this.ratePrefs.getLong("lastshare", 0) + 172800000 < System.currentTimeMillis()) {
                            // lastshare is stamped before the first-time check, so the first
                            // eligible launch only clears "first", and the prompt appears on an
                            // eligible launch at least two days later.
                            editor.putLong("lastshare", System.currentTimeMillis());
                            editor.apply();
                            if (Main_Activity.this.ratePrefs.getBoolean("first", true)) {
                                editor.putBoolean("first", false);
                                editor.apply();
                            } else {
                                Main_Activity.this.showRatePrompt();
                            }
                        }
                    }
                } else {
                    // A changed share limit starts a new round: shared is cleared and the new
                    // limit stored, which keeps this branch active on later launches.
                    if (Main_Activity.this.ratePrefs.getInt("share", 0) != this.shareLimit) {
                        editor.putInt("shared", 0);
                        editor.putInt("share", this.shareLimit);
                        editor.apply();
                    }
                    // Here lastshare is stamped only when the dialog is shown. Trace with first =
                    // true and lastshare = 0: launch 1 clears first; launch 2 shows the dialog and
                    // stamps the time; a launch within two days shows nothing.
                    if (Main_Activity.this.ratePrefs.getLong("lastshare", 0) + 172800000 < System.currentTimeMillis()) {
                        if (Main_Activity.this.ratePrefs.getBoolean("first", true)) {
                            editor.putBoolean("first", false);
                            editor.apply();
                        } else {
                            editor.putLong("lastshare", System.currentTimeMillis());
                            editor.apply();
                            Main_Activity.this.showRateDialog();
                        }
                    }
                }
            }
            // Runs on every path, including a failed or skipped fetch, so ads still load with
            // whatever flags are stored.
            Main_Activity.this.loadAds();
        }

        /**
         * Delegates the check to SongChecker.isReachable and logs only on success; false simply
         * makes fetchConfig skip loading.
         */
        public boolean isUrlReachable(Context context, String url) {
            boolean exists = SongChecker.isReachable(context, url);
            if (exists) {
                Log.wtf("Connection", "Success !");
            }
            return exists;
        }

        /**
         * AsyncTask runs this off the main thread and onPostExecute back on it, which is why
         * network work sits in fetchConfig and all dialogs in applyConfig.
         */
        protected Void doInBackground(Void... voids) {
            return fetchConfig(voids);
        }

        protected void onPostExecute(Void result) {
            applyConfig(result);
        }
    }

    // Asks the server whether ads are switched off for this package
    private class BouncerTask extends AsyncTask<Void, Void, Void> {
        /**
         * Holds the raw response body; stays null when the request throws.
         */
        String response;

        /**
         * Posts a UTF-8 form with one field, "message", set to the package name, to the decoded
         * endpoint; any exception is only logged, leaving response null.
         */
        protected Void fetchBouncer(Void... params) {
            HttpClient client = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(decodeBase64("aHR0cDovL2RvYXBpLmJpei9ib3VuY2VyLzEucGhw"));
            try {
                List parameters = new ArrayList(2);
                parameters.add(new BasicNameValuePair("message", getPackageName()));
                httpPost.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
                this.response = EntityUtils.toString(client.execute(httpPost).getEntity());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Only "1", ignoring case and with no trimming, counts as a match, so a body such as "1"
         * followed by a newline does not. A match saves admob = "1" and calls loadAds, which then
         * returns at once; any other answer, including null, starts ConfigLoadTask.
         */
        protected void onBouncerResult(Void result) {
            if ("1".equalsIgnoreCase(this.response)) {
                SharedPreferences.Editor editor = adsPrefs.edit();
                editor.putString("admob" + getPackageName(), this.response);
                editor.apply();
                loadAds();
                return;
            }
            // THREAD_POOL_EXECUTOR lets the task run in parallel with other AsyncTasks instead of
            // waiting in the default serial queue.
            new ConfigLoadTask().executeOnExecutor(ConfigLoadTask.THREAD_POOL_EXECUTOR);
        }

        protected Void doInBackground(Void... voids) {
            return fetchBouncer(voids);
        }

        protected void onPostExecute(Void result) {
            onBouncerResult(result);
        }
    }

    /**
     * Holds fragments and titles in two parallel lists filled only by addFragment, so index i of
     * each always belongs to the same tab.
     */
    class FragmentTabsAdapter extends o {
        private final List pageFragments = new ArrayList();
        private final List pageTitles = new ArrayList();

        public FragmentTabsAdapter(m manager) {
            super(manager);
        }

        @Override
        public j a(int position) {
            // Returns the fragment stored at that index; a position outside 0 to getCount() - 1
            // makes the list throw IndexOutOfBoundsException.
            return (j) this.pageFragments.get(position);
        }

        public void addFragment(j fragment, String title) {
            // Both lists are appended together, which keeps the pairing between each fragment and
            // its title.
            this.pageFragments.add(fragment);
            this.pageTitles.add(title);
        }

        public int getCount() {
            // The tab count is the number of added fragments, two as set up by setupPager.
            return this.pageFragments.size();
        }

        public CharSequence getPageTitle(int position) {
            // Titles come back in the order they were added, so TabLayout labels the tabs Search
            // and Downloads.
            return (CharSequence) this.pageTitles.get(position);
        }
    }
}
