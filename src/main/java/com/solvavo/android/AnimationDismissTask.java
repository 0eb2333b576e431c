/*
 * Runs when a transition animation ends. It finishes a TimedAnimation, clears the host activity's
 * enter or exit animation according to the transition direction, releases the active form and
 * removes the transition view. It then completes the startup signal when no alert or dialog is
 * showing.
 */
package com.solvavo.android;

import android.view.animation.Animation;

import com.solvavo.api.ui.UiStateNotifier;
import com.solvavo.api.util.AnimationUtil;

import app.ar.TimedAnimation;

final class AnimationDismissTask implements Runnable {
  private KonyMain.TransitionAnimationListener host;
  private Animation animation;

  AnimationDismissTask(KonyMain.TransitionAnimationListener host, Animation animation) {
    this.host = host;
    this.animation = animation;
  }

  @Override
  public final void run() {
    // Only a TimedAnimation is told to finish; other animation types are left as they are.
    if (this.animation instanceof TimedAnimation) {
        ((TimedAnimation) this.animation).finishAnimation();
       }
    if(host.main.activeForm != null){
    if(host.transitionDirection == 1) {
        KonyMain.setEnterAnimation(host.main,null);
    // With direction 1, the transition view stays in the layout while an exit animation is
    // configured.
    if(!AnimationUtil.hasAnimation(host.exitAnimationConfig)){
        if(host.main.transitionView != null){
            KonyMain.setExitAnimation(host.main,null);
            UiStateNotifier.releaseForm(host.main.activeForm);
            host.main.contentLayout.removeView(host.main.transitionView);
        }
    }
    } else if(host.transitionDirection == 0){
        if(!AnimationUtil.hasAnimation(host.enterAnimationConfig)) {
            KonyMain.setEnterAnimation(host.main,null);
        }
        KonyMain.setExitAnimation(host.main,null);
        UiStateNotifier.releaseForm(host.main.activeForm);
        host.main.contentLayout.removeView(host.main.transitionView);
       }
    }
    // completion is signalled only when neither an alert nor a dialog is shown
    if(host.main.activeAlert == null && host.main.activeDialog == null){
    	KonyMain.startupSignal.complete();
    }
  }
}
