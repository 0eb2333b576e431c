/*
 * Builds a form's screen as a DrawerLayout whose first child is a frame holding the scrolling
 * widget column and a hidden progress bar, plus an optional 280dp drawer. The constructor hands
 * the form to one listener object per event kind and forwards drawer, progress, attach/detach and
 * orientation changes to them. UiStateNotifier owns this view: updateView mirrors the form's
 * widgets list into the column, so the list must be changed before updateView is called.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.drawerlayout.widget.DrawerLayout;

import com.solvavo.android.AppRuntimeState;

import app.ar.FormScrollContainer;

/**
 * A form's view: its widgets in a scroll container, a progress bar over them, and the form's
 * drawer widget (config "drawer") as a navigation drawer.
 */
public class FormContainerView extends DrawerLayout {

    /**
     * Told only when the progress bar actually changes visibility.
     */
    interface ProgressListener {
        void onProgressChanged(boolean shown);
    }

    /** Told true when the form's view goes on screen, false when it leaves. */
    interface StateListener {
        void onStateChanged(boolean onScreen);
    }

    /**
     * Receives DrawerLayout's drawer events without the drawer view argument.
     */
    interface DrawerListener {
        void onDrawerOpened();

        void onDrawerClosed();

        void onDrawerSlide(float slideOffset);

        void onDrawerStateChanged(int newState);
    }

    private final UiStateNotifier form;
    /**
     * Package-visible so UiStateNotifier.handleDragEvent can read its scroll offset.
     */
    final FormScrollContainer scroll;
    /**
     * Vertical column whose children updateView keeps in the order of form.widgets.
     */
    private final LinearLayout content;
    private final ProgressBar progress;
    private final ProgressListener progressListener;
    private final StateListener stateListener;

    FormContainerView(Context context, UiStateNotifier form) {
        super(context);
        this.form = form;
        FrameLayout main = new FrameLayout(context);
        scroll = new FormScrollContainer(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        main.addView(scroll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        main.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        // The content frame is added before the drawer because DrawerLayout treats its first child
        // as main content and children with START gravity as drawers.
        addView(main, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Object drawer = form.getTable("drawer");
        if (drawer instanceof LuaWidget) {
            View drawerView = ((LuaWidget) drawer).getView(context);
            drawerView.setBackgroundColor(Color.WHITE);
            // The drawer width is 280dp in pixels: at density 3.0 that is 840 px.
            addView(drawerView, new DrawerLayout.LayoutParams((int) (280 * getResources().getDisplayMetrics().density),
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        }
        AppRuntimeState state = AppRuntimeState.getInstance();
        // 0 means no orientation is stored yet, so only the first view made seeds it;
        // onConfigurationChanged keeps it current afterwards.
        if (state.layoutState == 0) {
            state.layoutState = getResources().getConfiguration().orientation;
        }
        // The scroll container's callbacks reach the form through these listener objects, each
        // built around the form.
        scroll.heightListener = new FormHeightListener(form);
        scroll.scrollListener = new FormWidgetScrollListener(form);
        scroll.dragListener = new FormDragListener(form);
        progressListener = new FormProgressListener(form);
        stateListener = new FormStateListener(form);
        final DrawerListener drawerListener = new NavigationDrawerListener(form);
        // Forwards each DrawerLayout callback to the form's drawer listener, dropping the drawer
        // view argument.
        addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                drawerListener.onDrawerSlide(slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                drawerListener.onDrawerOpened();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerListener.onDrawerClosed();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                drawerListener.onDrawerStateChanged(newState);
            }
        });
    }

    /** Puts the views of the form's widgets in the form's order. */
    void updateView() {
        for (int i = 0; i < form.widgets.size(); i++) {
            View view = form.widgets.get(i).getView(getContext());
            // Example: column [A, B], widgets [B, A]: at 0 the child A is not B, so B is detached
            // and inserted at 0, giving [B, A]; at 1 A already matches.
            if (content.getChildAt(i) != view) {
                // A view may still sit in this column or in another parent, and Android throws
                // when a view that has a parent is added again, so it is detached first.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                content.addView(view, i);
            }
        }
        // After the loop the first widgets.size() children match the list, so any children past
        // them belong to widgets that were removed.
        while (content.getChildCount() > form.widgets.size()) {
            content.removeViewAt(form.widgets.size());
        }
    }

    void relayoutView() {
        requestLayout();
    }

    /**
     * Used when a backed-up form comes back: the column is rebuilt before the view is shown again.
     */
    void restoreView() {
        updateView();
        setVisibility(VISIBLE);
    }

    void setProgress(boolean shown) {
        // Does nothing when the state is unchanged, so repeated move events during a pull do not
        // notify the listener again and again.
        if (shown != (progress.getVisibility() == VISIBLE)) {
            progress.setVisibility(shown ? VISIBLE : GONE);
            progressListener.onProgressChanged(shown);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attach and detach tell the state listener whether the form's view is on screen.
        stateListener.onStateChanged(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stateListener.onStateChanged(false);
    }

    /** A new orientation: the form is laid out again, then AppRuntimeState applies it. */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppRuntimeState state = AppRuntimeState.getInstance();
        // Only a real change of orientation relayouts; the stored value is updated first, so a
        // repeated call with the same orientation does nothing.
        if (state.layoutState != newConfig.orientation) {
            state.layoutState = newConfig.orientation;
            FormLayoutManager.relayout(this, new FormLayoutListener(state));
        }
    }
}
