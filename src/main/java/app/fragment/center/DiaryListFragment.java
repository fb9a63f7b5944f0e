/*
 * Shows a diary feed for the child held in a shared view model and a time the user picks by month.
 * A child change reloads the feed, a getDiaryList value clears the child and shows its detail
 * text, and any loading value reloads too. The date picker writes selectedTime and updates the
 * month label, then loadDiaries sends the child id and that time as request headers and adds the
 * returned items to the adapter. Item clicks are routed by type to a diary detail screen, a web
 * page, an achievement screen, or a share request whose success opens a web screen. One overlay
 * frame, errorLayout, swaps between loading, empty and network-error widgets.
 */
package app.fragment.center;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.AchievementActivity;
import com.ixrorel.promise.activities.DiaryDetailActivity;
import com.ixrorel.promise.beans.AchievementBean;
import com.ixrorel.promise.beans.AchievementContentBean;
import com.ixrorel.promise.beans.DiaryDayBean;
import com.ixrorel.promise.beans.ShareDefaultBean;
import com.ixrorel.promise.fragments.index.center.DiaryChildViewModel;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.web.ActiveWebActivity;
import com.ixrorel.promise.web.WebActivity;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;

import app.activity.ActivityShareRequest;
import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;
import app.bean.DayCoverBean;
import app.bean.DiaryWeekBean;
import app.bean.FeedItemBean;
import app.bean.TaskRecordBean;
import app.bean.TitledEntry;
import app.datepicker.DatePickerDialog;
import app.diary.DiaryAdapter;
import app.dimen.DensityUtils;
import app.dimen.NetworkUtils;
import app.fragments.SharedElementFragment;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.recycler.StartSpacingDecoration;
import app.request.DiaryListRequest;
import toast.ToastUtil;
import user.UserManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DiaryListFragment extends SharedElementFragment {

    public TextView timeText;
    public TextView selectDayText;
    public RecyclerView recyclerView;
    public AutoClearAnimationFrameLayout errorLayout;

    public DiaryAdapter diaryAdapter;

    public DiaryChildViewModel viewModel;
    public ChildDetailBean childBean;
    /**
     * Milliseconds sent as the time header; starts at the current time and is replaced from the
     * date picker.
     */
    public long selectedTime = System.currentTimeMillis();

    /**
     * 日期被选择后回调事件。
     *
     * @param datePicker 原始日期选择器。
     * @param year       选择的年。
     * @param month      选择的月。
     * @param day        选择的日。
     */
    private void onDateSet(DatePickerDialog datePicker, int year, int month, int day) {
        // The picker reports months counting from 1, matching the month plus 1 that showDatePicker
        // passes in, so month 5 becomes Calendar field 4; set leaves the time-of-day fields of the
        // current instant unchanged.
        datePicker.dismiss();
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.set(year, month - 1, day);
        selectedTime = calendar.getTimeInMillis();
        updateDateText(selectedTime);

        // A new date reloads the feed with refresh set.
        loadDiaries(true);
    }

    /**
     * 更新日期。
     *
     * @param time 更新后的日期。
     */
    public final void updateDateText(long time) {
        // The label shows year and month when the selected year differs from the current year,
        // otherwise only the month; the Calendar month field counts from 0, so field 0 is shown as
        // 1.
        Calendar currentCalendar = Calendar.getInstance(Locale.CHINA);
        int currentYear = currentCalendar.get(Calendar.YEAR);

        Calendar selectCalendar = Calendar.getInstance(Locale.CHINA);
        selectCalendar.setTime(new Date(time));
        if (selectCalendar.get(Calendar.YEAR) != currentYear) {
            timeText.setText(String.format(Locale.CHINA, "%d年%d月", selectCalendar.get(Calendar.YEAR), selectCalendar.get(Calendar.MONTH) + 1));
        } else {
            timeText.setText(String.format(Locale.CHINA, "%d月", selectCalendar.get(Calendar.MONTH) + 1));
        }
        selectedTime = selectCalendar.getTimeInMillis();
    }

    /**
     * 点击日期文本。
     *
     * @param v 日期文本。
     */
    private void onDateClick(View v) {
        showDatePicker(selectedTime);
    }

    /**
     * 刷新数据。
     *
     * @param refresh 占位参数。
     */
    private void onViewModelRefresh(Boolean refresh) {
        // The Boolean value is ignored; every value from the loading LiveData triggers a full
        // reload.
        loadDiaries(true);
    }

    /**
     * 处理事件。
     *
     * @param type     表示点击的部件。
     * @param view     被点击的控件。
     * @param position 下标。
     */
    private void onDiaryItemClick(int type, View view, int position) {
        // A null item is ignored, and type values other than 0 to 3 match no case and do nothing.
        FeedItemBean feedItemBean = diaryAdapter.getItem(position);
        if (feedItemBean == null) {
            return;
        }
        switch (type) {
            case 0: {
                // 日记
                Intent intent = new Intent(context, DiaryDetailActivity.class);
                // Type 0 items must carry a DiaryDayBean; its day time and the current child go to
                // the detail screen.
                DiaryDayBean data = (DiaryDayBean) feedItemBean.getContent();
                intent.putExtra("time", data.getDayTime());
                intent.putExtra("childBean", childBean);
                startActivity(intent);
            }
            break;
            case 1: {
                openWebPage(feedItemBean);
            }
            break;
            case 2: {
                // 点亮成就
                Intent intent = new Intent(context, AchievementActivity.class);

                // Type 2 items must carry a DayCoverBean, whose name, description and origin cover
                // URL are copied into a one-element achievement list for the achievement screen.
                DayCoverBean dayCoverBean = (DayCoverBean) feedItemBean.getContent();
                AchievementBean bean = new AchievementBean();
                AchievementContentBean contentBean = new AchievementContentBean();
                bean.content = contentBean;
                contentBean.name = dayCoverBean.getName();
                contentBean.desc = dayCoverBean.getDesc();
                contentBean.iconUrl = dayCoverBean.getCovers().getOrigin();
                ArrayList<AchievementBean> list = new ArrayList<>();
                list.add(bean);
                intent.putExtra("position", 1);
                intent.putParcelableArrayListExtra("bean", list);
                intent.putExtra("childBean", childBean);
                startActivity(intent);
                if (getActivity() != null) {
                    // overridePendingTransition must follow startActivity directly to apply the
                    // fade-in to this launch.
                    getActivity().overridePendingTransition(R.anim.anim_alpha_in, 0);
                }
            }
            break;
            case 3: {
                // 分享任务
                TaskRecordBean taskRecordBean = (TaskRecordBean) feedItemBean.getContent();
                // Type 3 opens nothing at once; the share screen opens only after loadShareData
                // succeeds.
                loadShareData(taskRecordBean.getActivityId(), taskRecordBean.getChildId());
            }
            break;
        }
    }

    /**
     * 打开页面。
     */
    public final void openWebPage(FeedItemBean feedItemBean) {
        // The item must carry a DiaryWeekBean; a null or empty feed URL opens nothing.
        DiaryWeekBean diaryWeekBean = (DiaryWeekBean) feedItemBean.getContent();
        String url = diaryWeekBean.getDiaryFeedUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * 获取分享信息。
     */
    public final void loadShareData(String activeId, String childId) {
        // The activity id, child id and a type value of 2 travel as request headers.
        BaseRequest request = new ActivityShareRequest();
        request.addHeader("activityId", activeId);
        request.addHeader("childId", childId);
        request.addHeader("type", String.valueOf(2));
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ShareDefaultBean>() {
            @Override
            public void onStart(int code) {

            }

            @Override
            public void onSuccess(ShareDefaultBean response) {
                // The share screen gets the share URL, the activity id and the whole response.
                Intent intent = new Intent(context, ActiveWebActivity.class);
                intent.putExtra("url", response.getShareUrl());
                intent.putExtra("activeId", activeId);
                intent.putExtra("shareBean", response);
                context.startActivity(intent);
            }

            @Override
            public void onProgress(int total) {

            }

            @Override
            public void onFailure(int code, String message) {
                // On failure the server's message is shown as a toast and nothing opens.
                ToastUtil.show(context, message);
            }
        }));
    }

    /**
     * 隐藏其他视图，显示空视图。
     *
     * @param content 显示提示信息。
     */
    public final void showEmptyView(@NonNull String content) {
        // Each show method empties the overlay before adding its widget, so exactly one state
        // widget is shown; only loadDiaries' start callback hides the overlay again.
        EmptyContentWidget widget = new EmptyContentWidget(context);
        FrameLayout.LayoutParams layoutParams = EmptyContentLayouts.layoutEmptyContent(widget, content, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        errorLayout.removeAllViews();
        errorLayout.addView(widget, layoutParams);

        if (errorLayout.getVisibility() != View.VISIBLE) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏其他视图，显示网络错误视图。
     *
     * @param clickListener 网络错误后点击事件处理。
     */
    public final void showNetworkErrorView(View.OnClickListener clickListener) {
        NetworkDisableWidget widget = new NetworkDisableWidget(context);
        FrameLayout.LayoutParams layoutParams = NetworkDisableLayouts.layoutNetworkDisable(widget, clickListener, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        errorLayout.removeAllViews();
        errorLayout.addView(widget, layoutParams);

        if (errorLayout.getVisibility() != View.VISIBLE) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示加载UI。
     */
    public final void showLoadingView() {
        LoadingWidget widget = new LoadingWidget(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        errorLayout.removeAllViews();
        errorLayout.addView(widget, layoutParams);

        if (errorLayout.getVisibility() != View.VISIBLE) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_center_diary;
    }

    @Override
    public void loadData() {
        // The adapter exists before bindEvents attaches it and bindData registers its click
        // listener.
        diaryAdapter = new DiaryAdapter();
    }


    @Override
    public void prepareView(@NonNull View view) {
        timeText = view.findViewById(R.id.tv_time);
        selectDayText = view.findViewById(R.id.tv_select_day);
        recyclerView = view.findViewById(R.id.recycler_view);
        errorLayout = view.findViewById(R.id.layout_error);
    }

    @Override
    public void bindEvents(@NonNull View view) {
        if (getActivity() != null) {
            ViewModelProvider provider = new ViewModelProvider(getActivity());
            // An activity-scoped provider gives the same DiaryChildViewModel instance as the
            // activity's other fragments.
            viewModel = provider.get(DiaryChildViewModel.class);
        }

        // Sets the label from the initial selectedTime before any date has been picked.
        updateDateText(selectedTime);

        // 16 dp are converted to pixels for the spacing before each item.
        int spacing = DensityUtils.dpToPxInt(context, 16);
        recyclerView.addItemDecoration(new StartSpacingDecoration(RecyclerView.VERTICAL, spacing));
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(diaryAdapter);
    }

    @Override
    public void bindData(@NonNull View view) {
        selectDayText.setOnClickListener(this::onDateClick);
        diaryAdapter.setOnItemClickListener(recyclerView, this::onDiaryItemClick);
        // LiveData hands the latest stored value to a new observer, so a child chosen earlier
        // starts a load as soon as binding finishes.
        viewModel.getChildDetail().observe(this, this::onChildChanged);
        viewModel.getDiaryList().observe(this, this::onChildError);
        viewModel.getLoading().observe(this, this::onViewModelRefresh);
    }

    @Override
    public void onLoadResult(boolean success) {

    }

    private void onChildChanged(ChildDetailBean childBean) {
        this.childBean = childBean;
        loadDiaries(true);
    }

    private void onChildError(TitledEntry errorBean) {
        this.childBean = null;
        // The list is left as it is; the next loadDiaries call while the child is null clears it.
        showEmptyView(errorBean.getDetail());
    }

    /**
     * 显示时间选择对话框。
     *
     * @param time 设置选中的时间。
     */
    public final void showDatePicker(long time) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        // By default the picker runs from a fixed start year to 100 years past the current year; a
        // current child with a non-zero create time narrows it to the child's creation year
        // through the current year, so a child created two years ago gives a range of three years.
        int endYear = calendar.get(Calendar.YEAR);
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(context);
        builder.title = "选择日期";
        builder.startYear = 2019;
        builder.endYear = endYear + 100;
        if(UserManager.getInstance().getCurrentChild() != null){
            long createTime = UserManager.getInstance().getCurrentChild().getCreateTime();
            if(createTime != 0 ){
                Calendar createCalendar = Calendar.getInstance(Locale.CHINA);
                createCalendar.setTime(new Date(createTime));
                builder.startYear = createCalendar.get(Calendar.YEAR);
                builder.endYear = endYear;
            }
        }

        // Preselects the year, month and day of the given time, with the month counted from 1.
        calendar.setTime(new Date(time));
        builder.setSelectedDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        builder.showDay = false;
        builder.cyclic = false;
        builder.listener = this::onDateSet;

        builder.create().show();
    }

    /**
     * 加载日记。
     *
     * @param refresh 表示是否重新加载更新数据。
     */
    public final void loadDiaries(boolean refresh) {

        // Without a child no request is made; the message is shown and stale diaries are removed.
        if (childBean == null) {
            showEmptyView("网络异常,请检查网络");
            diaryAdapter.clearItems();
            diaryAdapter.notifyDataSetChanged();
            return;
        }

        // The loading widget covers only an empty list, so a reload over existing items leaves
        // them visible.
        if (diaryAdapter.getDataCount() == 0) {
            showLoadingView();
        }
        BaseRequest request = new DiaryListRequest(true);
        request.addHeader("childId", childBean.getChildId());
        // The selected time goes to the server as a millisecond string.
        request.addHeader("time", String.valueOf(selectedTime));
        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<List<FeedItemBean>>(refresh) {
            @Override
            public void onStart(int code) {
                // Items are cleared only when isCancelable returns true; the view model's empty
                // flag is set to true and the overlay is hidden once the request starts.
                if (isCancelable()) {
                    diaryAdapter.clearItems();
                }
                viewModel.getEmpty().setValue(true);
                errorLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(List<FeedItemBean> response) {
                // Returned items are appended after whatever the adapter still holds.
                diaryAdapter.addAllItems(response);
                diaryAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String message) {
                // The network-error view appears only for codes other than 404 when the network
                // type is 0; otherwise the empty view appears only if the list is empty, so shown
                // diaries stay visible after a failure.
                if (code != 404 && NetworkUtils.getNetworkType(context) == 0) {
                    showNetworkErrorView(this::retry);
                } else if (diaryAdapter.getDataCount() == 0) {
                    showEmptyView(message);
                }
                diaryAdapter.notifyDataSetChanged();
            }

            private void retry(View view) {
                // The retry button reloads with refresh set for the same child and time.
                loadDiaries(true);
            }
        }));
    }

    /**
     * 构造新实例。
     *
     * @return 新实例。
     */
    public static DiaryListFragment newInstance() {
        return new DiaryListFragment();
    }
}
