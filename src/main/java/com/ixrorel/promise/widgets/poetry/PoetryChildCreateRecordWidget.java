/*
 * Shows a child's recording submission for a poem task and drives its upload. setData fills the
 * score, comment, video and description from a PoetryBean and picks style 0 or 1 through
 * setShowStyle. Style 2, the recording state, is applied when an upload fails and clears the input
 * and the chosen video. setVideoBean keeps the video field in step with the display. submitRecord
 * builds a ContentDraft from that video, the text input, the match set by setMatchBean and the
 * stored poetry, enqueues it on PoetryList and registers the shared callback, which reports upload
 * start, progress, success and failure back to the progress bar and the optional view model until
 * the widget is detached.
 */
package com.ixrorel.promise.widgets.poetry;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.activity2.ActivityDetailBean;
import app.activity2.CountedName;
import app.bean.ContentDraft;
import app.common.PoetryList;
import app.common.RequestCallback;
import app.dimen.DensityUtils;
import app.display.NumberFormatter;

import toast.ToastUtil;
import user.UserManager;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.media.VideoBean;
import com.ixrorel.promise.beans.poetry.PoetryBean;
import com.ixrorel.promise.fragments.poetry.PoetryViewModel;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.library.view.ImageButton;
import com.ixrorel.promise.view.CircleProgressBar;
import com.ixrorel.promise.widgets.ScoreDisplayVideoWidgets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * 今日任务
 * 古诗突破-——————儿童跟练
 */
public class PoetryChildCreateRecordWidget extends ConstraintLayout implements View.OnClickListener {

    /**
     * Callbacks for the host; the widget only forwards taps here and does no recording or playback
     * itself.
     */
    public interface RecordListener {
        void onRecordClick();

        /**
         * videos is the display's current list, and canDelete is true only when the stored
         * poetry's status is 4.
         */
        void onVideoClick(ArrayList<VideoBean> videos, View view, boolean canDelete);
    }

    public EditText inputEdit;
    public ImageButton recordButton;
    public ScoreDisplayVideoWidgets videoDisplay;
    public FrameLayout successLayout;
    /**
     * Read by submitRecord for the activityId and configId headers, so setMatchBean must be called
     * before any submit.
     */
    public ActivityDetailBean match;
    public TextView poetryName;
    public TextView scoreText;

    public LinearLayout commentLayout;
    public TextView commentText;
    public Button shareButton;
    public CircleProgressBar progressBar;
    public View videoLayout;

    /**
     * Optional; every use is null-checked, so without it the loading, position and collected
     * values are simply not published.
     */
    public PoetryViewModel viewModel;

    /**
     * Optional; record and video taps are ignored while it is null.
     */
    public RecordListener listener;

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public void setMatchBean(ActivityDetailBean match) {
        this.match = match;
    }

    public PoetryChildCreateRecordWidget(@NonNull Context context) {
        this(context, null);
    }

    public PoetryChildCreateRecordWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflates the layout into this view, caches the child views and builds the upload callback.
     * It runs from the constructor, so these are ready before setData or submitRecord is called.
     */
    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_poetry_routine_create_record, this);
        inputEdit = findViewById(R.id.edit_input);
        recordButton = findViewById(R.id.ivb_record_video);
        videoDisplay = findViewById(R.id.widget_display_video);
        successLayout = findViewById(R.id.layout_success);
        poetryName = findViewById(R.id.tv_poetry_name);
        scoreText = findViewById(R.id.tv_score);
        commentLayout = findViewById(R.id.layout_comment);
        commentText = findViewById(R.id.tv_comment);
        shareButton = findViewById(R.id.btn_share);
        progressBar = findViewById(R.id.progress_bar);
        videoLayout = findViewById(R.id.layout_video);

        /** 录制题得视频 **/
        recordButton.setOnClickListener(this);
        videoDisplay.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // Created once per widget and reused for every submit. Each method only posts work to
        // progressBar, so the view and view-model updates run on the UI thread through View.post.
        callback = new RequestCallback<PoetryBean>() {
            @Override
            public void onSuccess(ContentDraft data, PoetryBean result) {
                progressBar.post(() -> showUploadDone());
            }

            @Override
            public void onSubscribe(Disposable d, ContentDraft data) {
                progressBar.post(() -> showUploading());

            }

            @Override
            public void onProgress(ContentDraft data, float progress) {
                // The float is truncated by the int cast, e.g. 42.9 shows as 42.
                progressBar.post(() -> updateProgress(progress));
            }

            @Override
            public void onError(ContentDraft data, Throwable t) {
                progressBar.post(() -> showUploadError(context));
            }

            // Clears loading, sets position to 2 and returns to the recording state.
            // setShowStyle(2) also drops the chosen video, so submitRecord refuses until a new
            // video is set.
            private void showUploadError(Context context) {
                if (viewModel != null) {
                    viewModel.getLoading().setValue(false);
                    viewModel.getPosition().setValue(2);
                }
                progressBar.setVisibility(GONE);
                ToastUtil.show(context, "上传失败");
                setShowStyle(2);
            }

            private void updateProgress(float progress) {
                progressBar.setProgress((int) progress);
            }

            // Resets the bar to 0 so a later upload starts from empty, then flags collected; the
            // shown style is left as it is.
            private void showUploadDone() {
                if (viewModel != null) {
                    viewModel.getLoading().setValue(false);
                }
                progressBar.setVisibility(GONE);
                progressBar.setProgress(0);
                if (viewModel != null)
                    viewModel.getCollected().setValue(true);
            }

            private void showUploading() {
                if (viewModel != null) {
                    viewModel.getLoading().setValue(true);
                }
                progressBar.setVisibility(VISIBLE);
            }
        };
    }

    public PoetryBean poetry;

    /**
     * Hides the whole widget when poetry or its group news is null. Otherwise status 3 gives style
     * 1 with the fixed text, and any other status gives style 0 with the score. The bean is stored
     * first so refreshData can replay it.
     */
    public void setData(PoetryBean poetry) {
        this.poetry = poetry;
        if (null != poetry && null != poetry.getGroupNews()) {
            if (poetry.getStatus() == 3) {
                setShowStyle(1);
                scoreText.setText("需调整");
            } else {
                setShowStyle(0);
                SpannableString spanString = new SpannableString("评分："
                        + NumberFormatter.formatCompact(poetry.getScore()));
                /** 前三个字符之后的分数部分设为指定颜色、字号并加粗 */
                spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFB446")),
                        3, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The prefix "评分：" is 3 characters, so the spans start at index 3; if
                // formatCompact returns "95", the text is "评分：95" and each span covers [3,5). The
                // true flag makes 24 a dip size, which scales with density.
                spanString.setSpan(new AbsoluteSizeSpan(24, true),
                        3, spanString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spanString.setSpan(new StyleSpan(Typeface.BOLD),
                        3, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                scoreText.setText(spanString);
                commentLayout.setVisibility(GONE);
            }
            // The comment block follows only whether comments are non-empty, for either status.
            if (!TextUtils.isEmpty(poetry.getComments())) {
                commentLayout.setVisibility(VISIBLE);
                commentText.setText(poetry.getComments());
            } else {
                commentLayout.setVisibility(GONE);
            }
            // An empty video list clears the shown video; the description text is still set.
            try {
                setVideoBean(poetry.getGroupNews().getVideos().isEmpty()
                        ? null : poetry.getGroupNews().getVideos().get(0));
                if (!TextUtils.isEmpty(poetry.getGroupNews().getContent())) {
                    inputEdit.setText(poetry.getGroupNews().getContent());
                    // Both the TextView and View minimum heights are cleared, undoing the 100dp
                    // minimum that setShowStyle(2) sets, so read-only text is not padded out.
                    inputEdit.setMinHeight(0);
                    inputEdit.setMinimumHeight(0);
                    inputEdit.setVisibility(VISIBLE);
                } else {
                    // With no description, the box is hidden rather than shown empty.
                    inputEdit.setVisibility(GONE);
                }
            } catch (Exception e) {
                // An exception from the group news getters is printed and skipped, so the poem
                // name and visibility below are still set.
                e.printStackTrace();
            }
            // Locale.CHINA only fixes the formatting locale; the name is wrapped in 《》.
            poetryName.setText(String.format(Locale.CHINA, "《%s》", poetry.getName()));
            this.setVisibility(VISIBLE);
        } else {
            this.setVisibility(GONE);
        }
    }

    public void setViewModel(PoetryViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * 0.已评分
     * 1.需调整
     * 2.录制
     */
    public void setShowStyle(int style) {
        // Styles 0 and 1 differ only in share button visibility and score color, and both lock the
        // edit box. Any other value changes nothing.
        switch (style) {
            case 0:
                successLayout.setVisibility(VISIBLE);
                shareButton.setVisibility(VISIBLE);
                scoreText.setVisibility(VISIBLE);
                videoLayout.setVisibility(VISIBLE);
                recordButton.setVisibility(GONE);
                scoreText.setTextColor(Color.parseColor("#FFB446"));
                inputEdit.setEnabled(false);
                break;
            case 1:
                successLayout.setVisibility(VISIBLE);
                shareButton.setVisibility(GONE);
                scoreText.setVisibility(VISIBLE);
                scoreText.setTextColor(Color.parseColor("#ED5C5C"));
                videoLayout.setVisibility(VISIBLE);
                recordButton.setVisibility(GONE);
                inputEdit.setEnabled(false);
                break;
            case 2:
                // The 100dp minimum is converted to pixels for this screen.
                inputEdit.setMinHeight(DensityUtils.dpToPxInt(getContext(), 100));
                inputEdit.setMinimumHeight(DensityUtils.dpToPxInt(getContext(), 100));
                successLayout.setVisibility(GONE);//未交成功隐藏
                shareButton.setVisibility(GONE);
                commentLayout.setVisibility(GONE);
                scoreText.setVisibility(GONE);
                videoLayout.setVisibility(GONE);
                recordButton.setVisibility(VISIBLE);//未交成功显示
                inputEdit.setText("");//编辑框清空
                inputEdit.setEnabled(true);//编辑框可编辑
                inputEdit.setVisibility(VISIBLE);//未交成功显示
                videoDisplay.clearVideos();//视频清空
                // With video null, submitRecord rejects until setVideoBean supplies a new one.
                video = null;
                break;
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_share:
                if (viewModel != null) {
                    // Reads poetry, so setData must have run first. Nothing is posted without a
                    // view model.
                    viewModel.getState().setValue(new CountedName(
                            1,
                            poetry.getDifficultyRecord()
                    ));
                }
                break;
            case R.id.widget_display_video:
                // Video taps are ignored while the progress bar is visible, that is between upload
                // start and its end, and when the display has no video list.
                if (listener != null && videoDisplay.getVideos() != null && progressBar.getVisibility() != VISIBLE) {
                    listener.onVideoClick(videoDisplay.getVideos(), view, poetry.getStatus() == 4);
                }
                break;
            case R.id.ivb_record_video:
                if (listener != null) {
                    listener.onRecordClick();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shared by submitRecord, which registers it with PoetryList, and onDetachedFromWindow, which
     * removes it.
     */
    public RequestCallback callback;

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters the callback added in submitRecord, so upload events stop reaching this
        // widget once it leaves the window.
        PoetryList.getInstance().removeListener(callback);
    }

    /**
     * A non-null video becomes the only shown video and hides the record button; null clears the
     * display and shows the record button again.
     */
    public void setVideoBean(VideoBean video) {
        if (video != null) {
            videoDisplay.setVideos(Collections.singletonList(video));
            videoLayout.setVisibility(VISIBLE);
            recordButton.setVisibility(GONE);
            this.video = video;
        } else {
            this.video = null;
            videoDisplay.clearVideos();
            videoLayout.setVisibility(GONE);
            recordButton.setVisibility(VISIBLE);
        }
    }

    /**
     * The video to submit, kept in step with videoDisplay by setVideoBean and cleared by
     * setShowStyle(2).
     */
    public VideoBean video;

    /**
     * Returns false with a toast when no video is set. Otherwise it returns true as soon as the
     * draft is queued, before any upload result, which arrives later through callback. match,
     * poetry and a current child must be set, since each is dereferenced.
     */
    public boolean submitRecord() {
        if (video == null) {
            ToastUtil.show(getContext(), "该任务必须提交视频");
            return false;
        }
        ContentDraft draft = new ContentDraft(9, "");

        draft.putHeader("activityId", match.getActivityId());
        draft.putHeader("configId", match.getConfigId());
        draft.putHeader("childId", UserManager.getInstance().getCurrentChild().getChildId());
        /** 古诗 */
        draft.putHeader("poemId", poetry.getPoemId());
        /** 生成古诗得描述 */
        draft.putHeader("content", inputEdit.getText().toString());

        // Only the single chosen video is attached to the draft.
        draft.videos = Collections.singletonList(video);

        PoetryList.getInstance().enqueue(draft);

        PoetryList.instance.addListener(callback);

        return true;
    }

    /**
     * Re-renders from the last bean passed to setData; does nothing if none was stored or null was
     * passed last.
     */
    public void refreshData() {
        if (poetry != null) {
            setData(poetry);
        }
    }
}
