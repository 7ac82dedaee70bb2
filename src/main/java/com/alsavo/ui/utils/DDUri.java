package com.alsavo.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alsavo.ui.activity.DDWindowActivity;
import com.alsavo.ui.tuji.DDPhotosFragment;

/**
 * The app's URIs: alsavo://content/{id} is the detail of a content (its album); alsavo://none
 * opens nothing; http and https addresses open in the browser.
 */
public class DDUri {
    public static final String SCHEME = "alsavo";

    public static boolean isAlsavoNone(String uri) {
        return (SCHEME + "://none").equals(uri);
    }

    /** Opens uri in a new window of the app, or in the browser. */
    public static void open(Context context, String uri) {
        if (uri == null || isAlsavoNone(uri)) {
            return;
        }
        Intent intent;
        if (uri.startsWith(SCHEME + "://")) {
            intent = new Intent(context, DDWindowActivity.class).putExtra("uri", uri);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The screen of an app URI, or null for a URI that names none; embedded is set for a screen
     * shown inside another container.
     */
    public static Fragment getFragmentByUri(Uri uri, boolean embedded) {
        if (uri == null || !SCHEME.equals(uri.getScheme())) {
            return null;
        }
        Bundle args = new Bundle();
        Fragment fragment = null;
        if ("content".equals(uri.getHost())) {
            fragment = new DDPhotosFragment();
            args.putString("contentId", uri.getLastPathSegment());
        }
        if (fragment != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }
}
