/*
 * Picks one of a fixed list of browser user-agent strings.
 */
package com.pelleno.musicdownloaderplus.utils;

import java.util.Random;

public class UserAgents {

    private static final String[] AGENTS = {
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36",
            "Mozilla/5.0 (X11; Linux x86_64; rv:121.0) Gecko/20100101 Firefox/121.0",
            "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Safari/605.1.15"
    };

    public static String random() {
        // nextInt(3) gives 0, 1 or 2, so each string is equally likely. A new Random is made on
        // every call.
        return AGENTS[new Random().nextInt(AGENTS.length)];
    }
}
