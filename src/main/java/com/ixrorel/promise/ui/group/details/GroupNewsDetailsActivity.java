/*
 * Shows one group post inside a video detail fragment and handles the actions around it: deleting
 * the post, opening the comment composer and opening the poster's page. The post, its list
 * position, the hobby id and the master flag arrive as extras and are copied into the fragment's
 * arguments. onNewsUpdated replaces news, so a normal close returns the latest copy together with
 * the position. A confirmed delete returns only the position, so the caller can tell the two
 * outcomes apart by the missing news extra. Replies returned by the composer are passed back to
 * the fragment by position.
 */
package com.ixrorel.promise.ui.group.details;

import app.dialog.ActionSheetDialog;
import app.dialog.StyledText;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.request3.DeleteMomentRequest;

import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.ChildDynamicActivity;
import com.ixrorel.promise.activities.CommentSubmitActivity;
import com.ixrorel.promise.beans.CommentBean;
import com.ixrorel.promise.beans.group.GroupNewsBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.view.SubmitButton;

import group.news.GroupNewsDetailsVideoFragment;
import group.news.GroupNewsListener;

import androidx.annotation.Nullable;

import toast.ToastUtil;

import user.UserManager;

public class GroupNewsDetailsActivity extends BaseActivity implements GroupNewsListener {

    public int position;
    public GroupNewsBean news;
    public String hobbyId;
    public boolean isMaster;

    public SubmitButton submitButton;

    public static final int REQUEST_REPLY = 1;

    public GroupNewsDetailsVideoFragment fragment;

    @Override
    public boolean shouldInitData() {
        // position defaults to -1 when the caller gave none, and it is echoed back unchanged in
        // each result.
        position = getIntent().getIntExtra("position", -1);
        news = getIntent().getParcelableExtra("news");
        hobbyId = getIntent().getStringExtra("hobby_id");
        isMaster = getIntent().getBooleanExtra("hobby_master", false);
        // Always returns true, so news may be null here; initData checks it before comparing
        // owners.
        return true;
    }

    @Override
    public void initData() {
        if (news != null){
            // The delete button shows only when the signed-in user wrote the post; INVISIBLE still
            // keeps its layout space.
            if (UserManager.getInstance().getUser().getUserId().equals(news.getUserId())){
                submitButton.setVisibility(View.VISIBLE);
            }else {
                submitButton.setVisibility(View.INVISIBLE);
            }
        }

        // The fragment reads the hobby under the same keys as this screen's extras.
        fragment = createFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putParcelable("news", news);
        bundle.putString("hobby_id", hobbyId);
        bundle.putBoolean("hobby_master", isMaster);
        fragment.setArguments(bundle);
        // commitNow runs the transaction at once rather than queueing it, so the fragment is
        // attached when initData returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_container, fragment).commitNow();

    }

    public final GroupNewsDetailsVideoFragment createFragment() {
        return new GroupNewsDetailsVideoFragment();
    }

    @Override
    public void finish() {
        // Every normal close, including the back button, returns RESULT_OK with the current news
        // and its position, so the caller can refresh that row.
        Intent intent = new Intent();
        intent.putExtra("news", news);
        intent.putExtra("position", position);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_delete) {
            ActionSheetDialog.ActionSheetBuilder builder = new ActionSheetDialog.ActionSheetBuilder(activity);
            // The sheet has a single item, so index 0 in onDeleteConfirmed means delete; the
            // cancel item is set separately.
            builder.items = new StyledText[]{
                    new StyledText("删除", false, 17, Color.RED)
            };
            builder.cancelItem = new StyledText("取消", false, 17, 0);
            builder.itemListener = this::onDeleteConfirmed;
            builder.create().show();
        } else if (id == R.id.btn_comment) {
            onCommentAction(0, null);
        } else if (id == R.id.iv_avatar) {
            Intent intent = new Intent(activity, ChildDynamicActivity.class);
            intent.putExtra("childID", news.getChildId());
            startActivity(intent);
        }
    }

    private void onDeleteConfirmed(DialogInterface dialogInterface, int which) {
        // which is the index of the tapped item in builder.items, and only the delete item at
        // index 0 goes on.
        if (which == 0) {
            deleteNews();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_news_details;
    }

    @Override
    public String getPageName() {
        return "小友圈详情";
    }

    @Override
    public void initViews() {
        submitButton = findViewById(R.id.btn_delete);
    }

    @Override
    public void onDelayedInit() {

    }

    /**
     * 删除
     */
    public final void deleteNews() {
        submitButton.startLoading();
        BaseRequest request = new DeleteMomentRequest(isVisible());
        // The moment id is always sent; the group id is sent only when the hobby_id extra was
        // non-empty.
        request.addHeader("momentId", news.getMomentId());
        if (!TextUtils.isEmpty(hobbyId)){
            request.addHeader("groupId", hobbyId);
        }
        disposables.add(
                HttpTool.requestWithCallback(
                        request,
                        new ResponseCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean data) {
                                Intent intent = new Intent();
                                intent.putExtra("position", position);
                                setResult(RESULT_OK, intent);
                                // Calls the base finish directly and skips this class's override,
                                // so the result carries only the position and no news extra.
                                GroupNewsDetailsActivity.super.finish();
                            }

                            @Override
                            public void onStart(int method) {
                                submitButton.stopLoading();
                            }

                            @Override
                            public void onProgress(int method) {

                            }

                            @Override
                            public void onFailure(int method, String msg) {
                                ToastUtil.show(activity, msg);
                            }
                        }
                )
        );
    }

    @Override
    public void onCommentAction(int position, CommentBean reply) {
        Intent intent = new Intent(activity, CommentSubmitActivity.class);
        intent.putExtra("businessId", "60005");
        // contact_id carries the post id and contact_uid the poster's child id; businessId is
        // passed as the fixed value shown.
        intent.putExtra("contact_id", news.getMomentId());
        intent.putExtra("contact_uid", news.getChildId());
        intent.putExtra("position", position);
        intent.putExtra("reply", reply);
        // Unlike deleteNews, which checks for empty, this skips only a null hobby id, so an empty
        // string is still forwarded.
        if (hobbyId != null) {
            intent.putExtra("hobby_id", hobbyId);
        }
        startActivityForResult(intent, REQUEST_REPLY, ActivityOptions.makeCustomAnimation(activity, R.anim.anim_alpha_in, R.anim.anim_alpha_out).toBundle());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results from the composer are handled, and the fragment is told to
        // insert a comment only when the position is non-negative and a comment is present.
        if (requestCode == REQUEST_REPLY && resultCode == RESULT_OK && data != null) {
            int position = data.getIntExtra("position", -1);
            CommentBean comment = data.getParcelableExtra("content");
            if (position >= 0 && comment != null && fragment != null) {
                fragment.addComment(position, comment);
            }
        }
    }

    @Override
    public void onNewsUpdated(GroupNewsBean news) {
        // Holds the fragment's latest copy so that finish returns it to the caller instead of the
        // one passed in.
        this.news = news;
    }
}
