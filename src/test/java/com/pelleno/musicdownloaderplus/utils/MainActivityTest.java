package com.pelleno.musicdownloaderplus.utils;

import static com.pelleno.musicdownloaderplus.AppHost.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.pelleno.mp3.music.download.free.gratis.baixar.musicas.descargar.muziek.indir.musicdownloaderplus.R;
import com.pelleno.musicdownloaderplus.Service;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTabsMakesMusicFolderAndStartsService() throws Exception {
        Main_Activity activity = launch();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals("Search", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Downloads", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "music").isDirectory());
        assertEquals(Service.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }
}
