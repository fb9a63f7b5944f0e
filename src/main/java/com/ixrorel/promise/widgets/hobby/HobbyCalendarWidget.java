/*
 * Shows a month-paged calendar in a ViewPager, with one HobbyCalendarFragment per month in days, a
 * title for the current month, and buttons to page back and forward. bind stores the hobby, task
 * and position and calls refreshPages, which builds three months around calendar. Paging onto the
 * first or last page adds another month at that end, so the list grows as the user pages. Day taps
 * arrive as TimeHolder events on the EventBus; times not after now are pushed to every page and
 * passed to the CalendarListener, which also hears about each paged month.
 */
package com.ixrorel.promise.widgets.hobby;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.library.view.ImageButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.event.TimeHolder;
import app.fragments.HobbyCalendarFragment;

public class HobbyCalendarWidget extends ConstraintLayout implements View.OnClickListener {

    public List<HobbyCalendarFragment> days = new ArrayList<>();
    public TextView titleView;
    public ViewPager viewPager;

    /**
     * The month refreshPages centers on; it starts at the current time and is left on the middle
     * month after each refresh.
     */
    public Calendar calendar = Calendar.getInstance();

    public CalendarListener listener;
    public HobbyBean hobby;
    public TaskBean task;
    public int position;

    public HobbyCalendarWidget(@NonNull Context context) {
        this(context, null);
    }

    public HobbyCalendarWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HobbyCalendarWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Registering at construction lets events reach the widget before it is attached;
        // onAttachedToWindow registers again only if a detach unregistered it.
        EventBus.getDefault().register(this);
        LayoutInflater.from(context).inflate(R.layout.widget_calendar_layout, this);
        ImageButton forwardButton = findViewById(R.id.btn_forward);
        ImageButton nextButton = findViewById(R.id.btn_next);
        titleView = findViewById(R.id.tv_title_time);
        viewPager = findViewById(R.id.view_pager);

        forwardButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Layout previews stop here, because the adapter below needs the context to be an
        // AppCompatActivity so it can get its fragment manager.
        if (isInEditMode()) return;

        viewPager.setAdapter(new FragmentPagerAdapter(((AppCompatActivity) context).getSupportFragmentManager()
                , FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public int getItemPosition(Object object) {
                // Reporting each fragment's current index in days lets the pager follow a page
                // whose index shifts after a month is prepended. A fragment no longer in days is
                // dropped as POSITION_NONE.
                if (object instanceof Fragment) {
                    int index = days.indexOf(object);
                    if (index != -1)
                        return index;
                    else
                        return POSITION_NONE;
                }
                return POSITION_UNCHANGED;
            }

            @Override
            public long getItemId(int position) {
                // FragmentPagerAdapter uses this id to find fragments it has already added. Keying
                // the id by the fragment's hash keeps ids stable when indices shift; ids based on
                // position would match old fragments to the wrong month after a prepend.
                return days.get(position).hashCode();
            }

            @Override
            public int getCount() {
                return days.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return days.get(position);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Calendar calendar = Calendar.getInstance();
                // A page with no selected date changes nothing.
                if (days.get(position) != null && days.get(position).getSelectedDate() != null) {
                    calendar.setTime(days.get(position).getSelectedDate());
                    setTopTitle(calendar);
                    if (listener != null) listener.onDatePaged(calendar.getTimeInMillis());
                    // Reaching either end grows the list by one month at that end. On page 0
                    // showing March, February is prepended and March moves to index 1.
                    if (position == 0) {
                        calendar.add(Calendar.MONTH, -1);
                        // Uses the widget's position field, not the page index parameter that
                        // shadows it.
                        days.add(0,HobbyCalendarFragment.newInstance(calendar.getTimeInMillis(), hobby, task, HobbyCalendarWidget.this.position));
                        if (viewPager.getAdapter() != null)
                            viewPager.getAdapter().notifyDataSetChanged();
                    } else if ((position + 1) == days.size()) {
                        calendar.add(Calendar.MONTH, 1);
                        days.add(HobbyCalendarFragment.newInstance(calendar.getTimeInMillis(), hobby, task, HobbyCalendarWidget.this.position));
                        if (viewPager.getAdapter() != null)
                            viewPager.getAdapter().notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setTopTitle(Calendar dateTime) {
        // The pattern "M月 yyyy" prints the month number without padding, then 月, then the
        // four-digit year.
        DateFormat format = new SimpleDateFormat("M月 yyyy", Locale.getDefault());
        titleView.setText(format.format(dateTime.getTime()));
    }

    /**
     * Uses the calendar field: a start in April adds March, April and May and leaves the field
     * at April. The title is set first, so it shows April, and page 1 (April) is selected. days is
     * cleared before the months are added.
     */
    public final void refreshPages() {
        days.clear();
        setTopTitle(calendar);
        // 添加三个页面到list中
        calendar.add(Calendar.MONTH, -1);
        days.add(HobbyCalendarFragment.newInstance(calendar.getTimeInMillis(),hobby,task,position));
        calendar.add(Calendar.MONTH, 1);
        days.add(HobbyCalendarFragment.newInstance(calendar.getTimeInMillis(),hobby,task,position));
        calendar.add(Calendar.MONTH, 1);
        days.add(HobbyCalendarFragment.newInstance(calendar.getTimeInMillis(),hobby,task,position));
        calendar.add(Calendar.MONTH, -1);
        // 刷新pager
        if (viewPager.getAdapter() != null) {
            // notifyDataSetChanged runs before setCurrentItem so the pager knows about all three
            // pages when page 1 is selected.
            viewPager.getAdapter().notifyDataSetChanged();
            viewPager.setCurrentItem(1);
        }
    }

    public void bind(HobbyBean hobby, TaskBean task, int position) {
        this.hobby = hobby;
        this.task = task;
        this.position = position;
        refreshPages();
    }

    @Override
    public void onClick(View v) {
        // btn_forward steps back one month; any other clicked view, here btn_next, steps ahead.
        // ViewPager clamps the index, and reaching an end adds a month through onPageSelected.
        if (v.getId() == R.id.btn_forward) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Balances the register call in the constructor or on attach.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectTime(TimeHolder event) {
        // Times after now are ignored, so neither the pages nor the listener see them.
        if (event.getTime() > System.currentTimeMillis()) {
            return; // 大于当前时间不能被选择
        }
        // 设置选中时间
        for (HobbyCalendarFragment calendarPage : days) {
            // The time is passed to every page in days, whether or not it is on screen.
            calendarPage.setDate(event.getTime());
        }
        if (listener != null)
            listener.onDateSelected(event.getTime());
    }

    public void setListener(CalendarListener listener) {
        this.listener = listener;
    }

    public interface CalendarListener {
        void onDatePaged(long timeStamp);

        void onDateSelected(long timeStamp);
    }
}
