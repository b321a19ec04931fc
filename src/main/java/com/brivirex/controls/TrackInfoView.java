/*
 * Presents a track's details in a full-screen dialog whose content is this view, with a frame that
 * flips into view on show and out on hide. hide sets closing and flips the frame out, then
 * HideAnimationListener and HideRunnable hide the frame and dismiss the dialog, clearing closing
 * so the next hide works. A tap inside the frame flips it between its children, while a tap
 * outside it or the BACK key hides the dialog.
 */
package com.brivirex.controls;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.brivirex.Select.Id;
import com.brivirex.Select.Layout;
import com.brivirex.Select.Style;
import com.brivirex.engine.TrackInfo;
import com.brivirex.utils.FlipAnimation;
import com.brivirex.utils.FlipDirection;
import com.brivirex.utils.ScaleType;
import com.brivirex.utils.VerticalFlipAnimation;

public final class TrackInfoView extends FrameLayout implements View.OnClickListener {
	ViewAnimator frame;
	Dialog dialog;
	boolean closing;
	
	protected int[] location = new int[2];
	protected Rect bounds = new Rect();
	
	public TrackInfoView(Context context) {
		super(context);
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(Layout.track_info, this);
				
		frame = (ViewAnimator)findViewById(Id.Frame);
		
		dialog = new Dialog(getContext(), Style.FullScreenDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE );
		dialog.setContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	private void animateFlip(boolean flipIn, Animation.AnimationListener listener) {
		// Zero specs are UNSPECIFIED, giving the frame a measured size before it is laid out so
		// the pivot lands at its centre.
		measure(0, 0);
		
		Animation flipAnim;
		if(flipIn)
			flipAnim = new VerticalFlipAnimation(90, 0, frame.getMeasuredWidth() / 2, frame.getMeasuredHeight() / 2, ScaleType.SCALE_UP);
		else
			flipAnim = new VerticalFlipAnimation(0, 90, frame.getMeasuredWidth() / 2, frame.getMeasuredHeight() / 2, ScaleType.SCALE_DOWN);
		
		flipAnim.setDuration(400);
		flipAnim.setFillAfter(true);
		flipAnim.setInterpolator(flipIn ? new DecelerateInterpolator() : new AccelerateInterpolator());
		
		// Both directions wait 400 ms before turning, then take 400 ms; fill-after holds the end
		// angle once the animation finishes.
		flipAnim.setStartOffset(400);
		
		flipAnim.setAnimationListener(listener);
		
		frame.startAnimation(flipAnim);
	}

	/** Show the dialog */
	public void show() {
		closing = false;
		// The last hide left the frame gone.
		frame.setVisibility(View.VISIBLE);
		dialog.show();
		animateFlip(true, null);
		
		// Focus lets onKeyDown see the BACK key while the dialog is up.
		setFocusableInTouchMode(true);
		requestFocus();
	}
	
	/** Hide the dialog */
	public void hide() {
		// Repeated BACK presses or outside taps during the flip-out start no second animation.
		if(closing == false) {
			closing = true;
			animateFlip(false, new HideAnimationListener(this));
		}
	}

	@Override
	public void onClick(View v) {}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			hide();
			return true;
        }  
		
        return super.onKeyDown(keyCode, event);  
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches not consumed by the view's own handling are examined, and of those only
		// ACTION_DOWN.
		boolean result = super.onTouchEvent(event);
		
		if(result == false) {
			switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					
					int x = (int)event.getRawX();
					int y = (int)event.getRawY();
					
					frame.getLocationOnScreen(location);
					bounds.set(location[0], location[1], location[0] + frame.getWidth(), location[1] + frame.getHeight());
					
					if(bounds.contains(x, y)) {
						Animation anim = frame.getInAnimation();
						// No new flip starts while the frame's in-animation is still running.
						if(anim == null || anim.hasEnded()) FlipAnimation.flip(frame, FlipDirection.LEFT_RIGHT);
					} else {
						hide();
					}
					break;
				}
			}
		}
		
		return result;
	}
	
	/** Set the current {@code TrackInfo} instance */
	public void setTrack(TrackInfo track) {
		((TextView)findViewById(Id.Title)).setText(track.title);
		((TextView)findViewById(Id.Artist)).setText(track.artist);
		((TextView)findViewById(Id.Location)).setText(track.path);
		
		ContentResolver resolver = getContext().getContentResolver();
		
		((TextView)findViewById(Id.Album)).setText(track.getAlbum(resolver));
		((TextView)findViewById(Id.Year)).setText(track.getYear(resolver));
		
		String composer = track.getComposer(resolver);
		// Null, empty or the literal <unknown> hides both the composer value and its label.
		if(composer == null || composer.isEmpty() || composer.compareTo("<unknown>") == 0) {
			findViewById(Id.Composer).setVisibility(View.GONE);
			findViewById(Id.ComposerLabel).setVisibility(View.GONE);
		} else {
			((TextView)findViewById(Id.Composer)).setText(composer);
			findViewById(Id.Composer).setVisibility(View.VISIBLE);
			findViewById(Id.ComposerLabel).setVisibility(View.VISIBLE);
		}
		
		((TextView)findViewById(Id.Genre)).setText(track.getGenre(resolver));
		// Duration is in milliseconds and padded to two digits: 185000 gives minutes 3 and seconds
		// 5, shown as 03:05; minutes are not wrapped into hours, so 6000000 shows 100:00.
		String seconds = String.valueOf((track.duration / 1000) % 60);
		if(seconds.length() == 1) seconds = "0" + seconds;
		String minutes = String.valueOf(track.duration / 60000);
		if(minutes.length() == 1) minutes = "0" + minutes;
		((TextView)findViewById(Id.Duration)).setText(minutes + ":" + seconds);
		
		((AlbumCover)findViewById(Id.Cover)).setAlbumCoverHQ(track.albumId);
		((AlbumCover)findViewById(Id.CoverBack)).setImageDrawable(((AlbumCover)findViewById(Id.Cover)).getDrawable());
	}
}
