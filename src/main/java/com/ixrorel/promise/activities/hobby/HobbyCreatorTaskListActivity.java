/*
 * Shows check-in records for one task of a hobby group, with a calendar on top and a pager of
 * three pages below. The screen starts only when both the "hobbyBean" and "taskBean" extras are
 * present, and the pages are first built for the moment the screen opened. Picking a date in the
 * calendar rewrites the date header and makes each page reload for that date, while tapping a tab
 * title moves the pager.
 */
package com.ixrorel.promise.activities.hobby;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.library.BaseActivity;
import app.fragment.BaseFragment;
import com.ixrorel.promise.widgets.hobby.HobbyCalendarWidget;

import androidx.annotation.NonNull;
import family.FamilyTabAdapter;
import app.fragments.HobbyClockChildFragment;
import app.fragments.HobbyClockNewsFragment;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import app.dimen.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * 查看兴趣组任务的打卡记录：上方是日历，下方分页显示动态、已打卡和未打卡。
 */
public class HobbyCreatorTaskListActivity extends BaseActivity implements View.OnClickListener {

    public HobbyCalendarWidget calendarWidget;

    public TextView dateText;

    public MagicIndicator magicIndicator;

    public ViewPager viewPager;

    public FamilyTabAdapter pagerTitleAdapter;

    /**
     * Both hold the moment the activity was created; startCalendar seeds the header and the pages,
     * and currentCalendar is the reference that updateDateText compares against.
     */
    public Calendar startCalendar = Calendar.getInstance();
    public Calendar currentCalendar = Calendar.getInstance();

    public List<BaseFragment> pageFragments = new ArrayList<>();

    /**
     * 兴趣组
     */
    public HobbyBean hobby;
    /**
     * 任务
     */
    public TaskBean task;

    @Override
    public int getLayoutId() {
        return R.layout.activity_hobby_creator_clock;
    }

    @Override
    public void initViews() {
        calendarWidget = findViewById(R.id.calendar);
        dateText = findViewById(R.id.tv_date);
        magicIndicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.view_pager_main);
    }

    @Override
    public boolean shouldInitData() {
        hobby = getIntent().getParcelableExtra("hobbyBean");
        task = getIntent().getParcelableExtra("taskBean");
        return hobby != null && task != null;
    }

    @Override
    public void initData() {
        calendarWidget.bind(hobby, task, 1);
        // The header starts with the day of month only, the same form updateDateText uses for
        // dates in the current month.
        dateText.setText(String.format(Locale.CHINA, "%d日记录", startCalendar.get(Calendar.DAY_OF_MONTH)));

        pagerTitleAdapter = new FamilyTabAdapter();
        CommonNavigator commonNavigator = new CommonNavigator(activity);
        commonNavigator.setAdapter(pagerTitleAdapter);
        magicIndicator.setNavigator(commonNavigator);


        // The three pages share the start time, group and task; the two child pages differ only by
        // the last flag, 1 and 0, and line up with the second and third titles added below.
        pageFragments.add(HobbyClockNewsFragment.newInstance(startCalendar.getTimeInMillis(), hobby, task, 1));
        pageFragments.add(HobbyClockChildFragment.newInstance(startCalendar.getTimeInMillis(), hobby, task, 1));
        pageFragments.add(HobbyClockChildFragment.newInstance(startCalendar.getTimeInMillis(), hobby, task, 0));

        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), 0) {
            @Override
            @NonNull
            public Fragment getItem(int position) {
                return pageFragments.get(position);
            }

            @Override
            public int getCount() {
                return pageFragments.size();
            }

            // After recreation the fragment manager can hand back a restored fragment instead of
            // calling getItem, so the list slot is overwritten with the instance actually
            // attached, and onDateSelected then refreshes the fragments really on screen.
            @Override
            @NonNull
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                Object item = super.instantiateItem(container, position);
                pageFragments.set(position, (BaseFragment) item);
                return item;
            }
        });

        // Titles must follow the order of pageFragments, since tab index i selects pager item i
        // through selectPage.
        pagerTitleAdapter.addTitles(Arrays.asList("动态", "已打卡", "未打卡"));
        pagerTitleAdapter.notifyDataSetChanged();
        ViewPagerHelper.bind(magicIndicator, viewPager);

    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {
        pagerTitleAdapter.setListener(this::selectPage);
        calendarWidget.setListener(new HobbyCalendarWidget.CalendarListener() {
            @Override
            public void onDateSelected(long date) {
                // The news page is refreshed and the child pages are reloaded for the new
                // millisecond timestamp; other fragment types are skipped.
                updateDateText(date);
                for (BaseFragment fragment : pageFragments) {
                    if (fragment instanceof HobbyClockNewsFragment) {
                        ((HobbyClockNewsFragment) fragment).refresh(date);
                    } else if (fragment instanceof HobbyClockChildFragment) {
                        ((HobbyClockChildFragment) fragment).updateTimeAndLoad(date);
                    }
                }
            }

            @Override
            public void onDatePaged(long date) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every click this listener receives closes the screen, whatever view was tapped.
        finish();
    }

    /**
     * Compares the date with currentCalendar: a different year shows year, month and day, a
     * different month in the same year shows month and day, and the same month shows only the day.
     * Opening in March and picking a day in January of that year gives the "M月d日" form. Formatting
     * errors are printed and leave the old text.
     */
    public final void updateDateText(long date) {
        try {
            Calendar newCalendar = Calendar.getInstance();
            newCalendar.setTime(new Date(date));
            if (newCalendar.get(Calendar.YEAR) != currentCalendar.get(Calendar.YEAR)) {
                dateText.setText(String.format(Locale.CHINA, "%s记录", TimeUtils.formatDateWithPattern(date, "yyyy年M月d日")));
            } else if (newCalendar.get(Calendar.MONTH) != currentCalendar.get(Calendar.MONTH)) {
                dateText.setText(String.format(Locale.CHINA, "%s记录", TimeUtils.formatDateWithPattern(date, "M月d日")));
            } else {
                dateText.setText(String.format(Locale.CHINA, "%s记录", TimeUtils.formatDateWithPattern(date, "d日")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void selectPage(int index) {
        viewPager.setCurrentItem(index);
    }

    @Override
    public String getPageTitle() {
        return "兴趣组创建打卡记录";
    }
}
