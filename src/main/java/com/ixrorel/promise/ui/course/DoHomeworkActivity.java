/*
 * Collects a homework answer for one child and queues it for upload. The answer is text plus one
 * kind of media shown at a time: picked images, one edited video, or one voice recording. Each
 * media source is another activity started with a REQUEST_ code. onActivityResult takes the
 * result, fills the matching widget and hides mediaSelectLayout while media is present. When a
 * previous submission arrives in the intent, onDelayedInit refills the form from it. Text edits
 * and results call updateSubmitButton, which fades the submit button. submitHomework packs the
 * widgets' contents into a ContentDraft and hands it to HomeworkUploadManager.
 */
package com.ixrorel.promise.ui.course;

import androidx.core.app.ActivityOptionsCompat;

import androidx.core.app.SharedElementCallback;

import app.anim.ViewAnimators;

import app.bean.ContentDraft;

import app.common.HomeworkUploadManager;

import app.dialog.StyledAlertDialog;

import app.dialog.StyledText;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ContentResolver;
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

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.MediaDetailsActivity;
import com.ixrorel.promise.activities.RecordActivity;
import com.ixrorel.promise.beans.course.HomeworkBean;
import com.ixrorel.promise.beans.course.HomeworkSubmitBean;
import com.ixrorel.promise.beans.media.AudioBean;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.beans.media.VideoBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.media.SinglePlayer;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.video.activity.EditVideoActivity;
import com.ixrorel.promise.widgets.PublishNewsChildChoiceWidget;
import com.ixrorel.promise.widgets.PublishNewsDisplayVideoWidget;
import com.ixrorel.promise.widgets.SelectPhotoWidget;
import com.ixrorel.promise.widgets.VoicePlayerItemWidget;
import com.zhihu.matisse.MimeType;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import toast.ToastUtil;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.SelectionCreator;

import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.entity.SelectionSpec;

import app.dimen.CollectionUtils;

public class DoHomeworkActivity extends BaseActivity {

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
     * which screen returned.
     */
    public static final int REQUEST_ALBUM = 1;
    public static final int REQUEST_EDIT_VIDEO = 2;
    public static final int REQUEST_MEDIA_DETAILS = 3;
    public static final int REQUEST_DISPLAY_VIDEO = 4;
    public static final int REQUEST_RECORD_VOICE = 5;
    /**
     * Homework being answered, read from the "homework" extra; submitHomework reads its record and
     * resource IDs without a null check.
     */
    public HomeworkBean homeworkBean;

    /**
     * Earlier submission from the "submit" extra; when non-null the form is prefilled and the
     * draft is sent with submitType "2" instead of "1".
     */
    public HomeworkSubmitBean submitBean;

    /**
     * The single child this answer is for; submitHomework refuses to queue a draft while it is
     * null.
     */
    public ChildBean childBean;

    /**
     * Playback engine shared with voicePlayerWidget; it is registered as a lifecycle observer in
     * initData.
     */
    public SinglePlayer player;

    /**
     * Result intent of the media detail screen, saved in onActivityReenter and read once by the
     * exit shared-element callback to pick the returning view.
     */
    public Intent reenterIntent;

    // 选择媒体布局
    public View mediaSelectLayout;

    /**
     * Shows the one edited video; clicking it opens the detail screen under REQUEST_DISPLAY_VIDEO.
     */
    public PublishNewsDisplayVideoWidget displayVideoWidget;

    /**
     * Shows the recorded voice; its own event listener returns the screen to the media chooser.
     */
    public VoicePlayerItemWidget voicePlayerWidget;
    public EditText contentEdit;
    public PublishNewsChildChoiceWidget childChoiceWidget;
    public Button submitButton;

    public SelectPhotoWidget photoWidget;
    /**
     * Passed to photoWidget as its message view, used while dragging photos.
     */
    public TextView dragDeleteView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_do_homework;
    }

    @Override
    public String getTitleText() {
        return "提交家庭作业";
    }

    @Override
    public void initViews() {
        mediaSelectLayout = findViewById(R.id.layout_select_media);
        photoWidget = findViewById(R.id.widget_select_photo);
        displayVideoWidget = findViewById(R.id.widget_display_video);
        voicePlayerWidget = findViewById(R.id.widget_voice_player);
        contentEdit = findViewById(R.id.edit_input);
        childChoiceWidget = findViewById(R.id.widget_child_choice);
        submitButton = findViewById(R.id.btn_ok);
        dragDeleteView = findViewById(R.id.view_drag_delete);
    }

    @Override
    public boolean shouldInitData() {
        homeworkBean = getIntent().getParcelableExtra("homework");
        childBean = getIntent().getParcelableExtra("child");
        submitBean = getIntent().getParcelableExtra("submit");
        return true;
    }

    /**
     * Offers only the child from the intent as the choice. Below API 23 the voice button is
     * hidden, matching the guard in startVoiceRecord.
     */
    @Override
    public void initData() {
        // 孩子
        childChoiceWidget.setChildren(Collections.singletonList(childBean), true);
        player = new SinglePlayer(activity);
        getLifecycle().addObserver(player);
        voicePlayerWidget.setEditable(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) findViewById(R.id.btn_publish_voice).setVisibility(View.GONE);
        photoWidget.setMsgTextView(dragDeleteView);
    }

    /**
     * Prefills a resubmission. Media kinds are checked in a fixed order: videos, then images, then
     * audio. Only the first kind found is restored, and for audio only the first clip is used.
     */
    @Override
    public void onDelayedInit() {
        // resubmit
        if (submitBean != null) {
            contentEdit.setText(submitBean.getContent());
            if (CollectionUtils.sizeOf(submitBean.getVideos()) > 0) {
                displayVideoWidget.setVideos(submitBean.getVideos());
                mediaSelectLayout.setVisibility(View.GONE);
            } else if (CollectionUtils.sizeOf(submitBean.getImgs()) > 0) {
                photoWidget.setImages(submitBean.getImgs());
                photoWidget.setVisibility(View.VISIBLE);
                mediaSelectLayout.setVisibility(View.GONE);
            } else if (CollectionUtils.sizeOf(submitBean.getAudios()) > 0) {
                voicePlayerWidget.setVoiceBean((AudioBean) submitBean.getAudios().get(0));
                voicePlayerWidget.setVisibility(View.VISIBLE);
                mediaSelectLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void initListeners() {

        // On the way back from the image detail screen, the "images" shared element is remapped to
        // the thumbnail at the position that screen returned. The return transition then lands on
        // the image last shown there, not the one first tapped.
        setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                if (reenterIntent != null) {
                    int position = reenterIntent.getIntExtra("position", -1);
                    // Positions outside 0..8 are ignored, matching the nine image slots; -1 is the
                    // default when the extra is missing.
                    if (position < 0 || position >= 9) {
                        return;
                    }
                    // Only replaces an existing "images" mapping; if the framework did not map
                    // that name, nothing is added.
                    View shared = sharedElements.get("images");
                    if (shared != null)
                        sharedElements.put("images", photoWidget.getChildView(position));

                }
                // Cleared after each mapping so a later, unrelated exit transition does not reuse
                // an old position.
                reenterIntent = null;
            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each text change may flip whether the form has content, so the button state is
                // recomputed here.
                updateSubmitButton();
            }
        });

        photoWidget.setOnEventListener(new SelectPhotoWidget.OnEventListener() {
            @Override
            public void onPhotoClick(View view, int position) {
                // Opens the editable image viewer on the tapped photo with a shared-element
                // transition named "images". Its result comes back as REQUEST_MEDIA_DETAILS, and
                // its reenter data feeds the callback above.
                Intent intent = new Intent(activity, MediaDetailsActivity.class);
                ArrayList<ImageBean> images = photoWidget.getImages();
                intent.putExtra("editable", true);
                intent.putExtra("images", images);
                intent.putExtra("position", position);
                startActivityForResult(intent, REQUEST_MEDIA_DETAILS, ActivityOptionsCompat.makeSceneTransitionAnimation(DoHomeworkActivity.this, view, "images").toBundle());
            }

            @Override
            public void onEmpty() {
                // When the last photo is removed, the chooser comes back and the photo grid hides.
                mediaSelectLayout.setVisibility(View.VISIBLE);
                photoWidget.setVisibility(View.GONE);
            }

            @Override
            public void onAddClick(View view, int position) {
                pickImages();
            }
        });

        // The voice widget must receive the player before it plays anything; this happens after
        // initData has created it.
        voicePlayerWidget.setPlayer(player);
        // Fires when the voice widget asks to drop its recording; the chooser is shown again and
        // the button state updated.
        voicePlayerWidget.setOnEventListener(() -> {
            showSelectMediaLayout();
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit animation with a slide out to the bottom.
        overridePendingTransition(R.anim.anim_empty, R.anim.anim_bottom_out);
    }

    public final void pickImages() {
        // Stops here if the camera or storage permission is missing; onRequestPermissionsResult
        // calls this method again after any permission answer.
        if (!checkPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return;
        }
        // Counts the image slots left. For example, 3 chosen images give 6. Video is offered only
        // when no image has been picked yet (9 slots free). Below API 23 only JPEG and PNG are
        // offered.
        int number = 9 - photoWidget.getImages().size();
        EnumSet<MimeType> mimeTypes;
        if (number == 9) {
            mimeTypes = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    EnumSet.of(MimeType.JPEG, MimeType.PNG, MimeType.MP4, MimeType.MPEG) : EnumSet.of(MimeType.JPEG, MimeType.PNG);
        } else {
            mimeTypes = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    EnumSet.of(MimeType.JPEG, MimeType.PNG) : EnumSet.of(MimeType.JPEG, MimeType.PNG);
        }
        // Builds the picker request. Settings are written to the SelectionSpec singleton between
        // builder calls, and each write sits after the builder step it follows.
        SelectionCreator creator = Matisse.from(this).choose(mimeTypes);
        SelectionSpec spec = SelectionSpec.getInstance();
        spec.showSingleMediaType = true;
        spec.countable = true;
        // Allows up to `number` images but at most one video, e.g. with 2 images already chosen
        // only 7 more images can be picked.
        SelectionCreator limitedCreator = creator.maxSelectablePerMediaType(number, 1);
        // capture
        CaptureStrategy captureStrategy = new CaptureStrategy(false, activity.getPackageName() + ".file.provider", null);
        SelectionSpec limitedSpec = SelectionSpec.getInstance();
        // Camera capture writes through a provider whose authority is the package name plus
        // ".file.provider".
        limitedSpec.captureStrategy = captureStrategy;
        limitedSpec.orientation = 1;
        SelectionCreator scaledCreator = limitedCreator.thumbnailScale(0.85f);
        SelectionSpec scaledSpec = SelectionSpec.getInstance();
        scaledSpec.capture = true;
        scaledSpec.themeId = R.style.Matisse_White;
        // Starts the picker; its URIs and paths come back under REQUEST_ALBUM.
        scaledCreator.forResult(REQUEST_ALBUM);
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Stores the data the detail screen returned before its transition runs, so
        // onMapSharedElements can read the position.
        reenterIntent = data;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each case updates the widgets for one returning screen. The REQUEST_RECORD_VOICE and
        // REQUEST_ALBUM early exits use return and so skip updateSubmitButton; the other cases
        // break and always reach it.
        switch (requestCode) {
            case REQUEST_RECORD_VOICE:
                // A cancelled recording or one without data leaves the form unchanged.
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return;
                }
                mediaSelectLayout.setVisibility(View.GONE);
                voicePlayerWidget.setVisibility(View.VISIBLE);
                voicePlayerWidget.setVoiceBean(data.getParcelableExtra("voice"));
                break;
            case REQUEST_DISPLAY_VIDEO:
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                // "is_changed" from the video detail screen means the video was removed there, so
                // the widget is emptied and the chooser shown again.
                if (data != null && data.getBooleanExtra("is_changed", false)) {
                    mediaSelectLayout.setVisibility(View.VISIBLE);
                    displayVideoWidget.setVisibility(View.GONE);
                    displayVideoWidget.clearVideos();
                }
                break;
            case REQUEST_MEDIA_DETAILS:
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                if (data != null && data.getBooleanExtra("is_changed", false)) {
                    // The detail screen returns the full edited list, which replaces the grid. An
                    // empty or missing list brings the chooser back.
                    ArrayList<ImageBean> images = data.getParcelableArrayListExtra("images");
                    photoWidget.setImages(images);
                    if (images == null || images.size() == 0) {
                        mediaSelectLayout.setVisibility(View.VISIBLE);
                        photoWidget.setVisibility(View.GONE);
                    }
                }
                break;
            case REQUEST_ALBUM:
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return;
                }
                // Only the first URI's type is checked to decide between video and images. This
                // relies on video being pickable only alone.
                List<Uri> uriList = Matisse.obtainResult(data);
                if (uriList == null || uriList.size() == 0) {
                    return;
                }
                Uri uri = uriList.get(0);
                String mimeType = getMimeType(uri);
                if (mimeType != null && mimeType.contains("video")) {
                    Intent intent = new Intent(activity, EditVideoActivity.class);
                    // A video is not added directly; its file path goes to the video editor, whose
                    // output arrives later as REQUEST_EDIT_VIDEO.
                    intent.putExtra("srcvideo", com.zhihu.matisse.internal.utils.PhotoMetadataUtils.getPath(activity.getContentResolver(), uri));
                    startActivityForResult(intent, REQUEST_EDIT_VIDEO);
                } else {
                    // For images the picker's file paths are appended to the grid, which then
                    // replaces the chooser.
                    List<String> stringList = Matisse.obtainPathResult(data);
                    photoWidget.addImagePaths(stringList);
                    photoWidget.setVisibility(View.VISIBLE);
                    mediaSelectLayout.setVisibility(View.GONE);
                }
                break;
            case REQUEST_EDIT_VIDEO:
                if (resultCode != Activity.RESULT_OK || data == null) {
                    break;
                }
                String dstVideo = data.getStringExtra("video");
                String dstImage = data.getStringExtra("image");
                long startTime = data.getLongExtra("startTime", -1);
                long endTime = data.getLongExtra("endTime", -1);
                // Builds the video from the editor's output; its length is endTime minus
                // startTime, e.g. 2000 and 12000 give 10000. Both extras default to -1 when
                // absent.
                VideoBean videoBean = new VideoBean(dstImage, dstVideo, startTime, endTime - startTime);
                videoBean.width = data.getIntExtra("width", 0);
                videoBean.height = data.getIntExtra("height", 0);
                displayVideoWidget.setVideos(Collections.singletonList(videoBean));

                // A video replaces any picked images, so the two kinds never both go into a draft
                // from this path.
                photoWidget.setImages(null);
                mediaSelectLayout.setVisibility(View.GONE);
                break;
        }
        // Runs after every case that breaks, since each may change whether the form has content.
        updateSubmitButton();
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks by view ID.
        switch (v.getId()) {
            case R.id.btn_close:
                confirmExit();
                break;
            case R.id.btn_ok:
                submitHomework();
                break;
            case R.id.btn_publish_album:
                pickImages();
                break;
            case R.id.btn_publish_voice:
                startVoiceRecord();
                break;
            case R.id.widget_display_video:
                // Opens the editable video viewer with a "videos" shared element; a removal there
                // is handled under REQUEST_DISPLAY_VIDEO.
                ArrayList<VideoBean> videos = displayVideoWidget.getVideos();
                Intent intent = new Intent(activity, MediaDetailsActivity.class);
                intent.putExtra("editable", true);
                intent.putExtra("videos", videos);
                startActivityForResult(intent, REQUEST_DISPLAY_VIDEO, ActivityOptionsCompat.makeSceneTransitionAnimation(this, v, "videos").toBundle());
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Retries the picker after any permission answer, whatever the request code; pickImages
        // checks the permissions again itself.
        pickImages();
    }

    public final void startVoiceRecord() {
        // Recording needs API 23 or higher; older systems get a toast instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ToastUtil.show(activity, "系统版本过低，功能不可用");
            return;
        }
        // The recorder slides in from the bottom; its result arrives as REQUEST_RECORD_VOICE with
        // a "voice" extra.
        Bundle bundle = ActivityOptions.makeCustomAnimation(activity, R.anim.anim_bottom_in, R.anim.anim_empty).toBundle();
        startActivityForResult(new Intent(activity, RecordActivity.class), REQUEST_RECORD_VOICE, bundle);
    }

    // 确认退出
    public final void confirmExit() {
        // An empty form closes at once; otherwise the user must confirm discarding the edit.
        if (!hasContent()) {
            finish();
            return;
        }
        StyledAlertDialog.AlertBuilder builder = new StyledAlertDialog.AlertBuilder(activity);
        builder.msgText = new StyledText("是否放弃本次编辑？", true, 18.0f, 0xff334054);
        builder.cancelText = new StyledText("取消");
        builder.okText = new StyledText("放弃");
        builder.okListener = (dialog, which) -> {
            dialog.dismiss();
            finish();
        };
        builder.create().show();
    }

    public final String getMimeType(Uri uri) {
        String mimeType;
        if (Objects.equals(uri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = activity.getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }

    // 是否有填入内容
    public final boolean hasContent() {
        // True if any of the four sources holds something: text, images, video or voice.
        return contentEdit.length() > 0 || photoWidget.getImages().size() > 0 || displayVideoWidget.getVideos().size() > 0 || voicePlayerWidget.getVoices().size() > 0;
    }

    public final void submitHomework() {
        List<ImageBean> images = photoWidget.getImages();
        List<VideoBean> videos = displayVideoWidget.getVideos();
        List<AudioBean> voices = voicePlayerWidget.getVoices();
        // Needs at least one of text or media, the same test as hasContent.
        if (contentEdit.length() == 0 && images.size() == 0 && videos.size() == 0 && voices.size() == 0) {
            ToastUtil.show(activity, "请填写内容");
            return;
        }
        if (childBean == null) {
            ToastUtil.show(activity, "获取孩子失败,请重启App后再试");
            return;
        }

        // The upload payload; header values are strings or IDs from the beans, and the media lists
        // are attached as they are.
        ContentDraft draft = new ContentDraft(8, "");
        draft.putHeader("homeworkRecordId", homeworkBean.getHomeworkRecordId());
        draft.putHeader("content", contentEdit.getText().toString());
        draft.putHeader("homeworkId", homeworkBean.getResourceId());
        draft.putHeader("childId", childBean.getChildId());
        // "2" marks a resubmission, detected by a prefilled submitBean; "1" is a first submission.
        draft.putHeader("submitType", submitBean == null ? "1" : "2");

        draft.videos = videos;
        draft.images = images;
        draft.audios = voices;

        // Uploading is left to the manager's queue; the screen closes right away without waiting
        // for the result.
        HomeworkUploadManager.getInstance().enqueue(draft);

        finish();
    }

    public final void updateSubmitButton() {
        boolean hasContent = hasContent();
        // Content alone is not enough: a child must also be chosen with a non-empty value.
        if (hasContent) hasContent = childChoiceWidget.getChoiceChild() != null && childChoiceWidget.getChoiceChild().length() > 0;
        if (hasContent) {
            // Fades only on a change of state, from 0.3 up to 1 or from 1 down to 0.3 over 300 ms.
            // This keeps repeated text changes from restarting the animation.
            if (submitButton.getAlpha() != 1)
                ViewAnimators.alphaWithDuration(submitButton, 300, 0.3f, 1).start();
        } else {
            if (submitButton.getAlpha() == 1)
                ViewAnimators.alphaWithDuration(submitButton, 300, 1, 0.3f).start();
        }
    }

    private void showSelectMediaLayout() {
        // Swaps back from the voice player to the media chooser and refreshes the button, since
        // the recording is gone.
        mediaSelectLayout.setVisibility(View.VISIBLE);
        voicePlayerWidget.setVisibility(View.GONE);
        updateSubmitButton();
    }
}
