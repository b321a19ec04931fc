/*
 * Shows ten equalizer band sliders and an on/off button, and keeps them in step with a player
 * service connection. When the user drags a slider, its position from 0 to 1 is mapped to a band
 * value from -1 to 1 by progress * 2 - 1. When the service state is shown, the value is mapped
 * back by value * 0.5 + 0.5. Until setPlayerService supplies a connection, slider moves and button
 * clicks are not passed on to the service.
 */
package com.brivirex.Select;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.brivirex.controls.EqualizerSlider;
import com.brivirex.controls.ViewProgressListener;
import com.brivirex.service.PlayerServiceConnection;

public final class EqualizerView extends FrameLayout implements View.OnClickListener, ViewProgressListener {
    private PlayerServiceConnection playerService;
    private ImageButton activateButton;

    /**
     * Array index is the band number sent to the service; the loops below assume exactly 10
     * entries.
     */
    private EqualizerSlider[] sliders = new EqualizerSlider[10];

    public EqualizerView(Activity activity) {
        super(activity.getWindow().getContext());

        activity.getLayoutInflater().inflate(Layout.equalizer, this);
        bindSlider(0, Id.SliderBand0);
        bindSlider(1, Id.SliderBand1);
        bindSlider(2, Id.SliderBand2);
        bindSlider(3, Id.SliderBand3);
        bindSlider(4, Id.SliderBand4);
        bindSlider(5, Id.SliderBand5);
        bindSlider(6, Id.SliderBand6);
        bindSlider(7, Id.SliderBand7);
        bindSlider(8, Id.SliderBand8);
        bindSlider(9, Id.SliderBand9);

        this.activateButton = (ImageButton)findViewById(Id.ActivateEQ);
        this.activateButton.setOnClickListener(this);
        if(this.playerService != null) {
            this.activateButton.setSelected(this.playerService.isEqualizerOn());
            for (int i = 0; i < 10; i++) {
                this.sliders[i].setPosition(this.playerService.getEqualizerBand(i) * 0.5f + 0.5f, false);
            }
        }
    }

    /**
     * Each slider starts centred at 0.5, which is band value 0 under the mapping used in
     * onProgress.
     */
    private void bindSlider(int index, int resourceId) {
        this.sliders[index] = (EqualizerSlider)findViewById(resourceId);
        this.sliders[index].setImages(DrawableIds.slider_eq_thumb, DrawableIds.slider_eq_thumb_active, DrawableIds.slider_eq_groove, false);
        this.sliders[index].setPositionListener(this);
        this.sliders[index].setPosition(0.5f, true);
    }

    @Override
    public final void onProgress(View sourceView, float progress) {
        // The source slider's band is found by identity; a view that is not one of the ten returns
        // without any call. Example: progress 0.75 gives 0.75 * 2 - 1 = 0.5, and 0 gives -1.
        if(this.playerService != null) {
            int sliderIndex = 0;
            while(true) {
                if (sliderIndex >= 10) return;
                if (sourceView == this.sliders[sliderIndex]) break;
                sliderIndex++;
            }
            this.playerService.setEqualizerBand(sliderIndex, (progress * 2.0f) - 1.0f);
        }
    }

    @Override
    public final void onClick(View source) {
        // Like onProgress, nothing happens until the service is connected.
        if(source == this.activateButton && this.playerService != null) {
            // The new state is the inverse of the button's own selected flag, so the flag must
            // mirror the service state, which setPlayerService ensures.
            boolean enabled = !this.activateButton.isSelected();
            this.playerService.setEqualizerOn(enabled);
            this.activateButton.setSelected(enabled);
        }
    }

    /**
     * The connection must be non-null, because it is dereferenced at once. Button and sliders are
     * resynced from it; for example, band -1 shows at position 0 and band 0.4 at 0.7.
     */
    public final void setPlayerService(PlayerServiceConnection playerService) {
        this.playerService = playerService;
        if(this.activateButton != null) {
            this.activateButton.setSelected(this.playerService.isEqualizerOn());
        }

        for(int i = 0; i < 10; i++) {
            if(this.sliders[i] != null) {
                this.sliders[i].setPosition(this.playerService.getEqualizerBand(i) * 0.5f + 0.5f, false);
            }
        }
    }
}
