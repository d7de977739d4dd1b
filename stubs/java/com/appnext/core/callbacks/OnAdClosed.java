// Stand-in for the appnext ad SDK's callback; the stand-in never calls it.
package com.appnext.core.callbacks;

public interface OnAdClosed {
    void onAdClosed();
}
