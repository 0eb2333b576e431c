/*
 * Keeps every form in static maps keyed by id and tracks the form on screen (current) and the one
 * before it (previous). Showing a form fires preShow and posts a FormActivationRunnable; on the UI
 * thread prepareView builds or restores the FormContainerView, switches current and previous, and
 * applies title, action bar and system bar settings. Form library calls go through handleAction,
 * which moves them onto the UI thread and queues those needing the view in deferredTasks until
 * runDeferredTasks. When another form is shown, releaseForm marks the old one backed up, and a
 * later prepareView restores it.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GravityCompat;

import com.solvavo.android.ActionBarHelper;
import com.solvavo.android.KonyMain;
import com.solvavo.android.SystemBarsController;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The form: a widget whose config table holds its properties and callbacks, with the widgets
 * added to it; shown through KonyMain.activateForm, which takes its FormContainerView.
 */
public class UiStateNotifier extends LuaWidget {
    public static final String POPUP_KEY = "popup";
    public static final String ATTR_PROGRESS_CALLBACK = "onPull";
    public static final String ATTR_STATE_CALLBACK = "onScreenStateChange";
    public static final String ATTR_ACTION_CALLBACKS = "actions";
    /**
     * The four action keys are also the titles of the toolbar items that AppMenu.bind adds.
     */
    public static final String ATTR_ACTION_PRIMARY = "primary";
    public static final String ATTR_ACTION_SECONDARY = "secondary";
    public static final String ATTR_ACTION_TERTIARY = "tertiary";
    public static final String ATTR_ACTION_QUATERNARY = "quaternary";

    /** handleAction's actions: the Form library's methods, in its order; from ACTION_ANIMATE on they act on a widget. */
    public static final int ACTION_SHOW = 0, ACTION_ADD = 1, ACTION_VISIBILITY = 2, ACTION_UPDATE = 3,
            ACTION_ANIMATE = 4, ACTION_ADD_AT = 5, ACTION_REPLACE = 6, ACTION_REMOVE = 7, ACTION_FOCUS = 8;

    /**
     * configs, forms and deferredTasks are guarded by the forms lock; current and previous are
     * read and written without it.
     */
    private static final HashMap<String, LuaTable> configs = new HashMap<String, LuaTable>();
    private static final HashMap<String, UiStateNotifier> forms = new HashMap<String, UiStateNotifier>();
    private static final ArrayList<Runnable> deferredTasks = new ArrayList<Runnable>();
    private static final FormStaticInitRunnable deferredRunner = new FormStaticInitRunnable();
    private static UiStateNotifier current;
    private static UiStateNotifier previous;

    public String formId;
    public transient FormContainerView formView;
    Function progressCallback;
    Function stateCallback;
    Function drawerOpenedCallback;
    Function drawerClosedCallback;
    Function drawerSlideCallback;
    Function drawerStateChangedCallback;
    /**
     * The form's widgets in screen order; FormContainerView.updateView mirrors this list into its
     * column.
     */
    final ArrayList<LuaWidget> widgets = new ArrayList<LuaWidget>();
    final ArrayList<FormHeightObserver> heightObservers = new ArrayList<FormHeightObserver>();
    final ArrayList<LuaWidget> scrollTrackedWidgets = new ArrayList<LuaWidget>();
    /**
     * Holds widget indexes as Integer objects; refreshWidget removes them by value.
     */
    final ArrayList<Integer> animatingWidgetIndexes = new ArrayList<Integer>();
    /**
     * Snapshot of widgets taken by releaseForm and handed to the restore runnable by prepareView.
     */
    private ArrayList<LuaWidget> widgetsToRestore = new ArrayList<LuaWidget>();
    private transient float dragStartY;

    public UiStateNotifier(LuaTable config) {
        super(config);
        formId = (String) CommonUtil.convertToType(getTable("id"), 2);
        // A second form with the same id replaces the first in both maps.
        synchronized (forms) {
            configs.put(formId, config);
            forms.put(formId, this);
        }
    }

    /** The config the form of that id was created with; an empty table if there is none. */
    public static LuaTable getFormConfig(String formId) {
        synchronized (forms) {
            LuaTable config = configs.get(formId);
            // Never returns null, so launchForm can always construct a form.
            return config != null ? config : new LuaTable();
        }
    }

    /** Shows the form of that id, created from its config if it is not there. */
    public static void launchForm(String formId) {
        UiStateNotifier form;
        // The lock covers only the lookup; the constructor takes it again to register a new form.
        synchronized (forms) {
            form = forms.get(formId);
        }
        if (form == null) {
            form = new UiStateNotifier(getFormConfig(formId));
        }
        form.show();
    }

    /** Backs up the form that was on screen before this one, once this one is shown. */
    public static void releaseForm(UiStateNotifier shown) {
        // previous is cleared first, so a second call does nothing until prepareView sets previous
        // again.
        UiStateNotifier gone = previous;
        previous = null;
        // Showing the same form again does not back it up.
        if (gone != null && gone != shown) {
            gone.lifecycleState = KONY_WIDGET_BACKUP;
            // A copy, so later changes to widgets do not alter what is restored.
            gone.widgetsToRestore = new ArrayList<LuaWidget>(gone.widgets);
        }
    }

    /** The form on screen, or null. */
    public static UiStateNotifier getInstance() {
        return current;
    }

    public static void reset() {
        synchronized (forms) {
            configs.clear();
            forms.clear();
            // Queued calls are dropped too; current and previous are cleared outside the lock.
            deferredTasks.clear();
        }
        current = null;
        previous = null;
    }

    public static void resetCaches() {
        // Nulling the overflow fields makes the next AppMenu.bind take the toolbar's own icon
        // afresh.
        LuaWidget.formHeight = 0;
        AppMenu.overflowIconName = null;
        AppMenu.defaultOverflowIcon = null;
    }

    /** Runs the calls that waited for a form's view (UI thread). */
    static void runDeferredTasks() {
        ArrayList<Runnable> tasks;
        synchronized (forms) {
            // Copied and cleared under the lock, then run outside it, so a task that defers itself
            // again waits for the next run instead of changing the list being iterated.
            tasks = new ArrayList<Runnable>(deferredTasks);
            deferredTasks.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }

    private static void defer(Runnable task) {
        synchronized (forms) {
            deferredTasks.add(task);
        }
    }

    /** Posts callback(args...) to the main handler, which calls it on the VM thread. */
    static void callScript(Object callback, Object... args) {
        Message msg = Message.obtain();
        // The message goes out with what set to 1, and the args travel in the bundle as key0, key1
        // and so on: callScript(cb, form, 2.0) sets key0 to form and key1 to 2.0.
        msg.what = 1;
        msg.obj = callback;
        Bundle data = new Bundle(args.length);
        for (int i = 0; i < args.length; i++) {
            // Each argument is cast to Serializable, so an argument that is not Serializable
            // throws ClassCastException here.
            data.putSerializable("key" + i, (Serializable) args[i]);
        }
        msg.setData(data);
        KonyMain.getMainHandler().sendMessage(msg);
    }

    private void fireEvent(String name) {
        // An event with no callback still reaches the dispatcher, carrying LuaNil.nil.
        new FormCallbackDispatcher(this).onFormEvent(new FormEvent(name, getTable(name)));
    }

    void show() {
        // preShow fires on the calling thread before the activation is posted, so it runs before
        // the view is made.
        fireEvent("preShow");
        KonyMain.postToUiThread(new FormActivationRunnable(this, true));
    }

    /**
     * A Form library call: first is the first argument (for ACTION_ADD all the widgets), rest the rest.
     * Runs on the UI thread; a call that needs the form's view waits until the form is shown.
     */
    public void handleAction(int action, Object first, Object rest) {
        if (action == ACTION_SHOW) {
            show();
            return;
        }
        // Every action except show must run on the main thread; from any other thread it is
        // reposted as a DeferredFormCall and handled again there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            KonyMain.postToUiThread(new DeferredFormCall(this, action, first, rest));
            return;
        }
        switch (action) {
        case ACTION_ADD:
            // first holds all the widgets as an array; each is appended, and a widget already
            // present moves to the end.
            for (Object widget : (Object[]) first) {
                addWidget(this, (LuaWidget) widget, -1);
            }
            break;
        case ACTION_VISIBILITY:
            if (formView == null) {
                // Without a view, the visibility call waits in deferredTasks; anything other than
                // Boolean false means visible.
                defer(new DeferredFormCall(this, action, first, rest));
            } else {
                new FormVisibilityRunnable(this, !Boolean.FALSE.equals(first)).run();
            }
            break;
        case ACTION_UPDATE:
            // Properties merge into the form at once; a refresh is posted only when a view exists,
            // and a later prepareView reads the merged values.
            map.putAll(((LuaTable) first).map);
            if (formView != null) {
                formView.post(new FormUpdateRunnable(this));
            }
            break;
        default:
            handleWidgetAction(first, action, rest);
        }
    }

    void handleWidgetAction(Object widget, int action, Object params) {
        // Every widget action needs the view, so without one the call waits until
        // runDeferredTasks.
        if (formView == null) {
            defer(new DeferredFormCallWithParams(this, widget, action, params));
            return;
        }
        LuaWidget w = (LuaWidget) widget;
        Object[] rest = (Object[]) params;
        // params is the argument array: rest[0] is the action's value (index or replacement
        // widget) and rest[1], when present, an animation table.
        Object anim = rest.length > 1 ? rest[1] : LuaNil.nil;
        switch (action) {
        case ACTION_ANIMATE:
            new WidgetAddAndAnimate(this, w, rest[0]).run();
            break;
        case ACTION_ADD_AT:
            // Any non-table animation value adds the widget without animating.
            int index = ((Number) rest[0]).intValue();
            if (anim instanceof LuaTable) {
                new WidgetAnimationRunnable(this, w, index, anim).run();
            } else {
                addWidget(this, w, index);
            }
            break;
        case ACTION_REPLACE:
            formView.post(new WidgetSetRunnable(this, w, rest[0], -1, anim));
            break;
        case ACTION_REMOVE:
            // The widget leaves the list and the tracking lists at once; only its view cleanup is
            // posted.
            widgets.remove(w);
            untrack(w);
            formView.post(new WidgetCleanupRunnable(this, w));
            break;
        case ACTION_FOCUS:
            formView.post(new WidgetFocusRunnable(this, w));
            break;
        }
    }

    /** Makes or restores the form's view and makes this the form on screen (UI thread). */
    public FormContainerView prepareView(Context context) {
        // The first show builds the view; a backed-up form instead moves to restore and posts its
        // restore steps, which run after this method returns.
        if (formView == null) {
            formView = new FormContainerView(context, this);
        } else if (lifecycleState == KONY_WIDGET_BACKUP) {
            lifecycleState = KONY_WIDGET_RESTORE;
            formView.post(new FormRestoreRunnable(this));
            formView.post(new FormWidgetsRestoreRunnable(this, widgetsToRestore));
        }
        // Only a real switch moves current to previous, so showing the on-screen form again keeps
        // previous unchanged.
        if (current != this) {
            previous = current;
            current = this;
        }
        // Set back to full opacity, whatever alpha an earlier fade left.
        formView.setAlpha(1f);
        formView.addOnLayoutChangeListener(new FormLoadTimingListener(this));
        formView.updateView();
        updateForm();
        // Posted to the main handler rather than run here, so it runs after this method returns.
        KonyMain.getMainHandler().post(deferredRunner);
        return formView;
    }

    void onFormLoaded() {
        fireEvent("postShow");
    }

    /** Puts the title, the action bar's state and the system bars' overrides on screen. */
    void updateForm() {
        // Only the form on screen, with an activity present, may change the shared title and bars.
        if (current != this || KonyMain.getActivityContext() == null) {
            return;
        }
        Object skin = getTable("titleSkin");
        ActionBarHelper.setTitle((String) CommonUtil.convertToType(getTable("title"), 2),
                skin instanceof LuaTable ? WidgetCacheReset.get((LuaTable) skin) : null);
        if (ActionBarHelper.isEnabled()) {
            ActionBarHelper.setVisible(!Boolean.FALSE.equals(getTable("actionBarVisible")));
            ActionBarHelper.setHomeAsUpEnabled(Boolean.TRUE.equals(getTable("homeAsUp")));
            Object icon = getTable("overflowIcon");
            ActionBarHelper.setOverflowIcon(icon instanceof String, icon instanceof String ? (String) icon : null);
            AppMenu.bind(KonyMain.getActivityContext().getToolbar(), new FormTemplateListener(this));
        }
        // Each override is set when the property has the right type and cleared otherwise, so one
        // form's bar settings do not carry over to the next form.
        Object value = getTable("statusBarColor");
        if (value instanceof String) {
            SystemBarsController.setOverrideStatusBarColor(Color.parseColor((String) value));
        } else {
            SystemBarsController.clearOverrideStatusBarColor();
        }
        value = getTable("navigationBarColor");
        if (value instanceof String) {
            SystemBarsController.setOverrideNavigationBarColor(Color.parseColor((String) value));
        } else {
            SystemBarsController.clearOverrideNavigationBarColor();
        }
        value = getTable("statusBarHidden");
        if (value instanceof Boolean) {
            SystemBarsController.setOverrideStatusBarHidden((Boolean) value);
        } else {
            SystemBarsController.clearOverrideStatusBarHidden();
        }
        value = getTable("systemBarsMode");
        if (value instanceof Number) {
            SystemBarsController.setOverrideSystemBarsMode(((Number) value).intValue());
        } else {
            SystemBarsController.clearOverrideSystemBarsMode();
        }
        // The relayout is posted last, after all bar changes are made.
        formView.post(new FormViewRelayoutRunnable(this));
    }

    public void notifyStatusBarColorChanged() {
        SystemBarsController.refreshStatusBarColor();
    }

    public void notifyNavigationBarColorChanged() {
        SystemBarsController.refreshNavigationBarColor();
    }

    public void notifyStatusBarHiddenChanged() {
        SystemBarsController.refreshStatusBarHidden();
    }

    public void notifySystemBarsModeChanged() {
        SystemBarsController.refreshSystemBarsMode();
    }

    void updateVisibility(boolean visible) {
        formView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** An open drawer closes; otherwise the form's onDeviceBack callback gets the key. */
    @Override
    public boolean handleBackKey(boolean fromApp) {
        // An open start drawer takes the back key first.
        if (formView != null && formView.isDrawerOpen(GravityCompat.START)) {
            formView.closeDrawers();
            return true;
        }
        Object callback = getTable("onDeviceBack");
        if (callback == LuaNil.nil) {
            // Returning false leaves the key to the caller.
            return false;
        }
        callScript(callback, this);
        return true;
    }

    /** A pull down from the top of the form past 64dp shows the progress until the touch ends. */
    void handleDragEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            dragStartY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // Counts only while the scroll view is at its top; at density 2.0 the threshold is 128
            // px.
            if (formView.scroll.getScrollY() == 0
                    && event.getY() - dragStartY > 64 * formView.getResources().getDisplayMetrics().density) {
                formView.setProgress(true);
            }
            break;
        default:
            // Up, cancel and any other action hide the progress.
            formView.setProgress(false);
        }
    }

    /** The layout of the app changed to layoutState (an orientation): tells onOrientationChange. */
    public void onLayoutStateApplied(int layoutState) {
        Object callback = getTable("onOrientationChange");
        if (callback != LuaNil.nil) {
            // The orientation is passed as a double after the form.
            callScript(callback, this, (double) layoutState);
        }
    }

    void raiseWidgetScrollLocationOnScreen(LuaWidget widget) {
        if (widget.view != null) {
            int[] location = new int[2];
            widget.view.getLocationOnScreen(location);
            // The widget's screen x and y follow the widget as doubles.
            callScript(widget.getTable("onScrollWidgetPosition"), widget, (double) location[0], (double) location[1]);
        }
    }

    void refreshWidget(LuaWidget widget) {
        // Integer.valueOf makes this a removal by value, not by position.
        animatingWidgetIndexes.remove(Integer.valueOf(widgets.indexOf(widget)));
        widget.applyProperties();
    }

    int indexOfWidget(LuaWidget widget) {
        return widgets.indexOf(widget);
    }

    /** Puts arg in widget's place (mode: its index, -1 for widget's), animated when params is a table. */
    void replaceWidget(LuaWidget widget, Object arg, int mode, Object params) {
        if (params instanceof LuaTable) {
            new WidgetAnimationStarter(this, params, widget, arg, mode).run();
        } else {
            swapWidget(this, widget, arg, mode);
        }
    }

    private void untrack(LuaWidget widget) {
        heightObservers.remove(widget);
        scrollTrackedWidgets.remove(widget);
    }

    /** Adds the widget at index (at the end when -1 or past it). */
    static void addWidget(UiStateNotifier form, LuaWidget widget, int index) {
        form.widgets.remove(widget);
        // Example: widgets [A, B, C], addWidget of B at 5: removal leaves [A, C], and 5 is past
        // size 2, so B goes to 2, giving [A, C, B]; removing first keeps a widget from appearing
        // twice.
        form.widgets.add(index < 0 || index > form.widgets.size() ? form.widgets.size() : index, widget);
        if (widget instanceof FormHeightObserver && !form.heightObservers.contains(widget)) {
            form.heightObservers.add((FormHeightObserver) widget);
        }
        // Widgets with an onScrollWidgetPosition callback are tracked for scroll reports; the
        // contains checks keep both lists free of duplicates.
        if (widget.getTable("onScrollWidgetPosition") != LuaNil.nil && !form.scrollTrackedWidgets.contains(widget)) {
            form.scrollTrackedWidgets.add(widget);
        }
        // Without a view only the list changes; prepareView's updateView builds the column later.
        if (form.formView != null) {
            form.formView.updateView();
        }
    }

    static void swapWidget(UiStateNotifier form, LuaWidget widget, Object arg, int mode) {
        // Example: widgets [A, B, C], swapping B for D with mode -1: index 1, B removed and
        // cleaned up, D added at 1, giving [A, D, C]; a widget not in the list gives -1, so the
        // new one is appended.
        int index = mode >= 0 ? mode : form.widgets.indexOf(widget);
        form.widgets.remove(widget);
        form.untrack(widget);
        widget.cleanup();
        addWidget(form, (LuaWidget) arg, index);
    }

    /** The form's view has been laid out: a restored form is active again. */
    static void finishRestore(UiStateNotifier form, boolean laidOut) {
        // Only a form in restore state returns to 0, and only once its view has been laid out.
        if (laidOut && form.lifecycleState == KONY_WIDGET_RESTORE) {
            form.lifecycleState = 0;
        }
    }
}
