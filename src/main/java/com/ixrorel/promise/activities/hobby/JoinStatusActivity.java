/*
 * Shows the children of the account in a horizontal list with their membership in one interest
 * group, and lets each child join or leave it. A tap is routed by the child's member status.
 * Status 0 opens JoinHobbyActivity, status 1 only shows a toast, and status 2 asks for
 * confirmation and then sends GroupOutputRequest. Join results and successful quits update the
 * shared children list in place and set changed. finish then plays a slide-out animation and
 * returns the updated list as the result.
 */
package com.ixrorel.promise.activities.hobby;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import user.UserManager;
import app.anim.AnimationCallback;
import app.dialog.StyledAlertDialog;
import app.dialog.StyledText;
import app.dimen.DensityUtils;
import app.group.request.GroupChildByUserRequest;
import app.group.request.GroupOutputRequest;
import app.hobby.HobbyJoinStatusAdapter;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.recycler.EdgeSpacingDecoration;
import toast.ToastUtil;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.beans.hobby.HobbyChildBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.ui.hobby.join.JoinHobbyActivity;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 参与人员详情
 */
public class JoinStatusActivity extends BaseActivity {

    public static final int TYPE_JOIN = 2;

    /**
     * Working list of children and their status; clicks, quits and join results edit it in place,
     * and finish returns it when changed is set.
     */
    public final ArrayList<HobbyChildBean> children;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public HobbyJoinStatusAdapter adapter;
    public HobbyBean hobby;
    /**
     * Read from the intent; it sets the adapter's mode, is forwarded as titleType when joining,
     * and type 1 selects the activity wording in the quit dialog.
     */
    public int type;
    /**
     * Set after a successful join result or quit; only then does finish return RESULT_OK with the
     * children.
     */
    public boolean changed;

    public JoinStatusActivity() {
        children = new ArrayList<>();
    }

    @Override
    public boolean shouldInitData() {
        hobby = getIntent().getParcelableExtra("hobby");
        type = getIntent().getIntExtra("type", 0);
        // The extra list is copied into the final field, so later edits and the finished result
        // use the list this activity owns.
        ArrayList<HobbyChildBean> children = getIntent().getParcelableArrayListExtra("children");
        if (children != null) {
            this.children.clear();
            this.children.addAll(children);
        }
        return true;
    }

    @Override
    public void initData() {
        // The root view slides in from the bottom; finish plays the matching slide-out.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_in);
        findViewById(R.id.layout_root).startAnimation(animation);
        adapter = new HobbyJoinStatusAdapter(type);
        adapter.addAllItems(children);
        int space = DensityUtils.dpToPxInt(activity, 10);
        // The layout manager is kept in a field so quitChild can switch scrolling off and on.
        recyclerView.setLayoutManager(
                layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        );
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(RecyclerView.HORIZONTAL, space, space));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDelayedInit() {
    }

    @Override
    public void initListeners() {
        // childPosition indexes the activity's children list, so the adapter order must match it.
        adapter.setOnItemClickListener(
                recyclerView,
                (position, view, childPosition) -> {
                    HobbyChildBean child = children.get(childPosition);
                    // Status 0 starts a join, 1 only shows a message that the application is
                    // already pending, and 2 asks before leaving; any other value does nothing.
                    switch (child.getMemberStatus()) {
                        case 0:
                            joinHobby(childPosition, child);
                            break;
                        case 1:
                            ToastUtil.show(activity, "申请中，无需重复申请");
                            break;
                        case 2:
                            confirmQuit(childPosition);
                            break;
                    }
                }
        );
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_join_status;
    }

    @Override
    public void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    public void finish() {
        // The real finish is deferred until the slide-out animation ends; the result is set just
        // before it, and only when something changed.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_out);
        animation.setAnimationListener(new AnimationCallback() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (changed) {
                    Intent intent = new Intent();
                    intent.putExtra("children", children);
                    setResult(RESULT_OK, intent);
                }
                JoinStatusActivity.super.finish();
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        findViewById(R.id.layout_root).startAnimation(animation);
    }

    /**
     * 加载已加入某个兴趣班的孩子
     */
    public final void loadChildren() {
        // Fetches the group's children for the current user and replaces the working list with the
        // response. The hobby's child responses are rebuilt from the children with status 1 or 2.
        // A null response leaves both unchanged, and a failure only shows a toast.
        BaseRequest request = new GroupChildByUserRequest(isVisible());
        request.addHeader("groupId", hobby.getGroupId());
        disposables.add(
                HttpTool.requestWithCallback(
                        request
                        , new ResponseCallback<List<HobbyChildBean>>() {
                            @Override
                            public void onStart(int code) {

                            }

                            @Override
                            public void onSuccess(List<HobbyChildBean> data) {
                                if (data == null) {
                                    return;
                                }
                                children.clear();
                                children.addAll(data);
                                // 修改参加人数
                                ArrayList<HobbyChildBean> hobbyChildBeans = new ArrayList<>();
                                for (HobbyChildBean child : data) {
                                    // Children with status 1 or 2 are kept, e.g. statuses 0, 1 and
                                    // 2 keep the last two.
                                    if (child.getMemberStatus() == 2 || child.getMemberStatus() == 1) {
                                        hobbyChildBeans.add(child);
                                    }
                                }
                                hobby.setChildResponses(hobbyChildBeans);
                            }

                            @Override
                            public void onProgress(int progress) {

                            }

                            @Override
                            public void onFailure(int code, String message) {
                                ToastUtil.show(activity, message);
                            }
                        }
                )
        );
    }

    /**
     * 加入群组
     */
    public final void joinHobby(int position, HobbyChildBean child) {
        // Request code 2 matches the check in onActivityResult, and the position comes back in the
        // result to pick the row to update.
        Intent intent = new Intent(activity, JoinHobbyActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("titleType", type);
        intent.putExtra("position", position);
        intent.putExtra("hobby", hobby);
        intent.putExtra("child", child);
        startActivityForResult(intent, 2);
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
    }

    /**
     * 询问是否退出
     */
    public final void confirmQuit(int position) {
        StyledAlertDialog.AlertBuilder builder = new StyledAlertDialog.AlertBuilder(activity);
        // type 1 gives the activity wording, which has no placeholder, so the group name is
        // ignored; other types insert the group name.
        builder.msgText =
                new StyledText(
                        String.format(Locale.CHINA,
                                (type == 1 ? "确定退出活动吗？"
                                        : "确定离开%s兴趣组吗？")
                                , hobby.getGroupName()
                        ), false,
                        18.0F, 0xFF334054
                );
        builder.cancelText = new StyledText("取消");
        builder.okText = new StyledText("确定");
        // The dialog is dismissed before the request starts; cancelling sends nothing.
        builder.okListener =
                (dialog, which) -> {
                    dialog.dismiss();
                    quitChild(position);
                };
        builder.create().show();
    }

    /**
     * 退出班级
     */
    public final void quitChild(int position) {
        // Asks the server to remove the child at position from the group; on success that child's
        // status goes back to 0.
        BaseRequest request = new GroupOutputRequest(isVisible());
        request.addHeader("groupId", hobby.getGroupId());
        request.addHeader("childId", children.get(position).getChildId());
        // Scrolling is turned off when the request is built and turned back on in onStart.
        layoutManager.setScrollEnabled(false);
        disposables.add(
                HttpTool.requestWithCallback(
                        request, new DialogCallback<Boolean>(
                                position,
                                null
                        ) {
                            @Override
                            public void onSuccess(Boolean data) {
                                // Status 0 makes the row offer joining again; the true payload
                                // asks the adapter for a partial rebind of that row.
                                children.get(getMode()).setMemberStatus(0);
                                adapter.notifyItemChanged(getMode(), true);
                                changed = true;
                            }

                            @Override
                            public void onStart(int code) {
                                layoutManager.setScrollEnabled(true);
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                ToastUtil.show(activity, message);
                            }
                        }
                )
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that is not OK is ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Status 2 is the default. It becomes 1 when the hobby's permission is nonzero and the
        // current user's id differs from hobby.getUserId(); e.g. permission 1 with another user
        // gives 1, so a later tap shows the pending message.
        int memberStatus = 2;
        if (requestCode == 2) {
            // 加入兴趣组
            // 更改响应的状态值和展示
            if (data == null) {
                return;
            }
            if (hobby.getPermission() != 0 && !UserManager.getInstance().getAccountManager().getUser().getUserId().equals(hobby.getUserId())) {
                memberStatus = 1;
            }
            int position = data.getIntExtra("position", -1);
            // A missing position extra reads as -1, and the result is then dropped.
            if (position < 0) {
                return;
            }
            children.get(position).setMemberStatus(memberStatus);
            adapter.notifyItemChanged(position, true);
            changed = true;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            // The button is disabled first, so a second tap cannot start another exit animation.
            v.setEnabled(false);
            finish();
        }
    }

    @Override
    public void registerEventBus() {

    }

    @Override
    public void unregisterEventBus() {

    }

}
