/*
 * Drives a playlist expansion started by MainView.setPlaylistExpanded(true). At the start it
 * switches the expand buttons to their expanded look. At the end it clears MainView.animation,
 * refreshes the info button's drop bounds, clears the list selection and runs any collapse that a
 * drop requested in the meantime.
 */
package com.brivirex.Select;

import android.view.animation.Animation;

import com.brivirex.utils.DragController;

final class ExpandAnimationListener implements Animation.AnimationListener
{
    final MainView mainView;

    ExpandAnimationListener(MainView mainView)
    {
        this.mainView = mainView;
    }

    @Override
    public final void onAnimationEnd(Animation animation)
    {
        this.mainView.animation = null;
        // The playlist button has moved with the panel: read its drop bounds again.
        DragController.getInstance().markTargetDirty(this.mainView.playlistInfoButton);
        this.mainView.playlistPanel.clearListSelection();

        if (this.mainView.pendingCollapse)
        {
            // The flag is cleared before collapsing so the deferred collapse runs once. Since
            // animation is already null, a later drop no longer defers.
            this.mainView.pendingCollapse = false;
            this.mainView.setPlaylistExpanded(false);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public final void onAnimationStart(Animation animation)
    {
        this.mainView.updateExpandButtons(true);
    }
}
