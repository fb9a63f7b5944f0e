/*
 * Hosts a join flow for a hobby group in a container that scales and fades in on open and out on
 * close. The type, hobby, child and title type extras build the first join fragment, and the
 * position is kept only to echo back. The listener methods join directly, send an invitation
 * request with a message, or swap in the apply fragment. Both network calls report success as
 * RESULT_OK with the position and close through the animated finish. A successful join also posts
 * a bus event when the joining child is the current one.
 */
package com.ixrorel.promise.ui.hobby.join;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.view.View;

import app.anim.PassthroughAnimatorListener;
import app.anim.ViewAnimators;
import app.event.TitleHolder;
import app.group.request.ApplyGroupInviteRequest;
import app.group.request.CreateMemberRequest;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.view.SubmitButton;

import org.greenrobot.eventbus.EventBus;

import toast.ToastUtil;

import hobby.ApplyHobbyFragment;
import hobby.JoinHobbyFragment;
import hobby.JoinHobbyListener;

import user.UserManager;

public class JoinHobbyActivity extends BaseActivity implements JoinHobbyListener {

    public int type;
    public int position;
    public HobbyBean hobby;
    public ChildBean child;
    public int titleType;

    @Override
    public boolean shouldInitData() {
        // type and titleType default to 0 and position to -1; type and titleType go to the
        // fragment, and position is only echoed back.
        type = getIntent().getIntExtra("type", 0);
        position = getIntent().getIntExtra("position", -1);
        hobby = getIntent().getParcelableExtra("hobby");
        child = getIntent().getParcelableExtra("child");
        titleType = getIntent().getIntExtra("titleType", 0);
        // Always returns true, whatever extras were given.
        return true;
    }

    @Override
    public void initData() {
        // commitNow attaches the fragment synchronously, so its views are already in the container
        // when the entry animation starts.
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_container, JoinHobbyFragment.newInstance(type, hobby, child, titleType)).commitNow();
        AnimatorSet animatorSet = new AnimatorSet();
        // Scale and alpha both go from 0 to 1 together with duration 250, so the container grows
        // and fades in at the same time.
        animatorSet.playTogether(
                ViewAnimators.scaleXYWithDuration(findViewById(R.id.layout_container), 250, 0F, 1F),
                ViewAnimators.alphaWithDuration(findViewById(R.id.layout_container), 250, 0F, 1F)
        );
        animatorSet.start();
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_join_hobby;
    }

    @Override
    public void finish() {
        // Plays the entry animation in reverse, from 1 to 0, and ends the activity only when it
        // finishes, so the container visibly shrinks before the screen goes.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ViewAnimators.scaleXYWithDuration(findViewById(R.id.layout_container), 250, 1F, 0F),
                ViewAnimators.alphaWithDuration(findViewById(R.id.layout_container), 250, 1F, 0F)
        );
        animatorSet.addListener(new PassthroughAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // super.finish is required here, because calling finish would start this animation
                // again instead of closing the activity.
                JoinHobbyActivity.super.finish();
                // Sets the transition to the empty enter and alpha fade-out pair, replacing the
                // default window transition after the shrink.
                JoinHobbyActivity.this.overridePendingTransition(R.anim.anim_empty, R.anim.anim_alpha_out);
            }
        });
        animatorSet.start();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Both bus hooks are overridden with empty bodies, so no registration happens through them;
     * this screen only posts events.
     */
    @Override
    public void registerEventBus() {

    }

    @Override
    public void unregisterEventBus() {

    }

    @Override
    public void inviteMember(SubmitButton submitButton, String content) {
        submitButton.startLoading();
        BaseRequest request = new ApplyGroupInviteRequest(isVisible());
        // The child id, group id and the given message text are sent as request headers.
        request.addHeader("childId", child.getChildId());
        request.addHeader("groupId", hobby.getGroupId());
        request.addHeader("inviteContent", content);
        disposables.add(
                HttpTool.requestWithCallback(
                        request,
                        new ResponseCallback<HobbyBean>() {
                            @Override
                            public void onSuccess(HobbyBean data) {
                                // The invitation result is not read; success alone returns the
                                // position and starts the animated close.
                                Intent intent = new Intent();
                                intent.putExtra("position", position);
                                setResult(RESULT_OK, intent);
                                finish();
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
    public void joinGroup(SubmitButton submitButton) {
        submitButton.startLoading();
        BaseRequest request = new CreateMemberRequest(isVisible());
        request.addHeader("childId", child.getChildId());
        request.addHeader("groupId", hobby.getGroupId());
        disposables.add(
                HttpTool.requestWithCallback(
                        request,
                        new ResponseCallback<HobbyBean>() {
                            @Override
                            public void onSuccess(HobbyBean data) {
                                // The event is posted only when the joining child equals the
                                // current child, as type 1 with that child's id; joining for
                                // another child posts nothing.
                                ChildBean c = UserManager.getInstance().getCurrentChild();
                                if (c != null && c.equals(child)) {
                                    EventBus.getDefault().post(new TitleHolder(
                                            1,
                                            c.getChildId()
                                    ));
                                }
                                Intent intent = new Intent();
                                intent.putExtra("position", position);
                                setResult(RESULT_OK, intent);
                                finish();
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
    public void onApply(View view) {
        // Replaces the join fragment with the apply fragment using zoom animations; nothing is
        // added to the back stack, so the join fragment is not kept to return to.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.anim_zoom_in, R.anim.anim_zoom_out)
                .replace(R.id.layout_container, ApplyHobbyFragment.newInstance(hobby))
                .commitNow();
    }
}
