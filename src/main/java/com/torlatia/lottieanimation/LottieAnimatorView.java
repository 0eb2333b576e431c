package com.torlatia.lottieanimation;

import android.content.Context;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieListener;

public class LottieAnimatorView  extends LottieAnimationView {

    /**
     * Load failures reach this listener and are only printed to standard output, not rethrown.
     */
    private LottieListener<Throwable> failureListener=new LottieListener<Throwable>() {
        @Override
        public void onResult(Throwable e) {
            System.out.println("LottieAnimatior  ERROR : "+e);
        }
    };

    public LottieAnimatorView(Context context) {
        super(context);
        setFailureListener(failureListener);
    }

    /**
     * This method Sets the scale mode of the widget to maintain its aspect ratio, while scaling to fit the
     * view dimensions.
     */
    public void maintainAspectRatio() {
        // FIT_CENTER scales the animation up or down to fit, and keeps its aspect ratio.
        this.setAdjustViewBounds(true);
        this.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * This method Sets the scale mode to scale the width and height of the view
     * to the view dimensions.
     */
    public void fitToDimensions() {
        // FIT_XY scales each axis separately, so the aspect ratio can change.
        this.setAdjustViewBounds(false);
        this.setScaleType(ImageView.ScaleType.FIT_XY);
    };
}
