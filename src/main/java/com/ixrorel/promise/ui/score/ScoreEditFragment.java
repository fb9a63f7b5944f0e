/*
 * Lets the user revise an already scored record and resubmit it, reusing the finished-score
 * layout. bindEvents fills the score, labels, scorer and tag list the same way the preview does.
 * onLoadResult selects the record's tags and, for a re-edit opened with the re_edit argument,
 * clears the photos and restores the saved note. The save button runs submitScore, which checks
 * media against the task's upload rule and then sends the flow id, task time and note in a
 * ReviewUpdateRequest. The other button defers to the listener, and media-state changes are
 * reported as an analytics event.
 */
package com.ixrorel.promise.ui.score;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.dimen.DensityUtils;
import app.recycler.EdgeSpacingDecoration;
import app.request.ReviewUpdateRequest;
import app.task.adapter.TaskTagAdapter;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.AuthorBean;
import com.ixrorel.promise.beans.task.AppraisalBean;
import com.ixrorel.promise.beans.task.TaskTagBean;
import com.umeng.analytics.MobclickAgent;

import androidx.annotation.NonNull;

import java.util.Locale;
import java.util.Map;

import toast.ToastUtil;

/**
 * 打分完成后的编辑
 */
public class ScoreEditFragment extends BaseScoreFragment {

    public TextView fractionView;
    /**
     * Read once in onCreate from the re_edit argument; it stays false when the fragment has no
     * arguments.
     */
    public boolean reEdit;// 是否为重新编辑

    @Override
    public void updateMediaEmptyState(boolean isWordEmpty, boolean isImageEmpty, boolean isVideoEmpty, boolean isVoiceEmpty) {
        // The checks run in order and the first match picks the event label, so the pairs
        // involving isWordEmpty beat the single flags. With the word, image and video flags all
        // true the label is 文字+图片; with only isVideoEmpty true it is 仅视频; with every flag false it
        // is 仅评分.
        if (isWordEmpty && isImageEmpty) {
            MobclickAgent.onEvent(context.getApplicationContext(), "review_supplement", "文字+图片");
        } else if (isWordEmpty && isVideoEmpty) {
            MobclickAgent.onEvent(context.getApplicationContext(), "review_supplement", "文字+视频");
        } else if (isWordEmpty && isVoiceEmpty) {
            MobclickAgent.onEvent(context.getApplicationContext(), "review_supplement", "文字+语音");
        } else if (isWordEmpty) {
            MobclickAgent.onEvent(context.getApplicationContext(), "review_supplement", "仅文字");
        } else if (isImageEmpty) {
            MobclickAgent.onEvent(context.getApplicationContext(), "review_supplement", "仅图片");
        } else if (isVideoEmpty) {
            MobclickAgent.onEvent(context.getApplicationContext(), "review_supplement", "仅视频");
        } else if (isVoiceEmpty) {
            MobclickAgent.onEvent(context.getApplicationContext(), "review_supplement", "仅语音");
        } else {
            MobclickAgent.onEvent(context.getApplicationContext(), "review_supplement", "仅评分");
        }
    }

    @Override
    public void bindAppraisal(AppraisalBean appraisalBean) {
        // A null appraisal leaves the media selector as it was.
        if (appraisalBean == null) {
            return;
        }
        // The selector is hidden as soon as the appraisal already has any image, video or audio;
        // with none of them its visibility is left unchanged.
        if ((appraisalBean.getImgs() != null && appraisalBean.getImgs().size() > 0) || // 照片
                (appraisalBean.getVideos() != null && appraisalBean.getVideos().size() > 0) || // 视频
                (appraisalBean.getAudios() != null && appraisalBean.getAudios().size() > 0)) { // 语音
            mediaSelectLayout.setVisibility(View.GONE);
        }
    }

    public final void submitScore() {
        // Both guards show a toast and return before any request is built, the first for a missing
        // child and the second for a missing record.
        if (childBean == null) {
            ToastUtil.showToast(context, "系统错误，请重启app后重试");
            return;
        }
        if (taskBean.getRecord() == null) {
            ToastUtil.showToast(context, "客户端出错");
            return;
        }

        // Emptiness of each media widget is read here so that the upload rule below can test all
        // three at once.
        boolean isImageEmpty = photoWidget.getImages().isEmpty(); // 检测 部分是否为空
        boolean isVideoEmpty = videoWidget.getVideos().isEmpty();
        boolean isVoiceEmpty = voiceWidget.getVoices().isEmpty();

        // When the result is 1 and the task asks for an upload (getUploadResource() non-zero), at
        // least one photo, video or voice is required. Text alone is rejected.
        if (taskBean.getRecord().getTaskResult() == 1 && taskBean.getUploadResource() != 0) { // 检测加分
            if (isImageEmpty && isVideoEmpty && isVoiceEmpty) {
                ToastUtil.showToast(context, "请上传照片、视频或音频");
                return;
            }
        }
        // The flow id, the task time as a string and the note text typed at this moment are sent
        // as request headers, then handed to submitTask with its second argument true.
        ReviewUpdateRequest request = new ReviewUpdateRequest(true);
        request.addHeader("flowId", taskBean.getRecord().getFlowId());
        request.addHeader("taskTime", String.valueOf(taskBean.getTaskTime()));
        request.addHeader("content", contentInput.getText().toString());
        submitTask(request, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            reEdit = getArguments().getBoolean("re_edit", false);
        }
    }

    @Override
    public void prepareView(@NonNull View view) {
        super.prepareView(view);
        fractionView = view.findViewById(R.id.tv_fraction);
    }

    @Override
    public void bindEvents(@NonNull View view) {
        super.bindEvents(view);
        // 分数
        fractionView.setVisibility(View.VISIBLE);
        // Same sign and colour rule as the preview: result 1 gives amber with "+" before a
        // non-zero score, anything else gives grey with "-", and a zero score gets no sign.
        if (taskBean.getRecord().getTaskResult() == 1) {
            fractionView.setTextColor(0xFFFFBB41);
            fractionView.setText(String.format(Locale.CHINA, "%s%d", taskBean.getRecord().getScore() != 0 ? "+" : "", taskBean.getRecord().getScore()));
        } else {
            fractionView.setTextColor(0xFF8D8D8D);
            fractionView.setText(String.format(Locale.CHINA, "%s%d", taskBean.getRecord().getScore() != 0 ? "-" : "", taskBean.getRecord().getScore()));
        }
        // 查看权限
        permissionsView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // Drawables are cleared first so the permission and satisfaction values show as plain text
        // labels.
        permissionsView.setText(getPermissionLabel(taskBean.getRecord().getAuthType()));
        // 分数满意度
        satisfactionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        satisfactionView.setText(getScoreLabel(taskBean.getRecord().getSatisfied()));
        // 打分用户
        AuthorBean authorBean = taskBean.getRecord().getAuthor();
        if (authorBean != null) {
            // Renders as 由<display name>（<relation>）打分; the line is hidden when there is no
            // author.
            scoreUserView.setText(String.format(Locale.CHINA, "由%s（%s）打分", authorBean.getDisplayName(), authorBean.getUserRelation()));
        } else {
            scoreUserView.setVisibility(View.GONE);
        }
        // 标签数据
        if (taskBean.getTaskTags() != null && taskBean.getTaskTags().size() > 0) {
            // Same condition as the preview: the adapter exists only when both tag lists are
            // non-empty, and onLoadResult relies on that to decide whether to fill it.
            if (taskBean.getRecord() != null && taskBean.getRecord().getTaskTags() != null && taskBean.getRecord().getTaskTags().size() > 0) {
                // 需要展示数据
                taskContentView.setVisibility(View.VISIBLE);
                adapter = new TaskTagAdapter();
                // 横向排列
                recyclerView.setLayoutManager(new LinearLayoutManager(context, 0, false));
                recyclerView.addItemDecoration(new EdgeSpacingDecoration(0, DensityUtils.dpToPxInt(context, 16), DensityUtils.dpToPxInt(context, 20)));
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }

        // 重新打分按钮
        lossButton.setText("重新打分");
        // 保存按钮
        okButton.setText("保存");
    }

    @Override
    public void onLoadResult(boolean success) {
        // For a re-edit, the photo widget is reset with null and the note input is refilled from
        // the saved record, replacing what was shown before; the success flag is ignored.
        if (reEdit) {
            photoWidget.setImages(null);
            contentInput.setText(taskBean.getRecord().getContent());
        }
        if (taskBean.getRecord() != null
                && taskBean.getRecord().getTaskTags() != null
                && taskBean.getRecord().getTaskTags().size() > 0
                && adapter != null) {
            // Each record tag name selects and appends every task tag that has the same name,
            // followed by one refresh at the end.
            for (String key : taskBean.getRecord().getTaskTags()) {
                for (TaskTagBean taskTagBean : taskBean.getTaskTags()) {
                    if (key.equals(taskTagBean.getName())) {
                        // 设置与 选中状态
                        taskTagBean.setSelected(true);
                        // 加入下方选中的 列表
                        adapter.addItem(taskTagBean);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void bindData(@NonNull View view) {
        super.bindData(view);
        // 点击事件
        lossButton.setOnClickListener(v -> {
            onAlbumClicked(v);
        });
        // Save submits straight away; onRecordClicked wraps the same call.
        okButton.setOnClickListener(v -> {
            submitScore();
        });
    }

    private void onAlbumClicked(View view) {
        listener.onNextRequested();
    }

    private void onRecordClicked(View view) {
        submitScore();
    }

    @Override
    public void applySharedElements(Map<String, View> sharedElementsMap) {
        sharedElementsMap.put("cover", fractionView);
    }

    @Override
    public void onSubmitStateChanged(boolean canSubmit) {

    }

    @Override
    public int getLayoutId() {
        // Shares the preview's layout, so tv_fraction and the base views resolve from the same
        // ids.
        return R.layout.fragment_score_done;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Opens the picker only when every requested permission was granted.
        if (grantResults.length == 0) {
            // An empty result array, which Android delivers when the request is interrupted,
            // counts as not granted.
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        openImagePicker();
    }
}
