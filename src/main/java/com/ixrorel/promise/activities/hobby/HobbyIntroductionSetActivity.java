package com.ixrorel.promise.activities.hobby;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.MediaDetailsActivity;
import com.ixrorel.promise.activities.RecordActivity;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.beans.media.AudioBean;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.beans.media.VideoBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.video.activity.EditVideoActivity;
import com.ixrorel.promise.widgets.ScoreDisplayVideoWidgets;
import com.ixrorel.promise.widgets.SelectPhotoWidget;
import com.ixrorel.promise.widgets.VoicePlayerItemWidget;
import com.zhihu.matisse.MimeType;

import app.share.MessageLoadingDialog;
import androidx.annotation.Nullable;
import io.reactivex.rxjava3.disposables.Disposable;
import app.bean.ContentDraft;
import toast.ToastUtil;
import app.common.HobbyUploadManager;
import app.common.RequestCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;

/**
 * 兴趣组内容简介
 */
public class HobbyIntroductionSetActivity extends BaseActivity {

    @Override
    public int getLayoutId2() {
        return R.layout.activity_hobby_introduction_set;
    }

    @Override
    public boolean shouldInitData() {
        // Callers must pass a "hobby" extra: initData and publish read it without a null check.
        hobby = getIntent().getParcelableExtra("hobby");
        return true;
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public String getPageTitle() {
        return "兴趣组简介编辑";
    }

    // 多媒体类型
    public static final int REQUEST_SELECT_MEDIA = 1;
    // 视频编辑
    public static final int REQUEST_EDIT_VIDEO = 2;
    /**
     * Each request code must stay distinct, because onActivityResult tells results apart only by
     * this value.
     */
    public static final int REQUEST_IMAGE_DETAILS = 3;
    public static final int REQUEST_VIDEO_DETAILS = 4;
    // 录制语音
    public static final int REQUEST_RECORD_VOICE = 5;


    private EditText titleInput;
    private EditText descriptionInput;

    private LinearLayout mediaLayout;

    private SelectPhotoWidget photoWidget;
    private ScoreDisplayVideoWidgets videoWidget;
    private VoicePlayerItemWidget voiceWidget;

    private HobbyBean hobby;

    private UploadListener uploadListener;

    private MessageLoadingDialog progressDialog;

    @Override
    public void initViews() {
        titleInput = findViewById(R.id.input_title);
        descriptionInput = findViewById(R.id.input_description);

        mediaLayout = findViewById(R.id.layout_select_media);

        photoWidget = findViewById(R.id.widget_select_photo);

        videoWidget = findViewById(R.id.widget_display_video);

        voiceWidget = findViewById(R.id.widget_voice_player);
    }

    @Override
    public void initData() {

        photoWidget.setMaxShowImage(0);
        if (hobby.getDescriptions() != null) {
            titleInput.setText(hobby.getDescriptions().getTitle());
            descriptionInput.setText(hobby.getDescriptions().getContent());
            // Type codes 1 = images, 2 = videos, 3 = voice, the same values publish writes as
            // descriptionType. Any other type, or a null or empty voice list, leaves the media picker showing.
            switch (hobby.getDescriptions().getType()) {
                case 1:
                    if (hobby.getDescriptions().getImages() != null) {
                        photoWidget.setImages(hobby.getDescriptions().getImages());
                        photoWidget.setVisibility(View.VISIBLE);
                        mediaLayout.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    if (hobby.getDescriptions().getVideos() != null) {
                        videoWidget.setVideos(hobby.getDescriptions().getVideos());
                        videoWidget.setVisibility(View.VISIBLE);
                        mediaLayout.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    if (hobby.getDescriptions().getAudios() != null && !hobby.getDescriptions().getAudios().isEmpty()) {
                        // Only the first voice entry is shown; the widget holds a single voice.
                        voiceWidget.setVoiceBean(hobby.getDescriptions().getAudios().get(0));
                        voiceWidget.setVisibility(View.VISIBLE);
                        mediaLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        }
        // The listener is created here but registered only after publish enqueues a draft, and it
        // is removed in onDestroy.
        uploadListener = new UploadListener();
    }

    @Override
    public void initListeners() {
        photoWidget.setOnEventListener(new SelectPhotoWidget.OnEventListener() {
            @Override
            public void onPhotoClick(View view, int position) {
                Intent intent = new Intent(activity, MediaDetailsActivity.class);
                ArrayList<ImageBean> images = photoWidget.getImages();
                intent.putExtra("editable", true);
                intent.putExtra("images", images);
                intent.putExtra("position", position);
                androidx.core.app.ActivityOptionsCompat options = androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "images");
                startActivityForResult(intent, REQUEST_IMAGE_DETAILS, options.toBundle());

            }

            @Override
            public void onEmpty() {
                mediaLayout.setVisibility(View.VISIBLE);
                photoWidget.setVisibility(View.GONE);
            }

            @Override
            public void onAddClick(View view, int position) {
                selectMedia();
            }
        });
        videoWidget.setOnClickListener(this::onVideoClick);

        // Removing the voice brings back the media picker so another kind can be chosen.
        voiceWidget.setOnEventListener(this::showMediaLayout);
    }

    /**
     * 点击视频
     */
    private void onVideoClick(View view) {
        ArrayList<VideoBean> videos = videoWidget.getVideos();
        Intent intent = new Intent(activity, MediaDetailsActivity.class);
        intent.putExtra("editable", true);
        intent.putExtra("videos", videos);
        startActivityForResult(intent, REQUEST_VIDEO_DETAILS,
                androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "videos")
                        .toBundle());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            default:
                break;
            case REQUEST_SELECT_MEDIA: {
                if (data == null) {
                    return;
                }
                List<Uri> uriList = com.zhihu.matisse.Matisse.obtainResult(data);
                if (uriList == null || uriList.size() == 0) {
                    return;
                }
                // Only the first URI's type decides the branch. A video sends just that first URI
                // to editing, while the image branch takes every returned path.
                String mimeType = getMimeType(uriList.get(0));
                // 视频
                if (mimeType != null && mimeType.contains("video")) {
                    Intent intent = new Intent(activity, EditVideoActivity.class);
                    intent.putExtra("srcvideo", com.zhihu.matisse.internal.utils.PhotoMetadataUtils.getPath(activity.getContentResolver(), uriList.get(0)));
                    startActivityForResult(intent, REQUEST_EDIT_VIDEO);
                } else {
                    List<String> list = com.zhihu.matisse.Matisse.obtainPathResult(data);
                    photoWidget.addImagePaths(list);
                    photoWidget.setVisibility(View.VISIBLE);
                    mediaLayout.setVisibility(View.GONE);
                }
            }
            break;
            case REQUEST_EDIT_VIDEO: {
                if (resultCode == RESULT_OK && data != null) {
                    String videoPath = data.getStringExtra("video");
                    String imagePath = data.getStringExtra("image");
                    // Missing time extras default to 0. Duration is end minus start, e.g. start
                    // 2000 and end 7000 give 5000.
                    long videoStartTime = data.getLongExtra("startTime", 0);
                    long videoEndTime = data.getLongExtra("endTime", 0);
                    VideoBean videoBean = new VideoBean(imagePath, videoPath, videoStartTime, videoEndTime - videoStartTime);
                    videoWidget.setVideos(Collections.singletonList(videoBean));
                    // Images are cleared so only one media kind is held; publish picks the type by
                    // the first non-empty list, and images win.
                    photoWidget.setImages(null);
                    mediaLayout.setVisibility(View.GONE);
                }
            }
            break;
            case REQUEST_IMAGE_DETAILS: {
                // Without "is_changed" the details screen edited nothing and the current images
                // stay. Otherwise the list is replaced, and an empty or null list returns to the
                // picker.
                if (data != null && data.getBooleanExtra("is_changed", false)) {
                    ArrayList<ImageBean> imageBeans = data.getParcelableArrayListExtra("images");
                    photoWidget.setImages(imageBeans);
                    if (imageBeans == null || imageBeans.size() == 0) {
                        mediaLayout.setVisibility(View.VISIBLE);
                        photoWidget.setVisibility(View.GONE);
                    }
                }
            }
            break;
            case REQUEST_VIDEO_DETAILS: {
                // Any change reported by the video details screen removes the single video
                // entirely.
                if (data != null && data.getBooleanExtra("is_changed", false)) {
                    mediaLayout.setVisibility(View.VISIBLE);
                    videoWidget.setVisibility(View.GONE);
                    videoWidget.clearVideos();
                }
            }
            break;
            case REQUEST_RECORD_VOICE: {
                if (resultCode == RESULT_OK && data != null) {
                    mediaLayout.setVisibility(View.GONE);
                    voiceWidget.setVisibility(View.VISIBLE);
                    voiceWidget.setVoiceBean(data.getParcelableExtra("voice"));
                }
            }
            break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_publish_voice:
                startVoiceRecord();
                break;
            case R.id.btn_ok:
                publish();
                break;
            case R.id.btn_publish_album:
                selectMedia();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so later upload callbacks do not reach a destroyed activity.
        if (uploadListener != null) {
            HobbyUploadManager.getInstance().removeListener(uploadListener);
        }
    }

    /**
     * 选择媒体
     */
    private void selectMedia() {
        // The picker opens only when checkPermissions reports both camera and storage read as
        // granted.
        if (!checkPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return;
        }
        EnumSet<MimeType> mimeTypeSet;
        // Video types are offered only from API 23; older systems can pick still images only.
        if (Build.VERSION.SDK_INT >= 23) {
            mimeTypeSet = EnumSet.of(MimeType.JPEG, MimeType.PNG, MimeType.MP4, MimeType.MPEG);
        } else {
            mimeTypeSet = EnumSet.of(MimeType.JPEG, MimeType.PNG);
        }
        com.zhihu.matisse.SelectionCreator creator = com.zhihu.matisse.Matisse.from(this).choose(mimeTypeSet);
        com.zhihu.matisse.internal.entity.SelectionSpec spec = com.zhihu.matisse.internal.entity.SelectionSpec.getInstance();
        spec.showSingleMediaType = true;
        spec.countable = false;
        creator = creator.maxSelectablePerMediaType(1, 1);
        com.zhihu.matisse.internal.entity.CaptureStrategy captureStrategy = new com.zhihu.matisse.internal.entity.CaptureStrategy(false, activity.getPackageName() + ".file.provider", null);
        spec = com.zhihu.matisse.internal.entity.SelectionSpec.getInstance();
        spec.captureStrategy = captureStrategy;
        spec.orientation = 1;
        creator = creator.thumbnailScale(0.85f);
        spec = com.zhihu.matisse.internal.entity.SelectionSpec.getInstance();
        spec.capture = true;
        spec.themeId = R.style.Matisse_White;
        creator.forResult(REQUEST_SELECT_MEDIA);
    }

    /**
     * 开始录制麦克风语音
     */
    private void startVoiceRecord() {
        // Voice recording needs API 23; older systems get a toast and nothing starts.
        if (Build.VERSION.SDK_INT < 23) {
            ToastUtil.show(activity, "系统版本过低，功能不可用");
            return;
        }
        Bundle bundle = ActivityOptions.makeCustomAnimation(activity, R.anim.anim_bottom_in, R.anim.anim_empty)
                .toBundle();
        startActivityForResult(new Intent(activity, RecordActivity.class), REQUEST_RECORD_VOICE, bundle);
    }

    /**
     * 获取媒体文件类型
     */
    private String getMimeType(Uri uri) {
        String mimeType;
        // Content URIs are typed by the ContentResolver, others by file extension, lowercased
        // because MimeTypeMap lookups use lowercase extensions. Either path can return null for an
        // unknown type.
        if (Objects.equals(uri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
            mimeType = activity.getContentResolver().getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }

    /**
     * 发布
     */
    private void publish() {
        List<ImageBean> images = photoWidget.getImages();
        List<VideoBean> videos = videoWidget.getVideos();
        List<AudioBean> audios = voiceWidget.getVoices();
        // Publishing needs a non-blank title or at least one media item; a description alone is
        // rejected.
        if (titleInput.getText().toString().trim().length() == 0
                && images.size() == 0 && videos.size() == 0 && audios.size() == 0) {
            ToastUtil.show(activity, "请填写内容");
            return;
        }
        ContentDraft draft = new ContentDraft(6, "");
        draft.putHeader("groupId", hobby.getGroupId());
        draft.putHeader("descriptionTitle", titleInput.getText().toString());
        draft.putHeader("descriptionContent", descriptionInput.getText().toString());
        // Precedence is images, then videos, then voice; 0 means no media.
        int type = 0;
        if (images.size() > 0) {
            type = 1;
        } else if (videos.size() > 0) {
            type = 2;
        } else if (audios.size() > 0) {
            type = 3;
        }
        draft.putHeader("descriptionType", type + "");
        draft.images = images;
        draft.videos = videos;
        draft.audios = audios;
        HobbyUploadManager.getInstance().enqueue(draft);
        if (uploadListener != null) {
            // Added after enqueue; upload callbacks then drive the dialog and closing the screen.
            HobbyUploadManager.getInstance().addListener(uploadListener);
        }
    }

    /**
     * 显示媒体布局
     */
    private void showMediaLayout() {
        mediaLayout.setVisibility(View.VISIBLE);
        voiceWidget.setVisibility(View.GONE);
    }

    /**
     * Upload callbacks hop to the UI thread before touching dialogs, toasts or finishing the
     * activity.
     */
    private class UploadListener implements RequestCallback<HobbyBean> {

        @Override
        public void onError(ContentDraft draft, Throwable t) {
            runOnUiThread(this::showUploadFailure);
        }

        @Override
        public void onProgress(ContentDraft draft, float progress) {

        }

        @Override
        public void onSuccess(ContentDraft draft, HobbyBean result) {
            runOnUiThread(() -> this.finishWithResult(result));
        }

        @Override
        public void onSubscribe(Disposable d, ContentDraft draft) {
            runOnUiThread(this::showUploadProgress);
        }

        /**
         * The dialog is created once and reused for later attempts.
         */
        private void showUploadProgress() {
            if (progressDialog == null) {
                progressDialog = new MessageLoadingDialog(activity);
            }
            progressDialog.show();
        }

        /**
         * On failure the screen stays open with its input, so the user can publish again.
         */
        private void showUploadFailure() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            ToastUtil.show(activity, "上传失败");
        }

        /**
         * Returns the updated group as the "hobby" extra with RESULT_OK, then closes.
         */
        private void finishWithResult(HobbyBean result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Intent intent = new Intent();
            intent.putExtra("hobby", result);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
