/*
 * init() installs one OnSeekBarChangeListener through super and fans out each SeekBar event.
 * Events go first to the listeners in seekBarListeners, in the order they were added, and then to
 * the single previewChangeListener. Start and stop events carry getProgress() at that moment.
 */
package com.ixrorel.promise.view.previewseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * A SeekBar that tells its preview listeners of progress and of touches starting and ending, with
 * the progress at that moment.
 */
public class PreviewSeekBar extends AppCompatSeekBar implements PreviewBar {

    public interface OnPreviewSeekBarChangeListener {

        void onProgressChanged(PreviewSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(PreviewSeekBar seekBar, int progress);

        void onStopTrackingTouch(PreviewSeekBar seekBar, int progress);
    }

    /**
     * Listeners added by addOnPreviewSeekBarChangeListener; a listener already in the list is not
     * added twice.
     */
    public final List<OnPreviewSeekBarChangeListener> seekBarListeners = new ArrayList<>();
    /**
     * The one PreviewBar listener. Setting another replaces it, and null stops its calls.
     */
    public OnPreviewChangeListener previewChangeListener;

    public PreviewSeekBar(Context context) {
        super(context);
        init();
    }

    public PreviewSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PreviewSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // This internal listener is the SeekBar's only change listener. Calling
        // setOnSeekBarChangeListener on this bar replaces it, and then none of the forwarding
        // below happens.
        super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Looping over a copy lets a listener add another during the callback without a
                // ConcurrentModificationException; the new one is called from the next event on.
                for (OnPreviewSeekBarChangeListener listener : new ArrayList<>(seekBarListeners)) {
                    listener.onProgressChanged(PreviewSeekBar.this, progress, fromUser);
                }
                if (previewChangeListener != null) {
                    previewChangeListener.onProgressChanged(PreviewSeekBar.this, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                for (OnPreviewSeekBarChangeListener listener : new ArrayList<>(seekBarListeners)) {
                    // SeekBar's start and stop callbacks carry no progress, so the current
                    // getProgress() is passed along.
                    listener.onStartTrackingTouch(PreviewSeekBar.this, getProgress());
                }
                if (previewChangeListener != null) {
                    previewChangeListener.onStartTrackingTouch(PreviewSeekBar.this, getProgress());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                for (OnPreviewSeekBarChangeListener listener : new ArrayList<>(seekBarListeners)) {
                    listener.onStopTrackingTouch(PreviewSeekBar.this, getProgress());
                }
                if (previewChangeListener != null) {
                    previewChangeListener.onStopTrackingTouch(PreviewSeekBar.this, getProgress());
                }
            }
        });
    }

    public void addOnPreviewSeekBarChangeListener(OnPreviewSeekBarChangeListener listener) {
        // contains() compares with equals, so adding an equal listener twice still gives one call
        // per event.
        if (!seekBarListeners.contains(listener)) {
            seekBarListeners.add(listener);
        }
    }

    @Override
    public void setOnPreviewChangeListener(OnPreviewChangeListener listener) {
        this.previewChangeListener = listener;
    }
}
