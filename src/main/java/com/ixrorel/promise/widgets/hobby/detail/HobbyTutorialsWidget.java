/*
 * Reuses the punch-card task layout, with its child chooser hidden, to show a group's tutorials as
 * a horizontal list. setTutorials either fills the adapter or, for an empty list, shows an empty
 * layout to managers and hides the card for everyone else. showEmptyView and the restore step in
 * setTutorials switch the title, button and list with ConstraintSet. Item taps and the action
 * button go to HobbyTutorialsEventListener, the empty layout's button goes to
 * OnNoContentClickListener, and setHobbyBean hands the group to the adapter.
 */
package com.ixrorel.promise.widgets.hobby.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import app.dimen.DensityUtils;

import app.recycler.EdgeSpacingDecoration;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.TutorialsBean;
import com.ixrorel.promise.beans.hobby.HobbyBean;

import java.util.List;
import java.util.Locale;

import listener.OnNoContentClickListener;

import hobby.TutorialWidgetAdapter;

/**
 * 兴趣组教程
 */
public class HobbyTutorialsWidget extends ConstraintLayout {
    public RecyclerView recyclerView;
    public TutorialWidgetAdapter adapter;
    public TextView actionButton;

    public HobbyTutorialsWidget(Context context) {
        this(context, null);
    }

    public HobbyTutorialsWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HobbyTutorialsWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates the same layout as the task card, so the ids below and the hidden chooser come
        // from it.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_hobby_task, this);
        recyclerView = findViewById(R.id.recyclerview);
        actionButton = findViewById(R.id.btn_action);
        // 隐藏选择列表
        findViewById(R.id.widget_child_choice).setVisibility(GONE);
        adapter = new TutorialWidgetAdapter();
        // 添加分割
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(0, DensityUtils.dpToPxInt(context, 5), DensityUtils.dpToPxInt(context, 5)));
        recyclerView.setNestedScrollingEnabled(false);
        // Adapter and layout manager are attached once here, and setTutorials only replaces the
        // items.
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        ((TextView) findViewById(R.id.tv_name_0)).setText("学习主题");
        adapter.setOnItemClickListener(recyclerView, this::onTutorialItemEvent);
        actionButton.setOnClickListener(this::onActionClick);
    }

    public HobbyTutorialsEventListener eventListener;
    public OnNoContentClickListener noContentListener;

    /**
     * 设置兴趣组
     */
    public void setHobbyBean(HobbyBean hobbyBean) {
        // The group is handed to the adapter for use when binding items.
        adapter.setHobby(hobbyBean);
    }

    /**
     * 获取占用高度
     */
    public int getDisplayHeight() {
        // A hidden card takes no space. Otherwise the height is 140.57dp with the empty layout or
        // 132.29dp with the list, converted to pixels and truncated to int.
        if (getVisibility() != VISIBLE) {
            return 0;
        }
        return findViewById(R.id.empty_child) != null ? (int) DensityUtils.dpToPx(getContext(), 140.57f) : (int) DensityUtils.dpToPx(getContext(), 132.29f);
    }

    /**
     * The operate value is not read, so every item event counts as a tutorial tap; a position with
     * no item is ignored.
     */
    private void onTutorialItemEvent(int operate, View view, int position) {
        TutorialsBean bean = adapter.getItem(position);
        if (bean == null) {
            return;
        }
        if (eventListener != null) {
            eventListener.onTutorialClick(position, bean);
        }
    }

    private void onActionClick(View view) {
        if (eventListener != null) {
            eventListener.onActionClick();
        }
    }

    private void onNoContentClick(View view) {
        // Code 2 tells the host that the tutorial empty layout's button was tapped.
        if (noContentListener != null)
            noContentListener.onNoContentClick(2);
    }

    public final void showEmptyView() {
        // Returns early when the empty layout is already present, so repeated calls add only one
        // such view.
        if (findViewById(R.id.empty_child) != null)
            return;
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.widget_no_content, null);
        emptyView.setId(R.id.empty_child);
        emptyView.setBackgroundResource(R.drawable.bg_mask_r12_white);
        addView(emptyView);
        // 空布局铺满控件，隐藏标题、按钮和列表
        ConstraintSet cloneSet = new ConstraintSet();
        cloneSet.clone(this);

        // Width MATCH_CONSTRAINT with all four edges tied to the parent makes the empty layout
        // span the card, while the title, button and list are hidden.
        cloneSet.constrainWidth(R.id.empty_child, ConstraintSet.MATCH_CONSTRAINT);
        cloneSet.constrainHeight(R.id.empty_child, ConstraintSet.WRAP_CONTENT);
        cloneSet.connect(R.id.empty_child, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        cloneSet.connect(R.id.empty_child, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        cloneSet.connect(R.id.empty_child, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
        cloneSet.connect(R.id.empty_child, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        cloneSet.setVisibility(R.id.tv_name_0, ConstraintSet.GONE);
        cloneSet.setVisibility(R.id.btn_action, ConstraintSet.GONE);
        cloneSet.setVisibility(R.id.recyclerview, ConstraintSet.GONE);
        cloneSet.applyTo(this);
        // 设置显示
        final TextView tvTitle = emptyView.findViewById(R.id.tv_title);
        final TextView tvMsg = emptyView.findViewById(R.id.tv_msg);
        final TextView btnSend = emptyView.findViewById(R.id.btn_send);

        // The views are looked up inside the inflated empty layout; its button reports code 2 to
        // the host.
        btnSend.setOnClickListener(this::onNoContentClick);
        tvTitle.setText("学习主题");
        tvMsg.setText("想要孩子们学习些什么呢，来添加一个主题吧");
        btnSend.setText("发布主题");

        // 展示当前布局
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置教程列表
     *
     * @param isManagement 是否是管理者
     * @param tutorials    列表
     * @param allCount     列表总数
     */
    public void setTutorials(boolean isManagement, List<TutorialsBean> tutorials, int allCount) {
        // A null or empty list shows the empty layout for managers and hides the card for everyone
        // else.
        if (tutorials == null || tutorials.size() == 0) {
            if (isManagement) {
                showEmptyView();
            } else {
                setVisibility(View.GONE);
            }
            return;
        }
        // Removes an empty layout shown earlier and makes the title, button and list visible
        // again.
        View viewById = findViewById(R.id.empty_child);
        if (viewById != null) {
            removeView(viewById);
            ConstraintSet cloneSet = new ConstraintSet();
            cloneSet.clone(this);
            cloneSet.setVisibility(R.id.tv_name_0, ConstraintSet.VISIBLE);
            cloneSet.setVisibility(R.id.btn_action, ConstraintSet.VISIBLE);
            cloneSet.setVisibility(R.id.recyclerview, ConstraintSet.VISIBLE);
            cloneSet.applyTo(this);
        }
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        // The label uses allCount, not the list size, so 2 shown tutorials out of 5 read "查看全部5条".
        // A total of 1 or less hides the button, and managers see "管理".
        if (isManagement) {
            actionButton.setText("管理");
            actionButton.setVisibility(View.VISIBLE);
        } else if (allCount > 1) {
            actionButton.setText(String.format(Locale.CHINA, "查看全部%d条", allCount));
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(GONE);
        }
        // The items are replaced as a whole, followed by a full refresh.
        adapter.clearItems();
        adapter.addAllItems(tutorials);
        adapter.notifyDataSetChanged();
    }

    public void setOnEventListener(HobbyTutorialsEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setOnNoContentClickListener(OnNoContentClickListener noContentListener) {
        this.noContentListener = noContentListener;
    }

    /**
     * Host callbacks for a tutorial tap, with its position and bean, and for the action button.
     */
    public interface HobbyTutorialsEventListener {

        void onTutorialClick(int position, TutorialsBean tutorialsBean);

        void onActionClick();
    }
}
