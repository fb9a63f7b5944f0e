/*
 * Lets the user, after redeeming a shop item, attach a text plus images, one video or a voice
 * clip, and queue the result as a content draft. The intent extras fill shopBean and changeBean,
 * which initData and the publish branch of onClick rely on. Media leaves through the Matisse
 * picker, the video editor, the record screen and MediaDetailsActivity. It returns through
 * onActivityResult, which swaps the visible widget: the chooser layout shows while nothing is
 * attached and is hidden once images, a video or a voice clip is set. Any other view routed to
 * onClick collects the widgets' contents into a ContentDraft, enqueues it and closes the screen.
 */
package com.ixrorel.promise.activities;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;

import app.common.EmptyListAdapter;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.RewardChangeBean;
import com.ixrorel.promise.beans.ShopBean;
import com.ixrorel.promise.beans.media.AudioBean;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.beans.media.VideoBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.video.activity.EditVideoActivity;
import com.ixrorel.promise.widgets.ScoreDisplayVideoWidgets;
import com.ixrorel.promise.widgets.SelectPhotoWidget;
import com.ixrorel.promise.widgets.VoicePlayerItemWidget;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import app.bean.ContentDraft;

import app.json.GsonProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import toast.ToastUtil;

import user.UserManager;

public class ExchangeSuccessActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 展示发布内容的选择情况
     */
    public TextView shopDescText;                                      // 成功兑换的描述
    public EditText inputEdit;                                         // 文本
    public SelectPhotoWidget photoSelector;                            // 图片选择展示
    public ScoreDisplayVideoWidgets videoDisplay;                      // 视频选择展示
    /**
     * Chooser layout; hidden once media is attached and shown again when the images, the video or
     * the voice clip are removed.
     */
    public View selectMediaLayout;
    public VoicePlayerItemWidget voicePlayer;                          // 语音
    public ShopBean shopBean;                                          // 商品
    public RewardChangeBean changeBean;                                // 兑换信息
    public View rootView;                                              // 根视图


    /**
     * Request codes for the screens this activity starts; onActivityResult switches on them, so
     * each must stay distinct.
     */
    public static final int REQUEST_PICK_MEDIA = 1;
    public static final int REQUEST_EDIT_VIDEO = 2;
    public static final int REQUEST_IMAGE_DETAILS = 3;
    public static final int REQUEST_VIDEO_DETAILS = 4;
    public static final int REQUEST_RECORD_VOICE = 5;

    /**
     * 业务类型
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    @Override
    public void initViews() {
        rootView = findViewById(R.id.root);
        shopDescText = findViewById(R.id.tv_shop_desc);
        inputEdit = findViewById(R.id.edit_input);
        photoSelector = findViewById(R.id.widget_select_photo);
        selectMediaLayout = findViewById(R.id.layout_select_media);
        videoDisplay = findViewById(R.id.widget_display_video);
        voicePlayer = findViewById(R.id.widget_voice_player);
    }

    @Override
    public boolean shouldInitData() {
        // Returns true only when both extras are present; initData reads shopBean and the publish
        // branch of onClick reads changeBean without null checks.
        shopBean = getIntent().getParcelableExtra("shopBean");
        changeBean = getIntent().getParcelableExtra("changeBean");
        return shopBean != null && changeBean != null;
    }

    @Override
    public void initData() {
        shopDescText.setText(String.format(Locale.CHINA, "成功兑换%s", shopBean.getName()));
        // 动画
        Animation animation = new ScaleAnimation(0, 1f, 0, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The root pops in: it scales from 0 to full size around its own centre over 800 ms and
        // settles with a bounce at the end.
        animation.setDuration(800);
        animation.setInterpolator(new BounceInterpolator());
        rootView.startAnimation(animation);
        voicePlayer.setEditable(true);
        // The avatar cover is set only when a user is logged in; otherwise no cover is set here.
        if (UserManager.getInstance().getUser() != null)
            voicePlayer.setCover(UserManager.getInstance().getUser().getAvatar());
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {
        photoSelector.setOnEventListener(new SelectPhotoWidget.OnEventListener() {
            @Override
            public void onEmpty() {
            }

            @Override
            public void onAddClick(View view, int position) {
                // Tapping the add slot reopens the picker, which then offers only images, up to
                // the remaining count.
                pickMedia();
            }

            @Override
            public void onPhotoClick(View view, int position) {
                // Passes the full image list and the tapped index; the details screen reports back
                // under REQUEST_IMAGE_DETAILS with an is_changed flag, and the name images pairs
                // the tapped view with its counterpart for the shared-element transition.
                Intent intent = new Intent(activity, MediaDetailsActivity.class);
                ArrayList<ImageBean> images = photoSelector.getImages();
                intent.putExtra("editable", true);
                intent.putExtra("images", images);
                intent.putExtra("position", position);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "images");
                startActivityForResult(intent, REQUEST_IMAGE_DETAILS, options.toBundle());
            }
        });
        videoDisplay.setOnClickListener(v -> openVideoDetails(v));
        // Any event from the voice player hides it and brings back the chooser layout.
        voicePlayer.setOnEventListener(() -> showSelectMediaLayout());
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_exchange_success;
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit transition with a fade-out; it runs after super.finish() so
        // the override applies to this exit.
        overridePendingTransition(0, R.anim.anim_alpha_out);
    }


    /**
     * Opens the Matisse picker, returning early when checkPermissions returns false;
     * onRequestPermissionsResult calls this again once both permissions are granted.
     */
    public final void pickMedia() {
        if (!checkPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE))
            return;
        // 计算最大的选择数
        int surplusSize = 9 - photoSelector.getImages().size();
        EnumSet<MimeType> mimeTypes;
        // Video is offered only while no image is attached and only on API 23 or later; once any
        // image exists the picker is limited to JPEG and PNG. With 3 images attached, surplusSize
        // is 6, so at most 6 more images can be chosen.
        if (surplusSize == 9) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mimeTypes = EnumSet.of(MimeType.JPEG, MimeType.PNG, MimeType.MP4, MimeType.MPEG);
            } else {
                mimeTypes = EnumSet.of(MimeType.JPEG, MimeType.PNG);

            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mimeTypes = EnumSet.of(MimeType.JPEG, MimeType.PNG);
            } else {
                mimeTypes = EnumSet.of(MimeType.JPEG, MimeType.PNG);

            }

        }
        // maxSelectablePerMediaType caps images at surplusSize and videos at 1; camera captures go
        // through the package's file provider authority, and the result comes back under
        // REQUEST_PICK_MEDIA.
        Matisse.from(this)
                .choose(mimeTypes)
                .countable(true)
                .showPreview(true)
                .maxSelectablePerMediaType(surplusSize, 1)
                .captureStrategy(new CaptureStrategy(false, activity.getPackageName() + ".file.provider", null))
                .spanCount(1)
                .thumbnailScale(0.85f)
                .autoHideToolbarOnSingleTap(true)
                .theme(R.style.Matisse_White)
                .forResult(REQUEST_PICK_MEDIA);
    }

    /**
     * Hands the current videos to the details screen; its answer arrives under
     * REQUEST_VIDEO_DETAILS.
     */
    private void openVideoDetails(View view) {
        ArrayList<VideoBean> videos = videoDisplay.getVideos();
        Intent intent = new Intent(activity, MediaDetailsActivity.class);
        intent.putExtra("editable", true);
        intent.putExtra("videos", videos);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, "videos");
        startActivityForResult(intent, REQUEST_VIDEO_DETAILS, options.toBundle());
    }

    /**
     * 进入录音界面
     */
    public final void recordVoice() {
        // Recording is refused with a toast below API 23; otherwise RecordActivity slides in from
        // the bottom and returns its AudioBean under REQUEST_RECORD_VOICE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ToastUtil.show(activity, "系统版本过低，功能不可用");
            return;
        }
        Bundle animation = ActivityOptions.makeCustomAnimation(activity, R.anim.anim_bottom_in, R.anim.anim_empty).toBundle();
        startActivityForResult(new Intent(activity, RecordActivity.class), REQUEST_RECORD_VOICE, animation);
    }

    private void showSelectMediaLayout() {
        selectMediaLayout.setVisibility(View.VISIBLE);
        voicePlayer.setVisibility(View.GONE);
    }

    /**
     * A content URI is typed by the ContentResolver; any other URI is typed from its lowercased
     * file extension, so a path ending in clip.mp4 gives mp4 and then video/mp4. Returns null when
     * neither source knows the type.
     */
    public final String getMimeType(Uri uri) {
        String type = null;
        if (Objects.equals(uri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = activity.getContentResolver();
            type = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileExtension.toLowerCase());
        }
        return type;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // resultCode is not checked; the pick is skipped only when data is null or yields no
            // URIs. The first URI's type alone picks the branch: a video goes to EditVideoActivity
            // as a file path, and anything else is added to the photo selector as paths.
            case REQUEST_PICK_MEDIA:
                if (data == null)
                    break;
                List<Uri> uris = Matisse.obtainResult(data);
                if (uris == null || uris.size() == 0)
                    break;
                String mimeType = getMimeType(uris.get(0));
                if (mimeType != null && mimeType.contains("video")) {
                    String path = com.zhihu.matisse.internal.utils.PhotoMetadataUtils.getPath(activity.getContentResolver(), uris.get(0));
                    Intent intent = new Intent(activity, EditVideoActivity.class);
                    intent.putExtra("srcvideo", path);
                    startActivityForResult(intent, REQUEST_EDIT_VIDEO);
                } else {
                    List<String> paths = Matisse.obtainPathResult(data);
                    photoSelector.addImagePaths(paths);
                    photoSelector.setVisibility(View.VISIBLE);
                    selectMediaLayout.setVisibility(View.GONE);
                }
                break;
            case REQUEST_EDIT_VIDEO:
                if (resultCode != RESULT_OK || data == null)
                    break;
                String srcPath = data.getStringExtra("video");
                String imagePath = data.getStringExtra("image");
                long startTime = data.getLongExtra("startTime", 0);
                long endTime = data.getLongExtra("endTime", 0);
                // The bean stores the clip's start and its length: startTime 2000 and endTime 9000
                // give a duration of 7000, in whatever unit the editor returns.
                VideoBean videoBean = new VideoBean(imagePath, srcPath, startTime, endTime - startTime);
                // A video replaces any images, so the selector is emptied and the draft holds only
                // one kind of visual media.
                videoDisplay.setVideos(Collections.singletonList(videoBean));
                photoSelector.setImages(null);
                selectMediaLayout.setVisibility(View.GONE);
                break;
            case REQUEST_IMAGE_DETAILS:
                if (data == null)
                    break;
                // Only a changed list is applied; a null or empty list means every image was
                // removed, so the chooser comes back in place of the selector.
                if (data.getBooleanExtra("is_changed", false)) {
                    ArrayList<ImageBean> images = data.getParcelableArrayListExtra("images");
                    photoSelector.setImages(images);
                    if (images == null || images.size() == 0) {
                        selectMediaLayout.setVisibility(View.VISIBLE);
                        photoSelector.setVisibility(View.GONE);
                    }

                }
                break;
            case REQUEST_VIDEO_DETAILS:
                if (data == null)
                    break;
                // Any reported change is treated as removal of the video: the list is cleared and
                // the chooser shown again.
                if (data.getBooleanExtra("is_changed", false)) {
                    selectMediaLayout.setVisibility(View.VISIBLE);
                    videoDisplay.setVisibility(View.GONE);
                    videoDisplay.clearVideos();
                }
                break;
            case REQUEST_RECORD_VOICE:
                // Only a confirmed recording that comes back with data replaces the chooser with
                // the player.
                if (resultCode == RESULT_OK && data != null) {
                    selectMediaLayout.setVisibility(View.GONE);
                    voicePlayer.setVisibility(View.VISIBLE);
                    voicePlayer.setVoiceBean((AudioBean) data.getParcelableExtra("voice"));

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_publish_album:
                pickMedia();
                break;
            case R.id.btn_publish_voice:
                recordVoice();
                break;
            default:
                // Any other view publishes. The draft is keyed by the exchange id and carries the
                // text only when it is not empty. It takes all three widget lists and uses
                // shopBean serialised to JSON as its summary, then joins EmptyListAdapter's shared
                // queue before the screen closes.
                ContentDraft contentDraft = new ContentDraft(2, changeBean.getExchangeId());
                contentDraft.putHeader("exchangeId", changeBean.getExchangeId());

                if (!TextUtils.isEmpty(inputEdit.getText().toString()))
                    contentDraft.putHeader("desc", inputEdit.getText().toString());

                contentDraft.videos = videoDisplay.getVideos();
                contentDraft.images = photoSelector.getImages();
                contentDraft.audios = voicePlayer.getVoices();
                contentDraft.summary = GsonProvider.createGson().toJson(shopBean);
                EmptyListAdapter.getInstance().enqueue(contentDraft);
                finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode is not checked; exactly two results are expected, and both must be granted
        // before pickMedia runs again, otherwise a toast asks for permission.
        if (grantResults.length != 2) {
            ToastUtil.show(activity, "请授权");
            return;
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            pickMedia();
        } else {
            ToastUtil.show(activity, "请授权");
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
