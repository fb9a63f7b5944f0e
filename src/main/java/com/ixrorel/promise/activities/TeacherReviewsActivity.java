/*
 * A compose screen where a teacher writes a text review of a post and can attach images, a trimmed
 * video or a recorded voice clip before queuing it for upload. The base activity reads intent
 * extras in shouldInitData, then wires widgets in initViews, initData and initListeners. The album
 * picker and child activities report back through onActivityResult, keyed by the request
 * constants. Each result switches visibility between the media chooser layout and the photo, video
 * or voice widget, then updateSubmitButton fades the submit button. The reenterIntent field
 * carries a returned position from onActivityReenter to the exit shared element callback. submit
 * packs everything into a ContentDraft, enqueues it on TeacherReviewList and finishes.
 */
package com.ixrorel.promise.activities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;

import app.dialog.StyledAlertDialog;
import app.dialog.StyledText;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import app.common.TeacherReviewList;
import app.bean.ContentDraft;
import app.anim.ViewAnimators;
import toast.ToastUtil;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.media.AudioBean;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.beans.media.VideoBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.media.SinglePlayer;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.video.activity.EditVideoActivity;
import com.ixrorel.promise.widgets.PublishNewsDisplayVideoWidget;
import com.ixrorel.promise.widgets.SelectPhotoWidget;
import com.ixrorel.promise.widgets.VoicePlayerItemWidget;
import com.zhihu.matisse.MimeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.zhihu.matisse.Matisse;

/**
 * 老师内容评价
 */
public class TeacherReviewsActivity extends BaseActivity {

    public View selectMediaLayout;
    public Button submitButton;
    public EditText inputEdit;
    public TextView dragDeleteView;
    public SelectPhotoWidget photoWidget;
    public PublishNewsDisplayVideoWidget displayVideoWidget;
    public VoicePlayerItemWidget voicePlayerWidget;
    public SinglePlayer player;
    public String hobbyId;
    public String newsId;
    public int position;
    /**
     * Set by onActivityReenter and read once by the exit shared element callback, which clears it
     * after remapping.
     */
    public Intent reenterIntent;

    /**
     * Request codes passed to startActivityForResult; onActivityResult dispatches on them, so each
     * must stay distinct.
     */
    public static final int requestAlbum = 0x01;
    public static final int requestVideoEdit = 0x02;
    public static final int requestMediaDetails = 0x03;
    public static final int requestDisplayVideo = 0x04;
    public static final int requestVoiceRecord = 0x05;

    @Override
    public boolean shouldInitData() {
        // Missing extras leave both ids null and position at -1; position is later copied into the
        // draft's count field.
        hobbyId = getIntent().getStringExtra("hobby_id");
        newsId = getIntent().getStringExtra("news_id");
        position = getIntent().getIntExtra("position", -1);
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_teacher_reviews;
    }

    @Override
    public void initViews() {
        selectMediaLayout = findViewById(R.id.layout_select_media);
        photoWidget = findViewById(R.id.widget_select_photo);
        displayVideoWidget = findViewById(R.id.widget_display_video);
        voicePlayerWidget = findViewById(R.id.widget_voice_player);
        inputEdit = findViewById(R.id.edit_input);
        submitButton = findViewById(R.id.btn_ok);
        dragDeleteView = findViewById(R.id.view_drag_delete);
    }

    @Override
    public void initData() {
        // The player is a lifecycle observer, so it receives this activity's lifecycle events;
        // initListeners hands the same instance to voicePlayerWidget.
        player = new SinglePlayer(activity);
        getLifecycle().addObserver(player);
        // Voice recording is hidden below API 23; startVoiceRecord repeats the same version check.
        if (Build.VERSION.SDK_INT < 23) {
            findViewById(R.id.btn_publish_voice).setVisibility(View.GONE);
        }
        photoWidget.setMsgTextView(dragDeleteView);
        photoWidget.setEditable(false);
        voicePlayerWidget.setEditable(true);


    }

    @Override
    public void initListeners() {
        // On return from MediaDetailsActivity, the "images" shared element is pointed at the
        // thumbnail at the returned position, so the transition lands on the right child. Only
        // positions 0 to 8 are remapped, and only when an "images" entry already exists.
        setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                if (reenterIntent == null) {
                    return;
                }
                // Map the returning shared element to the image at the reported position.
                int position = reenterIntent.getIntExtra("position", -1);
                if (position < 0 || position >= 9) {
                    return;
                }
                View selectedViewHolder = sharedElements.get("images");
                if (selectedViewHolder != null) {
                    sharedElements.put("images", photoWidget.getChildView(position));
                }
                // Cleared after use so a later exit transition does not reuse a stale position.
                reenterIntent = null;
            }
        });
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every text edit re-evaluates whether the submit button should look active.
                updateSubmitButton();
            }
        });
        photoWidget.setOnEventListener(new SelectPhotoWidget.OnEventListener() {
            @Override
            public void onPhotoClick(View view, int position) {
                // Opens the full image list in editable mode; edits come back under
                // requestMediaDetails with an is_changed flag.
                Intent intent = new Intent(activity, MediaDetailsActivity.class);
                ArrayList<ImageBean> images = photoWidget.getImages();
                intent.putExtra("editable", true);
                intent.putExtra("images", images);
                intent.putExtra("position", position);

                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(TeacherReviewsActivity.this, view, "images");
                startActivityForResult(intent, requestMediaDetails, options.toBundle());
            }

            @Override
            public void onAddClick(View view, int position) {
                openAlbum();
            }

            @Override
            public void onEmpty() {
                selectMediaLayout.setVisibility(View.VISIBLE);
                photoWidget.setVisibility(View.GONE);
            }
        });
        voicePlayerWidget.setPlayer(player);
        // The voice widget's event callback brings back the chooser and refreshes the submit
        // button.
        voicePlayerWidget.setOnEventListener(() -> showSelectMediaLayout());

    }

    private void showSelectMediaLayout() {
        selectMediaLayout.setVisibility(View.VISIBLE);
        voicePlayerWidget.setVisibility(View.GONE);
        updateSubmitButton();
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public String getPageName() {
        return "老师点评";
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so this exit animation replaces the default, sliding the screen
        // out at the bottom.
        overridePendingTransition(R.anim.anim_empty, R.anim.anim_bottom_out);
    }

    public final void openAlbum() {
        // If the check fails, nothing opens here; onRequestPermissionsResult calls openAlbum again
        // after the permission prompt is answered.
        if (!checkPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return;
        }
        EnumSet<MimeType> set;
        // Video types are offered only from API 23 (M) up; on older versions only JPEG and PNG can
        // be picked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            set = EnumSet.of(MimeType.JPEG, MimeType.PNG, MimeType.MP4, MimeType.MPEG);
        } else {
            set = EnumSet.of(MimeType.JPEG, MimeType.PNG);
        }

        // Picker configuration
        com.zhihu.matisse.SelectionCreator creator = Matisse.from(this).choose(set);
        com.zhihu.matisse.internal.entity.SelectionSpec spec = com.zhihu.matisse.internal.entity.SelectionSpec.getInstance();
        spec.showSingleMediaType = true;
        spec.countable = true;
        creator = creator.maxSelectablePerMediaType(1, 1);
        // Camera capture writes through this file provider authority, which has to match a
        // FileProvider the app declares.
        com.zhihu.matisse.internal.entity.CaptureStrategy captureStrategy = new com.zhihu.matisse.internal.entity.CaptureStrategy(false, activity.getPackageName() + ".file.provider", null);
        spec = com.zhihu.matisse.internal.entity.SelectionSpec.getInstance();
        spec.captureStrategy = captureStrategy;
        spec.orientation = 1;
        creator = creator.thumbnailScale(0.85f);
        spec = com.zhihu.matisse.internal.entity.SelectionSpec.getInstance();
        spec.capture = true;
        spec.themeId = R.style.Matisse_White;
        creator.forResult(requestAlbum);
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Only stores the data; the shared element callback consumes it during the return
        // transition.
        reenterIntent = data;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The trimmed clip's duration is endTime minus startTime, e.g. 2000 and 7000 give
            // 5000. If both extras are missing, both are -1 and the duration is 0. Setting a video
            // clears any images.
            case requestVideoEdit:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String srcVideoPath = data.getStringExtra("video");
                    String captureImage = data.getStringExtra("image");
                    long startTime = data.getLongExtra("startTime", -1);
                    long endTime = data.getLongExtra("endTime", -1);
                    VideoBean videoBean = new VideoBean(captureImage, srcVideoPath, startTime, endTime - startTime);

                    videoBean.width = data.getIntExtra("width", 0);
                    videoBean.height = data.getIntExtra("height", 0);
                    displayVideoWidget.setVideos(Collections.singletonList(videoBean));
                    photoWidget.setImages(null);
                    selectMediaLayout.setVisibility(View.GONE);
                }
                break;
            case requestAlbum:
                // Cancelled or empty picks return early, skipping the submit button update at the
                // end.
                if (resultCode != RESULT_OK || data == null) {
                    return;
                }
                List<Uri> uris = Matisse.obtainResult(data);
                if (uris == null || uris.size() == 0) {
                    return;
                }
                // Only the first URI decides the branch. A video goes to EditVideoActivity as a
                // file path and comes back under requestVideoEdit; otherwise every picked path is
                // appended as images.
                String mimeType = getMimeType(uris.get(0));
                if (mimeType != null && mimeType.contains("video")) {
                    Intent intent = new Intent(activity, EditVideoActivity.class);
                    intent.putExtra("srcvideo", com.zhihu.matisse.internal.utils.PhotoMetadataUtils.getPath(activity.getContentResolver(), uris.get(0)));
                    startActivityForResult(intent, requestVideoEdit);
                } else {
                    List<String> imagePaths = Matisse.obtainPathResult(data);
                    photoWidget.addImagePaths(imagePaths);
                    photoWidget.setVisibility(View.VISIBLE);
                    selectMediaLayout.setVisibility(View.GONE);

                }
                break;
            case requestMediaDetails:
                // Nothing changes unless the detail screen reports is_changed; a null or empty
                // list means all images were deleted, so the chooser returns.
                if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("is_changed", false)) {
                    ArrayList<ImageBean> images = data.getParcelableArrayListExtra("images");
                    photoWidget.setImages(images);
                    if (images == null || images.size() == 0) {
                        selectMediaLayout.setVisibility(View.VISIBLE);
                        photoWidget.setVisibility(View.GONE);
                    }
                }
                break;
            case requestDisplayVideo:
                // A reported change from the video detail screen is treated as removal of the
                // video.
                if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("is_changed", false)) {
                    selectMediaLayout.setVisibility(View.VISIBLE);
                    displayVideoWidget.setVisibility(View.GONE);
                    displayVideoWidget.clearVideos();
                }
                break;
            case requestVoiceRecord:
                // A cancelled recording returns early without updating the submit button.
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return;
                }
                selectMediaLayout.setVisibility(View.GONE);
                voicePlayerWidget.setVisibility(View.VISIBLE);
                AudioBean audioBean = data.getParcelableExtra("voice");
                voicePlayerWidget.setVoiceBean(audioBean);
                break;
        }
        // Reached by every case that breaks out of the switch, so the button reflects the new
        // media state.
        updateSubmitButton();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                showDiscardDialog();
                break;
            case R.id.btn_ok:
                submit();
                break;
            case R.id.btn_publish_album:
                openAlbum();
                break;
            case R.id.btn_publish_voice:
                startVoiceRecord();
                break;
            // Tapping the video preview opens it in the detail screen with the "videos" transition
            // name; a removal comes back as requestDisplayVideo.
            case R.id.widget_display_video:
                ArrayList<VideoBean> videoBeans = displayVideoWidget.getVideos();
                Intent intent = new Intent(activity, MediaDetailsActivity.class);
                intent.putExtra("editable", true);
                intent.putExtra("videos", videoBeans);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, v, "videos");
                startActivityForResult(intent, requestDisplayVideo, options.toBundle());
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Whatever the request code or grant results, openAlbum runs again and repeats its own
        // permission check.
        openAlbum();
    }

    public final void startVoiceRecord() {
        // Shows a toast instead of opening the recorder on devices below API 23.
        if (Build.VERSION.SDK_INT < 23) {
            ToastUtil.show(activity, "系统版本过低，功能不可用");
            return;
        }
        Bundle bundle = ActivityOptions.makeCustomAnimation(activity, R.anim.anim_bottom_in, R.anim.anim_empty).toBundle();
        Intent intent = new Intent(activity, RecordActivity.class);
        startActivityForResult(intent, requestVoiceRecord, bundle);
    }

    public final boolean hasContent() {
        // True if any one of the four sources is non-empty; text counts by length, so whitespace
        // alone qualifies.
        return inputEdit.length() > 0 || photoWidget.getImages().size() > 0 || displayVideoWidget.getVideos().size() > 0 || voicePlayerWidget.getVoices().size() > 0;
    }

    public final void showDiscardDialog() {
        // With nothing entered, the screen closes without asking.
        if (!hasContent()) {
            finish();
            return;
        }
        StyledAlertDialog.AlertBuilder builder = new StyledAlertDialog.AlertBuilder(activity);
        builder.msgText = new StyledText("是否放弃本次编辑？", true, 18.0f, 0xFF334054);
        builder.cancelText = new StyledText("取消");
        builder.okText = new StyledText("放弃");
        // The confirm button dismisses the dialog before finishing; the cancel button only closes
        // it.
        builder.okListener = (dialog, which) -> finishAfterDismiss(dialog, which);
        builder.create().show();
    }

    private void finishAfterDismiss(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    public final String getMimeType(Uri uri) {
        String mimeType;
        if (Objects.equals(uri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
            mimeType = activity.getContentResolver().getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }

    public final void updateSubmitButton() {
        // Alpha 1 marks the active look and 0.3 the dimmed one, each reached by a 300 ms fade. The
        // alpha checks keep a fade from restarting when the state has not changed. The button
        // stays clickable either way, so submit repeats the content check.
        if (hasContent()) {
            if (submitButton.getAlpha() != 1)
                ViewAnimators.alphaWithDuration(submitButton, 300, 0.3f, 1).start();
        } else {
            if (submitButton.getAlpha() == 1)
                ViewAnimators.alphaWithDuration(submitButton, 300, 1, 0.3f).start();
        }
    }

    public final void submit() {

        List<ImageBean> images = photoWidget.getImages();
        List<VideoBean> videos = displayVideoWidget.getVideos();
        List<AudioBean> voices = voicePlayerWidget.getVoices();

        // Same rule as hasContent, with a toast instead of silently doing nothing.
        if (inputEdit.length() == 0 && images.size() == 0 && videos.size() == 0 && voices.size() == 0) {
            ToastUtil.show(activity, "请填写内容");
            return;
        }

        ContentDraft draft = new ContentDraft(5, "");
        // newsId is sent as momentId and hobbyId as groupId; either is null if its extra was
        // absent.
        draft.putHeader("momentId", newsId);
        draft.putHeader("groupId", hobbyId);
        draft.putHeader("content", inputEdit.getText().toString());
        draft.images = images;
        draft.videos = videos;
        draft.audios = voices;
        // The position from the launching intent, -1 if absent, is carried in count.
        draft.count = position;
        // The draft is queued rather than uploaded here, so the screen can finish immediately.
        TeacherReviewList.getInstance().enqueue(draft);
        finish();
    }
}
