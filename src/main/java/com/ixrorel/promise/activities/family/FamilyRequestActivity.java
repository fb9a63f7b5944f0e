/*
 * Lets the user apply to join a child's family group. It shows the child passed as the bean extra
 * and has the user pick a relationship through FamilySetRelationActivity. It then submits the
 * application with the message and checkbox state. The relationship id starts at "-1" and keeps
 * blocking submission until a relationship comes back, and a successful submit toasts and closes
 * the screen.
 */
package com.ixrorel.promise.activities.family;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.FamilyMemberBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.view.CommonSettingItemView;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.Nullable;

import java.util.Locale;

import app.family.api.SubApplyRequest;
import app.params.BaseRequest;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.binding.ChildBinder;
import user.UserManager;
import toast.ToastUtil;

/**
 * 亲友团申请
 *
 */
public class FamilyRequestActivity extends BaseActivity implements View.OnClickListener {

    public ChildDetailBean child;

    public SimpleDraweeView avatarView;
    public TextView nameText;
    public TextView numberText;
    public TextView checkContent;
    public CommonSettingItemView relationItem;
    public EditText messageEdit;

    public CheckBox togetherCheck;

    /**
     * Holds the last picked relationship name, which is passed back to the picker inside a member
     * bean.
     */
    public String relateName;

    @Override
    public int getLayoutId() {
        return R.layout.activity_family_request;
    }

    @Override
    public void initViews() {
        avatarView = findViewById(R.id.iv_avatar);
        nameText = findViewById(R.id.tv_name);
        numberText = findViewById(R.id.tv_number);
        relationItem = findViewById(R.id.item_relation);
        messageEdit = findViewById(R.id.edit_message);
        togetherCheck = findViewById(R.id.check_view);
        checkContent = findViewById(R.id.tv_check_content);
    }

    @Override
    public boolean shouldInitData() {
        // The child comes only from the bean extra; a missing extra makes this return false.
        child = getIntent().getParcelableExtra("bean");
        return child != null;
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initData() {
        // The avatar is bound only when the child has avatar data; otherwise the view is left
        // untouched.
        if (child.getAvatars() != null) {
            ChildBinder.bindAvatar(child, avatarView);
        }
        nameText.setText(String.format(Locale.CHINA, "%s亲友团", child.getName()));
        relationItem.setTitle(String.format(Locale.CHINA, "与%s的关系", child.getName()));
        // The member count is shown only when integral data is present. Otherwise numberText keeps
        // its layout text.
        if (child.getChildIntegralData() != null) {
            numberText.setText(String.format(Locale.CHINA, "共有%d人", child.getChildIntegralData().getFamilyCount()));
        }
        checkContent.setText(String.format(Locale.CHINA, "同时也允许%s的父母守护我的宝贝", child.getName()));
    }

    @Override
    public void initListeners() {
        relationItem.setOnClickListener(this);
    }

    /**
     * 关系ID
     */
    public String relationId = "-1";

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_request:
                submitRequest();
                break;
            case R.id.btn_back:
                finish();
                break;
            // The picker receives a member bean carrying the current relationship name and answers
            // through onActivityResult with request code 1.
            case R.id.item_relation:
                Intent intent = new Intent(activity, FamilySetRelationActivity.class);
                FamilyMemberBean memberBean = new FamilyMemberBean();
                memberBean.familyRelation = relateName;
                intent.putExtra("bean", memberBean);
                startActivityForResult(intent, 1);
                break;
        }
    }

    /**
     * 提交申请
     */
    public final void submitRequest() {
        // A relationId still at "-1" means no relationship was picked, so only a toast is shown
        // and nothing is sent.
        if (relationId.equals("-1")) {
            ToastUtil.show(activity, "请选择与孩子的关系");
            return;
        }
        // 请求
        BaseRequest baseRequest = new SubApplyRequest(true);
        baseRequest.addHeader("childId", child.getChildId());
        // The applicant is the logged-in user. The relationship, message and fixed type are sent
        // as headers alongside the child id.
        baseRequest.addHeader("userId", UserManager.getInstance().getAccountManager().getUser().getUserId());
        baseRequest.addHeader("relationShip", String.valueOf(relationId));
        baseRequest.addHeader("inviteContent", messageEdit.getText().toString());
        //固定值4
        baseRequest.addHeader("type", String.valueOf(4));
        // The checkbox, which also lets the child's parents guard the user's own child, is sent as
        // "1" when ticked and "0" otherwise.
        baseRequest.addHeader("togetherStatus", togetherCheck.isChecked() ? "1" : "0");
        disposables.add(HttpTool.requestWithCallback(baseRequest, new ResponseCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                // Success toasts and closes; failure toasts the server message and leaves the form
                // filled.
                ToastUtil.show(activity, "申请成功");
                finish();
            }

            @Override
            public void onStart(int what) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int errorCode, String message) {
                ToastUtil.show(activity, message);
            }
        }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1 that carries data updates the choice. The id
        // and name come from the relateId and relate extras set by FamilySetRelationActivity, and
        // the row subtitle shows the name.
        if (resultCode == RESULT_OK && requestCode == 1 && data != null) {
            relationId = data.getStringExtra("relateId");
            relateName = data.getStringExtra("relate");
            relationItem.setSubTitle(data.getStringExtra("relate"));
        }
    }

    @Override
    public String getPageName() {
        return "亲友团申请";
    }
}
