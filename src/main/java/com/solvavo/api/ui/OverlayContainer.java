/*
 * Builds a FrameLayout whose first child is the image and whose later children are the overlay
 * widgets' views, in the order of the overlays list. Script calls add or remove overlays under the
 * list's lock and post applyProperties to the UI thread, which rebuilds the overlay children
 * through updateOverlays. As a FormHeightObserver it resizes its view from the form height.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;

/**
 * The Image2 widget: the image of its config's src, with overlay widgets drawn over it; a numeric
 * height is a percentage of the form's height.
 */
public class OverlayContainer extends LuaWidget implements FormHeightObserver {
    /**
     * Guarded by its own lock: changed by the add and remove calls and read by updateOverlays.
     */
    final ArrayList<LuaWidget> overlays = new ArrayList<LuaWidget>();

    public OverlayContainer(LuaTable config) {
        super(config);
    }

    @Override
    View createView(Context context) {
        FrameLayout frame = new FrameLayout(context);
        ImageView image = new ImageView(context);
        Object src = getTable("src");
        if (src instanceof String) {
            // A src that is not a string leaves the image empty; images come from the shared
            // ImageCacheReset cache.
            image.setImageDrawable(ImageCacheReset.get((String) src));
        }
        frame.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        updateOverlays(frame);
        return frame;
    }

    /** args: this container, then widgets or lists of widgets to lay over the image. */
    public void addOverlayWidgets(Object[] args) {
        synchronized (overlays) {
            // Index 0 is the container itself, so widgets are read from 1; an overlay already in
            // the list is not added twice.
            for (LuaWidget widget : widgetsOf(args, 1)) {
                if (!overlays.contains(widget)) {
                    overlays.add(widget);
                }
            }
        }
        KonyMain.postToUiThread(this::applyProperties);
    }

    public void removeOverlayWidgets(Object[] args) {
        synchronized (overlays) {
            // removeAll drops every occurrence of each listed widget.
            overlays.removeAll(widgetsOf(args, 1));
        }
        KonyMain.postToUiThread(this::applyProperties);
    }

    private static ArrayList<LuaWidget> widgetsOf(Object[] args, int from) {
        ArrayList<LuaWidget> widgets = new ArrayList<LuaWidget>();
        for (int i = from; i < args.length; i++) {
            if (args[i] instanceof LuaWidget) {
                widgets.add((LuaWidget) args[i]);
            } else if (args[i] instanceof LuaTable) {
                // A table's list part is flattened recursively, so args [container, w1, {w2,
                // {w3}}] give [w1, w2, w3].
                widgets.addAll(widgetsOf(((LuaTable) args[i]).list.toArray(), 0));
            }
        }
        return widgets;
    }

    /** Puts the overlays' views over the image, in order (UI thread). */
    private void updateOverlays(ViewGroup frame) {
        // Keeps child 0, the image, and drops every overlay child; with only the image the count
        // to remove is 0.
        frame.removeViews(1, frame.getChildCount() - 1);
        synchronized (overlays) {
            for (LuaWidget widget : overlays) {
                View overlay = widget.getView(frame.getContext());
                // An overlay's view may still be in another parent, which Android would reject, so
                // it is detached first.
                if (overlay.getParent() != null) {
                    ((ViewGroup) overlay.getParent()).removeView(overlay);
                }
                frame.addView(overlay);
            }
        }
    }

    @Override
    void applyProperties() {
        super.applyProperties();
        if (view != null) {
            updateOverlays((ViewGroup) view);
        }
    }

    @Override
    public void onFormHeightChanged(int height) {
        Object percent = getTable("height");
        // Only a numeric height is taken as a percentage; other heights, and a view without layout
        // params yet, are left alone.
        if (view != null && view.getLayoutParams() != null && percent instanceof Number) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // For example, a form height of 1200 px and a height of 25 give 300 px.
            params.height = (int) (height * ((Number) percent).doubleValue() / 100);
            view.setLayoutParams(params);
        }
    }
}
