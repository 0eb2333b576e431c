/*
 * Wraps a LottieAnimatorView for a host activity: the view is created lazily by getWidget or
 * directly by createKonyWidget, set up through setters, and added to or removed from a parent
 * ViewGroup on the UI thread. Most setters use the view directly, so the view must be created
 * before they are called. setAnimationSource chooses between a URL, a raw resource and an asset
 * name, and starts playback when autoPlay is true. An end-of-animation callback is forwarded
 * through one shared Animator listener.
 */
package com.torlatia.lottieanimation;

import android.animation.Animator;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieDrawable;

public class LottieAnimatorWidget {
     AppCompatActivity activity;
     Context context;
     LottieAnimatorView widget;
     /**
      * Read by setAnimationSource; it defaults to true, so a new source starts playing at once.
      */
     public boolean autoPlay=true;
     LottieAnimatorListener animationEndCallback=null;
     public String  animation_file_location=null;
     /**
      * A single instance, so setAnimationListeners can add and later remove the same object; only
      * onAnimationEnd acts, and only while a callback is set.
      */
     private Animator.AnimatorListener animationListeners=new Animator.AnimatorListener() {
         @Override
         public void onAnimationStart(Animator animation) {

         }

         @Override
         public void onAnimationEnd(Animator animation) {
             if(animationEndCallback!=null)
             {
                 animationEndCallback.onAnimationEnd();
             }
         }

         @Override
         public void onAnimationCancel(Animator animation) {

         }

         @Override
         public void onAnimationRepeat(Animator animation) {

         }
     };

    public LottieAnimatorWidget(AppCompatActivity activity) {
        this.activity = activity;
        // The view is built with the application context, while raw resource lookups go through
        // the activity.
        this.context = activity.getApplicationContext();
    }

    public void createKonyWidget(){
        this.widget= new LottieAnimatorView(context);
    }

    public void playAnimation(){
        this.widget.playAnimation();
    }

    public void pauseAnimation(){
        this.widget.pauseAnimation();
    }

    public void resumeAnimation(){
        this.widget.resumeAnimation();
    }

    public void cancelAnimation(){
        this.widget.cancelAnimation();
    }

    public Boolean isAnimating(){
         return this.widget.isAnimating();
    }


    public void setAutoPlay(boolean autoPlay){
        this.autoPlay=autoPlay;
    }

    /**
     * This method sets the animation file path.If the value string starts with "http/https"
     * then it considered as the url and sets the animation using setAnimationFromUrl() else
     * it load the animation from raw folder or asset depending upon the availability
     * Note :: if file is available in the raw folder and assets as well then the files get loaded from
     * the raw folder .
     * @param text
     */
    public void setAnimationSource(String text){

        // The comparison ignores case, so setting "A.json" after "a.json" does nothing.
        if(animation_file_location!=null && animation_file_location.equalsIgnoreCase(text))
            return;
        widget.clearAnimation();
        animation_file_location=text;

        if(animation_file_location!=null && (animation_file_location.trim().toLowerCase().startsWith("http")||animation_file_location.trim().toLowerCase().startsWith("https")))
        {
            widget.setAnimationFromUrl(animation_file_location);
        }
        else if(loadFilefromRawFloder(text)==false)
            widget.setAnimation(text);

        // Playback starts right after the source is set, whichever way it was loaded.
        if(autoPlay)
        {
            playAnimation();
        }
    }

    /**
     *This method tries to load the animation file from the raw folder
     * */
    private  boolean loadFilefromRawFloder(String  path){

        // Only names ending in .json are looked up; the name is cut at its first dot, so
        // "intro.json" becomes "intro" and "a.b.json" becomes "a", while ".json" stays whole.
        if (!path.endsWith(".json")) return false;
        int dotIndex=path.indexOf('.');
        if(dotIndex>=1)
            path=path.substring(0,dotIndex);

        // getIdentifier returns 0 when no raw resource has that name, which sends the caller to
        // the asset fallback.
        int resId = activity.getResources().getIdentifier(path, "raw", context.getPackageName());
        if(resId>0)
        {
            widget.setAnimation(resId);
            return true;
        }

        return  false;
    }

    public void setAnimationSpeed(Integer value){
        // The Integer is widened to a float, so only whole-number speeds such as 2 for twice
        // normal speed can be set.
        float  speed = value.intValue();
        this.widget.setSpeed(speed);
    }

    public void setRepeatCount(Integer value){
        // The value counts total plays: 0, 1 or a negative number gives no repeats, while 3 gives
        // a repeat count of 2, for three plays in all.
        if(value < 2){
            this.widget.setRepeatCount(0);
        }else{
            this.widget.setRepeatCount(value-1);
        }
    }

    public void setRepeatMode(String mode){
        // Any mode other than "Reverse", ignoring case, falls back to RESTART.
        if(mode.compareToIgnoreCase("Reverse")==0){
            this.widget.setRepeatMode(LottieDrawable.REVERSE);
        }else{
            this.widget.setRepeatMode(LottieDrawable.RESTART);
        }
    }

    public void setScaleMode(String scaleMode){
        // Only "Fit To Dimensions", ignoring case, stretches the animation; every other value
        // keeps its aspect ratio.
        if(scaleMode.compareToIgnoreCase("Fit To Dimensions")==0){
            this.widget.fitToDimensions();
        }
        else{
            this.widget.maintainAspectRatio();
        }
    }

    /**
     * Creates the view on first use, so later calls return the same instance.
     */
    public LottieAnimatorView getWidget() {
        if(this.widget!=null)
            return  this.widget;
        createKonyWidget();
        return  this.widget;
    }

    public int show(ViewGroup viewGroup)
    {
        LinearLayout.LayoutParams lottieViewparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LottieAnimatorView AnimView=this.getWidget();
        try{
            // runOnUiThread runs the add at once only when already on the UI thread; otherwise it
            // is queued, and the count returned below may not include the new view yet.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    viewGroup.addView(AnimView, lottieViewparams);
                }
            });

            return viewGroup.getChildCount();
        }catch (Exception  ex){
            throw  ex;
        }
    }

    public void cleanup(ViewGroup viewGroup)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removes every child of the group, not only this animation view.
                viewGroup.removeAllViews();
            }
        });
        // Clearing the stored source makes the next setAnimationSource call load even the same
        // name again.
        animation_file_location=null;
    }

    public void setAnimationListeners( LottieAnimatorListener callback){

        // A non-null callback replaces any earlier one and attaches the shared listener; null
        // detaches the listener and clears the callback.
        if(callback!=null){
            this.animationEndCallback=callback;
            widget.addAnimatorListener(animationListeners);
        }
        else{
            widget.removeAnimatorListener(animationListeners);
            this.animationEndCallback=null;
        }
    }

}
