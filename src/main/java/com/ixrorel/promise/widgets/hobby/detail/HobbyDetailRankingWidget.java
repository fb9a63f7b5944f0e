/*
 * Shows the top three avatars of a group's score ranking with a staggered fade and slide-in, and
 * opens HobbyScoreRankingActivity when tapped. bindHobby keeps only the first non-null hobby
 * together with its from value and fetches the ranking once. The response is trimmed and handed to
 * setViews, which fills the three fixed medal slots.
 */
package com.ixrorel.promise.widgets.hobby.detail;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.hobby.HobbyScoreRankingActivity;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.beans.hobby.HobbyRankingChildBean;
import com.facebook.drawee.view.SimpleDraweeView;

import app.group.request.GroupRankListRequest;
import app.params.BaseRequest;
import app.anim.ViewAnimatorListener;
import app.anim.ViewAnimators;
import app.dimen.DensityUtils;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.response.ResponseDataBean;
import user.UserManager;

import java.util.List;

public class HobbyDetailRankingWidget extends ConstraintLayout {

    /**
     * Slot 0 maps to the views ending in _1, so index i shows rank i + 1.
     */
    public SimpleDraweeView[] medalViews = new SimpleDraweeView[3];
    public ImageView[] medalTagViews = new ImageView[3];

    public HobbyDetailRankingWidget(Context context) {
        this(context, null);
    }

    public HobbyDetailRankingWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HobbyDetailRankingWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.widget_hobby_score_ranking, this, true);

        medalViews[0] = findViewById(R.id.iv_medal_1);
        medalViews[1] = findViewById(R.id.iv_medal_2);
        medalViews[2] = findViewById(R.id.iv_medal_3);

        medalTagViews[0] = findViewById(R.id.iv_medal_tag_1);
        medalTagViews[1] = findViewById(R.id.iv_medal_tag_2);
        medalTagViews[2] = findViewById(R.id.iv_medal_tag_3);

        // The whole widget is the click target; the intent carries whatever hobby and from values
        // are stored at click time.
        setOnClickListener(this::openRankingPage);
    }

    public HobbyBean hobby;
    public int from;

    /**
     * Later calls are ignored once a hobby is stored, so neither the hobby nor from can be changed
     * afterwards, and the request is made only once per instance.
     */
    public void bindHobby(HobbyBean hobby, int from) {
        if (this.hobby == null && hobby != null) {
            this.hobby = hobby;
            this.from = from;
            getNetData();
        }
    }

    // 获取网络数据
    private void getNetData() {
        // childId is added only when a current child exists. A limit of 4 still leaves up to three
        // entries after a possible removal from the head.
        BaseRequest request = new GroupRankListRequest(getContext());
        request.addHeader("groupId", hobby.getGroupId());
        if (UserManager.getInstance().getCurrentChild() != null) {
            request.addHeader("childId", UserManager.getInstance().getCurrentChild().getChildId());
        }
        request.addHeader("limit", String.valueOf(4));
        // onStart, onProgress and onFailure do nothing, so a failed request leaves the medal views
        // as they were.
        HttpTool.requestWithCallback(request, new ResponseCallback<ResponseDataBean<HobbyRankingChildBean>>() {
            @Override
            public void onStart(int tag) {

            }

            @Override
            public void onSuccess(ResponseDataBean<HobbyRankingChildBean> result) {
                if (result != null && result.getList() != null) {

                    // Only the first entry is checked; a rankType 2 entry in any other position is
                    // kept. The removal changes the list held by the response.
                    if (
                            !result.getList().isEmpty() && result.getList().get(0).getRankType() == 2
                    ) {
                        result.getList().remove(0);
                    }

                    setViews(result.getList());
                }
            }

            @Override
            public void onProgress(int tag) {

            }

            @Override
            public void onFailure(int tag, String message) {

            }
        });
    }

    private void openRankingPage(View view) {
        Intent intent = new Intent(getContext(), HobbyScoreRankingActivity.class);
        intent.putExtra("hobbyBean", hobby);
        intent.putExtra("from", from);
        getContext().startActivity(intent);
    }

    /**
     * Fills at most three slots, or fewer if the list is shorter; unused slots are left untouched.
     * With a 30dp offset, slot 0 slides in from 60dp with a 100ms delay, slot 1 from 30dp after
     * 50ms, and slot 2 only fades in place with no delay, so the last slot appears first.
     */
    private void setViews(List<HobbyRankingChildBean> beanList) {
        if (beanList == null) {
            return;
        }

        float offset = DensityUtils.dpToPx(getContext(), 30.0f);
        for (int i = 0; i < beanList.size() && i < 3; i++) {
            medalViews[i].setImageURI(beanList.get(i).getChildResponse().getAvatars().getUrl());
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ViewAnimators.alpha(medalViews[i], 0, 1),
                    ViewAnimators.translationX(medalViews[i], (2 - i) * offset, 0),
                    ViewAnimators.alpha(medalTagViews[i], 0, 1),
                    ViewAnimators.translationX(medalTagViews[i], (2 - i) * offset, 0)
            );
            // Alpha is set to 0 before each view is made VISIBLE, so it never shows at full
            // opacity before its fade starts.
            animatorSet.addListener(new ViewAnimatorListener(medalViews[i]) {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.setAlpha(0f);
                    view.setVisibility(View.VISIBLE);
                }
            });
            animatorSet.addListener(new ViewAnimatorListener(medalTagViews[i]) {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.setAlpha(0f);
                    view.setVisibility(View.VISIBLE);
                }
            });
            animatorSet.setDuration(250);
            animatorSet.setStartDelay((2 - i) * 50);
            animatorSet.start();
        }
    }

}
