/*
 * Adds a scan-screen skin to the inherited capture fragment. It binds the preview surface and the
 * scan overlay, then sizes a scan line to the overlay's rectangle and animates it up and down
 * inside it. A tip text can be shown and then faded out after three seconds. When the fade ends,
 * the tip is hidden, its alpha is restored, and the inherited preview restart is called. The timer
 * goes into the inherited disposables along with the fragment's other subscriptions.
 */
package app.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixrorel.basic.zxing.CaptureFragment;
import com.ixrorel.promise.R;
import app.anim.ViewAnimatorListener;
import app.anim.ViewAnimators;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import com.ixrorel.promise.view.QRCodeScanLayer;

import java.util.concurrent.TimeUnit;

/**
 * 二维码扫描Fragment
 */
public class QRCodeScanFragment extends CaptureFragment {
    public ObjectAnimator lineAnimator;
    public QRCodeScanLayer scanLayer;
    public TextView tipView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_qrcode_scan;
    }

    @Override
    public void onLoadResult(boolean isFirst) {

    }

    @Override
    public void prepareView(@NonNull View findView) {
        // The inherited surfaceView field is set here so the capture code renders the camera
        // preview into this layout's view.
        surfaceView = findView.findViewById(R.id.preview_view);
        scanLayer = findView.findViewById(com.airbnb.lottie.R.id.lottie_layer_name);
        tipView=findView.findViewById(R.id.tv_msg);
    }

    @Override
    public void onDestroyView() {
        if (lineAnimator != null) {
            // Cancelled before super so the repeating animation stops before the view is torn
            // down.
            lineAnimator.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void bindEvents(@NonNull View findView) {
        // The overlay's rectangle must already be known here, since the line's width, margin and
        // travel all come from it.
        Rect rect = scanLayer.getRect();
        View lineView = findView.findViewById(R.id.line_dividing);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) lineView.getLayoutParams();
        layoutParams.width = rect.right - rect.left;
        layoutParams.leftMargin = rect.left;
        lineView.requestLayout();

        // Moves the line between the frame's top and bottom edges, 1500 ms per pass.
        lineAnimator = ViewAnimators.translationYWithDuration(lineView, 1500, rect.top, rect.bottom);
        // With 10000 repeats there are 10001 passes, about 15000 seconds, or roughly four hours,
        // of back-and-forth motion.
        lineAnimator.setRepeatCount(10000);
        lineAnimator.setRepeatMode(ValueAnimator.REVERSE);
        lineAnimator.start();
    }

    @Override
    public void bindData(@NonNull View findView) {

    }

    public final void hideTip(){
        // Fades the tip from fully visible to transparent over 250 ms.
        ObjectAnimator animator=ViewAnimators.alphaWithDuration(tipView,250,1.0f,0.0f);
        animator.addListener(new ViewAnimatorListener(tipView){
            @Override
            public void onAnimationEnd(Animator animation) {
                tipView.setVisibility(View.INVISIBLE);
                // Alpha is reset after hiding, so the next showTipDelayed shows the tip fully
                // opaque.
                tipView.setAlpha(1);
                restartPreviewAfterDelay();
            }
        });
        animator.start();
    }

    public void showTipDelayed(){
        tipView.setVisibility(View.VISIBLE);
        // After three seconds the callback runs on the main thread, because it animates views.
        disposables.add(Observable.timer(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDelayFinished));
    }

    /**
     * The timer's tick value is ignored; only the fact that the delay has finished matters.
     */
    private void onDelayFinished(Long aLong) throws Throwable {
        hideTip();
    }
}
