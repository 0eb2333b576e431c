/*
 * Caches drawables loaded through KonyMain.getImageDrawable by file name; both methods hold the
 * class lock.
 */
package com.solvavo.api.ui;

import android.graphics.drawable.Drawable;

import com.solvavo.android.KonyMain;

import java.util.HashMap;

/**
 * The images that widgets show, by file name; reset() empties it.
 */
public final class ImageCacheReset {
    /** Key of an alert's type in the table that the alert library takes. */
    public static final String ALERT_TYPE = "alertType";

    private static final HashMap<String, Drawable> images = new HashMap<String, Drawable>();

    static synchronized Drawable get(String name) {
        // Uses containsKey rather than a null check, so a name whose load gave null is stored and
        // not loaded again until reset.
        if (!images.containsKey(name)) {
            images.put(name, KonyMain.getImageDrawable(name));
        }
        return images.get(name);
    }

    public static synchronized void reset() {
        images.clear();
    }
}
