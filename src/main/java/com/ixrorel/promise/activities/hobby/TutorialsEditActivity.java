/*
 * Creates or edits one topic entry for a hobby group: a title, a description, a start and end
 * date, and one kind of media (images, a single edited video or a voice recording). The intent
 * extras decide the mode. A passed tutorials bean pre-fills the fields and the first non-empty
 * media kind. Without one, the date range defaults to today 00:00:00 through three days later
 * 23:59:59. Pickers and viewers are started with the request codes below, and onActivityResult
 * folds their results into the widgets, the changed flag and the submit button's alpha. Submitting
 * validates the input, packs it into a ContentDraft, enqueues it on TutorialList and finishes with
 * RESULT_OK.
 */
package com.ixrorel.promise.activities.hobby;

import androidx.core.app.SharedElementCallback;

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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import app.anim.AnimationCallback;
import app.anim.ViewAnimators;

import app.bean.ContentDraft;

import app.common.TutorialList;

import app.datepicker.DatePickerDialog;

import app.dialog.StyledAlertDialog;
import app.dialog.StyledText;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.MediaDetailsActivity;
import com.ixrorel.promise.activities.RecordActivity;
import com.ixrorel.promise.beans.TutorialsBean;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.beans.media.AudioBean;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.beans.media.VideoBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.video.activity.EditVideoActivity;
import com.ixrorel.promise.widgets.PublishNewsDisplayVideoWidget;
import com.ixrorel.promise.widgets.SelectPhotoWidget;
import com.ixrorel.promise.widgets.VoicePlayerItemWidget;
import com.zhihu.matisse.MimeType;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import toast.ToastUtil;

public class TutorialsEditActivity extends BaseActivity {
/**
 * Request codes that tell the results apart in onActivityResult. REQUEST_PICK_MEDIA is also passed
 * to Matisse's forResult in openAlbum.
 */
public static final int REQUEST_PICK_MEDIA = 1;
public static final int REQUEST_EDIT_VIDEO = 2;
public static final int REQUEST_IMAGE_DETAILS = 3;
public static final int REQUEST_VIDEO_DETAILS = 4;
public static final int REQUEST_RECORD_VOICE = 5;

/**
 * Non-null means edit mode. It pre-fills the inputs and media, relabels the screen, and adds the
 * subjectId header on submit.
 */
public TutorialsBean tutorials;
public HobbyBean hobby;
/**
 * Epoch milliseconds. Starts are set to 00:00:00 of their day and ends to 23:59:59, and the date
 * listeners reject any pick that would put start after end.
 */
public long startTime, endTime;
public EditText titleInput;
public EditText descriptionInput;
public Button startButton;
public Button endButton;
public View mediaSelectLayout;
public SelectPhotoWidget photoWidget;
public PublishNewsDisplayVideoWidget videoWidget;
public VoicePlayerItemWidget voiceWidget;
public Button submitButton;
public TextView dragDeleteView;
/**
 * Set by text edits and by media results. tryExit asks for confirmation only while this is true.
 */
public boolean changed;
public int position;
/**
 * Holds the data handed back through onActivityReenter. The exit shared-element callback reads it
 * once and then clears it.
 */
public Intent sharedElementIntent;

/**
 * The picker offers the given date's year plus the next three, for example year Y gives Y to Y+3.
 * Months are 1-based here (Calendar.MONTH 2 is preselected as 3), and the listeners in onClick
 * convert back with month - 1.
 */
public final void showDatePicker(String title, long currentDate, DatePickerDialog.OnDateSelectedListener listener) {
    Calendar currentCalendar = Calendar.getInstance(Locale.CHINA);
    currentCalendar.setTimeInMillis(currentDate);
    int currentYear = currentCalendar.get(Calendar.YEAR);
    DatePickerDialog.Builder builder = new DatePickerDialog.Builder<>(activity);
    builder.title = title;
    builder.startYear = currentYear;
    builder.endYear = currentYear + 3;
    builder.setSelectedDate(currentYear, currentCalendar.get(Calendar.MONTH) + 1, currentCalendar.get(Calendar.DAY_OF_MONTH));
    builder.cyclic = false;
    builder.listener = listener;
    builder.create().show();
}

/**
 * Counts as input when both title and description are non-empty, or when any image, video or voice
 * exists. The alpha animates between 0.3 and 1.0 over 300 ms only when it is not already at the
 * target end. The button stays clickable either way, and submitTutorial does its own validation.
 */
public final void updateSubmitButton() {
    boolean isInput = titleInput.length() > 0 && descriptionInput.length() > 0;
    if (!isInput)
        isInput = photoWidget.getImages().size() > 0;
    if (!isInput)
        isInput = videoWidget.getVideos().size() > 0;
    if (!isInput)
        isInput = voiceWidget.getVoices().size() > 0;
    if (isInput) {
        if (submitButton.getAlpha() != 1.0F)
            ViewAnimators.alphaWithDuration(submitButton, 300L, 0.3F, 1.0F).start();
    } else {
        if (submitButton.getAlpha() == 1.0F)
            ViewAnimators.alphaWithDuration(submitButton, 300L, 1.0F, 0.3F).start();
    }
}

@Override
public int getLayoutId() {
    return R.layout.activity_tutorials_edit;
}

@Override
public String getTitleText() {
    return "学习主题创建编辑";
}

@Override
public void initViews() {
    submitButton = findViewById(R.id.btn_ok);
    titleInput = findViewById(R.id.input_name);
    descriptionInput = findViewById(R.id.input_description);
    startButton = findViewById(R.id.btn_start);
    endButton = findViewById(R.id.btn_end);
    mediaSelectLayout = findViewById(R.id.layout_select_media);
    photoWidget = findViewById(R.id.widget_select_photo);
    videoWidget = findViewById(R.id.widget_display_video);
    voiceWidget = findViewById(R.id.widget_voice_player);
    dragDeleteView = findViewById(R.id.view_drag_delete);
}

@Override
public boolean shouldInitData() {
    // Slides the content in from the bottom, mirroring the slide-out played in finish.
    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_in);
    findViewById(R.id.layout_content).startAnimation(animation);
    hobby = getIntent().getParcelableExtra("hobby");
    tutorials = getIntent().getParcelableExtra("tutorials");
    // Defaults to -1 when the caller passes no position.
    position = getIntent().getIntExtra("position", -1);
    if (tutorials != null) {
        startTime = tutorials.getBeginTime();
        endTime = tutorials.getEndTime();
        ((TextView) findViewById(R.id.tv_title)).setText("编辑学习主题");
        submitButton.setText("更新");
        // Only the first non-empty kind is shown, with images ahead of videos and videos ahead of
        // audio, and the media chooser is hidden once a kind is shown.
        if (tutorials.getImgs() != null && tutorials.getImgs().size() > 0) {
            photoWidget.setImages(tutorials.getImgs());
            photoWidget.setEditable(true);
            photoWidget.setVisibility(View.VISIBLE);
            mediaSelectLayout.setVisibility(View.GONE);
        } else if (tutorials.getVideos() != null && tutorials.getVideos().size() > 0) {
            videoWidget.setVideos(tutorials.getVideos());
            videoWidget.setVisibility(View.VISIBLE);
            mediaSelectLayout.setVisibility(View.GONE);
        } else if (tutorials.getAudios() != null && tutorials.getAudios().size() > 0) {
            voiceWidget.setVoices(tutorials.getAudios());
            voiceWidget.setVisibility(View.VISIBLE);
            mediaSelectLayout.setVisibility(View.GONE);
        }
    } else {
        // 默认开始和结束时间
        Calendar currentCalendar = Calendar.getInstance(Locale.CHINA);
        // This is the create path. The start is today at 00:00:00.
        currentCalendar.set(currentCalendar.get(Calendar.YEAR),
                currentCalendar.get(Calendar.MONTH),
                currentCalendar.get(Calendar.DAY_OF_MONTH),
                0, 0, 0);
        startTime = currentCalendar.getTimeInMillis();
        // Moves three days ahead and pins the time to 23:59:59, so creating on day D gives a range
        // from D 00:00:00 to D+3 23:59:59.
        currentCalendar.add(Calendar.DATE, 3);
        currentCalendar.set(currentCalendar.get(Calendar.YEAR),
                currentCalendar.get(Calendar.MONTH),
                currentCalendar.get(Calendar.DAY_OF_MONTH),
                23, 59, 59);
        endTime = currentCalendar.getTimeInMillis();
    }
    // The photo widget writes its drag-to-delete hint into this view.
    photoWidget.setMsgTextView(dragDeleteView);
    return true;
}

@Override
public void initData() {
    Calendar calendar = Calendar.getInstance(Locale.CHINA);
    calendar.setTimeInMillis(startTime);
    // Calendar.MONTH is zero-based, so 1 is added for the label.
    startButton.setText(String.format(Locale.CHINA, "开始时间　%d-%d-%d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
    calendar.setTimeInMillis(endTime);
    endButton.setText(String.format(Locale.CHINA, "结束时间　%d-%d-%d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
    if (tutorials != null) {
        titleInput.setText(tutorials.getSubjectName());
        descriptionInput.setText(tutorials.getIntroduce());
    }
    voiceWidget.setEditable(true);
    // Recording needs Android M or later, which is the same guard openRecorder applies.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        findViewById(R.id.btn_publish_voice).setVisibility(View.GONE);
}

@Override
public void initListeners() {
    // On returning from the image viewer, this remaps the "images" shared element to the sibling
    // at the position the viewer reported, so the return transition lands on the image the viewer
    // ended on. Indexes outside 0..8 keep the default mapping, which matches the nine-image limit.
    setExitSharedElementCallback(new SharedElementCallback() {
        @Override
        public void onMapSharedElements(List<String> list, Map<String, View> map) {
            if (sharedElementIntent != null) {
                int index = sharedElementIntent.getIntExtra("position", -1);
                if (index < 0 || index >= 9)
                    return;
                View view = map.get("images");
                if (view != null)
                    map.put("images", ((ViewGroup) view.getParent()).getChildAt(index));
            }
            // Cleared on every call, so a later transition without fresh reentry data keeps the
            // default mapping.
            sharedElementIntent = null;
        }
    });
    // One watcher serves both inputs, so any edit refreshes the button and marks the form as
    // changed.
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitButton();
            changed = true;
        }
    };
    titleInput.addTextChangedListener(textWatcher);
    descriptionInput.addTextChangedListener(textWatcher);
    photoWidget.setOnEventListener(new SelectPhotoWidget.OnEventListener() {
        @Override
        public void onEmpty() {
        }

        @Override
        public void onPhotoClick(View view, int position) {
            Intent intent = new Intent(activity, MediaDetailsActivity.class);
            ArrayList<ImageBean> list = photoWidget.getImages();
            intent.putExtra("editable", true);
            intent.putExtra("images", list);
            intent.putExtra("position", position);
            // The transition name "images" is the key the exit callback above remaps.
            androidx.core.app.ActivityOptionsCompat transitionOptions = androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(TutorialsEditActivity.this, view, "images");
            startActivityForResult(intent, REQUEST_IMAGE_DETAILS, transitionOptions.toBundle());
        }

        @Override
        public void onAddClick(View view, int position) {
            // 打开相册
            openAlbum();
        }
    });
    // When the voice widget reports its event, the recording is treated as gone: the media chooser
    // returns and the form counts as changed.
    voiceWidget.setOnEventListener(() -> {
        mediaSelectLayout.setVisibility(View.VISIBLE);
        voiceWidget.setVisibility(View.GONE);
        updateSubmitButton();
        changed = true;
    });
}

@Override
public void onDelayedInit() {
}

@Override
public void onBackPressed() {
    tryExit();
}

@Override
public void finish() {
    // Every finish() call, including those from submit and tryExit, first plays the slide-out. The
    // real finish and the fade transition run only when the animation ends.
    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_out);
    animation.setAnimationListener(new AnimationCallback() {
        @Override
        public void onAnimationEnd(Animation animation) {
            TutorialsEditActivity.super.finish();
            overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    });
    findViewById(R.id.layout_content).startAnimation(animation);
}

@Override
public void onActivityReenter(int resultCode, Intent data) {
    super.onActivityReenter(resultCode, data);
    // Kept for the exit shared-element callback, which runs after re-entry.
    sharedElementIntent = data;
}

@Override
public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
        case REQUEST_PICK_MEDIA: {
            // A cancelled or empty pick returns early, which also skips the updateSubmitButton
            // call at the end.
            if (resultCode != Activity.RESULT_OK || data == null)
                return;
            // 获取所选媒体文件
            List<Uri> mediaFiles = com.zhihu.matisse.Matisse.obtainResult(data);
            // 判断是否有数据
            if (mediaFiles == null || mediaFiles.size() == 0)
                return;
            // 判断是否为视频文件
            String mimeType = getMimeType(mediaFiles.get(0));
            // Only the first URI's MIME type decides the branch, and a null type falls to the
            // image branch. A video is resolved to a file path and sent to EditVideoActivity, and
            // that result arrives as REQUEST_EDIT_VIDEO.
            if (mimeType != null && mimeType.contains("video")) {
                // 打开视频编辑
                Intent intent = new Intent(activity, EditVideoActivity.class);
                intent.putExtra("srcvideo", com.zhihu.matisse.internal.utils.PhotoMetadataUtils.getPath(activity.getContentResolver(), mediaFiles.get(0)));
                startActivityForResult(intent, REQUEST_EDIT_VIDEO);
            } else {
                // 获取图片路径
                List<String> pathList = com.zhihu.matisse.Matisse.obtainPathResult(data);
                photoWidget.addImagePaths(pathList);
                photoWidget.setVisibility(View.VISIBLE);
                mediaSelectLayout.setVisibility(View.GONE);
                changed = true;
            }
            break;
        }
        case REQUEST_EDIT_VIDEO: {
            // 视频编辑完成
            if (resultCode == Activity.RESULT_OK && data != null) {
                String videoUrl = data.getStringExtra("video");
                String imageUrl = data.getStringExtra("image");
                // These locals shadow the fields. The duration is end minus start, so extras of
                // 2000 and 12000 give 10000, and if both extras are missing it is -1 - -1 = 0.
                long startTime = data.getLongExtra("startTime", -1);
                long endTime = data.getLongExtra("endTime", -1);
                VideoBean videoBean = new VideoBean(imageUrl, videoUrl, startTime, endTime - startTime);
                videoBean.width = data.getIntExtra("width", 0);
                videoBean.height = data.getIntExtra("height", 0);
                // One edited video replaces any current one, and the images are cleared so only
                // one media kind remains.
                videoWidget.setVideos(Collections.singletonList(videoBean));
                photoWidget.setImages(null);
                mediaSelectLayout.setVisibility(View.GONE);
                changed = true;
            }
            break;
        }
        case REQUEST_IMAGE_DETAILS: {
            // 图片详情返回
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The viewer's list is applied only when it reports is_changed. A null or empty
                // list brings back the media chooser.
                if (data.getBooleanExtra("is_changed", false)) {
                    ArrayList<ImageBean> images = data.getParcelableArrayListExtra("images");
                    photoWidget.setImages(images);
                    if (images == null || images.size() == 0) {
                        mediaSelectLayout.setVisibility(View.VISIBLE);
                        photoWidget.setVisibility(View.GONE);
                    }
                    changed = true;
                }
            }
            break;
        }
        case REQUEST_VIDEO_DETAILS: {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Any change reported by the video viewer removes the video entirely and reopens
                // the media chooser.
                if (data.getBooleanExtra("is_changed", false)) {
                    mediaSelectLayout.setVisibility(View.VISIBLE);
                    videoWidget.setVisibility(View.GONE);
                    videoWidget.clearVideos();
                    changed = true;
                }
            }
            break;
        }
        case REQUEST_RECORD_VOICE: {
            // As with the pick case, an early return here skips the button refresh below.
            if (resultCode != Activity.RESULT_OK || data == null)
                return;
            mediaSelectLayout.setVisibility(View.GONE);
            voiceWidget.setVisibility(View.VISIBLE);
            // The recorder returns its AudioBean under "voice".
            voiceWidget.setVoiceBean((AudioBean) data.getParcelableExtra("voice"));
            changed = true;
        }
    }
    // Runs after every result that reaches the end of the switch, including request codes not
    // listed above.
    updateSubmitButton();
}

@Override
public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Retries the album for any permission result. openAlbum checks permissions again through
    // checkPermissions before it opens anything.
    openAlbum();
}

@Override
public void onClick(View v) {
    switch (v.getId()) {
        case R.id.btn_publish_album:
            openAlbum();
            break;
        case R.id.btn_start: {
            showDatePicker("开始时间", startTime, (dialog, year, month, dayOfMonth) -> {
                dialog.dismiss();
                Calendar calendar = Calendar.getInstance();
                // The listener gives a 1-based month, so month - 1 is passed to Calendar. A start
                // later than the current end shows a toast and keeps the old start.
                calendar.set(year, month - 1, dayOfMonth, 0, 0, 0);
                if (calendar.getTimeInMillis() > endTime) {
                    ToastUtil.show(activity, "开始时间不能晚于结束时间");
                    return;
                }
                startTime = calendar.getTimeInMillis();
                // The label uses the listener's 1-based month directly.
                startButton.setText(String.format(Locale.CHINA, "开始时间　%d-%d-%d", year, month, dayOfMonth));
            });
            break;
        }
        case R.id.btn_end: {
            showDatePicker("结束时间", endTime, (dialog, year, month, dayOfMonth) -> {
                dialog.dismiss();
                Calendar calendar = Calendar.getInstance();
                // The end is pinned to 23:59:59, so picking the same day as the start passes the
                // check, because the start sits at 00:00:00.
                calendar.set(year, month - 1, dayOfMonth, 23, 59, 59);
                if (calendar.getTimeInMillis() < startTime) {
                    ToastUtil.show(activity, "结束时间不能早于开始时间");
                    return;
                }
                endTime = calendar.getTimeInMillis();
                endButton.setText(String.format(Locale.CHINA, "结束时间　%d-%d-%d", year, month, dayOfMonth));
            });
            break;
        }
        case R.id.btn_ok: {
            submitTutorial();
            break;
        }
        case R.id.btn_publish_voice: {
            openRecorder();
            break;
        }
        case R.id.btn_close: {
            tryExit();
            break;
        }
        case R.id.widget_display_video: {
            ArrayList<VideoBean> videos = videoWidget.getVideos();
            Intent intent = new Intent(activity, MediaDetailsActivity.class);
            intent.putExtra("editable", true);
            intent.putExtra("videos", videos);
            // The shared transition name "videos" pairs this view with the viewer. The viewer's
            // result is handled as REQUEST_VIDEO_DETAILS.
            androidx.core.app.ActivityOptionsCompat transitionOptions = androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(this, v, "videos");
            startActivityForResult(intent, REQUEST_VIDEO_DETAILS, transitionOptions.toBundle());
        }
    }
}

public final void openAlbum() {
    if (!checkPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE))
        return;
    // 获取可选数量
    int count = 9 - photoWidget.getImages().size();
    EnumSet<MimeType> mimeTypes;
    // Video is offered only while no image is selected and on Android M or later. Below M the choice
    // is limited to JPEG and PNG.
    if (count == 9) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            mimeTypes = EnumSet.of(MimeType.JPEG, MimeType.PNG, MimeType.MP4, MimeType.MPEG);
        else
            mimeTypes = EnumSet.of(MimeType.JPEG, MimeType.PNG);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        mimeTypes = EnumSet.of(MimeType.JPEG, MimeType.PNG);
    else
        mimeTypes = EnumSet.of(MimeType.JPEG, MimeType.PNG);
    // Matisse's choose() starts from a reset selection spec, so the direct SelectionSpec writes
    // below must come after it. Each getInstance call returns the same shared spec.
    com.zhihu.matisse.SelectionCreator selection = com.zhihu.matisse.Matisse.from(this).choose(mimeTypes);
    com.zhihu.matisse.internal.entity.SelectionSpec spec = com.zhihu.matisse.internal.entity.SelectionSpec.getInstance();
    spec.showSingleMediaType = true;
    spec.countable = true;
    // 可选数量
    selection = selection.maxSelectablePerMediaType(count, 1);
    // Camera capture goes through the FileProvider authority formed from the package name plus
    // ".file.provider", with false for the public-storage flag.
    com.zhihu.matisse.internal.entity.CaptureStrategy captureConfig = new com.zhihu.matisse.internal.entity.CaptureStrategy(false, activity.getPackageName() + ".file.provider", null);
    spec = com.zhihu.matisse.internal.entity.SelectionSpec.getInstance();
    spec.captureStrategy = captureConfig;
    spec.orientation = 1;
    selection = selection.thumbnailScale(0.85F);
    spec = com.zhihu.matisse.internal.entity.SelectionSpec.getInstance();
    spec.capture = true;
    spec.themeId = R.style.Matisse_White;
    // The picked URIs come back in onActivityResult under REQUEST_PICK_MEDIA.
    selection.forResult(REQUEST_PICK_MEDIA);
}

public final void openRecorder() {
    // Below Android M it shows a toast and starts nothing, which matches the hidden voice button
    // in initData.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        ToastUtil.show(activity, "系统版本过低，功能不可用");
        return;
    }
    Bundle bundle = ActivityOptions.makeCustomAnimation(activity, R.anim.anim_bottom_in, R.anim.anim_empty).toBundle();
    startActivityForResult(new Intent(activity, RecordActivity.class), REQUEST_RECORD_VOICE, bundle);
}

public final void tryExit() {
    // Either field being non-empty counts as input here, unlike the both-fields rule in
    // updateSubmitButton, and voices are not checked. The confirm dialog appears only when there
    // is input and changed is true. Otherwise the screen closes directly, still through the
    // animated finish.
    boolean isInput = titleInput.length() > 0 || descriptionInput.length() > 0;
    if (!isInput)
        isInput = photoWidget.getImages().size() > 0;
    if (!isInput)
        isInput = videoWidget.getVideos().size() > 0;
    if (isInput && changed) {
        StyledAlertDialog.AlertBuilder builder = new StyledAlertDialog.AlertBuilder(activity);
        builder.msgText = new StyledText("是否放弃本次编辑？", true, 18.0F, 0xFF334054);
        builder.cancelText = new StyledText("取消");
        // Confirming dismisses the dialog and finishes. Cancel just closes the dialog and keeps
        // editing.
        DialogInterface.OnClickListener okListener = (dialog, which) -> {
            dialog.dismiss();
            finish();
        };
        builder.okText = new StyledText("放弃");
        builder.okListener = okListener;
        builder.create().show();
    } else {
        finish();
    }
}

/**
 * Content URIs are asked of the ContentResolver. Any other URI is typed by its lowercased file
 * extension through MimeTypeMap. Either path can give null for an unknown type, which
 * onActivityResult treats as an image.
 */
public final String getMimeType(Uri uri) {
    String type;
    if (Objects.equals(uri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
        ContentResolver cr = activity.getContentResolver();
        type = cr.getType(uri);
    } else {
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
    }
    return type;
}

/**
 * 提交学习主题
 */
public final void submitTutorial() {
    // Checks run in order (title, description, then date range), and the first failure shows a
    // toast and stops without building a draft.
    if (titleInput.length() == 0) {
        ToastUtil.show(activity, "请输入标题");
        return;
    }
    if (descriptionInput.length() == 0) {
        ToastUtil.show(activity, "请输入课程描述");
        return;
    }
    if (endTime < startTime) {
        ToastUtil.show(activity, "结束时间不能小于开始时间");
        return;
    }
    List<ImageBean> images = photoWidget.getImages();
    List<VideoBean> videos = videoWidget.getVideos();
    List<AudioBean> voices = voiceWidget.getVoices();
    // The draft is keyed by the current time in milliseconds, written as a decimal string.
    ContentDraft draft = new ContentDraft(4, String.valueOf(System.currentTimeMillis()));
    if (tutorials != null)
        draft.putHeader("subjectId", tutorials.getSubjectId());
    // Requires the "hobby" extra, because hobby is dereferenced without a null check.
    draft.putHeader("groupId", hobby.getGroupId());
    draft.putHeader("subjectName", titleInput.getText().toString());
    // The first non-empty list wins: images give "1", videos "2" and voices "3", and no media
    // gives "0". For example, one video and no images yields "2".
    if (images.size() > 0)
        draft.putHeader("subjectType", "1");
    else if (videos.size() > 0)
        draft.putHeader("subjectType", "2");
    else if (voices.size() > 0)
        draft.putHeader("subjectType", "3");
    else
        draft.putHeader("subjectType", "0");
    draft.putHeader("introduce", descriptionInput.getText().toString());
    // The dates are sent as decimal epoch-millisecond strings.
    draft.putHeader("beginTime", String.valueOf(startTime));
    draft.putHeader("endTime", String.valueOf(endTime));
    draft.images = images;
    draft.videos = videos;
    draft.audios = voices;
    // The activity reports RESULT_OK and finishes as soon as enqueue returns.
    TutorialList.getInstance().enqueue(draft);
    setResult(Activity.RESULT_OK);
    finish();
}
}
