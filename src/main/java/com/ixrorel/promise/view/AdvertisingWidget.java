/*
 * Abstract base for the ad views: a ConstraintLayout that holds the listener and the tap action.
 * Subclasses implement setFile to load the media and setShowDuration to start the countdown. As a
 * LifecycleObserver, subclasses can tie cleanup to a Lifecycle once they are registered.
 */
package com.ixrorel.promise.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleObserver;

import java.io.File;

public abstract class AdvertisingWidget extends ConstraintLayout implements LifecycleObserver {

    /**
     * Null until set; subclasses check it before each callback.
     */
    public AdvertisingListener listener;
    public String action;

    public AdvertisingWidget(Context context) {
        super(context);
    }

    public AdvertisingWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvertisingWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAdvertisingListener(AdvertisingListener advertisingListener) {
        this.listener = advertisingListener;
    }

    public abstract void setShowDuration(long showDuration);

    public abstract void setFile(File file);

    /**
     * Told when the ad ends and when it is tapped, with the action.
     */
    public interface AdvertisingListener {

        void onFinished();

        void onActionClicked(String action);

    }

}
