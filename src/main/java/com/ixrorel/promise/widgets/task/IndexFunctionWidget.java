/*
 * Builds a home-screen panel of two tappable areas from a layout resource. Either constructor
 * inflates the layout, then wires one area to open ExchangeActivity and the other to open
 * MedalListActivity with the current child attached under the key "childBean".
 */
package com.ixrorel.promise.widgets.task;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.ExchangeActivity;
import com.ixrorel.promise.activities.MedalListActivity;

import app.listener.ClickListener;
import user.ChildManager;

public class IndexFunctionWidget extends FrameLayout {
    public IndexFunctionWidget(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Android calls this two-argument constructor when the widget is declared in an XML layout.
     */
    public IndexFunctionWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this with attachToRoot true makes the inflated views children of this
        // FrameLayout, so the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.widget_index_function, this, true);
        View exchangeLayout = findViewById(R.id.layout_exchange);
        // The generic findViewById casts to FrameLayout, so the view with this id must be a
        // FrameLayout or the cast throws.
        FrameLayout medalLayout = findViewById(R.id.layout_medal);

        exchangeLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                getContext().startActivity(new Intent(getContext(), ExchangeActivity.class));
            }
        });

        medalLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // The child is read at tap time rather than in initView, so a selection change
                // made after construction still reaches the medal list.
                Intent intent = new Intent(getContext(), MedalListActivity.class);
                // Pass the currently selected child to the medal list
                intent.putExtra("childBean", ChildManager.getInstance().getCurrentChild());
                getContext().startActivity(intent);
            }
        });
    }
}
