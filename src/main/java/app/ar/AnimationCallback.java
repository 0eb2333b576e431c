/*
 * Callback that TimedAnimation.finishAnimation invokes at most once per animation.
 */
package app.ar;

/**
 * Told once when a widget animation has ended.
 */
public interface AnimationCallback {
    void onAnimationEnd();
}
