/*
 * Holds a Context and uses it for two steps: makeMusicFolder creates the folder that Service
 * writes into, and enqueue starts Service with a title and URL extra for each song. The extras are
 * keyed with Service's own constants, so the two sides stay in step.
 */
package com.pelleno.musicdownloaderplus.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.pelleno.musicdownloaderplus.Service;

import java.io.File;

// Queues songs for the download service
public class Downloader {
    private final Context context;

    public Downloader(Context context) {
        this.context = context;
    }

    /**
     * The folder must exist before a download starts. mkdirs also creates any missing parents, and
     * an existing folder is left alone.
     */
    public void makeMusicFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "music");
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    // the two numbers carry no behaviour here
    public void enqueue(String title, String url, int first, int second) {
        // Each call starts one download thread in Service, so calling twice with the same title
        // downloads twice.
        context.startService(new Intent(context, Service.class)
                .putExtra(Service.EXTRA_TITLE, title)
                .putExtra(Service.EXTRA_URL, url));
    }
}
