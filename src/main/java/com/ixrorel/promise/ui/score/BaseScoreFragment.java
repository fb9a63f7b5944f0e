/*
 * Scoring screen base: shows a TaskBean's details and its earlier record, lets the user attach one
 * kind of media (images, one trimmed video or a voice recording), and submits a pass or fail
 * review. Media buttons open the picker (after a permission check), the recorder or a details
 * screen, and onActivityResult routes each result by request code, switching between the media
 * selection layout and the matching widget. submitTask adds media JSON to the request, executes
 * it, filters out failures, builds the result Intent (queuing a ContentDraft when local files
 * remain) and finishes the activity. prepareView must run before bindEvents, bindData and
 * loadData, which all read the view fields it fills. Subclasses supply bindAppraisal,
 * applySharedElements, updateMediaEmptyState and onSubmitStateChanged, and a ScoreDoneFragment
 * instance puts every widget in read-only mode.
 */
package com.ixrorel.promise.ui.score;

import androidx.core.app.SharedElementCallback;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.task.adapter.TaskTagAdapter;

import app.common.ReviewResultList;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.MediaDetailsActivity;
import com.ixrorel.promise.activities.RecordActivity;
import com.ixrorel.promise.beans.media.AudioBean;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.beans.media.VideoBean;
import com.ixrorel.promise.beans.task.AppraisalBean;
import com.ixrorel.promise.beans.task.ReviewResultBean;
import com.ixrorel.promise.beans.task.TaskBean;
import app.fragment.BaseFragment;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.media.SinglePlayer;
import com.ixrorel.promise.library.view.SubmitButton;
import com.ixrorel.promise.video.activity.EditVideoActivity;
import com.ixrorel.promise.view.BorderImageView;
import com.ixrorel.promise.widgets.ScoreDisplayVideoWidgets;
import com.ixrorel.promise.widgets.SelectPhotoWidget;
import com.ixrorel.promise.widgets.VoicePlayerItemWidget;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zhihu.matisse.MimeType;

import app.request.PersonTaskScoreRequest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bean.ContentDraft;

import io.reactivex.rxjava3.core.Observable;

import android.content.pm.PackageManager;
import androidx.core.content.ContextCompat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.json.GsonProvider;

import app.http2.ExecuteTransformer;
import app.http2.HttpResult;
import app.http2.SchedulerTransformer;

import app.response.ResponseBean;
import app.net.BaseRequest;

import user.UserManager;
import toast.ToastUtil;
import animation.AnimationHelper;

/**
 * Fields are public so subclasses and the static helpers at the end can reach them; every view
 * field stays null until prepareView has run.
 */
public abstract class BaseScoreFragment extends BaseFragment {
public SimpleDraweeView backgroundImage;
/**
 * 任务图标
 */
public SimpleDraweeView coverImage;
public TextView titleView;
public TextView descriptionView;
public TextView permissionsView;
public TextView satisfactionView;

public EditText contentInput;

public View mediaSelectLayout;
/**
 * 选择相册
 */
public BorderImageView albumButton;
/**
 * 选择录音
 */
public BorderImageView voiceButton;

/**
 * 选择图片组件
 */
public SelectPhotoWidget photoWidget;
/**
 * 视频展示
 */
public ScoreDisplayVideoWidgets videoWidget;
/**
 * 语音播放
 */
public VoicePlayerItemWidget voiceWidget;

/**
 * 评分用户
 */
public TextView scoreUserView;
/**
 * 拖拽删除按钮
 */
public TextView dragDeleteView;
/**
 * 拒绝
 */
public SubmitButton lossButton;
/**
 * 通过
 */
public SubmitButton okButton;
/**
 * 任务内容源
 */
public View taskContentView;

public StringBuilder contentBuilder = new StringBuilder();

@Override
public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
    // Whatever AnimationHelper builds is returned as is, including null, which gives the fragment
    // no custom animator.
    Animator anim = AnimationHelper.createAnimator(transit, enter, nextAnim);
    if (anim == null) {
        return null;
    }
    return anim;
}

public TaskTagAdapter adapter;
public RecyclerView recyclerView ;
/**
 * The request codes must stay distinct, since onActivityResult tells the returning screens apart only by these
 * values.
 */
public static final int REQUEST_PICK_MEDIA = 1;
public static final int REQUEST_EDIT_VIDEO = 2;
public static final int REQUEST_IMAGE_DETAILS = 3;
public static final int REQUEST_VIDEO_DETAILS = 4;
public static final int REQUEST_RECORD_VOICE = 5;

/**
 * Non-null only between onAttach and onDetach.
 */
public OnFragmentInteractionListener listener;
/**
 * Read from the arguments and echoed back as "position" in the result Intent so the caller can
 * tell which item was scored.
 */
public int position;
public TaskBean taskBean;
public ChildBean childBean;
public String hobbyId;
/**
 * Stored by submitTask so buildSubmitIntent can later check whether the request was a
 * PersonTaskScoreRequest when it writes the draft headers.
 */
private BaseRequest submitRequest;
/**
 * Called from bindEvents with taskBean's record, which may be null, before the base class fills
 * the media widgets from that record.
 */
public abstract void bindAppraisal(AppraisalBean appraisalBean);

/**
 * The host must implement OnFragmentInteractionListener, or attaching fails at once with a
 * RuntimeException. onDetach clears the reference again.
 */
@Override
public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof OnFragmentInteractionListener) {
        this.listener = (OnFragmentInteractionListener) context;
    } else {
        throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }
}

@Override
public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Each case handles the screen started with that code; resultCode is checked only for the
    // video editor and the recorder.
    switch (requestCode) {
        // 获取图片和视频
        case REQUEST_PICK_MEDIA:
            // Only missing data is rejected here, so a cancelled picker that returns no Intent
            // changes nothing.
            if (data == null) {
                return;
            }
            List<Uri> uris = com.zhihu.matisse.Matisse.obtainResult(data);
            if (uris != null && uris.size() != 0) {
                // Only the first URI's MIME type decides: a video sends that one file to the
                // trimmer, anything else adds every returned path as an image. openImagePicker
                // allows at most one video per selection, so the first entry stands for the whole
                // pick.
                String mimeType = getMimeType(uris.get(0));
                if (mimeType != null && mimeType.contains("video")) {
                    /*尝试进行裁剪处理*/
                    Intent intent = new Intent(context, EditVideoActivity.class);
                    // The editor is given a file path resolved from the content URI, not the URI
                    // itself.
                    intent.putExtra("srcvideo", com.zhihu.matisse.internal.utils.PhotoMetadataUtils.getPath(context.getContentResolver(), uris.get(0)));
                    startActivityForResult(intent, REQUEST_EDIT_VIDEO);
                } else {
                    List<String> images = com.zhihu.matisse.Matisse.obtainPathResult(data);
                    // New paths are appended to the images already chosen, then the selector
                    // layout is hidden.
                    photoWidget.addImagePaths(images);
                    photoWidget.setVisibility(View.VISIBLE);
                    mediaSelectLayout.setVisibility(View.GONE);
                }
            }
            break;

        // 裁剪完视频
        case REQUEST_EDIT_VIDEO:
            if (resultCode == Activity.RESULT_OK && data != null) {
                String video = data.getStringExtra("video");
                String image = data.getStringExtra("image");
                long startTime = data.getLongExtra("startTime", 0);
                long endTime = data.getLongExtra("endTime", 0);
                // Duration is end minus start in the editor's own units; for example a start of
                // 2000 and an end of 9000 gives 7000. Images are cleared so only the video remains
                // as media.
                videoWidget.setVideos(Collections.singletonList(new VideoBean(image, video, startTime, endTime - startTime)));
                photoWidget.setImages(null);
                mediaSelectLayout.setVisibility(View.GONE);
            }
            break;

        // 详情中删除
        case REQUEST_IMAGE_DETAILS:
            // The details screen sets "is_changed" only when the user edited the list; otherwise
            // the current images stay.
            if (data == null || !data.getBooleanExtra("is_changed", false)) {
                return;
            }
            ArrayList<ImageBean> newImages = data.getParcelableArrayListExtra("images");
            // The returned list replaces the whole image list, and an empty or missing list brings
            // the selector layout back.
            photoWidget.setImages(newImages);
            if (newImages == null || newImages.size() == 0) {
                mediaSelectLayout.setVisibility(View.VISIBLE);
                photoWidget.setVisibility(View.GONE);
            }
            break;

        // 详情中删除
        case REQUEST_VIDEO_DETAILS:
            if (data == null || !data.getBooleanExtra("is_changed", false)) {
                return;
            }
            // The details screen holds only the single video, so any reported change is handled as
            // its removal.
            mediaSelectLayout.setVisibility(View.VISIBLE);
            videoWidget.setVisibility(View.GONE);
            videoWidget.clearVideos();
            break;

        case REQUEST_RECORD_VOICE:
            if (resultCode != Activity.RESULT_OK || data == null) {
                return;
            }
            mediaSelectLayout.setVisibility(View.GONE);
            voiceWidget.setVisibility(View.VISIBLE);
            // Showing the voice widget hides the selector, keeping one media kind on screen.
            voiceWidget.setVoiceBean(data.getParcelableExtra("voice"));
            break;
    }
}

@Override
public void onLoadResult(boolean savedInstanceState) {

}

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The arguments may be absent here, but bindEvents reads taskBean without a null check, so "task_bean"
    // must always be supplied.
    if (getArguments() != null) {
        position = getArguments().getInt("position");
        childBean = getArguments().getParcelable("child_bean");
        taskBean = getArguments().getParcelable("task_bean");
        hobbyId = getArguments().getString("hobby_id");
    }
}

@Override
public void loadData() {
    // A new SinglePlayer is created on each call and registered as a lifecycle observer of this
    // fragment, so it receives the fragment's lifecycle events.
    SinglePlayer player = new SinglePlayer(context);
    getLifecycle().addObserver(player);
    voiceWidget.setPlayer(player);
}

@Override
public void prepareView(@NonNull View view) {
    backgroundImage = view.findViewById(R.id.iv_background);
    coverImage = view.findViewById(R.id.iv_cover);
    titleView = view.findViewById(R.id.tv_title);
    descriptionView = view.findViewById(R.id.tv_description);
    permissionsView = view.findViewById(R.id.tv_permissions);
    satisfactionView = view.findViewById(R.id.tv_task_satisfaction);

    contentInput = view.findViewById(R.id.edit_input);

    mediaSelectLayout = view.findViewById(R.id.layout_select_media);
    albumButton = view.findViewById(R.id.btn_publish_album);
    voiceButton = view.findViewById(R.id.btn_publish_voice);

    photoWidget = view.findViewById(R.id.widget_select_photo);
    videoWidget = view.findViewById(R.id.widget_display_video);
    voiceWidget = view.findViewById(R.id.widget_voice_player);

    scoreUserView = view.findViewById(R.id.tv_score_user);
    dragDeleteView = view.findViewById(R.id.view_drag_delete);

    lossButton = view.findViewById(R.id.btn_loss);
    okButton = view.findViewById(R.id.btn_ok);

    taskContentView = view.findViewById(R.id.layout_task_content);

    recyclerView =  view.findViewById(R.id.recycler_view);

}

@Override
public void bindEvents(@NonNull View inflate) {
    if(getActivity() != null) {
        // The mapping the framework built is discarded and replaced by three fixed names; the
        // subclass may then add or change entries through applySharedElements.
        androidx.core.app.ActivityCompat.setEnterSharedElementCallback(getActivity(), new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                sharedElements.clear();
                sharedElements.put("background", backgroundImage);
                sharedElements.put("title", titleView);
                sharedElements.put("description", descriptionView);
                applySharedElements(sharedElements);
            }
        });
    }

    // Reads taskBean without a check, so the "task_bean" argument must be present.
    titleView.setText(taskBean.getName());
    descriptionView.setText(taskBean.getFinishContent());

    // Voice editing, like photo editing and the details screens' editable flag, is off in
    // ScoreDoneFragment.
    voiceWidget.setEditable(!(this instanceof ScoreDoneFragment));

    if( UserManager.getInstance().getUser() != null) {
        voiceWidget.setCover(UserManager.getInstance().getUser().getAvatar());
    }

    // Below API 23 the voice button is hidden, matching openVoiceRecorder, which refuses on those
    // versions.
    if (Build.VERSION.SDK_INT < 23) {
        inflate.findViewById(R.id.btn_publish_voice).setVisibility(View.GONE);
    }
    /*加载提交的图片视频等信息*/
    AppraisalBean appraisalBean = taskBean.getRecord();
    bindAppraisal(appraisalBean);
    // At most one media kind is shown, checked in the order images, videos, audios; the first
    // non-empty list wins.
    if (appraisalBean != null){
        if(appraisalBean.getImgs() != null && appraisalBean.getImgs().size() > 0){
            photoWidget.setImages(taskBean.getRecord().getImgs());
            photoWidget.setEditable(!(this instanceof ScoreDoneFragment));
            photoWidget.setVisibility(View.VISIBLE);
        } else if(appraisalBean.getVideos() != null && appraisalBean.getVideos().size() > 0){
            videoWidget.setVideos(taskBean.getRecord().getVideos());
            videoWidget.setVisibility(View.VISIBLE);
        } else if(appraisalBean.getAudios() != null && appraisalBean.getAudios().size() > 0){
            voiceWidget.setVoices(appraisalBean.getAudios());
            voiceWidget.setVisibility(View.VISIBLE);
        }
    }
    // A non-zero uploadResource means media is required, so the buttons get borders and the hint
    // shows, except in read-only mode.
    if(taskBean.getUploadResource() != 0 && !(this instanceof ScoreDoneFragment)){
        albumButton.setBorderVisible(true);
        voiceButton.setBorderVisible(true);
        inflate.findViewById(R.id.tv_must_media).setVisibility(View.VISIBLE);
    }

    // The photo widget uses this view for its drag-to-delete message.
    photoWidget.setMsgTextView(dragDeleteView);
}


@Override
public void bindData(@NonNull View view) {
    /*选择图片*/
    view.findViewById(R.id.btn_publish_album).
            setOnClickListener(v -> {
                onAlbumClicked(v);
            });
    /*录制音频*/
    view.findViewById(R.id.btn_publish_voice)
            .setOnClickListener(v -> onRecordClicked(v));
    /*图片组件事件*/
    photoWidget.setOnEventListener(new SelectPhotoWidget.OnEventListener() {
        @Override
        public void onPhotoClick(View view, int position) {
            if(getActivity() == null){
                return;
            }
            Intent intent = new Intent(contextOf(BaseScoreFragment.this), MediaDetailsActivity.class);
            ArrayList<ImageBean> origin = photoWidget.getImages();
            intent.putExtra("editable", !(BaseScoreFragment.this instanceof ScoreDoneFragment));
            // The whole list and the tapped index are passed; the edited list comes back under
            // REQUEST_IMAGE_DETAILS.
            intent.putExtra("images", origin);
            intent.putExtra("position", position);
            androidx.core.app.ActivityOptionsCompat options = androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, "images");
            startActivityForResult(intent, REQUEST_IMAGE_DETAILS, options.toBundle());

        }

        @Override
        public void onAddClick(View view, int position) {
            pickImages(BaseScoreFragment.this);
        }

        @Override
        public void onEmpty() {
            mediaSelectLayout.setVisibility(View.VISIBLE);
            photoWidget.setVisibility(View.GONE);
        }
    });
    /*视频*/
    videoWidget.setOnClickListener(v -> openVideoDetails(v));

    /*录音组件*/
    voiceWidget.setOnEventListener(() -> {
        // Removing the recording returns the screen to the media selector.
        resetVoiceView();
    });
}

/**
 * Both buttons are disabled at once so a second tap can't send another request while one is
 * running; only the pressed button shows loading. They are enabled again only on an error or a
 * failed result code, since success finishes the activity.
 */
public void submitTask(BaseRequest<ReviewResultBean> request, boolean isOk) {
    submitRequest = request;
    if (isOk) {
        okButton.startLoading();
    } else {
        lossButton.startLoading();
    }
    okButton.setEnabled(false);
    lossButton.setEnabled(false);

    disposables.add(
            ((Observable<HttpResult>) SchedulerTransformer.subscribeOnBackground(((Observable<HttpResult>) ExecuteTransformer.executeRequest(((Observable<BaseRequest>) SchedulerTransformer.subscribeOnBackground(Observable.just(request)))
                    .map(this :: attachMediaJson)))
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .map(this :: handleSubmitResponse)
                    .filter(BaseScoreFragment :: isSubmitSuccessful)))
            .map(result -> buildSubmitIntent(isOk, result))
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(this::finishWithResult, throwable -> {
                // Restores both buttons so the user can submit again after a network or parsing
                // error.
                throwable.printStackTrace();
                lossButton.stopLoading();
                okButton.stopLoading();
                okButton.setEnabled(true);
                lossButton.setEnabled(true);
            }));
}

/**
 * A result code other than 1 shows the server message and restores the buttons; the result is
 * still returned, and isSubmitSuccessful then drops it.
 */
private HttpResult handleSubmitResponse(HttpResult result) throws Throwable {
    ResponseBean<ReviewResultBean> responseBean = (ResponseBean<ReviewResultBean>) result.getData();
    if (responseBean.getResultCode() != 1) {
        //如果有错误
        ToastUtil.show(context, responseBean.getMsg());
        lossButton.stopLoading();
        okButton.stopLoading();
        okButton.setEnabled(true);
        lossButton.setEnabled(true);
    }
    return result;
}

private Intent buildSubmitIntent(boolean isOk, HttpResult result) throws Throwable {
    ResponseBean<ReviewResultBean> responseBean = (ResponseBean<ReviewResultBean>) result.getData();
    if (responseBean.getResultCode() != 1) {
        return null;
    }
    boolean flag = false;
    List<ImageBean> images = photoWidget.getImages();
    List<VideoBean> videos = videoWidget.getVideos();
    List<AudioBean> voices = voiceWidget.getVoices();
    if (images.size() > 0 || videos.size() > 0 || voices.size() > 0) {
        for (ImageBean imageBean : images) {
            if (imageBean.getImage() == null) {
                break;
            }
            if (!imageBean.getImage().startsWith("http")) {
                flag = true;
                break;
            }
        }
        if (!flag) {
            for (VideoBean videoBean : videos) {
                if (videoBean.getVideo() == null) {
                    break;
                }
                if (!videoBean.getVideo().startsWith("http")) {
                    flag = true;
                    break;
                }
            }
        }
        if (!flag) {
            for (AudioBean audioBean : voices) {
                if (audioBean.getAudio() == null) {
                    break;
                }
                if (!audioBean.getAudio().startsWith("http")) {
                    flag = true;
                    break;
                }
            }
        }

        if (flag) {
            // The draft carries the flow id from the response plus the task time and text, and is
            // queued in ReviewResultList with all three media lists.
            ContentDraft reviewDraft = new ContentDraft(1, taskBean.getTaskId());
            reviewDraft.putHeader("flowId", responseBean.getData().getRecord().getFlowId());
            reviewDraft.putHeader("taskTime", String.valueOf(taskBean.getTaskTime()));
            reviewDraft.putHeader("content", contentInput.getText().toString());

            if(submitRequest instanceof PersonTaskScoreRequest){
                reviewDraft.putHeader("hasResource", "1");
            }

            ArrayMap<String, Object> jsonParams = new ArrayMap<>();
            jsonParams.put("taskId", taskBean.getTaskId());
            jsonParams.put("childId", childBean.getChildId());

            reviewDraft.images = images;
            reviewDraft.videos = videos;
            reviewDraft.audios = voices;
            // The summary is the whole TaskBean as JSON.
            reviewDraft.summary = GsonProvider.createGson().toJson(taskBean);

            ReviewResultList.getInstance().enqueue(reviewDraft);
        }
    }

    // Tells the subclass which parts of the submission were filled: text, images, video, voice.
    updateMediaEmptyState(contentInput.getText().length() > 0, photoWidget.getImages().size() > 0,
            videoWidget.getVideos().size() > 0, voiceWidget.getVoices().size() > 0);
    onSubmitStateChanged(isOk);
    // The response data is written to a Parcel and read back through TaskBean.CREATOR, so the
    // result only holds if ReviewResultBean writes its fields in the order TaskBean reads them.
    // setDataPosition(0) rewinds so reading starts at the first field, and the finally block
    // recycles the Parcel even if reading throws.
    Parcel parcel = Parcel.obtain();
    Intent intent = new Intent();
    try {
        responseBean.getData().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        TaskBean taskBean = TaskBean.CREATOR.createFromParcel(parcel);

        taskBean.setSelected(true);
        if (flag) {
            // When files are still queued for upload, position 0 is set on the returned TaskBean.
            taskBean.setPosition(0);
        }
        intent.putExtra("position", position);
        intent.putExtra("task_bean", taskBean);
        if (responseBean.getData().getChildIntegralData() != null) {
            intent.putExtra("integral_detail", responseBean.getData().getChildIntegralData());
        }
    } finally {
        parcel.recycle();
    }
    return intent;
}

/**
 * Returns RESULT_OK with the Intent to the caller and closes the screen; if the fragment has
 * already lost its activity, nothing happens.
 */
private void finishWithResult(Intent intent) throws Throwable {
    if (getActivity() != null) {
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}

/**
 * Called after a successful submit with true for the pass button and false for the fail button.
 */
public abstract void onSubmitStateChanged(boolean isSubmitting);

/**
 * Flags, in order, whether text, images, a video and a recording are present after a successful
 * submit.
 */
public abstract void updateMediaEmptyState(boolean isContent, boolean isImage, boolean isVideo, boolean isVoice);

public abstract void applySharedElements(Map<String, View> sharedElements);

/**
 * Reads "position" from the Intent and, for 0 to 8, the range of the nine-image limit, replaces
 * the "images" entry with that child of the entry's parent view. For example position 3 maps the
 * fourth thumbnail; a missing extra gives -1 and leaves the map unchanged.
 */
public void adjustSharedElements(Intent intent, List<String> names, Map<String, View> sharedElements) {
    if (intent != null) {
        int position = intent.getIntExtra("position", -1);
        if (position < 0 || position >= 9) {
            return;
        }
        View images = sharedElements.get("images");
        if (images != null) {
            sharedElements.put("images", ((ViewGroup) images.getParent()).getChildAt(position));
        }
    }
}

/**
 * The picker opens again only when every requested permission was granted.
 */
@Override
public void onRequestPermissionsResult(int requestCode,
               @NonNull String[] permissions,
               @NonNull int[] grantResults) {
    // Any denial stops here; a result with no grants at all, as when the request is cancelled,
    // also leaves the picker closed. The request code is not checked.
    for (int grantResult : grantResults) {
        if (grantResult != PackageManager.PERMISSION_GRANTED) {
            return;
        }
    }
    if (grantResults.length > 0) {
        openImagePicker();
    }
}

/**
 * True when every permission is granted; otherwise asks for the missing ones and the answer comes
 * back in onRequestPermissionsResult.
 */
public boolean checkPermissions(String... permissions) {
    List<String> missing = new ArrayList<>();
    for (String permission : permissions) {
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            missing.add(permission);
        }
    }
    if (missing.isEmpty()) {
        return true;
    }
    // Only the missing permissions are requested, so already granted ones are not asked again.
    requestPermissions(missing.toArray(new String[0]), 1);
    return false;
}

@Override
public void onDetach() {
    super.onDetach();
    listener = null;
}

/**
 * Maps 0, 1 and 2 to their labels; any other value gets the fallback label.
 */
public String getPermissionLabel(int permission) {
    switch (permission) {
        case 0:
            return "公开";
        case 1:
            return "亲友团";
        case 2:
            return "私密";
    }
    return "未知";
}

/**
 * Only scores 10, 8 and 6 have labels; every other score, 0 included, gets the fallback label.
 */
public String getScoreLabel(int score){
    switch (score){
        case 10:
            return "优秀";
        case 8:
            return "良好";
        case 6:
            return "及格";
    }
    return "未选";
}

/**
 * Content URIs ask the ContentResolver; other URIs are matched by file extension. Either way the
 * result can be null when no type is known, which onActivityResult treats as not a video.
 */
public final String getMimeType(Uri uri) {
    String mimeType;
    if (Objects.equals(uri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
        ContentResolver contentResolver = context.getContentResolver();
        mimeType = contentResolver.getType(uri);
    } else {
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                fileExtension.toLowerCase());
    }
    return mimeType;
}

private void onAlbumClicked(View v) {
    openImagePicker();
}

private void onRecordClicked(View v) {
    openVoiceRecorder();
}

/**
 * Below API 23 the user gets a toast instead of the recorder; otherwise the recorder slides in
 * from the bottom and returns under REQUEST_RECORD_VOICE.
 */
public final void openVoiceRecorder() {
    if (Build.VERSION.SDK_INT < 23) {
        ToastUtil.show(context, "系统版本过低，功能不可用");
        return;
    }
    Bundle options = ActivityOptions.makeCustomAnimation(context, R.anim.anim_bottom_in, R.anim.anim_empty)
            .toBundle();
    Intent intent = new Intent(context, RecordActivity.class);
    startActivityForResult(intent, REQUEST_RECORD_VOICE, options);
}

/**
 * The video list and editable flag go to the details screen, with the tapped view shared under the
 * name "videos".
 */
private void openVideoDetails(View view) {
    if (getActivity() == null) {
        return;
    }
    ArrayList<VideoBean> origin = videoWidget.getVideos();
    Intent intent = new Intent(context, MediaDetailsActivity.class);
    intent.putExtra("editable", !(this instanceof ScoreDoneFragment));
    intent.putExtra("videos", origin);
    androidx.core.app.ActivityOptionsCompat options = androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, "videos");
    startActivityForResult(intent, REQUEST_VIDEO_DETAILS, options.toBundle());
}

private void resetVoiceView() {
    mediaSelectLayout.setVisibility(View.VISIBLE);
    voiceWidget.setVisibility(View.GONE);
}

/**
 * Without all permissions the picker stays closed here and is opened again from
 * onRequestPermissionsResult once they are granted.
 */
public final void openImagePicker() {
    if (!checkPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)) {
        return;
    }
    // The nine-image limit counts images already chosen; for example with 4 chosen, 5 more can be
    // picked.
    int maxSelectable = 9 - photoWidget.getImages().size();
    EnumSet types;
    // Video is offered only while no image is chosen, so a video is never picked beside existing
    // photos. Below API 23 only JPEG and PNG are offered.
    if (maxSelectable == 9) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            types = EnumSet.of(MimeType.JPEG, MimeType.PNG, MimeType.MP4, MimeType.MPEG);
        } else {
            types = EnumSet.of(MimeType.JPEG, MimeType.PNG);
        }
    } else {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            types = EnumSet.of(MimeType.JPEG, MimeType.PNG);
        } else {
            types = EnumSet.of(MimeType.JPEG, MimeType.PNG);
        }
    }
    com.zhihu.matisse.SelectionCreator creator = com.zhihu.matisse.Matisse.from(this).choose(types);
    // These settings are written straight into the shared SelectionSpec singleton after the
    // creator exists, so they apply to this launch along with the creator's own options.
    com.zhihu.matisse.internal.entity.SelectionSpec.getInstance().showSingleMediaType = true;
    com.zhihu.matisse.internal.entity.SelectionSpec.getInstance().countable = true;
    // At most one video may be picked, which onActivityResult relies on.
    creator = creator.maxSelectablePerMediaType(maxSelectable, 1);
    // The capture authority is the package name plus ".file.provider" and must match a
    // FileProvider the app declares, or taking a photo fails.
    com.zhihu.matisse.internal.entity.SelectionSpec.getInstance().captureStrategy = new com.zhihu.matisse.internal.entity.CaptureStrategy(false,
            context.getPackageName() + ".file.provider",
            null);
    com.zhihu.matisse.internal.entity.SelectionSpec.getInstance().orientation = 1;
    creator = creator.thumbnailScale(0.85f);
    com.zhihu.matisse.internal.entity.SelectionSpec.getInstance().capture = true;
    com.zhihu.matisse.internal.entity.SelectionSpec.getInstance().themeId = R.style.Matisse_White;
    // Request code 1 equals REQUEST_PICK_MEDIA, so the result arrives in that case of
    // onActivityResult.
    creator.forResult(1);
}

private BaseRequest attachMediaJson(BaseRequest request) throws Throwable {
    List<ImageBean> images = photoWidget.getImages();
    List<VideoBean> videos = videoWidget.getVideos();
    List<AudioBean> voices = voiceWidget.getVoices();
    if (images.size() > 0 || videos.size() > 0 || voices.size() > 0) {
        boolean hasPicture = false;
        for (ImageBean imageBean : images) {
            if (imageBean.getImage() == null) {
                break;
            }
            if (!imageBean.getImage().startsWith("http")) {
                hasPicture = true;
                break;
            }
        }

        boolean hasVideo = false;
        for (VideoBean videoBean : videos) {
            if (videoBean.getVideo() == null) {
                break;
            }
            if (!videoBean.getVideo().startsWith("http")) {
                hasVideo = true;
                break;
            }
        }

        boolean hasAudio = false;
        for (AudioBean audioBean : voices) {
            if (audioBean.getAudio() == null) {
                break;
            }
            if (!audioBean.getAudio().startsWith("http")) {
                hasAudio = true;
                break;
            }
        }
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        if(images.size() > 0 && !hasPicture) {
            request.addParam("imgs", gson.toJson(images));
        }
        if(videos.size() > 0 && !hasVideo) {
            request.addParam("videos", gson.toJson(videos));
        }
        if(voices.size() > 0 && !hasAudio) {
            request.addParam("audios", gson.toJson(voices));
        }
        if(request instanceof PersonTaskScoreRequest && (hasPicture || hasVideo || hasAudio)){
            request.addParam("hasResource", "1");
        }
    }
    return request;
}

public interface OnFragmentInteractionListener {
    /**
     * 下一步请求
     */
    void onNextRequested();

    /**
     * 返回请求
     */
    void onBackRequested();
}

    /**
     * Static accessors take the fragment explicitly as $this; contextOf and pickImages are called
     * from the photo widget's anonymous listener.
     */
    public static TextView titleOf(final BaseScoreFragment $this) {
        return $this.titleView;
    }

    public static TextView descriptionOf(final BaseScoreFragment $this) {
        return $this.descriptionView;
    }

    public static Context contextOf(final BaseScoreFragment $this) {
        return $this.context;
    }

    public static void pickImages(final BaseScoreFragment $this) {
        $this.openImagePicker();
    }

/**
 * Same success rule as handleSubmitResponse: result code 1 means success, so only those results
 * reach buildSubmitIntent.
 */
public static boolean isSubmitSuccessful(final HttpResult httpResult) throws Throwable {
    return ((ResponseBean) httpResult.getData()).getResultCode() == 1;
}

}
