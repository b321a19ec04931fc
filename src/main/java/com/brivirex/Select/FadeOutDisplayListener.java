/*
 * Counterpart used when MainView shows the now-playing view: that view becomes visible as the
 * animation starts, and the player display is made invisible once it ends.
 */
package com.brivirex.Select;

import android.view.View;
import android.view.animation.Animation;

final class FadeOutDisplayListener implements Animation.AnimationListener
{
    final MainView mainView;

    FadeOutDisplayListener(MainView mainView)
    {
        this.mainView = mainView;
    }

    @Override
    public final void onAnimationEnd(Animation animation)
    {
        // Invisible, not gone, so the display keeps its layout space.
        this.mainView.displayView.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public final void onAnimationStart(Animation animation)
    {
        this.mainView.nowPlayingView.setVisibility(View.VISIBLE);
    }
}
