/*
 * Wraps a preview seek bar whose steps map one-to-one onto a list of ShopInfoItem entries. setData
 * stores the list, gives the bar one step per item and labels both ends and the top label with
 * each item's formatted value followed by its unit. When progress changes, the listener refreshes
 * the top label, reports the new index to OnItemChangeListener and shows the end-point image only
 * on the last step. Every touch on the whole frame is forwarded to the seek bar, so dragging
 * anywhere on it moves the bar.
 */
package com.ixrorel.promise.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.ShopInfoItem;
import com.ixrorel.promise.view.previewseekbar.PreviewBar;
import com.ixrorel.promise.view.previewseekbar.PreviewSeekBar;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.display.NumberFormatter;

import java.util.List;
import java.util.Locale;


public class SeekBarView extends FrameLayout {

    public TextView titleStart, titleEnd, topLabel;
    public SimpleDraweeView endPointImage;
    public PreviewSeekBar seekBar;
    /**
     * Indexed by seek bar progress; the change callback reads it directly, so setData is expected
     * before the bar moves.
     */
    public List<ShopInfoItem> items;

    public OnItemChangeListener listener;

    public SeekBarView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public SeekBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_seek_bar, this);
        titleStart = findViewById(R.id.tv_title1);
        titleEnd = findViewById(R.id.tv_title2);
        topLabel = findViewById(R.id.tv_top);
        seekBar = findViewById(R.id.pre_seek_bar);
        endPointImage = findViewById(R.id.iv_end_point);
        setupSeekBar();
    }


    public String getInfoId() {
        // Returns the id of the selected item, or an empty string before setData has run.
        return items == null ? "" : items.get(seekBar.getProgress()).getInfoId();
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupSeekBar() {
        seekBar.setOnPreviewChangeListener(new PreviewBar.OnPreviewChangeListener() {
            @Override
            public void onProgressChanged(PreviewBar previewBar, int progress, boolean fromUser) {
                // Formatted value and unit are joined with no separator.
                topLabel.setText(String.format(Locale.CHINA, "%s%s", NumberFormatter.formatDecimal(items.get(progress).getValue()), items.get(progress).getUnit()));
                if (listener != null) {
                    listener.onItemChanged(progress);
                }
                // Progress equals items.size() - 1 only on the last step, the bar's maximum.
                if (progress + 1 == items.size()) {
                    endPointImage.setImageURI(Uri.parse("res://com.ixrorel.promise/2131165822"));
                } else {
                    // Passing an empty URI string clears the end-point image on every other step.
                    endPointImage.setImageURI("");
                }
            }

            @Override
            public void onStartTrackingTouch(PreviewBar previewBar, int progress) {
            }

            @Override
            public void onStopTrackingTouch(PreviewBar previewBar, int progress) {
            }
        });
        setOnTouchListener(this::handleTouch);
    }

    private boolean handleTouch(View v, MotionEvent event) {
        // Returning true consumes the whole gesture at the frame, so the seek bar gets every event
        // of it.
        seekBar.onTouchEvent(event);
        return true;
    }

    public void setData(List<ShopInfoItem> items) {
        this.items = items;
        // Max is size - 1 so each progress value indexes the list directly; with 5 items the range
        // is 0..4.
        seekBar.setMax(items.size() - 1);
        seekBar.setProgress(0);
        titleStart.setText(String.format(Locale.CHINA, "%s%s", NumberFormatter.formatDecimal(items.get(0).getValue()), items.get(0).getUnit()));
        titleEnd.setText(String.format(Locale.CHINA, "%s%s", NumberFormatter.formatDecimal(items.get(items.size() - 1).getValue()), items.get(items.size() - 1).getUnit()));
        // Sets the top label for the first item directly, matching the progress just reset to 0.
        topLabel.setText(String.format(Locale.CHINA, "%s%s", NumberFormatter.formatDecimal(items.get(0).getValue()), items.get(0).getUnit()));
    }

    public void setListener(OnItemChangeListener listener) {
        this.listener = listener;
    }

    public interface OnItemChangeListener {

        /**
         * position is the seek bar progress, i.e. an index into the list given to setData.
         */
        void onItemChanged(int position);
    }
}
