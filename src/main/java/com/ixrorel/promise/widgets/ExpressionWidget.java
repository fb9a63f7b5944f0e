/*
 * Shows a grid of expression strings read from the emoji.txt asset beside a delete button, and
 * forwards picks and deletes to an OnExpressionCallBack. initView inflates the layout, wires the
 * adapter and click handlers, loads the asset, then adds a scroll listener. Items that reach past
 * the delete button's top-left corner on screen are hidden. The button position kept in
 * visibleBounds is refreshed on every scroll and 200 ms after the widget becomes visible, and
 * updateItemVisibility compares against it.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.GridLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.library.view.ImageButton;

import app.recycler.GridSpacingDecoration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.adapter.ExpressionAdapter;

import app.dimen.DensityUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class ExpressionWidget extends FrameLayout {

    /**
     * 表情包回调事件
     */
    public interface OnExpressionCallBack {
        /**
         * 选择表情
         *
         * @param expression 表情
         */
        void onExpression(String expression);

        /**
         * 删除
         */
        void onDelete();
    }

    /**
     * Receives picks and deletes; while it is null, taps do nothing.
     */
    public OnExpressionCallBack callback;

    public RecyclerView recyclerView;
    public ImageButton deleteButton;

    public ExpressionAdapter adapter;

    // 防遮挡计算
    public int[] visibleBounds = new int[2];

    public ExpressionWidget(@NonNull Context context) {
        this(context, null);
    }

    private void getExpression() {
        AssetManager assetManager = getContext().getAssets();
        // Reads the asset as UTF-8, one expression per line; empty lines are skipped, and a failed
        // read keeps whatever lines were already added.
        try (InputStream inputStream = assetManager.open("emoji.txt");
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                     inputStream,
                     StandardCharsets.UTF_8
             ))) {
            String line = bufferedReader.readLine();
            while (line != null) {
                if (!TextUtils.isEmpty(line)) {
                    adapter.addItem(line);
                }
                line = bufferedReader.readLine();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs even after an IOException, so the grid shows the lines read so far.
        adapter.notifyDataSetChanged();
        updateItemVisibility();
    }

    private void onExpressionSelected(int position, View itemView, int id) {
        if (callback != null) {
            // The third argument, not position, indexes the adapter's items, and surrounding
            // whitespace is trimmed before the callback.
            String expression = adapter.getItem(id);
            callback.onExpression(expression.trim());
        }
    }

    private void onDeleteClicked(View view) {
        if (callback != null) {
            callback.onDelete();
        }
    }

    private void onPostShown() {
        // Stores the delete button's screen x and y before recomputing which items to hide.
        deleteButton.getLocationOnScreen(visibleBounds);

        updateItemVisibility();
    }

    // 隐藏被删除按钮遮挡的表情
    public final void updateItemVisibility() {
        // Loops up to the item count but asks the RecyclerView for children by index; getChildAt
        // returns null past the attached children, and those are skipped.
        for (int i = 0; i < adapter.getDataCount(); i++) {
            View view = recyclerView.getChildAt(i);
            if (view == null) {
                continue;
            }
            int[] bounds = new int[2];
            view.getLocationOnScreen(bounds);
            int xBound = bounds[0] + view.getWidth();
            int yBound = bounds[1] + view.getHeight();

            // An item is hidden when its right edge lies right of the button's left edge and its
            // bottom lies below the button's top. For a button at (900, 1500) and a 100 by 80 item
            // at (850, 1450), 950 > 900 and 1530 > 1500, so it turns INVISIBLE and keeps its grid
            // slot.
            if (xBound > visibleBounds[0] && yBound > visibleBounds[1]) {
                view.setVisibility(INVISIBLE);
            } else {
                view.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_chat_expression, this);
        recyclerView = findViewById(R.id.recycler_view);
        deleteButton = findViewById(R.id.btn_delete);

        adapter = new ExpressionAdapter();
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 8));
        recyclerView.addItemDecoration(new GridSpacingDecoration(1, 8, 0, DensityUtils.dpToPxInt(context, 50)));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(recyclerView, this::onExpressionSelected);

        deleteButton.setOnClickListener(this::onDeleteClicked);

        // Loaded after the adapter is set, so notifyDataSetChanged in getExpression reaches the
        // RecyclerView.
        getExpression();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling moves items relative to the button, so the button position is re-read
                // and visibility recomputed on each scroll step.
                deleteButton.getLocationOnScreen(visibleBounds);

                updateItemVisibility();
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    public ExpressionWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setOnExpressionCallBack(OnExpressionCallBack callback) {
        this.callback = callback;
    }


    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            // Reads positions 200 ms later instead of during the visibility change itself.
            recyclerView.postDelayed(this::onPostShown, 200);
        }
    }
}
