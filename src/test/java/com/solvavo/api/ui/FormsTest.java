/*
 * Robolectric tests that drive forms and image widgets through the script library calls, as a
 * script would, and check the views, action bar, lifecycle states and callbacks that result.
 * startApp runs before each test, so the main activity and its content layout exist before a form
 * is shown. Widgets are built from key-value tables by t, form and image. Posted work, animations
 * and transitions run as idle advances the main looper, so asserts on their effects follow an idle
 * step.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.core.view.GravityCompat;

import app.ar.ScriptCallback;

import com.solvavo.android.ActionBarHelper;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ApiDispatcher;
import com.solvavo.api.ImageApiDispatcher;
import com.solvavo.api.ValueApiDispatcher;
import com.solvavo.js.api.FormLib;
import com.solvavo.js.api.Image2Lib;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FormsTest {
    ActivityController<KonyMain> controller;
    KonyMain main;

    /**
     * Arguments are read as alternating keys and values, as in t("id", "f1"); t(1.0, over) puts
     * over at key 1.
     */
    public static LuaTable t(Object... kv) {
        return ScriptCallback.table(kv);
    }

    public static UiStateNotifier form(Object... kv) {
        return (UiStateNotifier) new FormLib().createInstance(new Object[] {t(kv)});
    }

    static OverlayContainer image(Object... kv) {
        return (OverlayContainer) new Image2Lib().createInstance(new Object[] {t(kv)});
    }

    public static void call(String method, Object... args) {
        new FormLib().execute(method, args);
    }

    /**
     * Advances the main looper's clock by ms and runs every task that falls due within it.
     */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the app with the action bar on and waits until its startup form is shown. */
    public static ActivityController<KonyMain> startApp() throws InterruptedException {
        ActionBarHelper.setEnabled(true);
        ActivityController<KonyMain> controller = Robolectric.buildActivity(KonyMain.class).setup();
        // Gives startup at most 200 rounds, each 20 ms of looper time plus 10 ms of real sleep so
        // other threads can progress: about 4 s simulated and 2 s real in all. The loop ends early
        // once startupSignal is set and complete, and ends without failing if it never is.
        for (int i = 0; i < 200 && !(KonyMain.startupSignal != null && KonyMain.startupSignal.isComplete()); i++) {
            idle(20);
            Thread.sleep(10);
        }
        // Reset only once startup is over, so the test's forms do not meet state that startup left
        // in UiStateNotifier.
        UiStateNotifier.reset();
        return controller;
    }

    @Before
    public void setUp() throws InterruptedException {
        controller = startApp();
        main = controller.get();
    }

    @Test
    public void showsFormsOneAfterTheOtherAndRestoresTheFirst() {
        UiStateNotifier first = form("id", "f1", "title", "First");
        // Showing puts the form's view straight into the content layout and its title onto the
        // action bar, with no idle needed.
        call("show", first);
        assertSame(main.contentLayout, first.formView.getParent());
        assertEquals("First", main.getSupportActionBar().getTitle());
        // A second show detaches the first form's view and marks it backed up, while its config,
        // title included, stays reachable by id.
        call("show", form("id", "f2", "title", "Second"));
        assertNull(first.formView.getParent());
        assertEquals(LuaWidget.KONY_WIDGET_BACKUP, first.lifecycleState);
        assertEquals("First", UiStateNotifier.getFormConfig("f1").getTable("title"));
        // Relaunching by id marks the form as restoring at once; only after the looper runs does
        // its state fall back to 0.
        UiStateNotifier.launchForm("f1");
        assertEquals(LuaWidget.KONY_WIDGET_RESTORE, first.lifecycleState);
        idle(100);
        assertEquals(0, first.lifecycleState);
        call("update", first, t("title", "Renamed"));
        call("setVisibility", first, false);
        idle(100);
        assertEquals("Renamed", main.getSupportActionBar().getTitle());
        assertEquals(ViewGroup.GONE, first.formView.getVisibility());
        // Once the activity is destroyed, show records the form's id in KonyMain.pendingFormId.
        controller.destroy();
        call("show", form("id", "later"));
        assertEquals("later", KonyMain.pendingFormId);
    }

    @Test
    public void formCallbacksReachTheScript() {
        // Each ScriptCallback records its calls; calls.get(0)[0] is the first argument of the
        // first call, which for these events is the form.
        ScriptCallback pre = new ScriptCallback(), post = new ScriptCallback(), pull = new ScriptCallback(), opened = new ScriptCallback(), primary = new ScriptCallback();
        UiStateNotifier f = form("id", "f", "preShow", pre, "postShow", post, "onPull", pull, "drawer", image(),
                "navigationDrawerListeners", t("onDrawerOpened", opened), "actions", t("primary", primary));
        call("show", f);
        idle(100);
        assertSame(f, pre.calls.get(0)[0]);
        assertSame(f, post.calls.get(0)[0]);
        f.formView.openDrawer(GravityCompat.START, false);
        main.getToolbar().getMenu().performIdentifierAction(1, 0);
        long t0 = SystemClock.uptimeMillis();
        // A 390 px downward drag over 90 ms on the form's scroll view; onPull is expected to
        // report 2.0 and then 1.0 as its second argument.
        f.formView.scroll.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        f.formView.scroll.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
        f.formView.scroll.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 90, MotionEvent.ACTION_UP, 10, 400, 0));
        idle(100);
        assertSame(f, opened.calls.get(0)[0]);
        assertSame(f, primary.calls.get(0)[0]);
        assertEquals(2.0, pull.calls.get(0)[1]);
        assertEquals(1.0, pull.calls.get(1)[1]);
        // The drawer opened above is still open here, and the back key is expected to be consumed.
        assertTrue(f.handleBackKey(false));
    }

    @Test
    public void aCallbackThatIsNotAFunctionFailsTheCall() {
        UiStateNotifier f = form("id", "bad", "preShow", "notAFunction");
        // The non-function callback fails with ClassCastException before the form's view is built,
        // so formView stays null.
        assertThrows(ClassCastException.class, () -> call("show", f));
        assertNull(f.formView);
    }

    @Test
    public void widgetsAnimateAndReportTheirEnd() {
        ScriptCallback end = new ScriptCallback(), scrolled = new ScriptCallback();
        OverlayContainer a = image("height", 300.0, "onScrollWidgetPosition", scrolled), b = image(), c = image();
        UiStateNotifier f = form("id", "fa");
        call("add", f, a);
        // a is animated before the form is shown; its 0.2 s fade to 0.5 has ended well within the
        // 400 ms idle below.
        call("animate", f, a, t("opacity", 0.5, "duration", 0.2, "callbacks", t("animationEnd", end)));
        call("show", f);
        call("addAt", f, c, 0.0, t("opacity", 0.3, "duration", 0.1));
        idle(400);
        assertEquals(0.5f, a.view.getAlpha(), 0.01f);
        assertSame(a, end.calls.get(0)[0]);
        assertEquals(0.3f, c.view.getAlpha(), 0.01f);
        // A height of 300.0 comes out as 3 * formHeight pixels, one formHeight per 100 units.
        assertEquals(3 * LuaWidget.formHeight, a.view.getHeight());
        call("setFocus", f, a);
        idle(50);
        assertTrue(a.view.isFocused());
        f.formView.scroll.scrollTo(0, 50);
        call("replace", f, a, b, t("duration", 0.2));
        idle(400);
        assertSame(a, scrolled.calls.get(0)[0]);
        // b takes a's slot after c, which addAt put first, and the replaced widget loses its view.
        assertEquals(List.of(c, b), f.widgets);
        assertNull(a.view);
        call("remove", f, c);
        idle(50);
        assertNull(c.view);
    }

    @Test
    public void aNewOrientationIsLaidOutAndReported() {
        ScriptCallback turned = new ScriptCallback();
        UiStateNotifier f = form("id", "fo", "onOrientationChange", turned);
        call("show", f);
        idle(100);
        Configuration config = new Configuration(main.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        f.formView.dispatchConfigurationChanged(config);
        idle(100);
        // The callback's second argument is the new orientation as a script number, a double.
        assertEquals((double) Configuration.ORIENTATION_LANDSCAPE, turned.calls.get(0)[1]);
    }

    @Test
    public void theBackKeyAndTransitions() {
        ScriptCallback back = new ScriptCallback();
        UiStateNotifier f = form("id", "fb", "onDeviceBack", back);
        call("show", f);
        main.onBackPressed();
        idle(50);
        assertSame(f, back.calls.get(0)[0]);
        assertFalse(main.isFinishing());
        // With a 0.2 s in-transition the old form stays attached at first, and is detached and
        // backed up after the 300 ms idle.
        call("show", form("id", "fc", "inTransition", t("duration", 0.2)));
        assertSame(main.contentLayout, f.formView.getParent());
        idle(300);
        assertNull(f.formView.getParent());
        assertEquals(LuaWidget.KONY_WIDGET_BACKUP, f.lifecycleState);
    }

    @Test
    public void overlaysAreAddedAndRemoved() {
        OverlayContainer img = image("id", "img"), over = image("id", "over");
        UiStateNotifier f = form("id", "fo");
        call("add", f, img);
        call("show", f);
        Image2Lib lib = new Image2Lib();
        lib.execute("addOverlayWidgets", new Object[] {img, t(1.0, over)});
        assertSame(img.view, over.view.getParent());
        lib.execute("removeOverlayWidgets", new Object[] {img, over});
        // One child remains after removal, so only the overlay is taken out.
        assertEquals(1, ((ViewGroup) img.view).getChildCount());
        // An unknown method name returns null, while a non-widget target raises LuaError with code
        // 11001.
        assertNull(lib.execute("unknownCall", new Object[] {img}));
        LuaError e = assertThrows(LuaError.class, () -> lib.execute("addOverlayWidgets", new Object[] {"img"}));
        assertEquals(11001, e.code);
    }

    /** Answers with the method's name and the thread it ran on. */
    static Object[] where(String method) {
        return new Object[] {method, Thread.currentThread()};
    }

    @Test
    public void callsAreDispatchedToTheVmThread() throws Exception {
        Thread vm = KonyMain.getVmHandler().getThread();
        ValueApiDispatcher value = new ValueApiDispatcher() {
            protected Object[] dispatchInV8(String m, Object[] p) { return where(m); }
            public String getNameSpace() { return "value"; }
            public String[] getMethods() { return new String[] {"get"}; }
        };
        ImageApiDispatcher image = new ImageApiDispatcher() {
            protected Object[] dispatchInV8(String m, Object[] p) { return where(m); }
            public String getNameSpace() { return "image"; }
            public String[] getMethods() { return null; }
        };
        LinkedBlockingQueue<Object[]> posted = new LinkedBlockingQueue<>();
        ApiDispatcher async = new ApiDispatcher() {
            protected Object[] dispatchInV8(String m, Object[] p) { posted.add(where(m)); return null; }
            public String getNameSpace() { return "async"; }
            public String[] getMethods() { return null; }
        };
        // execute with an index looks up the name in getMethods, so 0 gives "get", and runs it on
        // the VM thread.
        assertArrayEquals(new Object[] {"get", vm}, value.execute(0, null));
        assertSame(vm, image.execute("fromUi", null)[1]);
        FutureTask<Object[]> fromOther = new FutureTask<>(() -> image.execute("fromOther", null));
        new Thread(fromOther).start();
        assertSame(vm, fromOther.get(5, TimeUnit.SECONDS)[1]);
        // The plain ApiDispatcher returns null at once; its work runs later on the VM thread and
        // shows up through the queue.
        assertNull(async.execute("later", null));
        assertSame(vm, posted.poll(5, TimeUnit.SECONDS)[1]);
    }
}
