package com.ixrorel.promise.ui.score;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.AppraisalBean;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.library.bean.ChildBean;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import app.net.BaseRequest;
import app.request.AgainScoreRequest;
import app.request.PersonTaskScoreRequest;
import com.ixrorel.promise.beans.task.ReviewResultBean;
import toast.ToastUtil;

/**
 * 打分: scores a task for the first time (no record yet) or again (started from the done or edit
 * view). "完成" adds the task's reward points, "未完成" takes off its punish points; the note,
 * photos, video and voice go with the score. Satisfaction and who may see the record are chosen by
 * tapping their labels.
 */
public class ScoreCreateFragment extends BaseScoreFragment {

    /**
     * The satisfaction values, in the order a tap steps through them (labels from getScoreLabel).
     */
    public static final int[] SATISFACTIONS = {10, 8, 6};

    public int satisfied;
    public int authType;

    /**
     * A first scoring of the child's task, with the arguments BaseScoreFragment reads.
     */
    public static ScoreCreateFragment newInstance(int position, ChildBean childBean, TaskBean taskBean) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putParcelable("child_bean", childBean);
        args.putParcelable("task_bean", taskBean);
        ScoreCreateFragment fragment = new ScoreCreateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_score_done;
    }

    @Override
    public void bindEvents(@NonNull View view) {
        super.bindEvents(view);
        satisfactionView.setText(getScoreLabel(satisfied));
        permissionsView.setText(getPermissionLabel(authType));
        lossButton.setText("未完成");
        okButton.setText("完成");
    }

    @Override
    public void bindData(@NonNull View view) {
        super.bindData(view);
        satisfactionView.setOnClickListener(v -> {
            int next = 0;
            for (int i = 0; i < SATISFACTIONS.length; i++) {
                if (SATISFACTIONS[i] == satisfied) {
                    next = (i + 1) % SATISFACTIONS.length;
                }
            }
            satisfied = SATISFACTIONS[next];
            satisfactionView.setText(getScoreLabel(satisfied));
        });
        permissionsView.setOnClickListener(v -> {
            authType = (authType + 1) % 3;
            permissionsView.setText(getPermissionLabel(authType));
        });
        okButton.setOnClickListener(v -> submitScore(true));
        lossButton.setOnClickListener(v -> submitScore(false));
    }

    /**
     * A first score goes to /promise/personTask/score, a score of a task that has a record to
     * /promise/personTask/againScore. Scoring "完成" on a task that asks for an upload needs a
     * photo, video or voice.
     */
    public final void submitScore(boolean isOk) {
        if (childBean == null) {
            ToastUtil.showToast(context, "系统错误，请重启app后重试");
            return;
        }
        if (isOk && taskBean.getUploadResource() != 0
                && photoWidget.getImages().isEmpty()
                && videoWidget.getVideos().isEmpty()
                && voiceWidget.getVoices().isEmpty()) {
            ToastUtil.showToast(context, "请上传照片、视频或音频");
            return;
        }
        BaseRequest<ReviewResultBean> request = taskBean.getRecord() == null
                ? new PersonTaskScoreRequest(true) : new AgainScoreRequest(true);
        request.addHeader("childId", childBean.getChildId());
        request.addHeader("taskId", taskBean.getTaskId());
        request.addHeader("taskTime", String.valueOf(taskBean.getTaskTime()));
        request.addHeader("taskResult", isOk ? "1" : "0");
        request.addHeader("score", String.valueOf(isOk ? taskBean.getRewardValue() : taskBean.getPunishValue()));
        request.addHeader("satisfied", String.valueOf(satisfied));
        request.addHeader("authType", String.valueOf(authType));
        request.addHeader("content", contentInput.getText().toString());
        if (taskBean.getRecord() != null) {
            request.addHeader("flowId", taskBean.getRecord().getFlowId());
        }
        if (hobbyId != null) {
            request.addHeader("hobbyId", hobbyId);
        }
        submitTask(request, isOk);
    }

    @Override
    public void bindAppraisal(AppraisalBean appraisalBean) {
    }

    @Override
    public void onSubmitStateChanged(boolean isOk) {
        MobclickAgent.onEvent(context.getApplicationContext(), "review_score", isOk ? "完成" : "未完成");
    }

    @Override
    public void updateMediaEmptyState(boolean isContent, boolean isImage, boolean isVideo, boolean isVoice) {
    }

    @Override
    public void applySharedElements(Map<String, View> sharedElements) {
    }
}
