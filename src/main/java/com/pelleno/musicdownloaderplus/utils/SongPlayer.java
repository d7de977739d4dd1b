/*
 * Prepares one song for playback and reports the result to a callback. Calls come in order:
 * create, then with to set the Uri and callback, then prepare, and after onPlayerReady, start,
 * with release at the end. The MediaPlayer is held in a field between these calls, so start only
 * works after prepare has succeeded. prepare loads the song on the calling thread, but both
 * callback calls are posted to the main thread.
 */
package com.pelleno.musicdownloaderplus.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pelleno.mp3.music.download.free.gratis.baixar.musicas.descargar.muziek.indir.musicdownloaderplus.R;
import com.pelleno.musicdownloaderplus.SearchFragment;

// Prepares one song for the player dialog and plays it
public class SongPlayer {
    private Uri uri;
    private SearchFragment.PlayerCallback callback;
    private MediaPlayer player;

    public static SongPlayer create() {
        return new SongPlayer();
    }

    public SongPlayer with(Context context, Uri uri, SearchFragment.PlayerCallback callback) {
        this.uri = uri;
        this.callback = callback;
        return this;
    }

    // shows the player's view in the anchor and prepares the song; the callback hears of it on the main thread
    public SongPlayer prepare(ViewGroup anchor, LayoutInflater inflater) {
        // With attachToRoot set to true, the player layout is added to the anchor at once.
        inflater.inflate(R.layout.player, anchor, true);
        Handler main = new Handler(Looper.getMainLooper());
        try {
            player = new MediaPlayer();
            player.setDataSource(uri.toString());
            // This blocks until the data source is ready, so for a network Uri it loads on
            // whatever thread called prepare.
            player.prepare();
            main.post(new Runnable() {
                public void run() {
                    // The callback gets this SongPlayer as well, so it can later call start or
                    // release.
                    callback.onPlayerReady(player, SongPlayer.this);
                }
            });
        } catch (final Exception e) {
            main.post(new Runnable() {
                public void run() {
                    callback.onPlayerError(e);
                }
            });
        }
        return this;
    }

    public void start() {
        player.start();
    }

    public void release() {
        // Clearing the field makes a second call do nothing.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
