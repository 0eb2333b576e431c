/*
 * Fills the toolbar menu from a form's host on every bind: up to four items whose ids 1 to 4 map
 * back to the host's four action callbacks, with the click listener replaced each time. It also
 * keeps the toolbar's own overflow icon in a static field that outlives forms until
 * UiStateNotifier.resetCaches clears it.
 */
package com.solvavo.api.ui;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.solvavo.api.util.CommonUtil;

import app.ar.FormCallbackHost;

/**
 * The action bar's menu: a form's actions as its items, and the overflow icon.
 */
public final class AppMenu {
    /** Name of the overflow icon now on the toolbar; null for the toolbar's own. */
    public static String overflowIconName;
    /** The toolbar's own overflow icon, kept before any other is set. */
    public static Drawable defaultOverflowIcon;

    /** application.properties' appMenuOverflowIcon, or null. */
    public static String getAppOverflowIcon() {
        // Reads application.properties again on every call; nothing is cached.
        return CommonUtil.loadProperties("application.properties").getProperty("appMenuOverflowIcon");
    }

    /** Shows the host's actions (item ids 1-4, titled by the action's key) on the toolbar. */
    static void bind(Toolbar toolbar, final FormCallbackHost host) {
        // Taken only once, before any custom icon replaces it, so the toolbar's own icon can be
        // put back; resetCaches makes the next bind take it again.
        if (defaultOverflowIcon == null) {
            defaultOverflowIcon = toolbar.getOverflowIcon();
        }
        Menu menu = toolbar.getMenu();
        // Cleared first so a second bind, for the same or another form, leaves no old items and no
        // duplicate ids.
        menu.clear();
        host.onActionsReset();
        if (host.hasPrimaryAction()) {
            // Each item id matches a case in the click listener below, and the order values keep
            // primary to quaternary in that order.
            menu.add(0, 1, 1, UiStateNotifier.ATTR_ACTION_PRIMARY);
        }
        if (host.hasSecondaryAction()) {
            menu.add(0, 2, 2, UiStateNotifier.ATTR_ACTION_SECONDARY);
        }
        if (host.hasTertiaryAction()) {
            menu.add(0, 3, 3, UiStateNotifier.ATTR_ACTION_TERTIARY);
        }
        if (host.hasQuaternaryAction()) {
            menu.add(0, 4, 4, UiStateNotifier.ATTR_ACTION_QUATERNARY);
        }
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Any id other than 1 to 4 returns false, reporting the click as not handled.
                switch (item.getItemId()) {
                case 1: host.onPrimaryAction(); return true;
                case 2: host.onSecondaryAction(); return true;
                case 3: host.onTertiaryAction(); return true;
                case 4: host.onQuaternaryAction(); return true;
                default: return false;
                }
            }
        });
    }
}
