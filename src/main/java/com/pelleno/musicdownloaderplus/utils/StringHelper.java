/*
 * Small UI helpers: a search-query normaliser and a builder for a loading dialog.
 */
package com.pelleno.musicdownloaderplus.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class StringHelper {

    // the query trimmed, with inner white space made one space
    public static String normalizeQuery(String query) {
        // Example: "  summer   rain " becomes "summer rain". A null query throws.
        return query.trim().replaceAll("\\s+", " ");
    }

    // the player's loading dialog
    public static ProgressDialog loadingDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        // Back cannot dismiss it, so the caller must dismiss it.
        progressDialog.setCancelable(false);
        return progressDialog;
    }
}
