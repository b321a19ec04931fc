/*
 * Brings the player display back when MainView hides the now-playing view. The display becomes
 * visible as the animation starts, so both show during it, and the now-playing view is removed
 * from layout when it ends.
 */
package com.brivirex.Select;

import android.view.View;
import android.view.animation.Animation;

final class FadeInDisplayListener implements Animation.AnimationListener
{
    final MainView mainView;

    FadeInDisplayListener(MainView mainView)
    {
        this.mainView = mainView;
    }

    @Override
    public final void onAnimationEnd(Animation animation)
    {
        // Gone, not just invisible, so the now-playing view releases its space once hidden.
        this.mainView.nowPlayingView.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public final void onAnimationStart(Animation animation)
    {
        this.mainView.displayView.setVisibility(View.VISIBLE);
    }
}
