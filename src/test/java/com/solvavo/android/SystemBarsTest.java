/*
 * Checks how forms set the window's system bars and the action bar, using FormsTest's helpers to
 * start the app and to show form tables. Colors set by one form fall back to the window default on
 * the next form that sets none. A title skin moves the title into a custom TextView carrying the
 * skin's color.
 */
package com.solvavo.android;

import static com.solvavo.api.ui.FormsTest.call;
import static com.solvavo.api.ui.FormsTest.form;
import static com.solvavo.api.ui.FormsTest.t;
import static org.junit.Assert.*;

import android.view.View;
import android.view.WindowInsets;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.solvavo.api.ui.FormsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SystemBarsTest {

    @Test
    public void aFormSetsTheSystemBarsAndTheActionBar() throws InterruptedException {
        KonyMain main = FormsTest.startApp().get();
        // Read before any form sets a color, so it is the value the second form must restore.
        int defaultColor = main.getWindow().getStatusBarColor();
        call("show", form("id", "s1", "title", "T", "titleSkin", t("color", "#0000ff"), "statusBarColor", "#ff0000",
                "navigationBarColor", "#00ff00", "actionBarVisible", false, "systemBarsMode", 5.0));
        // "#ff0000" becomes the opaque ARGB int 0xffff0000; the missing alpha is taken as full.
        assertEquals(0xffff0000, main.getWindow().getStatusBarColor());
        assertEquals(0xff00ff00, main.getWindow().getNavigationBarColor());
        // With systemBarsMode 5 the test expects the insets mask to cover only the status bars.
        assertEquals(WindowInsets.Type.statusBars(), SystemBarsController.insetsTypeMask);
        ActionBar bar = main.getSupportActionBar();
        assertFalse(bar.isShowing());
        // With a title skin the title is shown through the bar's custom view; the plain form later
        // falls back to getTitle.
        TextView title = (TextView) bar.getCustomView();
        assertEquals("T", title.getText().toString());
        assertEquals(0xff0000ff, title.getCurrentTextColor());
        call("show", form("id", "s2", "title", "U"));
        assertEquals(defaultColor, main.getWindow().getStatusBarColor());
        assertTrue(bar.isShowing());
        assertEquals("U", bar.getTitle());
    }

    @Test
    public void insetsStillPassOnceTheActivityIsGone() throws InterruptedException {
        ActivityController<KonyMain> app = FormsTest.startApp();
        call("show", form("id", "s3", "title", "V"));
        call("show", form("id", "s4", "title", "W", "systemBarsMode", 5.0));
        View decor = app.get().getWindow().getDecorView();
        // The activity goes through full teardown while the test keeps its decor view. Dispatching
        // insets afterwards must still return a result rather than throw.
        app.pause().stop().destroy();
        assertNotNull(decor.dispatchApplyWindowInsets(new WindowInsets.Builder().build()));
    }
}
