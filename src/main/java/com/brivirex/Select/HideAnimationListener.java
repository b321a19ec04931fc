/*
 * Completes hiding the visuals overlay by setting the VisualsView's frame to GONE when the
 * collapse animation ends. Start and repeat events are ignored.
 */
package com.brivirex.Select;

import android.view.View;
import android.view.animation.Animation;

final class HideAnimationListener implements Animation.AnimationListener {

    final VisualsView view;

    HideAnimationListener(VisualsView visualsview) {
        view = visualsview;
    }

    public final void onAnimationEnd(Animation animation) {
        view.frame.setVisibility(View.GONE);
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationStart(Animation animation) {
    }
}
