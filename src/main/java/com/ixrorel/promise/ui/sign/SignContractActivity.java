/*
 * Shows a parent–child agreement, runs it through a two-stage signing flow, and exports it as a
 * JPEG screenshot or a PDF. onDelayedInit shows a placeholder and calls loadContract, whose
 * callback builds the agreement views through fillContract; if the request fails,
 * parseContractJson supplies the data instead. The confirm button and onActivityResult chain two
 * launches of StartFingerprintActivity, and the shared step field moves from 1 to 3 before
 * uploadSignStep reports the result. Sharing goes showScrollCapture → captureScrollView →
 * saveBitmap, and saving a PDF goes checkPermissionAndSave → generatePdf. When storage permission
 * is missing, each path returns and is resumed from onRequestPermissionsResult with code 12 or 13.
 */
package com.ixrorel.promise.ui.sign;

import app.util.PdfExporter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.library.widgets.TopNavigationWidgets;
import com.ixrorel.promise.view.SignUserView;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.google.gson.Gson;

import app.request.FingerprintRequest;
import app.request.ChildPromiseRequest;

import app.share.ShareDialog;
import app.share.MessageLoadingDialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bean.AgreementBean;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.dimen.TimeUtils;
import app.dimen.DensityUtils;

import app.event.ChildHolder;
import app.event.EmptyHolder;

import app.http2.HttpTool;
import app.http2.ResponseCallback;

import user.UserManager;

import app.params.BaseRequest;

import app.common.AchievementLoader;

import org.greenrobot.eventbus.EventBus;

import app.share2.DingTalkShare;
import app.share2.QqShare;
import app.share2.WeChatShare;
import app.share2.WeiboShare;

import toast.ToastUtil;

public class SignContractActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the first launch; an OK result moves step to 2 and starts the fingerprint
     * stage.
     */
    public static final int REQUEST_SIGN = 100;
    /**
     * Request code for the second launch; an OK result ends the flow at step 3.
     */
    public static final int REQUEST_FINGERPRINT = 200;

    /**
     * Signing stage: 1 before signing, 2 after the first result (or set directly by fillContract
     * in download mode), 3 after the fingerprint result. onClick only starts signing while it is
     * 1.
     */
    public int step = 1;


    /**
     * Set in shouldInitData; loadContract, fillContract and uploadSignStep read it, so they rely
     * on shouldInitData having found a child.
     */
    public ChildDetailBean child;

    public LinearLayout contentLayout;
    public LinearLayout pdfContentLayout;
    public ScrollView scrollView;
    public Button confirmButton;
    public Button shareButton;
    public MessageLoadingDialog loadingDialog;
    public SignUserView signUserView;
    public FrameLayout loadingContainer;
    /**
     * Card height saved by showScrollCapture before it enlarges the card; endCapture and the
     * permission branch of saveBitmap write it back.
     */
    public int cardHeight;
    public View cardPdfView;
    /**
     * isDownload comes from the "down" extra: it relabels the buttons, shows the signer view as
     * fully signed and makes the right button open ShareDialog. isStepMode comes from "isStep": it
     * hides back navigation and swallows the back key.
     */
    public boolean isDownload = false, isStepMode;

    public TopNavigationWidgets topNavigation;

    /**
     * Views built by fillContract in display order; PdfExporter receives this list, so the views
     * stay reachable after checkPermissionAndSave empties contentLayout.
     */
    public final List<View> contentViews = new ArrayList<>();

    public ShareDialog shareDialog;

    /**
     * 点击的分享方式
     */
    public int selectedOption = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sign_contract;
    }

    @Override
    public void initViews() {
        contentLayout = findViewById(R.id.ll_content);
        pdfContentLayout = findViewById(R.id.content_pdf);
        confirmButton = findViewById(R.id.btn_over);
        scrollView = findViewById(R.id.scroll_view);
        cardPdfView = findViewById(R.id.card_pdf);
        loadingContainer = findViewById(R.id.content_loading);
        shareButton = findViewById(R.id.btn_right);
        topNavigation = findViewById(R.id.title);
    }

    @Override
    public boolean shouldInitData() {
        // Prefers the child passed by the caller and falls back to the current child.
        if (getIntent() != null && getIntent().getParcelableExtra("child") != null) {
            child = getIntent().getParcelableExtra("child");
        } else {
            child = UserManager.getInstance().getCurrentChild();
        }
        isDownload = getIntent().getBooleanExtra("down", false);
        isStepMode = getIntent().getBooleanExtra("isStep", false);
        // The result reports whether any child is available.
        return child != null;
    }

    @Override
    public void initData() {
        if (isDownload) {
            shareButton.setText("分享");
            confirmButton.setText("完成");
        }
        // Hidden in step mode, matching onBackPressed and onKeyDown, so the flow can only be left
        // by completing it.
        topNavigation.setBackHidden(isStepMode);
    }

    @Override
    public void initListeners() {
    }

    @Override
    public String getTitleText() {
        return "查看合约";
    }


    @Override
    public void onDelayedInit() {
        // The placeholder is removed again in onStart of loadContract's callback.
        showLoading();
        loadContract();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SIGN && resultCode == RESULT_OK) {
            // 签约返回结果
            step = 2;
            if (signUserView != null) {
                signUserView.setStep(1);
            }
            // Unlike the launch in onClick, this one also passes the child.
            Intent intent = new Intent(activity, StartFingerprintActivity.class);
            intent.putExtra("step", step);
            intent.putExtra("child", child);
            startActivityForResult(intent, REQUEST_FINGERPRINT);
            overridePendingTransition(R.anim.anim_alpha_in, 0);
        } else if (requestCode == REQUEST_FINGERPRINT && resultCode == RESULT_OK) {
            if (signUserView != null) {
                signUserView.setStep(2);
            }
            // Set here right away; uploadSignStep sets the same values again when the upload
            // succeeds.
            step = 3;
            confirmButton.setText("完成");
            uploadSignStep();
            // Posted without waiting for the upload result.
            EventBus.getDefault().post(new EmptyHolder());
            // 跳转主页
            if (isTaskActivityOpen()) {
                setResult(RESULT_OK);
                finish();
            } else {
                Intent homeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("ixrorel-promise://app/i"));
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
                new AchievementLoader(this).fetchAchievements(child == null ? null : child.getChildId());
            }

        }
    }

    @Override
    public void onBackPressed() {
        // In step mode back presses are ignored.
        if (!isStepMode) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_over:
                // A tap starts signing only at step 1; at later steps it finishes only in download
                // mode and otherwise does nothing.
                if (step == 1) {
                    Intent intent = new Intent(activity, StartFingerprintActivity.class);
                    intent.putExtra("step", step);
                    startActivityForResult(intent, REQUEST_SIGN);
                    overridePendingTransition(R.anim.anim_alpha_in, 0);
                } else if (isDownload) {
                    finish();
                }
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_right:
                // In download mode the right button offers share targets; otherwise it saves the
                // PDF directly.
                if (isDownload) {
                    // Any earlier dialog is dismissed first, so repeated taps never stack dialogs.
                    if (shareDialog != null) {
                        shareDialog.dismiss();
                    }
                    shareDialog = new ShareDialog(activity, R.style.Dialog);
                    shareDialog.setShareListener(new ShareDialog.OnShareActionListener() {
                        @Override
                        public void onAction(int id) {
                            // 保存选中的分享
                            selectedOption = id;
                            // 开始截屏
                            showScrollCapture(scrollView);
                        }

                        @Override
                        public void onPdfDownload() {
                            checkPermissionAndSave();
                        }
                    });
                    shareDialog.show();
                } else {
                    checkPermissionAndSave();
                }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isStepMode) {
            // Returns true for the back key, which consumes it. Other keys return false and are
            // not passed to super, so step mode handles no keys.
            return keyCode == KeyEvent.KEYCODE_BACK;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 12 comes from saveBitmap (screenshot path) and code 13 from checkPermissionAndSave
        // (PDF path).
        if (requestCode == 12) {
            // The capture's loading dialog is closed whatever the answer; a grant opens a new one.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // A cancelled request can deliver an empty array, so the length is checked before
            // indexing both entries.
            if (grantResults.length != 2) {
                ToastUtil.show(activity, "请授权");
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // The capture restarts from the beginning because saveBitmap already restored the
                // card height before requesting permission.
                showScrollCapture(scrollView);
            } else {
                ToastUtil.show(activity, "请授权");
            }
        } else if (requestCode == 13) {
            if (grantResults.length != 2) {
                ToastUtil.show(activity, "请授权");
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Re-running the check now reaches the loading dialog and PDF generation.
                checkPermissionAndSave();
            } else {
                ToastUtil.show(activity, "请授权");
            }
        }
    }

    /**
     * Builds an AgreementBean from an embedded JSON literal and fills the page exactly as network
     * data would. The JSON's parentName and childName are not shown, because fillContract takes
     * the names from UserManager and child.
     */
    public final void parseContractJson() {
        String json = "{\"parentName\":\"示例家长\",\"childName\":\"示例孩子\",\"content\":\"    为了让孩子更好地成长和树立正确的价值观，双方本着自愿、平等、诚实、信用的原则，就示例孩子的积分管理制度协商，达成如下协议，由双方共同遵守。\",\"tasks\":[\"完成自定义奖励,奖励3分\",\"完成19点30前完成作业,奖励1分,失败扣除1分\",\"完成不晚于7点30到校,奖励1分,失败扣除1分\",\"完成报名参加校园/社会活动,奖励1分\",\"完成不低于30分钟,奖励1分\",\"完成每天写1篇日记,奖励1分\",\"完成不少于1小时,奖励1分,失败扣除1分\",\"完成不少于1小时,奖励1分,失败扣除1分\",\"完成不少于1小时,奖励1分,失败扣除1分\",\"完成不少于1小时,奖励1分,失败扣除1分\",\"完成不少于1小时,奖励1分\",\"完成不晚于7点0起床,奖励1分,失败扣除1分\",\"完成不晚于20点30睡,奖励1分,失败扣除1分\",\"完成认真洗澡洗头，保持浴室整洁,奖励1分,失败扣除1分\",\"完成认真刷牙洗手洗脸，检查无牙垢、面垢,奖励1分,失败扣除1分\"],\"products\":[\"可以积分兑换看电视,3分兑换20分钟\",\"可以积分兑换看电视,6分兑换40分钟\",\"可以积分兑换看电视,9分兑换1小时\",\"可以积分兑换玩手机,3分兑换20分钟\",\"可以积分兑换玩手机,6分兑换40分钟\",\"可以积分兑换玩手机,9分兑换1小时\",\"可以积分兑换玩电脑,3分兑换20分钟\",\"可以积分兑换玩电脑,6分兑换40分钟\",\"可以积分兑换玩电脑,9分兑换1小时\",\"可以积分兑换买零食,100分兑换价值600元\",\"可以积分兑换快餐,30分兑换价值180元\",\"可以积分兑换正餐,100分兑换价值600元\",\"可以积分兑换买零食,5分兑换价值5元\",\"可以积分兑换买零食,20分兑换价值20元\",\"可以积分兑换玩具,50分兑换价值100元\",\"可以积分兑换玩具,200分兑换价值500元\",\"可以积分兑换玩具,20分兑换价值20元\",\"可以积分兑换玩具,50分兑换价值100元\",\"可以积分兑换玩具,200分兑换价值1200元\"],\"clauses\":[{\"title\":\"一、甲方权利与义务\",\"content\":[\"甲方有权利监督乙方完成协议中约定的任务，并监督乙方如实记录完成情况。甲方有义务依照协议为乙方兑换礼物，不得推脱。\"]},{\"title\":\"二、乙方权利与义务\",\"content\":[\"乙方如约完成任务可获得对应的积分奖励。乙方有权利将自己所获得的积分兑换自己喜欢的奖励。乙方完成任务或未完成任务，应当如实记录，不得谎报。\"]},{\"title\":\"三、违约责任\",\"content\":[\"任何一方未取得对方同意的情况下，违反本协议的约定，违约方应当进行全面的补偿措施，主动向守约方真诚道歉，并视情况加倍完成。\"]},{\"title\":\"四、争议解决\",\"content\":[\"本协议经双方认可，如有争议，双方应友好协商解决。不能友好协商解决的，应由双方共同邀请第三方进行调解、仲裁。\"]},{\"title\":\"五、其他\",\"content\":[\"本协议自甲乙双方点击确认/按指印之日起生效，对双方当事人均有约束力。作为孩子的成长见证，此协议在个人页面-设置里存档，以供监督。\"]}],\"signTime\":1573436805310}";
        Type type = new TypeToken<AgreementBean>() {
        }.getType();
        Gson gson = new Gson();
        AgreementBean agreement = gson.fromJson(json, type);
        fillContract(agreement);
    }

    /**
     * Appends views to contentViews in this order: the party names, a blank line, the intro text,
     * a blank line, then a title, its paragraphs and a blank line for each clause, and finally the
     * signer view. Every entry is then added to contentLayout. Traced with the embedded JSON (5
     * clauses, one paragraph each): 4 + 5 × 3 + 1 = 20 views.
     */
    public final void fillContract(AgreementBean agreement) {
        // 甲乙双方
        TextView textView = new TextView(activity);
        //甲方：#{parentName}\n乙方：#{childName}
        textView.setText(String.format(Locale.CHINA, "甲方：%s\n乙方：%s", UserManager.getInstance().getCurrentUser().getName(), child.getName()));
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        contentViews.add(textView);
        // 空行
        textView = new TextView(activity);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        contentViews.add(textView);
        // 内容
        textView = new TextView(activity);
        textView.setText(agreement.getContent());
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        contentViews.add(textView);
        // 空行
        textView = new TextView(activity);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        contentViews.add(textView);
        // 条款
        if (agreement.getClauses() != null) {
            for (int i = 0; i < agreement.getClauses().size(); i++) {
                textView = new TextView(activity);
                textView.setText(agreement.getClauses().get(i).getTitle());
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                contentViews.add(textView);

                for (int j = 0; j < agreement.getClauses().get(i).getContent().size(); j++) {
                    textView = new TextView(activity);
                    textView.setText(agreement.getClauses().get(i).getContent().get(j));
                    textView.setTextColor(Color.BLACK);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    contentViews.add(textView);
                }

                // Blank line separating one clause from the next.
                textView = new TextView(activity);
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                contentViews.add(textView);
            }
        }

        signUserView = new SignUserView(activity);
        // In download mode the agreement is already signed, so step jumps to 2 and the view is
        // advanced through stage 1 and then stage 2, in the same order onActivityResult uses.
        if (isDownload) {
            // 设置状态
            step = 2;
            signUserView.setStep(1);
            signUserView.setStep(2);
        }

        signUserView.bindNames(UserManager.getInstance().getCurrentUser(), child);
        signUserView.setTime(agreement.getSignTime());
        contentViews.add(signUserView);

        for (int i = 0; i < contentViews.size(); i++) {
            contentLayout.addView(contentViews.get(i));
        }
    }

    /**
     * Reads ActivityThread's mActivities map by reflection and returns true if any record's
     * activity class name contains either of the two task activity names. Any exception, including
     * a record whose activity is null, is caught and yields false.
     */
    @SuppressLint("PrivateApi")
    public final boolean isTaskActivityOpen() {
        try {
            Class activityThreadClazz = Class.forName("android.app.ActivityThread");
            Method activityThreadMethod = activityThreadClazz.getMethod("currentActivityThread");
            Object object = activityThreadMethod.invoke(null);
            Field activitiesField = activityThreadClazz.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(object);
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("activity");
                pausedField.setAccessible(true);
                Activity activity = (Activity) pausedField.get(activityRecord);
                if (activity.getClass().getName().contains("TaskDetailActivity") || activity.getClass().getName().contains("IndexCourseGiftActivity")) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * A ScrollView holds a single child, so the loop runs once: the card becomes the child's
     * height plus 200dp. For example, a 3000px child at density 3 gives 3000 + 600 = 3600px, and
     * the old height is kept in cardHeight. Painting the child white gives the RGB_565 bitmap an
     * opaque background, and scrolling to the top aligns the drawing with the start.
     */
    public final void showScrollCapture(ScrollView scrollView) {
        loadingDialog = new MessageLoadingDialog(activity);
        loadingDialog.show();

        int h = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
            h += DensityUtils.dpToPx(activity, 200);
            ViewGroup.LayoutParams layoutParams = findViewById(R.id.card).getLayoutParams();
            cardHeight = layoutParams.height;
            layoutParams.height = h;
            findViewById(R.id.card).setLayoutParams(layoutParams);
            scrollView.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
            scrollView.scrollTo(0, 0);
        }

        // The one-second delay gives the enlarged card time to relayout before captureScrollView
        // draws it; the Handler posts to the current (main) thread.
        new Handler().postDelayed(() -> {
            captureScrollView(scrollView);
        }, 1000);
    }

    private void captureScrollView(ScrollView scrollView) {
        // The bitmap height repeats the card calculation (first child's height plus 200dp), so
        // with the example above the bitmap is the ScrollView's width by 3600px.
        int h = scrollView.getChildAt(0).getHeight();
        h += DensityUtils.dpToPx(activity, 200);
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.RGB_565);
        scrollView.draw(new Canvas(bitmap));
        saveBitmap(bitmap);
    }

    // 关闭加载框并恢复卡片高度
    private void endCapture() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        ViewGroup.LayoutParams layoutParams = findViewById(R.id.card).getLayoutParams();
        layoutParams.height = cardHeight;
        findViewById(R.id.card).setLayoutParams(layoutParams);
    }

    public final void saveBitmap(Bitmap bitmap) {
        // 检查权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            endCapture();
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            Uri uri = Uri.parse("package:" + activity.getPackageName());
            intent.setData(uri);
            startActivityForResult(intent, 0);
            return;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android 6+ both storage permissions are requested under code 12, and the capture
            // resumes in onRequestPermissionsResult.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                }, 12);
                ViewGroup.LayoutParams layoutParams = findViewById(R.id.card).getLayoutParams();
                layoutParams.height = cardHeight;
                findViewById(R.id.card).setLayoutParams(layoutParams);

                return;
            }
        }

        File folder = new File(Environment.getExternalStorageDirectory(), "小约定");
        if (!folder.exists()) {
            folder.mkdir();
        }
        // The name has second resolution, so two saves within the same second share one file, and
        // the later write replaces the earlier one.
        String name = TimeUtils.formatDateWithPattern(System.currentTimeMillis(), "yyyyMMddHHmmss") + ".jpg";
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the JPEG at full quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            endCapture();
            ToastUtil.show(activity, "保存失败");
            return;
        }
        // Lets the gallery index the file. It is sent only after the write succeeded.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file)));

        endCapture();

        // Options 1 to 6 hand the saved image to one of the share helpers, with the integer
        // arguments passed as they stand. -1 and any other value just report that the image was
        // saved.
        switch (selectedOption) {
            case 1:
                new WeChatShare().shareImage(activity, 0, bitmap, file.getAbsolutePath());
                break;
            case 2:
                new WeChatShare().shareImage(activity, 1, bitmap, file.getAbsolutePath());
                break;
            case 3:
                new QqShare().shareLocalImage(activity, 2, file.getAbsolutePath());
                break;
            case 4:
                new QqShare().shareLocalImage(activity, 1, file.getAbsolutePath());
                break;
            case 5:
                WeiboShare weiboShare = new WeiboShare();
                weiboShare.register(activity);
                weiboShare.shareImage(activity, bitmap);
                break;
            case 6:
                new DingTalkShare(activity).shareImage(true, file.getAbsolutePath());
                break;
            default:
                // 提示
                ToastUtil.show(activity, "已经保存到相册");
        }
        // Closes the share dialog once the image is saved and handed off.
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
    }

    /**
     * 显示占位
     */
    public final void showLoading() {
        // Replaces whatever the container held with one centered LoadingWidget and makes the
        // container visible.
        LoadingWidget loading = new LoadingWidget(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        loadingContainer.removeAllViews();
        loadingContainer.addView(loading, params);
        if (loadingContainer.getVisibility() != View.VISIBLE) {
            loadingContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载合约内容
     */
    public final void loadContract() {
        // Requests the agreement for the current child, sending its id as a header.
        BaseRequest baseRequest = new ChildPromiseRequest(true);
        baseRequest.addHeader("childId", String.valueOf(child.getChildId()));
        // The subscription is kept in the inherited disposables.
        disposables.add(HttpTool.requestWithCallback(baseRequest, new ResponseCallback<AgreementBean>() {

            @Override
            public void onStart(int requestId) {
                // The placeholder is removed as soon as the request starts, before any data
                // arrives.
                if (loadingContainer.getVisibility() == View.VISIBLE) {
                    loadingContainer.setVisibility(View.GONE);
                    loadingContainer.removeAllViews();
                }
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(AgreementBean data) {
                fillContract(data);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Failure code and message are ignored; the page is filled from the embedded JSON
                // instead.
                parseContractJson();
            }
        }));
    }




    /**
     * Checks storage access the same way saveBitmap does but resumes under code 13. Once access is
     * granted it shows a loading dialog, empties contentLayout and calls generatePdf on the main
     * thread after one second. Timer errors go to ignoreError and are dropped.
     */
    public final void checkPermissionAndSave() {
        // 检查权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            Uri uri = Uri.parse("package:" + activity.getPackageName());
            intent.setData(uri);
            startActivityForResult(intent, 0);
            return;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                }, 13);
                return;
            }
        }
        loadingDialog = new MessageLoadingDialog(activity, R.style.LoadingDialog);
        loadingDialog.show();
        // A view can have only one parent, so the agreement views are detached here; PdfExporter
        // can then place them from contentViews into its pages.
        contentLayout.removeAllViews();
        disposables.add(Observable.timer(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::generatePdf, SignContractActivity::ignoreError)
        );
    }

    /**
     * Error consumer for the PDF timer; it discards the throwable.
     */
    public static void ignoreError(Throwable throwable) throws Throwable {
    }

    private void generatePdf(Long aLong) throws Throwable {
        // The PDF card is made visible before pagination starts. If the user or child is missing,
        // fixed generic names are passed instead.
        cardPdfView.setVisibility(View.VISIBLE);
        if (UserManager.getInstance().getCurrentUser() != null && child != null) {
            new PdfExporter(UserManager.getInstance().getCurrentUser().getName(), child.getName(), loadingDialog, contentLayout, cardPdfView, pdfContentLayout, contentViews, disposables).startPagination();
        } else {
            new PdfExporter("家长", "孩子", loadingDialog, contentLayout, cardPdfView, pdfContentLayout, contentViews, disposables).startPagination();
        }
    }

    /**
     * Reports the completed fingerprint stage for the child. On success it marks the signer view
     * and step as finished and posts ChildHolder(4); on failure it shows the server's message.
     */
    public final void uploadSignStep() {
        BaseRequest baseRequest = new FingerprintRequest(true);
        baseRequest.addHeader("childId", child.getChildId());
        disposables.add(HttpTool.requestWithCallback(baseRequest,
                new ResponseCallback<Void>() {
                    @Override
                    public void onStart(int requestId) {

                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onSuccess(Void data) {
                        if (signUserView != null) {
                            signUserView.setStep(2);
                        }
                        step = 3;
                        EventBus.getDefault().post(new ChildHolder(4));
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtil.show(activity, msg);
                    }
                })
        );
    }
}
