// Stand-in for the facebook ad SDK's banner sizes.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
