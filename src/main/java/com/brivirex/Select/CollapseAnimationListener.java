package com.brivirex.Select;

import android.view.animation.Animation;

/**
 * Buttons return to the collapsed look only after the frame finishes shrinking.
 */
final class CollapseAnimationListener implements Animation.AnimationListener
{
    final MainView mainView;
    
    CollapseAnimationListener(MainView mainView)
    {
        this.mainView = mainView;
    }

    @Override
    public final void onAnimationEnd(Animation animation)
    {
        mainView.playlistPanel.clearListSelection();
        mainView.updateExpandButtons(false);
    }

    @Override
    public final void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public final void onAnimationStart(Animation animation)
    {
    }
}
