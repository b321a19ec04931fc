/*
 * Finishes a playlist collapse started by MainView.setPlaylistExpanded(false). When the animation
 * ends, it clears the playlist's list selection, switches the expand buttons to their collapsed
 * look and has the drag controller re-read the info button's drop bounds.
 */
package com.brivirex.Select;

import android.view.animation.Animation;

import com.brivirex.utils.DragController;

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
        // False shows the expand button again and unselects the info button.
        mainView.updateExpandButtons(false);
        // The playlist button has moved with the panel: read its drop bounds again.
        DragController.getInstance().markTargetDirty(mainView.playlistInfoButton);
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
