/*
 * Abstract bottom-sheet dialog showing one horizontal row of six share targets; the tapped one
 * goes to a subclass hook and an optional listener before the dialog closes. setContentLayout
 * inflates the layout, stretches the window across the bottom and creates the adapter, so
 * initView, which fills it, and initData, which wires clicks, both need it to have run first. A
 * tap goes through onItemSelected; the cancel view only dismisses.
 */
package app.share;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.adapter.ShareAdapter;
import app.bean.TextRangeBean;
import app.core.BaseDialog;
import app.dimen.DensityUtils;
import app.dimen.DeviceUtils;
import app.recycler.EdgeSpacingDecoration;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;

import java.util.Objects;

public abstract class BottomShareDialog extends BaseDialog {

    /**
     * Both recycler views come from dialog_bottom_function, the same layout ShareDialog inflates.
     */
    public RecyclerView firstRecyclerView, secondRecyclerView;
    public TextView cancelView;
    public ShareAdapter adapter;
    /**
     * Optional; when null, taps still reach handleShareItem and still dismiss.
     */
    public OnShareItemSelectedListener listener;

    public BottomShareDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void initView() {
        // 第一行操作
        TextRangeBean weChat = new TextRangeBean("微信", R.drawable.iv_big_share_wechat);
        TextRangeBean friendCircle = new TextRangeBean("朋友圈", R.drawable.iv_big_share_friendcircl);
        TextRangeBean dingDing = new TextRangeBean("钉钉", R.drawable.iv_big_share_ding);
        TextRangeBean webBar = new TextRangeBean("微博", R.drawable.iv_big_share_weibo);
        TextRangeBean QQ_zone = new TextRangeBean("QQ空间", R.drawable.iv_big_share_qqzone);
        TextRangeBean QQ = new TextRangeBean("QQ", R.drawable.iv_big_share_qq);
        adapter.addItem(weChat);
        adapter.addItem(friendCircle);
        adapter.addItem(dingDing);
        adapter.addItem(webBar);
        adapter.addItem(QQ_zone);
        adapter.addItem(QQ);
        // One full refresh after all six additions; the labels given here are the strings the
        // listener later receives.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initData() {
        cancelView.setOnClickListener(this);
        // Clicks are bound through the adapter for firstRecyclerView and arrive as (position,
        // view, index) in onItemSelected.
        adapter.setOnItemClickListener(firstRecyclerView, this::onItemSelected);
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.dialog_bottom_function);
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.DialogBottom);
            WindowManager.LayoutParams params = window.getAttributes();
            params.y = 0;
            // Full display width, bottom gravity and a y offset of 0 keep the sheet flush along
            // the bottom edge of the screen.
            params.width = DeviceUtils.getDisplayMetrics(getContext()).widthPixels;
            window.setGravity(Gravity.CENTER | Gravity.BOTTOM);
            window.setAttributes(params);
        }

        firstRecyclerView = findViewById(R.id.recyclerview1);
        secondRecyclerView = findViewById(R.id.recyclerview2);
        firstRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        adapter = new ShareAdapter();
        // Spacing is converted from dp to pixels so the gaps keep the same physical size on any
        // screen density.
        firstRecyclerView.addItemDecoration(new EdgeSpacingDecoration(0,
                DensityUtils.dpToPxInt(getContext(), 10),
                DensityUtils.dpToPxInt(getContext(), 10)
        ));
        firstRecyclerView.setAdapter(adapter);

        cancelView = findViewById(R.id.tv_cancel);
        // 刷新UI时可避免icon闪烁
        ((SimpleItemAnimator) Objects.requireNonNull(firstRecyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
    }

    // 处理选中的分享项
    public abstract void handleShareItem(TextRangeBean item);

    /**
     * The item is fetched by index, not position; handleShareItem runs before the listener and
     * dismiss comes last, so both callbacks run while the dialog is still open.
     */
    private void onItemSelected(int position, View view, int index) {
        TextRangeBean shareItem = adapter.getItem(index);
        handleShareItem(shareItem);
        if (listener != null) {
            // The listener gets only the label text, e.g. "微信", not the bean.
            listener.onShareItemSelected(shareItem.getText());
        }
        dismiss();
    }

    public void setOnShareItemSelectedListener(OnShareItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * In this class only cancelView is given this dialog as its click listener, so a click here
     * just closes it.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Receives the label string of the chosen target, as set in initView.
     */
    public interface OnShareItemSelectedListener {
        void onShareItemSelected(String share);
    }
}
