/*
 * Takes start intents that carry a title and a URL, and gives each its own new thread, which
 * streams the URL into the music folder as the title plus ".mp3". Nothing is shared between
 * threads, so downloads run in parallel and finish in any order. The service is only started,
 * never bound.
 */
package com.pelleno.musicdownloaderplus;

import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

// Downloads queued songs into the music folder, one background thread each
public class Service extends android.app.Service {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without a URL extra start no thread.
        if (intent != null && intent.hasExtra(EXTRA_URL)) {
            final String title = intent.getStringExtra(EXTRA_TITLE);
            final String url = intent.getStringExtra(EXTRA_URL);
            new Thread(new Runnable() {
                public void run() {
                    download(title, url);
                }
            }).start();
        }
        // If the process is killed, the system does not restart the service, so downloads still
        // running are lost.
        return START_NOT_STICKY;
    }

    void download(String title, String url) {
        // A title that is already in the folder is overwritten. If the folder does not exist, the
        // FileOutputStream constructor throws, and that case ends in the catch below.
        File file = new File(Environment.getExternalStorageDirectory() + "/music/", title + ".mp3");
        try {
            InputStream in = new URL(url).openStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (IOException e) {
            Log.e("Service", "download failed: " + url, e);
            // Removes the partial file so that a failed download never shows up in the folder
            // listing.
            file.delete();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered.
        return null;
    }
}
