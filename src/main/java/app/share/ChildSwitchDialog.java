/*
 * Bottom-sheet dialog listing the children held by UserManager in a horizontal row and making the
 * tapped one current. onCreate positions the window, and setContentLayout finds the views that
 * initView and initData then rely on, so it must run before them. A tap goes through
 * onItemSelected to selectChild, which updates UserManager, posts a ChildHolder event on the
 * default EventBus, calls the optional listener and closes the dialog.
 */
package app.share;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ChildSwitchAdapter;
import org.greenrobot.eventbus.EventBus;
import app.core.BaseDialog;
import app.dimen.DensityUtils;
import app.dimen.DeviceUtils;
import app.event.ChildHolder;
import app.recycler.EdgeSpacingDecoration;
import user.UserManager;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.view.Button;

/**
 * 切换孩子
 */
public class ChildSwitchDialog extends BaseDialog implements View.OnClickListener {

    public ChildSwitchDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public RecyclerView recyclerView;
    public Button cancelButton;
    public ChildSwitchAdapter adapter;
    public OnChildSelectedListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.DialogBottom);
            WindowManager.LayoutParams params = window.getAttributes();
            params.y = 0;
            // Full screen width with bottom gravity and a y offset of 0 keeps the sheet flush
            // along the bottom edge.
            params.width = DeviceUtils.getDisplayMetrics(getContext()).widthPixels;
            window.setGravity(Gravity.CENTER | Gravity.BOTTOM);
            window.setAttributes(params);
        }
    }

    @Override
    public void initView() {
        adapter = new ChildSwitchAdapter();
        // recyclerView must already be set by setContentLayout, or these calls fail on null.
        recyclerView.setAdapter(adapter);
        // 设置间隔
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(0,
                DensityUtils.dpToPxInt(getContext(), 12),
                DensityUtils.dpToPxInt(getContext(), 12)
        ));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // Children are loaded once here; nothing in this class refreshes the row if UserManager's
        // list changes while the dialog is open.
        adapter.addAllItems(UserManager.getInstance().getChildren());
        adapter.notifyDataSetChanged();

        adapter.setOnItemClickListener(recyclerView, this::onItemSelected);
    }

    /**
     * A null item is ignored, so nothing is posted and the dialog stays open.
     */
    private void onItemSelected(int position, View view, int index) {
        ChildDetailBean childDetailBean = adapter.getItem(index);
        if (childDetailBean != null) {
            selectChild(childDetailBean, index);
        }
    }

    @Override
    public void initData() {
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.dialog_switch_child);
        recyclerView = findViewById(R.id.recycler_view);
        cancelButton = findViewById(R.id.btn_cancel);
    }


    /**
     * Updating UserManager before posting means any subscriber that reads the current child back
     * sees the new one; dismiss comes last, after every notification. Being public, it can also be
     * called with a child that is not in the adapter.
     */
    public final void selectChild(ChildDetailBean child, int index) {
        // 更新用户管理器中的选择
        UserManager.getInstance().setCurrentChild(child);

        // 发送事件，通知孩子已切换
        EventBus.getDefault().post(new ChildHolder(0, child));

        // 如果有监听器，回调通知
        if (listener != null) {
            listener.onChildSelected(child);
        }

        // 关闭弹窗
        dismiss();
    }

    /**
     * cancelButton is the only view this class registers, so a click here closes the dialog
     * without changing the child.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * 设置孩子选择监听器
     */
    public void setOnChildSelectedListener(OnChildSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * 孩子选择监听器接口
     */
    public interface OnChildSelectedListener {
        void onChildSelected(ChildDetailBean child);
    }
}
