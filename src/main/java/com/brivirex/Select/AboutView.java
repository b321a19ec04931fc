/*
 * Shows the about screen as a full-window, titleless dialog whose content is this frame. The
 * constructor inflates the layout into the frame, hooks the clickable controls to onClick and
 * builds the dialog; after that, setDialogShowing opens or closes it. Each clickable control opens
 * a web page through an ACTION_VIEW intent, and the buy link is chosen by the app's store type. A
 * touch that ends outside the about frame closes the dialog.
 */
package com.brivirex.Select;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Acts as its own click listener, so every wired control routes to onClick, which tells them apart
 * by view id.
 */
public final class AboutView extends FrameLayout implements View.OnClickListener
{
    private Dialog dialog;
    private SelectApp app;
    private Rect touchBounds = new Rect();
    private int[] screenLocation = new int[2];

    public AboutView(Activity activity)
    {
        // The window's context backs the frame and, through getContext, the dialog and the
        // intents.
        super(activity.getWindow().getContext());
        activity.getLayoutInflater().inflate(Layout.about, this);

        // The cast requires the activity to be a SelectApp; onClick reads the store type and
        // string resources from it when Buy is clicked.
        this.app = (SelectApp) activity;

        // Each control is looked up by id and wired only if the layout has it, so a layout without
        // one of them still works.
        Button moreInfo = (Button) findViewById(Id.MoreInfo);
        if (moreInfo != null)
        {
            moreInfo.setOnClickListener(this);
        }
        
        Button buyButton = (Button) findViewById(Id.Buy);
        if (buyButton != null)
        {
            SelectApp.isFullVersion();
            buyButton.setVisibility(View.GONE);
            buyButton.setOnClickListener(this);
        }

        ImageButton brivirexLogo = (ImageButton) findViewById(Id.BrivirexLogo);
        if (brivirexLogo != null)
        {
            brivirexLogo.setOnClickListener(this);
        }
        
        TextView ffmpeg = (TextView) findViewById(Id.FFmpegLGPL);
        if (ffmpeg != null)
        {
            ffmpeg.setOnClickListener(this);
        }

        // The dialog gets this frame as content filling the whole window, so touches outside the
        // visible about frame still reach onTouchEvent. requestWindowFeature has to come before
        // setContentView, as Dialog requires.
        this.dialog = new Dialog(getContext(), Style.AboutDialog);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public final void setDialogShowing(boolean show)
    {
        // Acts only when the requested state differs, so repeated calls neither show the dialog
        // twice nor dismiss a closed one.
        if (this.dialog.isShowing() != show)
        {
            if (show)
            {
                this.dialog.show();
            }
            else
            {
                this.dialog.dismiss();
            }
        }
    }

    @Override
    public final void onClick(View v)
    {
        int id = v.getId();

        if (id == Id.MoreInfo)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-maker.example/select"));
            getContext().startActivity(intent);
        }
        else if (id == Id.BrivirexLogo)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-maker.example"));
            getContext().startActivity(intent);
        }
        else if (id == Id.FFmpegLGPL)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-maker.example/select-ffmpeg"));
            getContext().startActivity(intent);
        }
        else if (id == Id.Buy)
        {
            // Store types 1 and 2 each pick their own string resource; any other value uses the
            // default full-version resource.
            String url = null;
            switch(this.app.getStoreType())
            {
                case 1:
                {
                    url = app.getString(Strings.url_full_version_amazon);
                    break;
                }
                case 2:
                {
                    url = app.getString(Strings.url_full_version_web);
                    break;
                }
                default:
                {
                    url = app.getString(Strings.url_full_version);
                    break;
                }
            }
            
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            getContext().startActivity(intent);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent e)
    {
        switch (e.getAction())
        {
            case MotionEvent.ACTION_UP:
            {
                // Dismiss the dialog when a touch ends outside the about frame.
                View dialogView = findViewById(Id.AboutFrame);
                int touchX = (int) e.getRawX();
                int touchY = (int) e.getRawY();

                // Both sides use screen coordinates: getLocationOnScreen gives the frame's
                // top-left corner and getRawX/getRawY give the touch. The reused Rect and array
                // avoid an allocation on each touch.
                dialogView.getLocationOnScreen(this.screenLocation);
                this.touchBounds.set(this.screenLocation[0], this.screenLocation[1], this.screenLocation[0] + dialogView.getWidth(), this.screenLocation[1] + dialogView.getHeight());

                // Rect.contains treats right and bottom as exclusive. A frame at (100, 200) sized
                // 300 by 400 spans (100, 200, 400, 600), so a touch at x 400 counts as outside and
                // dismisses.
                if (!this.touchBounds.contains(touchX, touchY))
                {
                    this.dialog.dismiss();
                    break;
                }
                else
                {
                    break;
                }
            }
        }

        // Every touch is consumed, including those inside the frame that no child handled.
        return true;
    }
}
