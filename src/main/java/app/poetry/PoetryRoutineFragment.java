/*
 * Drives the poetry task screen: it shows the current poem, lets the child record or preview a
 * video, and submits it. The activity-scoped PoetryViewModel links the parts. A new share value
 * makes setUpMatch pick the poem at the progress index and publish it to the poetry LiveData, and
 * that LiveData's observer, updateTask, fills the widgets and sets the submit button by the poem's
 * status. The do-task, cancel and upload clicks switch between the task view and the record
 * widget, and recorded or deleted videos come back through onActivityResult. A refresh on the task
 * widget replaces a poem through PoemChangeRequest and republishes it when its list slot still
 * matches.
 */
package app.poetry;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.MediaDetailsActivity;
import com.ixrorel.promise.beans.media.VideoBean;
import com.ixrorel.promise.beans.poetry.PoetryBean;
import com.ixrorel.promise.fragments.poetry.PoetryViewModel;
import app.fragment.BaseFragment;
import com.ixrorel.promise.library.media.SinglePlayer;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.record.RecordVideoActivity;
import com.ixrorel.promise.widgets.poetry.PoetryChildCreateRecordWidget;
import com.ixrorel.promise.widgets.poetry.PoetryCurrentTaskWidget;
import com.ixrorel.promise.widgets.poetry.PoetryRoutineHeadWidget;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Objects;

import app.activity.PoemChangeRequest;
import app.activity2.ActivityDetailBean;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;

import androidx.core.app.ActivityOptionsCompat;
import toast.ToastUtil;
import user.UserManager;

public class PoetryRoutineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These codes tell the two results apart in onActivityResult.
     */
    public final static int REQUEST_RECORD_VIDEO = 1;
    public final static int REQUEST_MEDIA_DETAILS = 2;

    /**
     * Set in bindEvents from the host activity and shared with the barrier and ranking fragments;
     * bindData observes four of its LiveData.
     */
    public PoetryViewModel viewModel;

    // 头部
    public PoetryRoutineHeadWidget headWidget;
    // 自己录制的视频
    public PoetryChildCreateRecordWidget createRecordWidget;
    public PoetryCurrentTaskWidget currentTaskWidget;
    // 开始任务
    public Button doTaskButton;


    // 取消
    public Button cancelButton;
    // 上传
    public Button uploadButton;
    // 编辑
    public View editLayout;
    // 播放器
    public SinglePlayer player;

    /**
     * 配置匹配
     *
     * @param matchBean 匹配信息
     */
    private void setUpMatch(ActivityDetailBean matchBean) {
        // Requires progress in the detail; without it the widgets and the current poem are left
        // untouched.
        if (matchBean != null && matchBean.getProgress() != null) {
            headWidget.setData(viewModel);
            createRecordWidget.setViewModel(viewModel);
            createRecordWidget.setMatchBean(matchBean);
            try {
                ActivityDetailBean activityDetailBean = viewModel.getShare().getValue();
                Objects.requireNonNull(activityDetailBean);
                // nowIndex is treated as 1-based: a nowIndex of 1 selects list element 0, while a
                // nowIndex of 0 or one past the end throws and is caught below.
                PoetryBean poetryBean = activityDetailBean.getPoemInfoResponseList().get(matchBean.getProgress().getNowIndex() - 1);
                // Setting the poetry LiveData runs updateTask through its observer.
                viewModel.getPoetry().setValue(poetryBean);
            } catch (Exception e) {
                // Any failure here, such as no share value, no list or an index out of range, is
                // only printed, and the previous poem stays in place.
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新任务状态
     *
     * @param poetryBean 任务对象
     */
    private void updateTask(PoetryBean poetryBean) {
        if (poetryBean == null) {
            return;
        }
        // The player is handed over on every update, so the task widget always uses the one
        // SinglePlayer created in bindEvents.
        headWidget.setPoetryBean(poetryBean);
        currentTaskWidget.setData(poetryBean);
        createRecordWidget.setData(poetryBean);
        currentTaskWidget.setPlayer(player);
        // Only statuses 5, 4 and 3 show the submit button: 5 shows it disabled, 4 and 3 enable it
        // with different labels, and any other status hides it without touching editLayout.
        switch (poetryBean.getStatus()) {
            case 5:
                doTaskButton.setVisibility(View.VISIBLE);
                doTaskButton.setEnabled(false);
                doTaskButton.setText("此任务明天才可提交");
                editLayout.setVisibility(View.GONE);
                break;
            case 4:
                doTaskButton.setVisibility(View.VISIBLE);
                doTaskButton.setText("提交任务");
                doTaskButton.setEnabled(true);
                editLayout.setVisibility(View.GONE);
                break;
            case 3:
                doTaskButton.setVisibility(View.VISIBLE);
                doTaskButton.setText("重新提交");
                doTaskButton.setEnabled(true);
                editLayout.setVisibility(View.GONE);
                break;
            default:
                doTaskButton.setVisibility(View.GONE);
                break;
        }
        // Checked last so that an activity status other than 1 hides both the button and the edit
        // controls, whatever the poem status chose.
        if (viewModel.getShare().getValue() != null && viewModel.getShare().getValue().getActivityStatus() != 1) {
            editLayout.setVisibility(View.GONE);
            doTaskButton.setVisibility(View.GONE);
        }
    }

    /**
     * 按钮状态变化
     */
    private void updateSelected(Integer position) {
        // Position 0 relabels and restyles the button without changing its visibility, position 2
        // swaps it for the edit controls, and any other value changes nothing.
        switch (position) {
            case 0:
                doTaskButton.setText("提交任务");
                doTaskButton.setBackgroundResource(R.drawable.shape_color_ffb33c_r25);
                editLayout.setVisibility(View.GONE);
                break;
            case 2:
                doTaskButton.setVisibility(View.GONE);
                editLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_poetry_routine;
    }

    @Override
    public void onLoadResult(boolean success) {

    }

    @Override
    public void prepareView(@NonNull View root) {
        headWidget = root.findViewById(R.id.poetry_routine_head);
        createRecordWidget = root.findViewById(R.id.poetry_create_task);
        currentTaskWidget = root.findViewById(R.id.widget_task_detail);
        doTaskButton = root.findViewById(R.id.btn_do_task);
        cancelButton = root.findViewById(R.id.btn_create_task_cancel);
        uploadButton = root.findViewById(R.id.btn_create_task_upload);
        editLayout = root.findViewById(R.id.layout_edit);
    }

    @Override
    public void bindEvents(@NonNull View root) {
        if (getActivity() != null) {
            viewModel = new ViewModelProvider(getActivity()).get(PoetryViewModel.class);
        }
        player = new SinglePlayer(context);
        // Registered with the view's lifecycle, not the fragment's, so the player receives the
        // view's lifecycle events.
        getViewLifecycleOwner().getLifecycle().addObserver(player);

        // Starts in style 0; the do-task click switches the widget to style 2.
        createRecordWidget.setShowStyle(0);

    }

    @Override
    public void bindData(@NonNull View root) {
        doTaskButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);

        createRecordWidget.setListener(new PoetryChildCreateRecordWidget.RecordListener() {
            @Override
            public void onRecordClick() {
                Intent intent = new Intent(getContext(), RecordVideoActivity.class);
                if (viewModel != null && viewModel.getPoetry().getValue() != null) {
                    // The current poem goes to the recorder as a Parcelable extra when one is set;
                    // otherwise the recorder starts without it.
                    intent.putExtra("poem", (Parcelable) viewModel.getPoetry().getValue());
                }
                startActivityForResult(intent, REQUEST_RECORD_VIDEO);
            }

            @Override
            public void onVideoClick(ArrayList<VideoBean> list, View coverImageView, boolean canDelete) {
                // 媒体预览
                Intent intent = new Intent(context, MediaDetailsActivity.class);
                intent.putExtra("editable", canDelete);
                intent.putExtra("videos", list);
                // Without getActivity() the preview is not opened at all.
                if (getActivity() != null) {
                    // The cover view is shared under the "videos" transition name for the scene
                    // transition into the preview.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), coverImageView, "videos");
                    startActivityForResult(intent, REQUEST_MEDIA_DETAILS, options.toBundle());
                }
            }
        });

        // setUpMatch publishes the poem that updateTask then renders, so a share change flows on
        // to the poetry observers.
        viewModel.getShare().observe(getViewLifecycleOwner(), this::setUpMatch);
        viewModel.getPoetry().observe(getViewLifecycleOwner(), this::updateTask);
        viewModel.getLoading().observe(getViewLifecycleOwner(), this::applyNextState);
        viewModel.getPosition().observe(getViewLifecycleOwner(), this::updateSelected);

        // A refresh on the task widget asks for a replacement of that poem at its index in the
        // shared list.
        currentTaskWidget.setOnRefreshListener(this::onTaskSelected);
    }

    @Override
    public void loadData() {

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_do_task:
                // 开始做任务
                currentTaskWidget.setVisibility(View.GONE);
                createRecordWidget.setVisibility(View.VISIBLE);
                doTaskButton.setVisibility(View.GONE);
                editLayout.setVisibility(View.VISIBLE);
                createRecordWidget.setShowStyle(2);
                break;
            case R.id.btn_create_task_cancel:
                currentTaskWidget.setVisibility(View.VISIBLE);
                // Cancel restores the task view and has the record widget refresh its data.
                createRecordWidget.refreshData();
                doTaskButton.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_create_task_upload:
                // 上传视频
                if (createRecordWidget.submitRecord()) {
                    editLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data updates the recorded video, taken from the "video"
        // extra.
        if (requestCode == REQUEST_RECORD_VIDEO && resultCode == Activity.RESULT_OK && data != null) {
            VideoBean videoBean = data.getParcelableExtra("video");
            createRecordWidget.setVideoBean(videoBean);
        } else if (requestCode == REQUEST_MEDIA_DETAILS && data != null && data.getBooleanExtra("is_changed", false)) {
            createRecordWidget.setVideoBean(null);
        }
    }

    /**
     * 替换诗词
     */
    public final void reloadPoetryAt(final int index) {
        // Needs both the shared detail and a current child; otherwise nothing is sent.
        if (viewModel.getShare().getValue() != null && UserManager.getInstance().getCurrentChild() != null) {
            BaseRequest request = new PoemChangeRequest();
            request.addHeader("activityId", viewModel.getShare().getValue().getActivityId());
            request.addHeader("childId", UserManager.getInstance().getCurrentChild().getChildId());
            disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<PoetryBean>() {
                @Override
                public void onStart(int requestKey) {

                }

                @Override
                public void onProgress(int requestKey) {

                }

                @Override
                public void onSuccess(PoetryBean dataBean) {
                    if (dataBean != null) {
                        // 取代
                        viewModel.getShare().getValue().getPoemInfoResponseList().set(index, dataBean);
                        // indexOf returns the first equal element, so the poem is published only
                        // when no equal entry sits before index; publishing reruns updateTask.
                        if (viewModel.getShare().getValue().getPoemInfoResponseList().indexOf(dataBean) == index) {
                            viewModel.getPoetry().setValue(dataBean);
                        }
                    }
                }

                @Override
                public void onFailure(int requestKey, String errorMsg) {
                    // The server's error message is shown as a toast, and the list and current
                    // poem stay unchanged.
                    ToastUtil.show(context, errorMsg);
                }
            }));
        }
    }

    /**
     * 下一个
     */
    private void applyNextState(Boolean loadingComplete) {
        // The flag is inverted: a true loading value disables moving to the next poem.
        headWidget.setCanNext(!loadingComplete);
    }

    private void onTaskSelected(PoetryBean data) {
        if (viewModel.getShare().getValue() != null) {
            // indexOf compares with equals to find which slot of the shared list to replace.
            reloadPoetryAt(viewModel.getShare().getValue().getPoemInfoResponseList().indexOf(data));
        }
    }
}
