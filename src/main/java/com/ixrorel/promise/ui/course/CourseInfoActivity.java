/*
 * Shows a group course's sales page and steers the user toward buying it. The course and class ids
 * come from the launching intent, and after delayed init a single detail request fills the cover,
 * title, start time, price, teachers, trial lessons, paid lessons, intro images, tips and a
 * close-time countdown, with each list capped at three rows and a more button beyond that. The
 * loaded detail is kept in courseDetail, which startPurchase needs to choose between the free
 * sign-up screen and the pay screen. Clicking a trial lesson plays it and offers purchase on
 * return, clicking a paid lesson offers purchase at once, and a successful purchase result closes
 * this page.
 */
package com.ixrorel.promise.ui.course;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.AdultActivity;
import com.ixrorel.promise.activities.MediaDetailsActivity;
import com.ixrorel.promise.activities.NoChildTipsActivity;
import com.ixrorel.promise.beans.course.CourseDetailBean;
import com.ixrorel.promise.beans.course.LessonBean;
import com.ixrorel.promise.beans.media.AudioBean;
import com.ixrorel.promise.beans.media.VideoBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.library.widgets.TopNavigationWidgets;
import com.ixrorel.promise.ui.course.pay.CourseFreeBuyActivity;
import com.ixrorel.promise.ui.course.pay.PayActivity;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.web.CustomerActivity;
import com.ixrorel.promise.widgets.course.CourseCountdownWidget;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

import app.course.adapter.ImageAdapter;
import app.course.adapter.LessonScheduleAdapter;
import app.course.adapter.TeacherAdapter;
import app.api.GroupCourseInfoRequest;
import app.recycler.DividerDecoration;
import app.recycler.StartSpacingDecoration;
import app.share.CourseBuyDialog;
import app.util.NumberFormatter;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.util3.FrescoUtils;
import app.params.BaseRequest;
import app.dialog.StyledText;
import toast.ToastUtil;
import user.UserManager;
import app.dimen.CollectionUtils;
import app.dimen.DensityUtils;
import app.dimen.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class CourseInfoActivity extends BaseActivity {

    /**
     * Both ids come from the course_id and class_id extras and are forwarded unchanged to every
     * screen this page opens; classId is sent to the server under the header name groupId.
     */
    public String courseId;
    public String classId;

    /* 页面的主要内容 */
    public View contentLayout;

    public SimpleDraweeView coverImage;
    public TextView titleText;
    public TextView timeText;
    public TextView descriptionText;
    public TextView priceText;

    /* 讲师列表 */
    public View teacherLayout;
    public RecyclerView teacherList;
    public TeacherAdapter teacherAdapter;
    public View teacherMoreButton;
    /* 免费课程 */
    public View freeLessonLayout;
    public RecyclerView freeLessonList;
    public LessonScheduleAdapter freeLessonAdapter;
    public View freeLessonMoreView;

    /* 课程列表 */
    public View lessonLayout;
    public RecyclerView lessonList;
    public LessonScheduleAdapter lessonAdapter;
    public View lessonMoreView;

    public TextView remainingText;
    public TextView serviceText;

    /* 课程简介列表 */
    public View introLayout;
    public RecyclerView introList;
    public ImageAdapter introAdapter;
    /* 提示 */
    public View tipsLayout;
    public TextView tipsText;

    public CourseCountdownWidget countdownWidget; // 倒计时控件

    public AutoClearAnimationFrameLayout loadingContainer;

    /**
     * Request code for both the free sign-up screen and the pay screen; an OK result with it
     * closes this page.
     */
    public static final int REQUEST_PURCHASE = 1;
    /**
     * Request code for trial playback; any return with this code, whatever its result code, brings
     * up the trial-ended purchase dialog.
     */
    public static final int REQUEST_PREVIEW_END = 2;


    /**
     * Request code for the full lesson list; an OK result from it starts the purchase flow from
     * this page.
     */
    public static final int REQUEST_LESSON_LIST = 3;

    public TopNavigationWidgets topNavigation;
    public Button buyButton;

    /**
     * Null until the detail request succeeds; startPurchase reads its price and hands the whole
     * bean to the pay screen.
     */
    public CourseDetailBean courseDetail;

    @Override
    public int getLayoutId() {
        return R.layout.activity_course_info;
    }

    @Override
    public boolean shouldInitData() {
        // Both ids are read here, ahead of the detail request and every intent built later in this
        // class.
        courseId = getIntent().getStringExtra("course_id");
        classId = getIntent().getStringExtra("class_id");
        return true;
    }

    @Override
    public void initViews() {
        topNavigation = findViewById(R.id.top_navigation);

        contentLayout = findViewById(R.id.layout_content);

        coverImage = findViewById(R.id.iv_cover);

        titleText = findViewById(R.id.tv_title);
        timeText = findViewById(R.id.tv_time);
        descriptionText = findViewById(R.id.tv_description);
        priceText = findViewById(R.id.tv_price);
        remainingText = findViewById(R.id.tv_remaining);
        serviceText = findViewById(R.id.tv_service);

        teacherLayout = findViewById(R.id.layout_teacher);
        teacherMoreButton = findViewById(R.id.btn_teacher_more);
        teacherList = findViewById(R.id.list_view_teacher);

        freeLessonLayout = findViewById(R.id.layout_free_lesson);
        freeLessonMoreView = findViewById(R.id.btn_more_free_lesson);
        freeLessonList = findViewById(R.id.list_free_lesson);

        lessonLayout = findViewById(R.id.layout_lesson);
        lessonMoreView = findViewById(R.id.btn_more_lesson);
        lessonList = findViewById(R.id.list_lesson);

        introLayout = findViewById(R.id.layout_introduction);
        introList = findViewById(R.id.list_view_introduction);

        tipsLayout = findViewById(R.id.layout_tips);
        tipsText = findViewById(R.id.tv_tips);

        countdownWidget = findViewById(R.id.widget_countdown);
        buyButton = findViewById(R.id.btn_buy);

        loadingContainer = findViewById(R.id.container_loading);

    }

    @Override
    public void initData() {
        // 注册倒计时控件
        getLifecycle().addObserver(countdownWidget);

        // The loading view shows and the content is made INVISIBLE rather than GONE, so it keeps
        // its layout space until onSuccess swaps the two.
        loadingContainer.showLoading();
        // 隐藏主要布局
        contentLayout.setVisibility(View.INVISIBLE);

        // 填充讲师列表
        teacherAdapter = new TeacherAdapter();
        teacherList.setLayoutManager(new LinearLayoutManager(activity));
        teacherList.setAdapter(teacherAdapter);
        // Nested scrolling is turned off so this list does not take part in nested scrolling with
        // its parent; the other three lists do the same.
        teacherList.setNestedScrollingEnabled(false);
        // The divider thickness is half a dp converted to pixels and truncated to an int.
        teacherList.addItemDecoration(new DividerDecoration(
                1, 0x1A334054,
                (int) DensityUtils.dpToPx(activity, 0.5f)));

        // 填充免费内容列表
        freeLessonAdapter = new LessonScheduleAdapter(true);
        freeLessonList.setLayoutManager(new LinearLayoutManager(activity));
        freeLessonList.setAdapter(freeLessonAdapter);
        freeLessonList.setNestedScrollingEnabled(false);
        // The trial and paid lists both use a 10 dp start spacing, and they share one adapter
        // class told apart only by the constructor flag.
        freeLessonList.addItemDecoration(new StartSpacingDecoration(
                1, DensityUtils.dpToPxInt(activity, 10)));

        // 填充课程列表
        lessonAdapter = new LessonScheduleAdapter(false);
        lessonList.setLayoutManager(new LinearLayoutManager(activity));
        lessonList.setAdapter(lessonAdapter);
        lessonList.setNestedScrollingEnabled(false);
        lessonList.addItemDecoration(new StartSpacingDecoration(
                1, DensityUtils.dpToPxInt(activity, 10)));

        // 填充简介列表
        introAdapter = new ImageAdapter();
        introList.setLayoutManager(new LinearLayoutManager(activity));
        introList.setAdapter(introAdapter);
        introList.setNestedScrollingEnabled(false);


    }

    @Override
    public void initListeners() {
        // 讲师列表点击监听
        teacherAdapter.setOnItemClickListener(teacherList, (type, view, position) -> {
            if (teacherAdapter.getItem(position) == null) {
                return;
            }
            Intent intent = new Intent(activity, AdultActivity.class);
            intent.putExtra("userId", teacherAdapter.getItem(position).getDisplayId());
            startActivity(intent);


        });

        /* 当点击免费课程的时候直接播放 */
        freeLessonAdapter.setOnItemClickListener(freeLessonList, (type, view, position) -> {
            LessonBean lessonBean = freeLessonAdapter.getItem(position);
            if (lessonBean == null) {
                ToastUtil.show(activity, "系统错误");
                return;
            }
            // Videos are preferred. When a trial lesson has none, its first audio is wrapped in a
            // single VideoBean so the player always receives a video list; any further audio
            // entries are ignored.
            ArrayList<VideoBean> videoBeans = lessonBean.getVideos();
            if (CollectionUtils.isEmpty(videoBeans)) {
                // 获取音频文件
                ArrayList<AudioBean> audioBeans = lessonBean.getAudios();
                // With neither videos nor audio, the click ends in an error toast and nothing
                // opens.
                if (CollectionUtils.isEmpty(audioBeans)) {
                    ToastUtil.show(activity, "数据错误");
                    return;
                }
                videoBeans = new ArrayList<>();
                VideoBean videoBean = new VideoBean();
                videoBean.cover = audioBeans.get(0).getCover();
                videoBean.video = audioBeans.get(0).getAudio();
                videoBean.duration = audioBeans.get(0).getDuration();
                videoBeans.add(videoBean);
            }
            Intent intent = new Intent(activity, MediaDetailsActivity.class);
            // The player is opened read-only and without download, and the clicked row becomes the
            // shared element named videos for the transition.
            intent.putExtra("editable", false);
            intent.putExtra("downloadable", false);
            intent.putExtra("videos", videoBeans);
            // Started for a result so that coming back from the trial lands in onActivityResult
            // with REQUEST_PREVIEW_END and offers the purchase dialog.
            startActivityForResult(
                    intent, REQUEST_PREVIEW_END,
                    ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, "videos").toBundle());
        });


        /* 当点击课程的时候弹出购买窗口 */
        lessonAdapter.setOnItemClickListener(lessonList, (type, view, position) -> {
            // Paid lessons never open from here: a click on any row, whatever its position, shows
            // the not-purchased dialog, whose confirm button leads to startPurchase.
            CourseBuyDialog.Builder builder = new CourseBuyDialog.Builder(this);
            builder.title = new StyledText("尚未购买");
            builder.message = new StyledText("正式课程需购买后才可查看");
            builder.positiveButton = new StyledText("购买课程");
            builder.positiveListener = this::onBuyDialogConfirm;
            builder.create().show();
        });


    }

    @Override
    public void onClick(View v) {
        // btn_more opens the service sheet, while btn_more_lesson opens the full lesson list for a
        // result.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_customer: // 在线客服
                startActivity(new Intent(activity, CustomerActivity.class));
                break;
            case R.id.btn_teacher_more: // 讲师列表
                openTeacherList();
                break;
            case R.id.btn_buy: // 开始报名
                startPurchase();
                break;
            case R.id.btn_more_lesson:
                openLessonList();
                break;
            case R.id.btn_more:
                openCourseService();
                break;
        }
    }

    /**
     * 打开课程服务页面
     */
    public final void openCourseService() {
        // Both ids are passed, and a custom fade pair replaces the default window transition for
        // this launch only.
        Intent intent = new Intent(activity, CourseServiceActivity.class);
        intent.putExtra("course_id", courseId);
        intent.putExtra("class_id", classId);
        startActivity(intent, ActivityOptions
                .makeCustomAnimation(activity, R.anim.anim_alpha_in, R.anim.anim_alpha_out)
                .toBundle());
    }

    /*
     * 打开课程列表
     */
    public final void openLessonList() {
        Intent intent = new Intent(activity, LessonListActivity.class);
        intent.putExtra("course_id", courseId);
        intent.putExtra("class_id", classId);
        // Started for a result, so RESULT_OK from the list triggers startPurchase in
        // onActivityResult.
        startActivityForResult(intent, REQUEST_LESSON_LIST);
    }



    /**
     * 加载课程详情数据
     */
    public final void loadCourseDetail() {
        // isVisible() is passed to the request constructor. courseId and classId go out as
        // headers, the latter under the name groupId.
        BaseRequest request =
                new GroupCourseInfoRequest(isVisible());
        request.addHeader("courseId", courseId);
        request.addHeader("groupId", classId);

        // The returned handle is kept in disposables alongside the page's other requests.
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<CourseDetailBean>() {
            @Override
            public void onStart(int type) {
                loadingContainer.removeAllViews();
            }

            @Override
            public void onSuccess(CourseDetailBean courseDetailBean) {
                // Success is the only path that hides the loading container and reveals the
                // content.
                loadingContainer.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                courseDetail = courseDetailBean;
                // The class id is stamped onto the bean because the same object is later passed
                // whole to PayActivity.
                courseDetail.setGroupId(classId);
                // The cover comes from the first image in the media map, if there is one. The
                // small URL loads as a low-resolution placeholder and the full URL replaces it,
                // while setOldController lets the view reuse its current controller.
                if (courseDetailBean.getMediaMap() != null &&
                        CollectionUtils.sizeOf(courseDetailBean.getMediaMap().getImgs()) > 0) {
                    if (courseDetailBean.getMediaMap().getImgs().get(0).getCover() != null) {
                        com.facebook.drawee.interfaces.DraweeController draweeController = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                                .setLowResImageRequest(ImageRequest.fromUri(FrescoUtils.parseUri(
                                        courseDetailBean.getMediaMap().getImgs().get(0).getCover().getSmall())))
                                .setImageRequest(ImageRequest.fromUri(FrescoUtils.parseUri(
                                        courseDetailBean.getMediaMap().getImgs().get(0).getCover().getUrl())))
                                .setOldController(coverImage.getController())
                                .build();
                        coverImage.setController(draweeController);
                        // Copying the cover onto the bean keeps it with the detail sent to the pay
                        // screen. When there is no first-image cover, the bean's cover is left as
                        // the server sent it.
                        courseDetailBean.setCover(courseDetailBean.getMediaMap().getImgs().get(0).getCover());
                    }
                }

                topNavigation.setTitle(courseDetailBean.getTitle());
                titleText.setText(courseDetailBean.getTitle());
                Calendar calendar = TimeUtils.getCalendar(courseDetailBean.getStartTime());
                Calendar now = Calendar.getInstance();


                // Only the year is compared. A start in the current calendar year drops the year
                // from the label, and a start in any other year, past or future, includes it.
                if (calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                    timeText.setText(TimeUtils.formatDateWithPattern(courseDetailBean.getStartTime(), "开课时间：MM月dd日 HH:mm开班"));
                } else {
                    timeText.setText(TimeUtils.formatDateWithPattern(courseDetailBean.getStartTime(), "开课时间：yyyy年MM月dd日 HH:mm开班"));
                }

                if (!TextUtils.isEmpty(courseDetailBean.getDescribe())) {
                    descriptionText.setText(courseDetailBean.getDescribe());
                } else {
                    descriptionText.setVisibility(View.GONE);
                }

                // A positive price renders as the currency sign, a space and the formatted amount.
                // The size span covers only index 0, so just the sign is drawn at 13 dp while the
                // amount keeps the view's size. Zero or below shows the free-course label in 13 sp
                // text with its own colour instead.
                if (courseDetailBean.getDisplayPrice() > 0) {
                    SpannableString spannableString = new SpannableString(String.format(Locale.CHINA, "¥ %s",
                            NumberFormatter.formatMoney(courseDetailBean.getDisplayPrice())));
                    spannableString.setSpan(new AbsoluteSizeSpan(13, true),
                            0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    priceText.setText(spannableString);
                } else {
                    priceText.setTextSize(13);
                    priceText.setTextColor(0xFFFF9331);
                    priceText.setText("免费公开课");
                }

                // The button text changes only for a price of exactly zero, the same test
                // startPurchase uses to pick the free sign-up screen.
                if (courseDetailBean.getDisplayPrice() == 0) {
                    buyButton.setText("免费报名");
                }

                // Remaining seats are shown as the raw surplus count; for example, 12 gives 12
                // followed by the remaining-places text.
                remainingText.setText(String.format(Locale.CHINA, "%d剩余名额", courseDetailBean.getSurplusNumber()));
                serviceText.setText(courseDetailBean.getConfigure());

                // 讲师列表
                if (CollectionUtils.sizeOf(courseDetailBean.getGroupCourseTeacherResponses()) > 0) {
                    // At most three rows are shown, and the more button appears only when there
                    // are over three. Five teachers add rows 0 to 2 and show the button; three add
                    // all three and hide it. Rows are appended to whatever the adapter already
                    // holds.
                    int teacherSize = courseDetailBean.getGroupCourseTeacherResponses().size();
                    teacherMoreButton.setVisibility(teacherSize > 3 ? View.VISIBLE : View.GONE);
                    for (int i = 0; i < teacherSize && i < 3; i++) {
                        teacherAdapter.addItem(courseDetailBean.getGroupCourseTeacherResponses().get(i));
                    }
                    teacherAdapter.notifyDataSetChanged();
                } else { // 讲师为空就隐藏
                    teacherLayout.setVisibility(View.GONE);
                }

                // 填充免费内容列表
                if (CollectionUtils.sizeOf(courseDetailBean.getAuditionCourseContentList()) > 0) {
                    // Trial lessons follow the same three-row cap, and a null or empty list hides
                    // the whole section.
                    int freeLessonSize = courseDetailBean.getAuditionCourseContentList().size();
                    freeLessonMoreView.setVisibility(freeLessonSize > 3 ? View.VISIBLE : View.GONE);
                    for (int i = 0; i < freeLessonSize && i < 3; i++) {
                        freeLessonAdapter.addItem(courseDetailBean.getAuditionCourseContentList().get(i));
                    }
                    freeLessonAdapter.notifyDataSetChanged();
                } else { // 课程为空就隐藏
                    freeLessonLayout.setVisibility(View.GONE);
                }


                // 填充课程列表
                if (CollectionUtils.sizeOf(courseDetailBean.getCourseContentList()) > 0) {
                    // Paid lessons follow the same rule; the full list is reached through
                    // openLessonList.
                    int lessonSize = courseDetailBean.getCourseContentList().size();
                    lessonMoreView.setVisibility(lessonSize > 3 ? View.VISIBLE : View.GONE);
                    for (int i = 0; i < lessonSize && i < 3; i++) {
                        lessonAdapter.addItem(courseDetailBean.getCourseContentList().get(i));
                    }
                    lessonAdapter.notifyDataSetChanged();
                } else { // 课程为空就隐藏
                    lessonLayout.setVisibility(View.GONE);
                }

                // 填充简介列表
                if (CollectionUtils.sizeOf(courseDetailBean.getContent()) > 0) {
                    // Intro images are not capped: every entry is added.
                    introAdapter.addAllItems(courseDetailBean.getContent());
                    introAdapter.notifyDataSetChanged();
                } else {
                    introLayout.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(courseDetailBean.getTips())) {
                    tipsText.setText(courseDetailBean.getTips());
                } else {
                    tipsLayout.setVisibility(View.GONE);
                }


                // The countdown runs to the course's close time; the widget was registered as a
                // lifecycle observer in initData.
                countdownWidget.startCountdown(courseDetailBean.getCloseTime());
            }

            @Override
            public void onFailure(int code, String message) {
                // On failure the content stays invisible and only the server message is toasted.
                // courseDetail is left as it was, which is null on a first load.
                contentLayout.setVisibility(View.INVISIBLE);
                ToastUtil.show(activity, message);
            }

            @Override
            public void onProgress(int totalProgress) {

            }
        }));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Each request code is checked on its own rather than in an else chain.
        super.onActivityResult(requestCode, resultCode, data);
        // A successful purchase or free sign-up closes this page.
        if (requestCode == REQUEST_PURCHASE && resultCode == Activity.RESULT_OK) {
            finish();
        }
        // Any return from trial playback, OK or cancelled, shows the trial-ended dialog, whose
        // confirm button leads to startPurchase.
        if (requestCode == REQUEST_PREVIEW_END) {
            CourseBuyDialog.Builder builder = new CourseBuyDialog.Builder(this);
            builder.title = new StyledText("课程试听结束");
            builder.message = new StyledText("购买后可收听完整版课程");
            builder.positiveButton = new StyledText("购买课程");
            builder.positiveListener = this::onPreviewEndConfirm;
            builder.create().show();

        }
        if (requestCode == REQUEST_LESSON_LIST) {
            if (resultCode == Activity.RESULT_OK) {
                startPurchase();
            }
        }
    }

    /**
     * 购买窗口的购买选项被点击
     */
    private void onBuyDialogConfirm(DialogInterface dialog, int which) {
        // The dialog is dismissed before startPurchase, which may open another screen.
        dialog.dismiss();
        startPurchase();
    }

    /**
     * Same action as onBuyDialogConfirm, bound to the trial-ended dialog.
     */
    private void onPreviewEndConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        startPurchase();
    }

    /**
     * 开始购买
     */
    public final void startPurchase() {
        // A user with no children registered is sent to the no-child tips page, and the purchase
        // stops there. Otherwise a price of exactly zero goes to the free sign-up screen and any
        // other price goes to PayActivity. Both are started with REQUEST_PURCHASE, so an OK result
        // closes this page.
        if (CollectionUtils.isEmpty(UserManager.getInstance().getChildren())) {
            startActivity(new Intent(activity, NoChildTipsActivity.class));
            // Calling overridePendingTransition right after startActivity swaps this launch's
            // transition for the fade pair.
            overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            return;
        }

        // Reads courseDetail, which is assigned only in the detail request's success callback, so
        // this step expects the detail to have loaded.
        if (courseDetail.getDisplayPrice() == 0) {
            Intent intent = new Intent(activity, CourseFreeBuyActivity.class);
            intent.putExtra("class_id", classId);
            intent.putExtra("course_id", courseId);
            startActivityForResult(intent, REQUEST_PURCHASE);
            overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            return;
        }

        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("course_id", courseId);
        intent.putExtra("class_id", classId);
        // The detail bean, carrying the cover and group id set in onSuccess, is passed whole as an
        // extra.
        intent.putExtra("course", courseDetail);

        startActivityForResult(intent, REQUEST_PURCHASE);

    }

    /**
     * 打开讲师列表
     */
    public final void openTeacherList() {
        // Started plainly rather than for a result, so nothing from the teacher list comes back
        // here.
        Intent intent = new Intent(activity, TeacherListActivity.class);
        intent.putExtra("course_id", courseId);
        intent.putExtra("class_id", classId);
        startActivity(intent);
    }

    @Override
    public void onDelayedInit() {

        // The detail request starts here; its callback writes into the views and adapters set up
        // in initViews and initData.
        loadCourseDetail();
    }

    @Override
    public String getPageName() {
        return "课程销售展示";
    }
}
