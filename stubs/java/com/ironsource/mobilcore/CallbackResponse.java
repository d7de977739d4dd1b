// Stand-in for the mobilcore ad SDK's callback.
package com.ironsource.mobilcore;

public interface CallbackResponse {

    enum TYPE {
        AD_NOT_SHOWN
    }

    void onConfirmation(TYPE type);
}
