/*
 * Holds the animations started by LuaWidget.setAnimationNow, which removes each one from the list
 * as it ends; reset cancels whatever is left.
 */
package com.solvavo.api.ui;

import java.util.ArrayList;

import app.ar.TimedAnimation;

/**
 * The widget animations running; reset() stops them without reporting an end.
 */
public final class AnimationCacheReset {
    static final ArrayList<TimedAnimation> running = new ArrayList<TimedAnimation>();

    public static void reset() {
        // Iterates a copy, so the list itself can change while animations are being cancelled.
        for (TimedAnimation animation : new ArrayList<TimedAnimation>(running)) {
            animation.cancel();
        }
        running.clear();
    }
}
