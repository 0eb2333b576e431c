/*
 * Animates alpha linearly from fromAlpha to toAlpha; for example, fading from 0 to 1 gives alpha
 * 0.25 at a quarter of the time. start attaches the animation to a view and posts finishAnimation
 * on the main looper for the start offset plus the duration, so the end arrives even if the view
 * is never drawn. The finished flag limits finishAnimation to a single run and lets cancel
 * suppress the callback. The listener field mirrors the one given to Animation so that
 * finishAnimation can call it directly.
 */
package app.ar;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An opacity animation that also finishes on its own timer, so its end is reported even when the
 * view is never drawn; finishAnimation() ends it at once (only the first call counts) and tells the
 * callback and, if the drawing has not, the animation listener.
 */
public class TimedAnimation extends Animation {
    private final float fromAlpha;
    private final float toAlpha;
    private final AnimationCallback callback;
    private View view;
    /**
     * Set by cancel or by the first finishAnimation; both the timer and explicit calls check it.
     */
    private boolean finished;
    private AnimationListener listener;

    public TimedAnimation(float fromAlpha, float toAlpha, long durationMs, long delayMs, AnimationCallback callback) {
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
        this.callback = callback;
        setDuration(durationMs);
        setStartOffset(delayMs);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        t.setAlpha(fromAlpha + (toAlpha - fromAlpha) * interpolatedTime);
    }

    @Override
    public void setAnimationListener(AnimationListener listener) {
        super.setAnimationListener(listener);
        this.listener = listener;
    }

    /** Starts the animation on the view (UI thread). */
    public void start(View target) {
        view = target;
        target.startAnimation(this);
        // With a 200 ms delay and a 300 ms duration the timer fires 500 ms after start; the post
        // is never removed, so after cancel only the finished flag stops it.
        new Handler(Looper.getMainLooper()).postDelayed(this::finishAnimation, getStartOffset() + getDuration());
    }

    /** Stops the animation without telling the callback. */
    @Override
    public void cancel() {
        finished = true;
        if (view != null) {
            view.clearAnimation();
        }
        super.cancel();
    }

    public void finishAnimation() {
        if (finished) {
            return;
        }
        finished = true;
        if (view != null) {
            view.clearAnimation();
            // Sets the final alpha on the view itself, because clearAnimation drops the
            // transformation that held it.
            view.setAlpha(toAlpha);
        }
        if (callback != null) {
            callback.onAnimationEnd();
        }
        // Not drawn to its end: the listener hears of the end from here.
        if (!hasEnded() && listener != null) {
            listener.onAnimationEnd(this);
        }
    }
}
