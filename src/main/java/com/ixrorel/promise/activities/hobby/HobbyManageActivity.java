/*
 * Shows the management screen for one hobby group, received as the "hobby" Parcelable extra, with
 * a header built from its cover, name and announcement, a horizontal strip fed by the group member
 * request, and a line of joined child names. The header and names are drawn from the shared hobby
 * field. Edit, announcement, member and join-status pages are opened for a result, and their
 * results update or reload that field and set dataChanged. finish() hands the updated hobby back
 * with RESULT_OK only when dataChanged is set. Dismissing the group goes through a confirm dialog
 * and then a server request.
 */
package com.ixrorel.promise.activities.hobby;

import app.dialog.StyledAlertDialog;
import app.dialog.StyledText;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.ShareDefaultBean;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.beans.hobby.HobbyChildBean;
import com.ixrorel.promise.beans.hobby.HobbyChildWrapperBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.view.SubmitButton;
import com.facebook.drawee.view.SimpleDraweeView;

import app.recycler.EdgeSpacingDecoration;
import app.recycler.StartSpacingDecoration;

import app.share.TypedShareDialog;

import androidx.annotation.Nullable;

import app.group.request.GroupChildByUserRequest;
import app.group.request.GroupMembersPagerRequest;
import app.group.request.ShareGroupRequest;
import app.group.request.DismissGroupRequest;

import app.dimen.CollectionUtils;
import app.dimen.DensityUtils;

import app.response.ResponseDataBean;
import app.params.BaseRequest;
import app.http2.HttpTool;
import app.http2.ResponseCallback;

import hobby.HobbyChildAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import toast.ToastUtil;

/**
 * 兴趣组管理
 */
public class HobbyManageActivity extends BaseActivity {

    /**
     * The group being managed. An edit result replaces it outright, other results change it in
     * place, and finish() returns it to the caller.
     */
    private HobbyBean hobby;

    private SimpleDraweeView coverView;
    private TextView nameView;
    private TextView descriptionView;
    private RecyclerView recyclerView;

    private TextView lookMembersView;
    private TextView childrenNamesView;
    private SubmitButton deleteButton;

    /**
     * Request codes tell onActivityResult which launched page returned. The tutorials result is
     * received but does nothing.
     */
    public final static int REQUEST_EDIT_HOBBY = 1;
    public final static int REQUEST_EDIT_BULLETIN = 2;
    public final static int REQUEST_TUTORIALS = 3;
    public final static int REQUEST_MEMBERS = 4;
    public final static int REQUEST_JOIN_STATUS = 5;

    private HobbyChildAdapter adapter;

    /**
     * Every child bean from the latest child request, whatever its member status. It is declared
     * as ArrayList so openJoinStatus can pass it as an Intent extra.
     */
    private ArrayList<HobbyChildBean> children = new ArrayList<>();

    /**
     * Set by any handled result that changed or reloaded data. finish() reads it to decide whether
     * to report RESULT_OK.
     */
    private boolean dataChanged = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_hobby_manage;
    }

    @Override
    public void initViews() {

        coverView = findViewById(R.id.iv_cover);
        nameView = findViewById(R.id.tv_name);
        descriptionView = findViewById(R.id.tv_description);
        recyclerView = findViewById(R.id.recycler_view);

        lookMembersView = findViewById(R.id.btn_look);
        childrenNamesView = findViewById(R.id.tv_children_names);
        deleteButton = findViewById(R.id.btn_delete);
    }

    @Override
    public boolean shouldInitData() {
        hobby = getIntent().getParcelableExtra("hobby");
        // The adapter is created here so that initData can attach it to the RecyclerView.
        adapter = new HobbyChildAdapter();
        return true;
    }

    @Override
    public void initData() {

        refreshHeader();
        // A horizontal, non-reversed row of member items.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));

        // Spacing is given in dp and converted for the screen density. For example, 12 dp becomes
        // 36 px at density 3.
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(0,
                DensityUtils.dpToPxInt(activity, 12),
                DensityUtils.dpToPxInt(activity, 12)
        ));
        recyclerView.addItemDecoration(new StartSpacingDecoration(
                0,
                DensityUtils.dpToPxInt(activity, 16)
        ));

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDelayedInit() {
        // These two requests do not depend on each other. Each adds its disposable to the shared
        // set.
        loadMembers();
        loadChildren();
    }


    @Override
    public void initListeners() {

    }

    @Override
    public void finish() {
        // When nothing changed, no result is set here, so whatever was set earlier is kept, such
        // as the code 100 set in deleteHobby.
        if (dataChanged) {
            Intent intent = new Intent();
            intent.putExtra("hobby", hobby);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    /**
     * 加载孩子列表
     */
    private void loadChildren() {
        BaseRequest request = new GroupChildByUserRequest(isVisible());
        // The group id is sent as a header. Every request in this screen identifies the group this
        // way.
        request.addHeader("groupId", hobby.getGroupId());
        disposables.add(HttpTool.requestWithCallback(
                request,
                new ResponseCallback<List<HobbyChildBean>>() {
                    @Override
                    public void onStart(int code) {

                    }

                    @Override
                    public void onSuccess(List<HobbyChildBean> data) {
                        // A null response leaves the previous children list and the names text
                        // untouched.
                        if (data == null) return;
                        children.clear();
                        children.addAll(data);
                        List<HobbyChildBean> selected = new ArrayList<>();
                        for (HobbyChildBean bean : data) {
                            if (bean.getMemberStatus() == 2 ||
                                    bean.getMemberStatus() == 1) {
                                selected.add(bean);
                            }
                        }
                        selected.clear();
                        // Only beans with member status 2 are stored on the hobby and listed as
                        // names. For statuses 2, 1, 0, just the first child's name is shown.
                        for (HobbyChildBean bean : data) {
                            if (bean.getMemberStatus() == 2) {
                                selected.add(bean);
                            }
                        }
                        // Because the filtered list is stored on the hobby, it also travels back
                        // through finish() and out to the pages this screen opens.
                        hobby.setChildResponses(selected);
                        refreshChildrenNames();
                    }

                    @Override
                    public void onFailure(int code, String msg) {

                    }

                    @Override
                    public void onProgress(int code) {

                    }
                }
        ));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_EDIT_HOBBY: {
                // A result is applied only when the page returned RESULT_OK together with data.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The editor returns a whole new hobby, so the header is redrawn from it.
                    hobby = data.getParcelableExtra("hobby");
                    refreshHeader();
                    dataChanged = true;
                }
                break;
            }
            case REQUEST_EDIT_BULLETIN: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Only the announcement is replaced, from the "bulletin" extra that the editor
                    // returns.
                    hobby.setAnnouncement(data.getStringExtra("bulletin"));
                    refreshHeader();
                    dataChanged = true;
                }
                break;
            }
            case REQUEST_TUTORIALS: {

                break;
            }
            case REQUEST_MEMBERS: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The member page may have removed members, so both lists are reloaded.
                    refreshHeader();
                    loadMembers();
                    loadChildren();
                    dataChanged = true;
                }
                break;
            }
            case REQUEST_JOIN_STATUS:{
                // For join status, resultCode is not checked. Any non-null data triggers a reload,
                // and null data returns early.
                if (data == null){
                    return;
                }
                loadMembers();
                loadChildren();
                dataChanged = true;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: {
                finish();
                break;
            }
            case R.id.btn_qr: {
                shareHobby();
                break;
            }
            case R.id.btn_edit_announcement: {
                openBulletinEditor();
                break;
            }
            case R.id.btn_edit: {
                openEditPage();
                break;
            }
            case R.id.btn_tutorial: {
                Intent intent = new Intent(activity, TutorialsListActivity.class);
                intent.putExtra("hobby", hobby);
                intent.putExtra("owner", true);
                startActivityForResult(intent, REQUEST_TUTORIALS);
                break;
            }
            case R.id.btn_look:{
                Intent intent = new Intent(activity, HobbyMemberListActivity.class);
                // Type 1 opens the member list in management mode, titled 成员管理, with kick-out
                // handling.
                intent.putExtra("hobbyBean", hobby);
                intent.putExtra("type", 1);
                startActivityForResult(intent, REQUEST_MEMBERS);
                break;
            }
            case R.id.btn_delete: {
                // Only the OK button has a listener. It leads to onDeleteConfirmed; no cancel
                // listener is set here.
                StyledAlertDialog.AlertBuilder builder = new StyledAlertDialog.AlertBuilder(activity);
                builder.msgText = new StyledText("您确定要解散兴趣组吗？");
                StyledText okText = new StyledText("确定");
                DialogInterface.OnClickListener okListener = this::onDeleteConfirmed;
                builder.okText = okText;
                builder.okListener = okListener;
                builder.cancelText = new StyledText("取消");
                builder.create().show();
                break;
            }
            case R.id.btn_children:{
                openJoinStatus();
                break;
            }
        }

    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        // The dialog is dismissed before the dismiss request is sent.
        dialog.dismiss();
        deleteHobby();
    }

    private void loadMembers() {
        // No cursor header is added here, unlike the paged requests of the member list page.
        BaseRequest request = new GroupMembersPagerRequest(isVisible());
        request.addHeader("groupId", hobby.getGroupId());
        disposables.add(HttpTool.requestWithCallback(
                request,
                new ResponseCallback<ResponseDataBean<HobbyChildWrapperBean>>() {
                    @Override
                    public void onStart(int code) {

                    }

                    @Override
                    public void onSuccess(ResponseDataBean<HobbyChildWrapperBean> response) {
                        // The adapter is cleared before items are added, so a null response leaves
                        // the strip empty.
                        adapter.clearItems();
                        if (response != null) {
                            adapter.addAllItems(response.getList());
                        }
                        adapter.notifyDataSetChanged();
                        if (response != null) {
                            // The server total is stored on the hobby and shown with Locale.CHINA
                            // formatting. For example, a total of 8 is shown as 8名成员.
                            hobby.setAllCount(response.getTotal());
                            lookMembersView.setText(String.format(Locale.CHINA, "%d名成员", hobby.getAllCount()));
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {

                    }

                    @Override
                    public void onProgress(int code) {

                    }
                }
        ));
    }

    private void openEditPage() {
        // The create page is reused as the editor by handing it the existing hobby. It opens with
        // a fade animation.
        Intent intent = new Intent(activity, HobbyCreateActivity.class);
        intent.putExtra("hobby", hobby);
        startActivityForResult(
                intent,
                REQUEST_EDIT_HOBBY,
                ActivityOptions.makeCustomAnimation(activity, R.anim.anim_alpha_in, R.anim.anim_alpha_out)
                        .toBundle()
        );
    }

    /**
     * 解散兴趣组
     */
    private void deleteHobby() {
        // The button shows its loading state while the request is being built.
        deleteButton.startLoading();
        BaseRequest request = new DismissGroupRequest(isVisible());
        request.addHeader("groupId", hobby.getGroupId());
        disposables.add(HttpTool.requestWithCallback(
                request,
                new ResponseCallback<Boolean>() {
                    @Override
                    public void onStart(int code) {
                        deleteButton.stopLoading();
                    }

                    @Override
                    public void onSuccess(Boolean data) {
                        // Custom result code 100; clearing dataChanged keeps finish() from
                        // overwriting it with RESULT_OK.
                        dataChanged = false;
                        setResult(100);
                        finish();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // On failure, the server message is shown as a toast and the screen stays
                        // open.
                        ToastUtil.show(activity, msg);
                    }

                    @Override
                    public void onProgress(int code) {

                    }
                }
        ));


    }

    private void openBulletinEditor() {
        Intent intent = new Intent(activity, SetBulletinActivity.class);
        // The group id goes under "id" and the current text under "bulletin". The edited text
        // comes back under the same "bulletin" key.
        intent.putExtra("id", hobby.getGroupId());
        intent.putExtra("bulletin", hobby.getAnnouncement());
        startActivityForResult(
                intent,
                REQUEST_EDIT_BULLETIN,
                ActivityOptions.makeCustomAnimation(activity, R.anim.anim_alpha_in, R.anim.anim_alpha_out)
                        .toBundle()
        );
    }

    /**
     * 刷新孩子名字字符串
     */
    private void refreshChildrenNames() {
        // Names are joined with 、, with no separator before the first. For example, names A, B and
        // C give A、B、C. An empty list shows 未加入.
        if (!CollectionUtils.isEmpty(hobby.getChildResponses())) {
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < hobby.getChildResponses().size(); i++) {
                if (i != 0) {
                    names.append("、");
                }
                names.append(hobby.getChildResponses().get(i).getName());
            }
            childrenNamesView.setText(names.toString());
        } else {
            childrenNamesView.setText("未加入");
        }
    }

    private void shareHobby() {
        if (hobby == null) {
            return;
        }
        BaseRequest request = new ShareGroupRequest(isVisible());
        request.addHeader("groupId", hobby.getGroupId());
        disposables.add(HttpTool.requestWithCallback(
                request,
                new ResponseCallback<ShareDefaultBean>() {
                    @Override
                    public void onStart(int code) {

                    }

                    @Override
                    public void onSuccess(ShareDefaultBean data) {
                        // The share dialog opens only when the server returns share data. Failures
                        // are ignored without any message.
                        if (data != null) {
                            TypedShareDialog shareDialog = new TypedShareDialog(
                                    activity,
                                    R.style.DialogBottom,
                                    data,
                                    "10"
                            );
                            shareDialog.show();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {

                    }

                    @Override
                    public void onProgress(int code) {

                    }
                }
        ));
    }

    /**
     * 打开加入状态页面
     */
    private void openJoinStatus(){
        Intent intent = new Intent(activity, JoinStatusActivity.class);
        intent.putExtra("hobby", hobby);
        // This passes the unfiltered list from the last child request. It is empty if that request
        // has not yet succeeded.
        intent.putExtra("children", children);
        startActivityForResult(intent, REQUEST_JOIN_STATUS);
        // A fade transition replaces the default activity animation.
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
    }

    @Override
    public String getPageName() {
        return "兴趣组管理";
    }

    private void refreshHeader() {
        // Without covers, the image view keeps whatever it already showed.
        if (hobby.getCovers() != null) {
            coverView.setImageURI(hobby.getCovers().getUrl());
        }
        nameView.setText(hobby.getGroupName());
        // An empty announcement hides the description view entirely instead of showing blank text.
        if (TextUtils.isEmpty(hobby.getAnnouncement())) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setText(hobby.getAnnouncement());
            descriptionView.setVisibility(View.VISIBLE);
        }
    }
}
