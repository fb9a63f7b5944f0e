/*
 * Shows one achievement at a time from a list passed in the launching intent, then chains to a
 * fresh copy of itself for the rest. shouldInitData reads the list, an optional child and a start
 * position. initData binds the first bean's content into either a reward card or a check-in card,
 * removes that bean and starts the cup animation. finish() relaunches the screen with whatever
 * beans are left. When content is bound, the action buttons route the bean's deep links and then
 * finish, while the close icons only finish. The share row renders layout_second to a bitmap,
 * saves it as a JPEG and hands it to the share helper matching the tapped label.
 */
package com.ixrorel.promise.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.AchievementBean;
import com.ixrorel.promise.beans.AchievementContentBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.adapter.ShareAdapter;

import app.bean.TextRangeBean;

import app.share2.DingTalkShare;
import app.share2.QqShare;
import app.share2.WeChatShare;
import app.share2.WeiboShare;

import app.binding.ChildBinder;

import deeplink.DeepLinkRouter;

import toast.ToastUtil;

import user.UserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AchievementActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Queue of achievements still to show. initData removes the head after binding it, and
     * finish() passes what remains to the next screen.
     */
    public List<AchievementBean> achievementBeans;
    public RecyclerView shareRecyclerView;
    /**
     * The name and description appear twice on the reward card and once more as checkInTitle and
     * checkInDesc on the check-in card. All of these views are filled from the same bean.
     */
    public TextView achievementName, achievementDesc, achievementName2, achievementDesc2, title, childName, childDay;
    public TextView checkInTitle;
    public TextView checkInDesc;
    public SimpleDraweeView avatar, cup, cup1, topBg, shareButton, cancelButton, checkCup, checkTopBg, checkInButton;
    /**
     * The view that captureShareBitmap renders into the shared image.
     */
    public View secondLayout;
    public View cupLine, cupLine1;
    public ShareAdapter shareAdapter;
    public ConstraintLayout rootLayout;
    public LinearLayout mainBgLayout;
    public ImageView closeButton, checkCloseButton;
    public ConstraintLayout rewardLayout, checkInLayout;
    /**
     * Read from the "position" extra with a default of 0. Only the value 1 changes behaviour.
     */
    public int position;

    public ChildDetailBean childBean;
    /**
     * The same object as the bound bean's content, and onClick reads its action URLs from it. On a
     * fresh screen it stays null when the first bean has no content, which makes btn_share open
     * the share layout instead of finishing.
     */
    public AchievementContentBean contentBean;

    /**
     * Looks up every view once; this must run before initData, which uses all of these fields.
     */
    @Override
    public void initViews() {
        rootLayout = findViewById(R.id.root);
        achievementName = findViewById(R.id.tv_achievement_name);
        achievementDesc = findViewById(R.id.tv_achievement_desc);
        title = findViewById(R.id.tv_title);
        achievementName2 = findViewById(R.id.tv_achievement_name2);
        achievementDesc2 = findViewById(R.id.tv_achievement_desc2);
        avatar = findViewById(R.id.iv_avatar);
        childName = findViewById(R.id.iv_child_name);
        childDay = findViewById(R.id.iv_child_day);
        shareRecyclerView = findViewById(R.id.recycler_view_share);
        secondLayout = findViewById(R.id.layout_second);

        cup = findViewById(R.id.iv_achievement_cup);
        cup1 = findViewById(R.id.iv_achievement_cup1);
        cupLine = findViewById(R.id.iv_achievement_cup_line);
        cupLine1 = findViewById(R.id.iv_achievement_cup_line1);

        shareButton = findViewById(R.id.btn_share);
        topBg = findViewById(R.id.iv_top_bg);

        rewardLayout = findViewById(R.id.reward_cl);
        mainBgLayout = findViewById(R.id.ll_main_bg);
        closeButton = findViewById(R.id.iv_close);

        checkInLayout = findViewById(R.id.check_in_cl);
        checkCup = findViewById(R.id.iv_check_cup);
        checkTopBg = findViewById(R.id.check_in_top_bg);
        checkInTitle = findViewById(R.id.check_in_title);
        checkInDesc = findViewById(R.id.check_in_desc);
        checkInButton = findViewById(R.id.check_in_btn);
        cancelButton = findViewById(R.id.cancel_action_bt);
        checkCloseButton = findViewById(R.id.check_iv_close);
    }

    /**
     * When the "bean" list is missing or empty, this shows a toast, calls finish() and returns
     * false; finish() then starts no follow-up screen because there is nothing left. When the
     * intent carries no child, the current user's child is used instead.
     */
    @Override
    public boolean shouldInitData() {
        achievementBeans = getIntent().getParcelableArrayListExtra("bean");
        position = getIntent().getIntExtra("position", 0);
        childBean = getIntent().getParcelableExtra("childBean");
        if (null == childBean) {
            childBean = UserManager.getInstance().getCurrentChild();
        }
        if (achievementBeans == null || achievementBeans.size() <= 0) {
            ToastUtil.show(activity, "数据错误");
            finish();
            return false;
        }
        return true;
    }

    @Override
    public void initData() {
        shareRecyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        // A new adapter is created on every call, so onNewIntent gets a fresh row of the seven
        // targets rather than duplicates.
        shareAdapter = new ShareAdapter(true);
        shareRecyclerView.setAdapter(shareAdapter);
        addShareItems();

        if (childBean != null) {
            ChildBinder.bindAvatar(
                    childBean,
                    avatar
            );
            childName.setText(childBean.getName());
            title.setText(String.format(Locale.CHINA, "恭喜%s获得", childBean.getName()));
            long day = System.currentTimeMillis() - childBean.getCreateTime();
            day = day / (24 * 60 * 60 * 1000);

            childDay.setText(String.format(Locale.CHINA, "在小约定的第%d天", day == 0 ? 1 : day));
        }
        if (achievementBeans.size() > 0) {
            if (achievementBeans.get(0).getContent() != null) {
                AchievementContentBean bean = achievementBeans.get(0).getContent();
                int type = achievementBeans.get(0).getType();
                // Types 3 and 4 use the reward card and every other type uses the check-in card.
                // Type 6 additionally hides the check-in card's close icon.
                if (type == 3 || type == 4) {
                    rewardLayout.setVisibility(View.VISIBLE);
                    checkInLayout.setVisibility(View.GONE);
                } else {
                    rewardLayout.setVisibility(View.GONE);
                    checkInLayout.setVisibility(View.VISIBLE);
                    if (type == 6) {
                        checkCloseButton.setVisibility(View.GONE);
                    } else {
                        checkCloseButton.setVisibility(View.VISIBLE);
                    }
                }
                contentBean = achievementBeans.get(0).getContent();
                // An empty name or description hides the matching views on both cards, while a
                // non-empty one only sets their text.
                if (TextUtils.isEmpty(bean.getName())) {
                    achievementName.setVisibility(View.GONE);
                    achievementName2.setVisibility(View.GONE);
                    checkInTitle.setVisibility(View.GONE);
                } else {
                    achievementName.setText(bean.getName());
                    achievementName2.setText(bean.getName());
                    checkInTitle.setText(bean.getName());
                }
                if (TextUtils.isEmpty(bean.getDescription())) {
                    achievementDesc.setVisibility(View.GONE);
                    achievementDesc2.setVisibility(View.GONE);
                    checkInDesc.setVisibility(View.GONE);
                } else {
                    achievementDesc.setText(bean.getDescription());
                    achievementDesc2.setText(bean.getDescription());
                    checkInDesc.setText(bean.getDescription());
                }
                // An empty background URL leaves both top images as they are.
                if (!TextUtils.isEmpty(bean.getBackgroundUrl())) {
                    topBg.setImageURI(bean.getBackgroundUrl());
                    checkTopBg.setImageURI(bean.getBackgroundUrl());
                }
                if (TextUtils.isEmpty(bean.getIconUrl())) {
                    cup.setVisibility(View.GONE);
                    cup1.setVisibility(View.GONE);
                    checkCup.setVisibility(View.GONE);
                } else {
                    cup.setImageURI(bean.getIconUrl());
                    cup1.setImageURI(bean.getIconUrl());
                    checkCup.setImageURI(bean.getIconUrl());
                }
                // shareButton sits on the reward card and checkInButton on the check-in card; both
                // take the same image and are hidden together.
                if (TextUtils.isEmpty(bean.getButtonUrl())) {
                    shareButton.setVisibility(View.GONE);
                    checkInButton.setVisibility(View.GONE);
                } else {
                    shareButton.setImageURI(bean.getButtonUrl());
                    checkInButton.setImageURI(bean.getButtonUrl());
                }
                // Unlike the fields above, both branches set visibility here, so the cancel button
                // follows each bound bean.
                if (TextUtils.isEmpty(bean.getCancelButtonUrl())) {
                    cancelButton.setVisibility(View.GONE);
                } else {
                    cancelButton.setVisibility(View.VISIBLE);
                    cancelButton.setImageURI(bean.getCancelButtonUrl());
                }
            }
        }

        // Opening with position 1 goes straight to the share layout. Relaunches from finish() pass
        // only "bean", so later screens use position 0 and the current child. It comes after the
        // content is bound, which shows the achievement's own card again.
        if (position == 1) {
            showShareLayout();
        }

        //播放一遍动画，删掉，看是不是还有项目列表
        try {
            // The shown bean is removed before animating so that finish() relaunches with only the
            // unseen ones. For example, a list of three shows the first, keeps two, and the next
            // screen shows the second. Any exception thrown here closes the screen through
            // finish().
            achievementBeans.remove(0);
            startCupAnimation();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {
        // The lambda's position is the tapped item's index, and it shadows the field of the same
        // name.
        shareAdapter.setOnItemClickListener(shareRecyclerView, ((row, view, position) -> shareToPlatform(row, view, position)));
    }

    /**
     * Called by the close and action buttons. After the normal finish, a non-empty remaining list
     * starts a new AchievementActivity carrying only the "bean" extra, so achievements appear one
     * per screen until the list is used up.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_alpha_in, 0);

        //判断是否还有
        if (achievementBeans != null && achievementBeans.size() > 0) {
            Intent intent = new Intent(activity, AchievementActivity.class);
            // The list came from getParcelableArrayListExtra, which returns an ArrayList, so this
            // cast holds.
            intent.putParcelableArrayListExtra("bean", (ArrayList<? extends Parcelable>) achievementBeans);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);

        }
    }

    /**
     * The image is saved before dispatching, so every target, including the save item, leaves a
     * copy in the app's folder. On API 23 and above, a missing storage permission only triggers
     * the request with code 12 and returns. The user must tap again after granting, because
     * onRequestPermissionsResult adds no handling of its own.
     */
    private void shareToPlatform(int row, View view, int position) {
        TextRangeBean bean = shareAdapter.getItem(position);
        if (bean == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 23
                && (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 12);
            return;
        }
        Bitmap bitmap = captureShareBitmap();
        if (bitmap == null) {
            findViewById(R.id.iv_close_top).setVisibility(View.VISIBLE);
            return;
        }
        File file = saveBitmapToAlbum(bitmap);
        if (file == null) {
            findViewById(R.id.iv_close_top).setVisibility(View.VISIBLE);
            return;
        }
        // Each case must match a label from addShareItems exactly. "存至相册" has no case and reaches
        // default, which only shows a toast because the file is already saved. A label renamed
        // without updating its case would also fall through to default.
        switch (bean.getText()) {
            case "微信":
                new WeChatShare().shareImage(activity, 0, bitmap, file.getAbsolutePath());
                break;
            case "朋友圈":
                new WeChatShare().shareImage(activity, 1, bitmap, file.getAbsolutePath());
                break;
            case "QQ":
                new QqShare().shareLocalImage(activity, 2, file.getAbsolutePath());
                break;
            case "QQ空间":
                new QqShare().shareLocalImage(activity, 1, file.getAbsolutePath());
                break;
            case "微博":
                // WeiboShare is registered against the activity before sharing, and it receives
                // the bitmap rather than the file path.
                WeiboShare weiboShare = new WeiboShare();
                weiboShare.register(activity);
                weiboShare.shareImage(activity, bitmap);
                break;
            case "钉钉":
                new DingTalkShare(activity).shareImage(true, file.getAbsolutePath());
                break;
            default:
                ToastUtil.show(activity, "已经保存到相册");
                break;
        }
        // Restores the close button hidden by captureShareBitmap. The early returns above restore
        // it as well.
        findViewById(R.id.iv_close_top).setVisibility(View.VISIBLE);
    }

    /**
     * Only delegates to super, so granting the permissions does not resume the pending share.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_achievement;
    }

    /**
     * The insertion order sets the order of the horizontal row, and each label doubles as the key
     * in shareToPlatform's switch.
     */
    public final void addShareItems() {
        TextRangeBean saveItem = new TextRangeBean("存至相册", R.drawable.iv_big_share_save);
        TextRangeBean wechatItem = new TextRangeBean("微信", R.drawable.iv_big_share_wechat);
        TextRangeBean momentsItem = new TextRangeBean("朋友圈", R.drawable.iv_big_share_friendcircl);
        TextRangeBean dingTalkItem = new TextRangeBean("钉钉", R.drawable.iv_big_share_ding);
        TextRangeBean weiboItem = new TextRangeBean("微博", R.drawable.iv_big_share_weibo);
        TextRangeBean qzoneItem = new TextRangeBean("QQ空间", R.drawable.iv_big_share_qqzone);
        TextRangeBean qqItem = new TextRangeBean("QQ", R.drawable.iv_big_share_qq);
        shareAdapter.addItem(saveItem);
        shareAdapter.addItem(wechatItem);
        shareAdapter.addItem(momentsItem);
        shareAdapter.addItem(dingTalkItem);
        shareAdapter.addItem(weiboItem);
        shareAdapter.addItem(qzoneItem);
        shareAdapter.addItem(qqItem);
        shareAdapter.notifyDataSetChanged();
    }

    /**
     * The main background and close icon are hidden directly, before the transition starts, so
     * those two change at once. The ConstraintSet changes applied after beginDelayedTransition are
     * animated: they hide the check-in card and show layout_second and the share row. The root
     * then gets a fixed dark background.
     */
    public final void showShareLayout() {
        mainBgLayout.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        shareRecyclerView.setVisibility(View.VISIBLE);
        TransitionManager.beginDelayedTransition(rootLayout);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootLayout);
        constraintSet.setVisibility(R.id.ll_main_bg, View.GONE);
        constraintSet.setVisibility(R.id.iv_close, View.GONE);
        constraintSet.setVisibility(R.id.check_in_cl, View.GONE);
        constraintSet.setVisibility(R.id.layout_second, View.VISIBLE);
        constraintSet.setVisibility(R.id.recycler_view_share, View.VISIBLE);
        constraintSet.applyTo(rootLayout);
        rootLayout.setBackgroundColor(Color.parseColor("#334054"));
    }

    /**
     * All three close icons just finish, which moves on to the next achievement if one remains.
     * btn_share and check_in_btn open actionUrl, and cancel_action_bt opens cancelActionUrl,
     * through DeepLinkRouter when the URL is set, and then each finishes. Only btn_share with no
     * bound content shows the share layout instead.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close_top
                || v.getId() == R.id.iv_close
                || v.getId() == R.id.check_iv_close) {
            finish();
        } else if (v.getId() == R.id.btn_share) {
            if (contentBean != null) {
                if (!TextUtils.isEmpty(contentBean.getActionUrl())) {
                    DeepLinkRouter deepLinkRouter = new DeepLinkRouter(activity);
                    deepLinkRouter.routeUri(Uri.parse(contentBean.getActionUrl()));
                }
                finish();
            } else {
                showShareLayout();
            }
        } else if (v.getId() == R.id.check_in_btn) {
            if (contentBean != null) {
                if (!TextUtils.isEmpty(contentBean.getActionUrl())) {
                    DeepLinkRouter deepLinkRouter = new DeepLinkRouter(activity);
                    deepLinkRouter.routeUri(Uri.parse(contentBean.getActionUrl()));
                }
                finish();
            } else {
                finish();
            }
        } else if (v.getId() == R.id.cancel_action_bt) {
            if (contentBean != null) {
                if (!TextUtils.isEmpty(contentBean.getCancelActionUrl())) {
                    DeepLinkRouter deepLinkRouter = new DeepLinkRouter(activity);
                    deepLinkRouter.routeUri(Uri.parse(contentBean.getCancelActionUrl()));
                }
                finish();
            } else {
                finish();
            }
        }
    }

    /**
     * Hides the top close icon so it is left out of the image, and callers must make it visible
     * again. Returns layout_second's drawing cache, or null if building it throws.
     */
    public final Bitmap captureShareBitmap() {
        try {
            findViewById(R.id.iv_close_top).setVisibility(View.GONE);
            secondLayout.setDrawingCacheEnabled(true);
            secondLayout.buildDrawingCache();
            return secondLayout.getDrawingCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存图片到相册
     *
     * @return 保存的文件
     */
    @Nullable
    public final File saveBitmapToAlbum(Bitmap bitmap) {
        // Creates a single folder directly under the external storage root; if mkdir fails, null
        // is returned before any file is written. Each file is named from the current time in
        // milliseconds plus ".jpg".
        File appDir = new File(Environment.getExternalStorageDirectory(), "小约定");
        if (!appDir.exists()) {
            if (!appDir.mkdir()) {
                // 失败
                return null;
            }
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // JPEG at quality 100. An IOException is logged and null is returned, so nothing is
            // broadcast.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // 最后通知图库更新
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file)));
        return file;
    }

    /**
     * setIntent runs first so that shouldInitData reads the new extras. initListeners runs after
     * initData because the click listener attaches to the adapter that initData has just created.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!shouldInitData()) {
            return;
        }
        initData();
        initListeners();
    }

    //奖杯的动画
    public final void startCupAnimation() {
        // The cup grows from zero to full size around its centre over 800 ms with a bounce. cup1
        // and checkCup are not animated.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(800);
        scaleAnimation.setInterpolator(new BounceInterpolator());
        cup.startAnimation(scaleAnimation);

        // Both cup lines share this one rotation: a full turn every 4000 ms at constant speed,
        // repeating indefinitely.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator interpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(interpolator);
        rotateAnimation.setDuration(4000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);

        cupLine1.setAnimation(rotateAnimation);
        cupLine.setAnimation(rotateAnimation);
    }
}
