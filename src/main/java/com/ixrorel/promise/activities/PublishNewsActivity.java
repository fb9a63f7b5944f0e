/*
 * Screen for composing a news post from text plus images (up to nine), one trimmed video or a
 * recorded voice clip, with a chosen child and a visibility level. Media arrives through
 * onActivityResult from the album picker, the video editor, the detail viewers, the recorder and
 * the visibility screen. Each branch switches which media widget or the media-choice layout is
 * shown, and most of them end by re-checking the submit button. hasContent is the shared test
 * behind the close confirmation, the auto-close when a picker opened at launch is cancelled, and
 * the submit button's alpha. submitNews packs everything into a ContentDraft and queues it before
 * finishing.
 */
package com.ixrorel.promise.activities;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;

import app.anim.ViewAnimators;
import app.common.GroupNewsListAdapter;
import app.dialog.StyledAlertDialog;
import app.dialog.StyledText;
import app.bean.ContentDraft;
import app.store.UserStore;
import toast.ToastUtil;
import user.UserManager;
import app.dimen.CollectionUtils;

import com.ixrorel.promise.R;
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
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class PublishNewsActivity extends BaseActivity {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; openAlbum
     * launches the picker with the literal 1, which equals REQUEST_ALBUM.
     */
    public static final int REQUEST_ALBUM = 0x1;// 相册选择
    public static final int REQUEST_EDIT_VIDEO = 0x2;// 视频编辑
    public static final int REQUEST_IMAGE_DETAILS = 0x3;// 编辑图片
    public static final int REQUEST_VIDEO_DETAILS = 0x4;// 编辑视频
    public static final int REQUEST_RECORD_VOICE = 0x5;// 语音录制
    public static final int REQUEST_PERMISSIONS = 0x6;// 权限设置

    /**
     * Read from the "p" extra and -1 when absent; 1 opens the recorder and 2 the album at start,
     * and any positive mode makes a cancelled picker or recorder close the screen when nothing has
     * been entered.
     */
    public int mode;// 界面打开模式
    /**
     * When non-null, the child list from the intent is shown; when non-empty it is also sent as
     * the groupId header.
     */
    public String hobbyId;// 兴趣id
    public List<ChildBean> childList;// 孩子列表

    public View mediaLayout;// 媒体选择布局
    public SelectPhotoWidget photoWidget;// 展示图片
    public PublishNewsDisplayVideoWidget displayVideoWidget;// 视频展示
    public VoicePlayerItemWidget voiceWidget;// 语音展示
    public EditText contentInput;// 文字描述输入框
    public PublishNewsChildChoiceWidget childChoiceWidget;// 孩子选择
    public TextView permissionsText;// 权限文字
    public Button submitButton;
    public SinglePlayer player;// 语音播放器

    /**
     * Handed to photoWidget as its message view in initData.
     */
    public TextView dragDeleteView;

    /**
     * Visibility level, 0, 1 or 2 as labelled by setPermissionLevel; sent as the "status" header
     * and passed to the visibility screen.
     */
    public int permissions;

    /**
     * Set in onActivityReenter and read by the exit shared-element callback, which clears it after
     * remapping the transition target.
     */
    public Intent reenterIntent;// 详情返回的情况

    @Override
    public String getPageName() {
        return "发布动态";
    }

    @Override
    public void initViews() {
        mediaLayout = findViewById(R.id.layout_select_media);
        photoWidget = findViewById(R.id.widget_select_photo);
        displayVideoWidget = findViewById(R.id.widget_display_video);
        voiceWidget = findViewById(R.id.widget_voice_player);
        contentInput = findViewById(R.id.edit_input);
        childChoiceWidget = findViewById(R.id.widget_child_choice);
        permissionsText = findViewById(R.id.tv_permissions);
        submitButton = findViewById(R.id.btn_ok);

        dragDeleteView = findViewById(R.id.view_drag_delete);
    }

    @Override
    public boolean shouldInitData() {
        mode = getIntent().getIntExtra("p", -1);
        hobbyId = getIntent().getStringExtra("hobby_id");
        // May be null when the extra is absent; it is only used when hobbyId is present.
        childList = getIntent().getParcelableArrayListExtra("child");
        return true;
    }

    @Override
    public void initData() {
        // Modes other than 1 and 2, including the default -1, open no media source at start.
        switch (mode) {
            case 1: // 录制语音
                startVoiceRecord();
                break;
            case 2: // 选择相册
                openAlbum();
                break;
        }
        // In a group, the passed children are shown and choosing is allowed only if the user has
        // more than one child; otherwise all the user's children are listed with choosing off.
        if (hobbyId != null) {
            boolean isChoice = CollectionUtils.sizeOf(UserManager.getInstance().getChildren()) > 1;
            childChoiceWidget.setChildren(childList, isChoice);
        } else {
            List<ChildBean> list = new ArrayList<>(UserManager.getInstance().getChildren());
            childChoiceWidget.setChildren(list, false);
        }
        player = new SinglePlayer(activity);
        // Registered as an observer so the player receives this activity's lifecycle events.
        getLifecycle().addObserver(player);
        voiceWidget.setEditable(true);

        // startVoiceRecord refuses below API 23, so the voice button is hidden there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            findViewById(R.id.btn_publish_voice).setVisibility(View.GONE);
        }

        // Defaults to 0 when nothing is stored; this local shadows the field, which
        // setPermissionLevel assigns.
        int permissions = UserStore.getInstance().getInt("publish_permissions", 0);
        setPermissionLevel(permissions);

        photoWidget.setMsgTextView(dragDeleteView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_publish_news;
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {
        setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                // A non-null reenterIntent means a return from MediaDetailsActivity; a position
                // outside 0..8 (the nine-image limit) keeps the default mapping, while e.g.
                // position 3 remaps "images" to the fourth thumbnail so the return animation lands
                // on it.
                if (reenterIntent != null) {
                    int position = reenterIntent.getIntExtra("position", -1);
                    if (position < 0 || position >= 9) {
                        return;
                    }
                    View view = sharedElements.get("images");
                    if (view != null) {
                        view = photoWidget.getChildView(position);
                        sharedElements.put("images", view);
                    }
                }
                // Cleared so a later exit that is not a return from the viewer does not reuse an
                // old position.
                reenterIntent = null;
            }
        });

        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-checks whether the submit button should look enabled.
                updateSubmitButton();
            }
        });

        photoWidget.setOnEventListener(new SelectPhotoWidget.OnEventListener() {
            @Override
            public void onPhotoClick(View view, int position) {
                // The viewer gets the whole image list and the tapped index; the tapped thumbnail
                // is the shared element "images" that the exit callback remaps on return.
                Intent intent = new Intent(activity, MediaDetailsActivity.class);
                final ArrayList<ImageBean> list = photoWidget.getImages();
                intent.putExtra("editable", true);
                intent.putExtra("images", list);
                intent.putExtra("position", position);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        PublishNewsActivity.this, view, "images"
                );
                startActivityForResult(intent, REQUEST_IMAGE_DETAILS, options.toBundle());
            }

            @Override
            public void onAddClick(View view, int position) {
                openAlbum();
            }

            // Called when the last photo is removed, bringing back the media choices.
            @Override
            public void onEmpty() {
                mediaLayout.setVisibility(View.VISIBLE);
                photoWidget.setVisibility(View.GONE);
            }

        });
        voiceWidget.setPlayer(player);
        // The voice widget's event hides it and restores the media choices.
        voiceWidget.setOnEventListener(this::showMediaLayout);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so every close, including after submit, slides the screen out
        // downward.
        overridePendingTransition(R.anim.anim_empty, R.anim.anim_bottom_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                confirmClose();
                break;
            case R.id.btn_publish_album:
                openAlbum();
                break;
            case R.id.btn_publish_voice:
                startVoiceRecord();
                break;
            // Tapping the video opens the viewer with the widget as shared element "videos"; a
            // change reported back is handled as removal.
            case R.id.widget_display_video:// 视频
                ArrayList<VideoBean> list = displayVideoWidget.getVideos();
                Intent intent = new Intent(activity, MediaDetailsActivity.class);
                intent.putExtra("editable", true);
                intent.putExtra("videos", list);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        PublishNewsActivity.this, v, "videos"
                );
                startActivityForResult(intent, REQUEST_VIDEO_DETAILS, options.toBundle());
                break;
            case R.id.btn_ok:// 提交
                submitNews();
                break;
            case R.id.btn_permission:// 权限设置
                openPermissionSettings();
                break;
        }
    }

    /**
     * Also re-checks the submit button, since removing the voice clip may leave the draft empty.
     */
    private void showMediaLayout() {
        mediaLayout.setVisibility(View.VISIBLE);
        voiceWidget.setVisibility(View.GONE);
        updateSubmitButton();
    }


    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Stored here because the exit shared-element callback runs after this and needs the
        // returned position.
        reenterIntent = data;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ALBUM:
                if (resultCode == RESULT_OK && data != null) {
                    List<Uri> list = Matisse.obtainResult(data);
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    // Only the first URI's type decides the branch; the picker shows one media
                    // type at a time and allows one video, so a video result goes to trimming.
                    String type = getMimeType(list.get(0));
                    if (type != null && type.contains("video")) {
                        // 裁剪视频
                        Intent intent = new Intent(activity, EditVideoActivity.class);
                        // The editor gets a file path resolved from the content URI.
                        intent.putExtra("srcvideo", PhotoMetadataUtils.getPath(activity.getContentResolver(), list.get(0)));
                        startActivityForResult(intent, REQUEST_EDIT_VIDEO);
                    } else {
                        // 用户选择图片
                        List<String> imageList = Matisse.obtainPathResult(data);
                        // Appends to the current images; the picker was limited to nine minus the
                        // existing count.
                        photoWidget.addImagePaths(imageList);
                        photoWidget.setVisibility(View.VISIBLE);
                        mediaLayout.setVisibility(View.GONE);
                    }
                } else {
                    // A cancelled picker closes the screen only when it was opened at launch (mode
                    // > 0) and nothing was entered; the return skips updateSubmitButton.
                    if (mode > 0 && !hasContent()) {
                        finish();
                    }
                    return;
                }
                break;
            case REQUEST_EDIT_VIDEO:
                if (resultCode == RESULT_OK && data != null) {
                    String videoPath = data.getStringExtra("video");
                    String imagePath = data.getStringExtra("image");
                    long startTime = data.getLongExtra("startTime", -1);
                    long endTime = data.getLongExtra("endTime", -1);
                    // Duration is endTime minus startTime, e.g. 2000 and 12000 give 10000; both
                    // extras default to -1 when missing.
                    VideoBean videoBean = new VideoBean(
                            imagePath, videoPath, startTime, endTime - startTime
                    );
                    videoBean.width = data.getIntExtra("width", 0);
                    videoBean.height = data.getIntExtra("height", 0);
                    displayVideoWidget.setVideos(
                            Collections.singletonList(videoBean)
                    );
                    // Choosing a video clears the images so the draft carries the video instead.
                    photoWidget.setImages(null);
                    mediaLayout.setVisibility(View.GONE);
                }
                break;
            case REQUEST_IMAGE_DETAILS:
                if (resultCode == RESULT_OK && data != null) {
                    // Images are replaced only when the viewer reports a change; a null or empty
                    // list brings back the media choices.
                    if (data.getBooleanExtra("is_changed", false)) {
                        ArrayList<ImageBean> list = data.getParcelableArrayListExtra("images");
                        photoWidget.setImages(list);
                        if (list == null || list.size() == 0) {
                            mediaLayout.setVisibility(View.VISIBLE);
                            photoWidget.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case REQUEST_VIDEO_DETAILS:
                if (resultCode == RESULT_OK && data != null) {
                    boolean isChanged = data.getBooleanExtra("is_changed", false);
                    // Any change reported by the video viewer removes the single video.
                    if (isChanged) {
                        mediaLayout.setVisibility(View.VISIBLE);
                        displayVideoWidget.setVisibility(View.GONE);
                        displayVideoWidget.clearVideos();
                    }
                }
                break;
            case REQUEST_RECORD_VOICE: // 语音录制返回
                // Same rule as a cancelled album pick: leave only if launched straight into
                // recording with no content.
                if (resultCode != RESULT_OK || data == null) {
                    if (mode > 0 && !hasContent()) {
                        finish();
                    }
                    return;
                }
                mediaLayout.setVisibility(View.GONE);
                voiceWidget.setVisibility(View.VISIBLE);
                voiceWidget.setVoiceBean((AudioBean) data.getParcelableExtra("voice"));
                break;
            case REQUEST_PERMISSIONS:
                if (resultCode != RESULT_OK || data == null) {
                    return;
                }
                // Falls back to level 1 if the extra is missing.
                setPermissionLevel(data.getIntExtra("permissions", 1));
                break;
        }
        // Every branch that does not return early refreshes the submit button's look.
        updateSubmitButton();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reopens the album after any permission result, whatever the request code; openAlbum
        // returns early again if checkPermissions still reports false.
        openAlbum();
    }

    // 打开相册
    public final void openAlbum() {

        if (!checkPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return;
        }

        // Remaining slots, e.g. 3 images leave max 6; videos are offered only when no image is
        // chosen (max 9) and on API 23 or later, otherwise only JPEG and PNG.
        int max = 9 - photoWidget.getImages().size();
        EnumSet<MimeType> type;
        if (max == 9) {
            type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    EnumSet.of(MimeType.JPEG, MimeType.PNG, MimeType.MP4, MimeType.MPEG) :
                    EnumSet.of(MimeType.JPEG, MimeType.PNG);
        } else {
            type = EnumSet.of(MimeType.JPEG, MimeType.PNG);
        }
        SelectionCreator creator = Matisse.from(PublishNewsActivity.this).choose(type);
        // These options are set directly on the spec from SelectionSpec.getInstance() after the
        // builder calls they follow, and the picker reads them when forResult launches it.
        SelectionSpec spec = SelectionSpec.getInstance();
        spec.showSingleMediaType = true;
        spec.countable = true;
        // Allows up to max images and one video.
        SelectionCreator limitCreator = creator.maxSelectablePerMediaType(max, 1);
        // Camera captures go through a FileProvider authority built from this app's package name.
        CaptureStrategy captureStrategy = new CaptureStrategy(
                false, activity.getPackageName() + ".file.provider",
                null
        );
        SelectionSpec limitSpec = SelectionSpec.getInstance();
        limitSpec.captureStrategy = captureStrategy;
        limitSpec.orientation = 1;
        SelectionCreator scaleCreator = limitCreator.thumbnailScale(0.85f);
        SelectionSpec scaleSpec = SelectionSpec.getInstance();
        scaleSpec.capture = true;
        scaleSpec.themeId = R.style.Matisse_White;
        // Request code 1 equals REQUEST_ALBUM, so the result lands in that branch of
        // onActivityResult.
        scaleCreator.forResult(1);
    }

    // 打开录音
    public final void startVoiceRecord() {
        // Tells the user the system version is too low and opens nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ToastUtil.show(activity, "系统版本过低，功能不可用");
            return;
        }
        Intent intent = new Intent(activity, RecordActivity.class);
        // Slides the recorder in from the bottom, matching the slide-out in finish.
        Bundle bundle = ActivityOptions.makeCustomAnimation(
                activity,
                R.anim.anim_bottom_in, R.anim.anim_empty
        ).toBundle();
        startActivityForResult(intent, REQUEST_RECORD_VOICE, bundle);
    }

    public final void confirmClose() {
        // An empty draft closes at once; otherwise a discard dialog appears whose confirm button
        // dismisses it and finishes.
        if (!hasContent()) {
            finish();
        } else {
            StyledAlertDialog.AlertBuilder builder = new StyledAlertDialog.AlertBuilder(activity);
            builder.msgText = new StyledText("是否放弃本次编辑？", true, 18f, 0xFF334054);
            builder.cancelText = new StyledText("取消");
            builder.okText = new StyledText("放弃");
            builder.okListener = this::closeAfterDiscard;
            builder.create().show();
        }
    }

    private void closeAfterDiscard(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    public final String getMimeType(Uri uri) {
        ContentResolver resolver = activity.getContentResolver();
        String type = null;
        // content URIs ask the ContentResolver; other URIs are typed by their lowercased file
        // extension. The result can be null, which the album branch treats as an image.
        if (Objects.equals(uri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
            type = resolver.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return type;
    }

    public final void openPermissionSettings() {
        Intent intent = new Intent(activity, PermissionsChangeActivity.class);
        intent.putExtra("permissions", permissions);
        startActivityForResult(intent, REQUEST_PERMISSIONS);
    }


    /**
     * True when any of text, images, videos or voice clips is non-empty; voice clips count even
     * though hasContent is also used before any were added.
     */
    public final boolean hasContent() {
        return contentInput.length() > 0 || photoWidget.getImages().size() > 0 ||
                displayVideoWidget.getVideos().size() > 0 || voiceWidget.getVoices().size() > 0;
    }

    public final void submitNews() {
        List<ImageBean> imageList = photoWidget.getImages();
        List<VideoBean> videoList = displayVideoWidget.getVideos();
        List<AudioBean> audioBeans = voiceWidget.getVoices();
        // Same emptiness test as hasContent, checked again because the button is only dimmed, not
        // disabled.
        if (contentInput.length() == 0 && imageList.size() == 0 &&
                videoList.size() == 0 && audioBeans.size() == 0) {
            ToastUtil.show(activity, "请填写内容");
            return;
        }
        // A post needs a chosen child id; without one the user is asked to restart the app.
        if (TextUtils.isEmpty(childChoiceWidget.getChoiceChild())) {
            ToastUtil.show(activity, "获取孩子失败,请重启App后再试");
            return;
        }
        ContentDraft draft = new ContentDraft(3, "");
        // Headers carry child id, text and visibility level, plus groupId for group posts; the
        // media lists are attached and the draft is queued on the GroupNewsListAdapter instance
        // before the screen closes.
        draft.putHeader("childId", childChoiceWidget.getChoiceChild());
        draft.putHeader("content", contentInput.getText().toString());
        draft.putHeader("status", String.valueOf(permissions));
        if (!TextUtils.isEmpty(hobbyId)) {
            draft.putHeader("groupId", hobbyId);
        }
        draft.images = imageList;
        draft.videos = videoList;
        draft.audios = audioBeans;
        GroupNewsListAdapter.getInstance().enqueue(draft);
        finish();
    }

    /**
     * Stores the level and shows its label: 0 public, 1 friends-and-family, 2 private; any other
     * value keeps the previous label text.
     */
    public final void setPermissionLevel(int permissions) {
        this.permissions = permissions;
        switch (this.permissions) {
            case 0:
                permissionsText.setText("公开");
                break;
            case 1:
                permissionsText.setText("亲友团");
                break;
            case 2:
                permissionsText.setText("私密");
                break;
        }

    }

    public final void updateSubmitButton() {

        // The enabled look needs content and a non-empty chosen child.
        boolean isChecked = hasContent();
        if (isChecked) {
            isChecked = childChoiceWidget.getChoiceChild() != null && childChoiceWidget.getChoiceChild().length() > 0;
        }

        if (isChecked) {
            // Comparing the current alpha keeps a fade from restarting when the button is already
            // at its target: 1 means ready, 0.3 dimmed.
            if (submitButton.getAlpha() != 1f) {
                ViewAnimators.alphaWithDuration(submitButton, 300L, 0.3f, 1f).start();
            }
        } else {
            if (submitButton.getAlpha() == 1f) {
                ViewAnimators.alphaWithDuration(submitButton, 300L, 1f, 0.3f).start();
            }
        }
    }
}
