/*
 * Shows one family member's details and lets the viewer change that member's power and relation,
 * remove the member, or agree to or ignore the member's request to join a child's group. Intent
 * extras set the mode: type 0 is an existing member, and any other type is a join request, whose
 * inviteStatus decides which controls show. A "super" value of 1 allows editing other users. Edits
 * go through FamilySetPowerActivity or FamilySetRelationActivity and come back in
 * onActivityResult, which updates member and then calls submitAuthInvite. A successful removal or
 * response posts a RefreshEvent, sets RESULT_OK and finishes. onDelayedInit loads the member's own
 * children, whose ids are later sent with a response.
 */
package com.ixrorel.promise.activities.family;

import app.dialog.StyledAlertDialog;
import app.dialog.StyledText;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.dimen.TimeUtils;
import app.event.ChildHolder;
import event.RefreshEvent;
import app.family.api.PassFamilyInviteRequest;
import app.family.api.PeopleChildListRequest;
import app.family.api.RemoveFamilyRequest;
import app.family.api.UpdateFamilyRequest;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import family.FamilyChildAdapter;
import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.ChildDynamicActivity;
import com.ixrorel.promise.beans.FamilyChildBean;
import com.ixrorel.promise.beans.FamilyMemberBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.library.widgets.TopNavigationWidgets;
import com.ixrorel.promise.view.CommonSettingItemView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import toast.ToastUtil;

import user.UserManager;

public class FamilyDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult matches to tell which picker returned.
     */
    public static final int REQUEST_POWER = 1;
    public static final int REQUEST_RELATION = 2;

    private TopNavigationWidgets topNavigation;
    private SimpleDraweeView avatarView;
    private TextView nameText;
    private TextView inviteContentText;
    private CommonSettingItemView powerItem;
    private CommonSettingItemView relationItem;
    private TextView childTitleText;
    private RecyclerView recyclerView;
    private Button deleteButton;
    private View applyEachLayout;
    private CheckBox togetherCheckBox;
    private TextView applyTimeText;
    private TextView applyTitleText;
    /**
     * Stays null until loadChildList succeeds; until then respondInvite sends an empty child-id
     * list.
     */
    private FamilyChildAdapter adapter;
    /**
     * Optional; respondInvite, removeMember and submitAuthInvite all return early without it.
     */
    private ChildDetailBean childBean;

    private FamilyMemberBean member;
    /**
     * Set once an update request starts; back navigation then reports RESULT_OK to the caller.
     */
    private boolean resultChanged;
    /**
     * 0 means an existing member; any other value means a pending or answered join request.
     */
    private int type;
    /**
     * Defaults to 1; only a value of 1 lets the viewer open the editors or see delete for another
     * user.
     */
    private int superFlag;

    @Override
    public int getLayoutId() {
        return R.layout.activity_family_detail;
    }

    @Override
    public void onDelayedInit() {
        loadChildList();
    }

    @Override
    public void initViews() {
        topNavigation = findViewById(R.id.top_toolbar);
        avatarView = findViewById(R.id.iv_avatar);
        nameText = findViewById(R.id.tv_name);
        inviteContentText = findViewById(R.id.tv_invite_content);
        relationItem = findViewById(R.id.item_relation);
        powerItem = findViewById(R.id.item_power);
        childTitleText = findViewById(R.id.tv_child_title);
        recyclerView = findViewById(R.id.recycler_view);
        deleteButton = findViewById(R.id.btn_delete);
        applyEachLayout = findViewById(R.id.layout_apply_each);
        togetherCheckBox = findViewById(R.id.check_view);
        applyTimeText = findViewById(R.id.tv_apply_time);
        applyTitleText = findViewById(R.id.tv_apply_title);
    }

    @Override
    public boolean shouldInitData() {
        member = getIntent().getParcelableExtra("bean");
        type = getIntent().getIntExtra("type", 0);
        superFlag = getIntent().getIntExtra("super",1);
        childBean = getIntent().getParcelableExtra("childBean");
        // Only member is required; type, super and childBean fall back to defaults or null.
        return member != null;
    }

    @Override
    public void initData() {
        topNavigation.setTitle(member.getUserName());
        avatarView.setImageURI(member.getAvatars().getUrl());
        nameText.setText(member.getUserName());
        powerItem.setSubTitle(member.getUserTypeAuth());
        relationItem.setSubTitle(member.getFamilyRelation());
        // In request mode, the invite time is shown through TimeUtils.formatElapsedTime; in member
        // mode the time is hidden.
        if (type == 0) {
            applyTimeText.setVisibility(View.GONE);
        } else {
            applyTimeText.setText(TimeUtils.formatElapsedTime(member.getInviteTime()));
        }
        // The apply title needs the child's name, so it keeps its layout text when no childBean
        // was passed.
        if (childBean != null)
            applyTitleText.setText(String.format(Locale.CHINA, "申请加入 %s的亲友团", childBean.getName()));
        if (TextUtils.isEmpty(member.getInviteContent())) {
            inviteContentText.setVisibility(View.GONE);
        } else {
            inviteContentText.setVisibility(View.VISIBLE);
            inviteContentText.setText(member.getInviteContent());
        }
        // Member mode never shows the apply section. Delete appears only for another user viewed
        // with super 1, and never for the viewer's own entry.
        if (type == 0) {
            if (member.getUserId().equals(UserManager.getInstance().getUser().getUserId())) {
                deleteButton.setVisibility(View.GONE);
                findViewById(R.id.layout_apply).setVisibility(View.GONE);
            } else if (superFlag == 1) {
                deleteButton.setVisibility(View.VISIBLE);
                findViewById(R.id.layout_apply).setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.GONE);
                findViewById(R.id.layout_apply).setVisibility(View.GONE);
            }
        } else {
            // In request mode the invite status decides the controls. A status other than 0, 1 or
            // 2 leaves the layout defaults as they are.
            int status = member.getInviteStatus();
            switch (status) {
                case 0: // 0 未同意 1 已同意 2 已拒绝
                    // A pending request shows the agree and ignore section, the apply-together
                    // option and the title, and hides delete.
                    deleteButton.setVisibility(View.GONE);
                    findViewById(R.id.layout_apply).setVisibility(View.VISIBLE);
                    applyEachLayout.setVisibility(View.VISIBLE);
                    applyTitleText.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // An agreed request turns the person into a member, so delete is offered and
                    // the apply section is hidden.
                    deleteButton.setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_apply).setVisibility(View.GONE);
                    break;
                case 2:
                    deleteButton.setVisibility(View.GONE);
                    findViewById(R.id.layout_apply).setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one that returns no data, changes nothing.
        if (resultCode != RESULT_OK || data == null)
            return;
        switch (requestCode) {
            case REQUEST_POWER:
                // The picker returns an id and a display title: the id goes on member for the
                // request, and the title goes on the item.
                String powerId = data.getStringExtra("powerId");
                String powerTitle = data.getStringExtra("powerTitle");
                member.setUserTypeAuth(powerTitle);
                member.setType(powerId);
                powerItem.setSubTitle(powerTitle);
                submitAuthInvite();
                break;
            case REQUEST_RELATION:
                // The relation picker uses its own keys, "relateId" and "relate", unlike the power
                // picker's.
                String relationId = data.getStringExtra("relateId");
                String selectRelation = data.getStringExtra("relate");
                member.setFamilyRelation(selectRelation);
                member.setRelationShip(relationId);
                relationItem.setSubTitle(selectRelation);
                submitAuthInvite();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_OK only after an update was sent, so the caller can decide whether
        // to reload.
        if (resultChanged)
            setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                if (resultChanged)
                    setResult(RESULT_OK);
                finish();
                break;
            case R.id.item_power:
                // Editing is blocked when super is not 1 and on the viewer's own entry.
                if (superFlag == 1) {
                    if (!member.getUserId().equals(UserManager.getInstance().getUser().getUserId())) {
                        Intent intent = new Intent(activity, FamilySetPowerActivity.class);
                        intent.putExtra("bean", member);
                        startActivityForResult(intent, REQUEST_POWER);
                    }
                }
                break;
            case R.id.item_relation:
                if (superFlag == 1) {
                    if (!member.getUserId().equals(UserManager.getInstance().getUser().getUserId())) {
                        Intent intent = new Intent(activity, FamilySetRelationActivity.class);
                        intent.putExtra("bean", member);
                        startActivityForResult(intent, REQUEST_RELATION);
                    }
                }
                break;
            case R.id.btn_delete:
                // Deletion waits for confirmation in a dialog; only the OK button calls
                // confirmDelete.
                StyledAlertDialog.AlertBuilder builder = new StyledAlertDialog.AlertBuilder(activity);
                builder.msgText = new StyledText("确定要将Ta从亲友团删除吗？", true, 20, Color.BLACK);
                builder.cancelText = new StyledText("取消", true);
                builder.okText = new StyledText("确定", true);
                builder.okListener = (dialog, which) -> confirmDelete(dialog);
                builder.show();
                break;
            case R.id.btn_ignore:
                // 2 ignores and 1 agrees, the same codes that initData reads from inviteStatus.
                respondInvite(2);
                break;
            case R.id.btn_agree:
                respondInvite(1);
                break;

        }
    }

    /**
     * Answers the join request with the given status. Along with it go the member's current
     * relation and power, which may have been changed here before answering, and the state of the
     * apply-together checkbox.
     */
    private void respondInvite(int status) {
        if (childBean == null)
            return;
        BaseRequest request = new PassFamilyInviteRequest(true);
        request.addHeader("childId", childBean.getChildId());
        request.addHeader("userId", member.getUserId());
        request.addHeader("inviteStatus", String.valueOf(status));
        request.addHeader("relationShip", member.getRelationShip());
        request.addHeader("type", member.getType());
        request.addHeader("authInviteId", member.getAuthInviteId());
        request.addHeader("togetherStatus", togetherCheckBox.isChecked() ? "1" : "0");
        // Joins the ids of every listed child with commas and drops the trailing one: ids 7 and 9
        // become "7,9". With no adapter or no items, the value is an empty string.
        StringBuilder childIdBuilder = new StringBuilder();
        if (adapter != null) {
            List<FamilyChildBean> childBeanList = adapter.getItems();
            for (FamilyChildBean childBean : childBeanList) {
                childIdBuilder.append(childBean.getChildId()).append(",");
            }
            if (childIdBuilder.length() > 0)
                childIdBuilder.deleteCharAt(childIdBuilder.length() - 1);
        }
        request.addHeader("togetherChildIds", childIdBuilder.toString());
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<Object>() {
            @Override
            public void onStart(int requestType) {

            }

            @Override
            public void onProgress(int requestType) {

            }

            @Override
            public void onSuccess(Object responseBody) {
                // RefreshEvent lets other screens that subscribe to it reload after the answer.
                EventBus.getDefault().post(new RefreshEvent());
                // When an agreed request is for the current child and it has integral data, its family count
                // is raised by one locally and rebroadcast, so other screens update without a reload.
                if (status == 1 && UserManager.getInstance().getChildManager().getCurrentChild() != null && TextUtils.equals(UserManager.getInstance().getChildManager().getCurrentChild().getChildId(), childBean.getChildId()) &&UserManager.getInstance().getChildManager().getCurrentChild().getChildIntegralData()!=null){
                    UserManager.getInstance().getChildManager().getCurrentChild().getChildIntegralData().setFamilyCount(UserManager.getInstance().getChildManager().getCurrentChild().getChildIntegralData().getFamilyCount()+1);
                    EventBus.getDefault().post(new ChildHolder(1,UserManager.getInstance().getChildManager().getCurrentChild()));
                }
                // RESULT_OK tells the caller the member list changed; the screen then closes.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int requestType, String message) {
                // On failure the server message is shown and the screen stays open, so the user
                // can try again.
                ToastUtil.show(activity, message);
            }
        }));
    }

    private void confirmDelete(DialogInterface dialog) {
        // The dialog is dismissed before the request is sent, so it does not stay open while the
        // request is in progress.
        dialog.dismiss();
        removeMember();
    }

    /**
     * Removes the member from the current child's group; on success it refreshes subscribers,
     * reports RESULT_OK and closes.
     */
    private void removeMember() {
        if (childBean == null)
            return;
        BaseRequest request = new RemoveFamilyRequest(true);
        request.addHeader("userId", member.getUserId());
        request.addHeader("childId", childBean.getChildId());
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<Object>() {
            @Override
            public void onStart(int requestType) {

            }

            @Override
            public void onProgress(int requestType) {

            }

            @Override
            public void onSuccess(Object responseBody) {
                EventBus.getDefault().post(new RefreshEvent());
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int requestType, String message) {
                ToastUtil.show(activity, message);
            }
        }));
    }

    @Override
    public void initListeners() {

    }

    @Override
    public String getPageName() {
        return "亲友团大人页";
    }

    /**
     * 加载该成员的孩子列表，列表为空时隐藏一并申请的选项
     */
    private void loadChildList() {
        // The query is keyed only by the member's user id; it does not depend on the current
        // child.
        BaseRequest request = new PeopleChildListRequest(true);
        request.addHeader("userId", member.getUserId());
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<List<FamilyChildBean>>() {
            @Override
            public void onStart(int requestType) {

            }

            @Override
            public void onProgress(int requestType) {

            }

            @Override
            public void onSuccess(List<FamilyChildBean> responseBody) {
                // A null body leaves the list and its title in their layout state and keeps
                // adapter null.
                if (responseBody == null)
                    return;
                // The adapter is set only on success; respondInvite later reads its items to build
                // the together-child ids.
                adapter = new FamilyChildAdapter();
                recyclerView.setVisibility(View.VISIBLE);
                childTitleText.setVisibility(View.VISIBLE);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
                adapter.addAllItems(responseBody);
                if (responseBody.size() == 0) {
                    applyEachLayout.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                // A tap on an item's request button opens FamilyRequestActivity for that child; a
                // tap anywhere else in the item opens the child's dynamics.
                adapter.setOnItemClickListener(recyclerView, (type, view, position) -> {
                    if (view.getId() == R.id.btn_request) {
                        Intent intent = new Intent(activity, FamilyRequestActivity.class);
                        intent.putExtra("bean", adapter.getItem(position));
                        startActivity(intent);
                    } else { // dynamic
                        Intent intent = new Intent(activity, ChildDynamicActivity.class);
                        intent.putExtra("bean", adapter.getItem(position));
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onFailure(int requestType, String message) {
            }
        }));
    }

    /**
     * 提交修改后的权限和关系，返回时刷新上一页
     */
    private void submitAuthInvite() {
        if (childBean == null)
            return;
        // Only member mode sends here. In request mode, edited values stay on member and are sent
        // later by respondInvite.
        if (type == 0) { // 正常的亲友团提交
            BaseRequest request = new UpdateFamilyRequest(true);
            request.addHeader("childId", childBean.getChildId());
            request.addHeader("userId", member.getUserId());
            request.addHeader("type", member.getType());
            request.addHeader("relationShip", member.getRelationShip());
            request.addHeader("authInviteId", member.getAuthInviteId());
            disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<Object>() {
                @Override
                public void onStart(int requestType) {
                    // The flag is set as soon as the request starts, whatever its outcome, so back
                    // reports RESULT_OK after any attempt.
                    resultChanged = true;
                }

                @Override
                public void onProgress(int requestType) {

                }

                @Override
                public void onSuccess(Object responseBody) {

                }

                @Override
                public void onFailure(int requestType, String message) {
                    // On failure the message is shown, but the edited titles stay on screen and on
                    // member.
                    ToastUtil.show(activity, message);
                }
            }));
        }
    }
}
