/*
 * Shows a read-only preview of a finished scoring record inside the BaseScoreFragment lifecycle.
 * bindEvents fills the score, visibility, satisfaction, note and scorer views from taskBean's
 * record. When both the task and the record carry tags, it also builds an empty horizontal tag
 * list, which onLoadResult later fills with the task tags that the record names. The two buttons
 * are relabelled for re-scoring and editing and pass control to the listener instead of submitting
 * anything.
 */
package com.ixrorel.promise.ui.score;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.dimen.DensityUtils;
import app.dimen.KeyboardUtils;
import app.recycler.EdgeSpacingDecoration;
import app.task.adapter.TaskTagAdapter;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.AuthorBean;
import com.ixrorel.promise.beans.task.AppraisalBean;
import com.ixrorel.promise.beans.task.TaskTagBean;

import androidx.annotation.NonNull;

import java.util.Locale;
import java.util.Map;

/**
 * 打分完成后的预览
 */
public class ScoreDoneFragment extends BaseScoreFragment {

    /**
     * Assigned in prepareView and handed out as the "cover" shared element in applySharedElements.
     */
    public TextView fractionView;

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
        // A result of 1 shows in amber with a plus sign, any other result in grey with a minus
        // sign, and a zero score gets no sign at all: result 1 with score 5 gives "+5", result 0
        // with score 3 gives "-3", and score 0 gives "0".
        if (taskBean.getRecord().getTaskResult() == 1) {
            fractionView.setTextColor(0xFFFFBB41);
            fractionView.setText(String.format(Locale.CHINA, "%s%d", taskBean.getRecord().getScore() != 0 ? "+" : "", taskBean.getRecord().getScore()));
        } else {
            fractionView.setTextColor(0xFF8D8D8D);
            fractionView.setText(String.format(Locale.CHINA, "%s%d", taskBean.getRecord().getScore() != 0 ? "-" : "", taskBean.getRecord().getScore()));
        }
        // 查看权限
        permissionsView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // The compound drawables are cleared first so these two labels show as plain text; the
        // record's auth type and satisfaction values go through getPermissionLabel and
        // getScoreLabel to produce the displayed strings.
        permissionsView.setText(getPermissionLabel(taskBean.getRecord().getAuthType()));
        // 分数满意度
        satisfactionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        satisfactionView.setText(getScoreLabel(taskBean.getRecord().getSatisfied()));
        // 打分说明
        if (TextUtils.isEmpty(taskBean.getRecord().getContent())) {
            // An empty note hides the input completely; a non-empty one is shown with focus turned
            // off through KeyboardUtils.
            contentInput.setVisibility(View.GONE);
        } else {
            contentInput.setText(taskBean.getRecord().getContent());
            new KeyboardUtils().setEditTextFocusable(contentInput, false);
        }
        // 打分用户
        AuthorBean authorBean = taskBean.getRecord().getAuthor();
        if (authorBean != null) {
            // Renders as 由<display name>（<relation>）打分; without an author the whole line is
            // hidden.
            scoreUserView.setText(String.format(Locale.CHINA, "由%s（%s）打分", authorBean.getDisplayName(), authorBean.getUserRelation()));
        } else {
            scoreUserView.setVisibility(View.GONE);
        }
        // 标签数据
        if (taskBean.getTaskTags() != null && taskBean.getTaskTags().size() > 0) {
            // The adapter is created only when both the task's tag list and the record's chosen
            // tags are non-empty, and onLoadResult skips filling while adapter is null. It starts
            // empty, and the list is laid out horizontally (orientation 0) with 16 dp and 20 dp
            // edge spacing converted to pixels.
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
        // 编辑按钮
        okButton.setText("编辑");
        // The edit button gets text colour 0x80334054, which has alpha 0x80, and a stroked outline
        // background.
        okButton.setTextColor(0x80334054);
        okButton.setBackgroundResource(R.drawable.shape_stroke_d5d5d5_r6);
    }

    @Override
    public void onLoadResult(boolean success) {
        // The success flag is ignored. Filling needs a non-null adapter, which bindEvents creates
        // only when both tag lists are non-empty.
        if (taskBean.getRecord() != null
                && taskBean.getRecord().getTaskTags() != null
                && taskBean.getRecord().getTaskTags().size() > 0
                && adapter != null) {
            // Each record tag name is compared with every task tag by name, and each match is
            // marked selected and appended. With record tags [a, b] and task tags [a, c], only a
            // is selected and added; a name listed twice in the record calls addItem twice.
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
            // A single refresh after all additions, not one per item.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void bindData(@NonNull View view) {
        super.bindData(view);
        // 点击事件
        lossButton.setOnClickListener(v -> {
            // Here "重新打分" goes to onNextRequested and "编辑" to onBackRequested. The listener
            // decides what each one does.
            onAlbumClicked(v);
        });
        okButton.setOnClickListener(v -> {
            onRecordClicked(v);
        });
    }

    private void onAlbumClicked(View view) {
        listener.onNextRequested();
    }

    private void onRecordClicked(View view) {
        listener.onBackRequested();
    }

    @Override
    public void applySharedElements(Map<String, View> sharedElementsMap) {
        sharedElementsMap.put("cover", fractionView);
    }

    /**
     * Left empty: the preview neither reacts to submit-state changes nor reports media state.
     */
    @Override
    public void onSubmitStateChanged(boolean canSubmit) {

    }

    @Override
    public void updateMediaEmptyState(boolean isWordEmpty, boolean isImageEmpty, boolean isVideoEmpty, boolean isVoiceEmpty) {

    }

    @Override
    public void bindAppraisal(AppraisalBean appraisal) {
        // The media picker area is hidden whatever the appraisal holds, and the appraisal itself
        // is not read.
        mediaSelectLayout.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_score_done;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        openImagePicker();
    }
}
