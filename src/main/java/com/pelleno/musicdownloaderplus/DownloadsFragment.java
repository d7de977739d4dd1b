/*
 * Lists the file names in the music folder on external storage in sorted order, one simple text
 * row each, through an ArrayAdapter that is handed to a.
 */
package com.pelleno.musicdownloaderplus;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.r;
import android.widget.ArrayAdapter;

import java.io.File;
import java.util.Arrays;

// Lists the songs in the music folder, read anew each time the page is shown
public class DownloadsFragment extends r {

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        String[] names = new File(Environment.getExternalStorageDirectory() + "/music/").list();
        // File.list gives null when the folder is missing or cannot be read, so this gives an
        // empty list instead of a crash.
        if (names == null) {
            names = new String[0];
        }
        // The sort is case-sensitive String order, and names keep their extension, so "Zed.mp3"
        // comes before "apple.mp3".
        Arrays.sort(names);
        a(new ArrayAdapter<String>(h(), android.R.layout.simple_list_item_1, names));
    }
}
