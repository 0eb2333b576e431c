/*
 * Callbacks for the start and end of a Lottie animation.
 */
package com.torlatia.lottieanimation;

public interface LottieAnimatorListener {

    public void onAnimationEnd();
    public void onAnimationStart();
}
