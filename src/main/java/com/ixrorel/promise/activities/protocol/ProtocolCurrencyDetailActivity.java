/*
 * Lists currency records over three tabs, 全部, 增加 and 消耗, and each tab is a CurrencyDetailFragment
 * built with its own first argument and the screen type from the intent. Type 4097 gives the bar
 * the title 兑换明细 and shows the month text, while 4098 gives it the title 约定币明细 and hides that
 * text. selectedTime starts at the current time. Picking a month in the dialog sets it to that
 * month's first day and passes it to every page through refreshWithTime. shouldInitData writes to
 * topBar and timeText, so initViews must have run first.
 */
package com.ixrorel.promise.activities.protocol;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.datepicker.DatePickerDialog;

import app.dimen.TimeUtils;

import app.fragment.BaseFragment;

import app.fragments.CurrencyDetailFragment;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.widgets.TopNavigationWidgets;

import family.FamilyTabAdapter;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import user.UserManager;

import net.lucode.hackware.magicindicator.ViewPagerHelper;

/**
 * 约定币明细
 */
public class ProtocolCurrencyDetailActivity extends BaseActivity {
    public MagicIndicator indicator;
    public ViewPager viewPager;
    public List<String> titles;
    public List<BaseFragment> fragments;
    public FamilyTabAdapter adapter;
    public int type;
    public TopNavigationWidgets topBar;
    public TextView timeText;
    /**
     * Epoch milliseconds of the chosen month; it is shown as 年/月 and sent to each page.
     */
    public long selectedTime;


    @Override
    public void initViews() {
        indicator = findViewById(R.id.currency_detail_indicator);
        viewPager = findViewById(R.id.view_pager_indicator);
        timeText = findViewById(R.id.tv_time);
        topBar = findViewById(R.id.protocol_detail_bar);
    }

    @Override
    public boolean shouldInitData() {
        selectedTime = System.currentTimeMillis();
        // Any other type, including the default -1, leaves the bar title and the time text as the
        // layout set them.
        type = getIntent().getIntExtra("type", -1);
        if (type == 4097) {
            topBar.setTitle("兑换明细");
            timeText.setVisibility(View.VISIBLE);
        } else if (type == 4098) {
            topBar.setTitle("约定币明细");
            timeText.setVisibility(View.GONE);
        }
        titles = new ArrayList<>();
        titles.add("全部");
        titles.add("增加");
        titles.add("消耗");
        return true;
    }

    @Override
    public void initData() {
        fragments = new ArrayList<>();
        // The first argument of the pages is 0, 1 or -1, in title order.
        fragments.add(CurrencyDetailFragment.newInstance(0, type));
        fragments.add(CurrencyDetailFragment.newInstance(1, type));
        fragments.add(CurrencyDetailFragment.newInstance(-1, type));

        adapter = new FamilyTabAdapter();
        CommonNavigator navigator = new CommonNavigator(activity);
        navigator.setAdapter(adapter);
        indicator.setNavigator(navigator);

        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), 0) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // When the FragmentManager already holds a fragment for this position, as after
                // recreation, instantiateItem returns that fragment without calling getItem.
                // Storing it in the list keeps refreshWithTime reaching the fragment that is on
                // screen.
                Object item = super.instantiateItem(container, position);
                fragments.set(position, (BaseFragment) item);
                return item;
            }
        });
        // The titles are added after the navigator is set, and notifyDataSetChanged makes the
        // navigator rebuild its tabs from them.
        adapter.addTitles(titles);
        adapter.notifyDataSetChanged();

        ViewPagerHelper.bind(indicator, viewPager);
        timeText.setText(TimeUtils.formatDateWithPattern(selectedTime, "yyyy年MM月"));
    }

    private void selectPage(int index) {
        viewPager.setCurrentItem(index);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_protocol_currency_detail;
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {
        timeText.setOnClickListener(this::onClick);
        adapter.setListener(this::selectPage);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.tv_time) {
            showDatePicker();
        }
    }

    public final void showDatePicker() {
        final Calendar calendar = Calendar.getInstance(Locale.CHINA);
        int currentYear = calendar.get(Calendar.YEAR);
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(activity);
        builder.title = "选择日期";
        // With no current child, or a creation time of 0, the range is 2019 to 100 years ahead.
        // Otherwise the creation time (epoch milliseconds) is read, and its year becomes the
        // minimum, up to the current year.
        if (UserManager.getInstance().getCurrentChild() == null || UserManager.getInstance().getCurrentChild().getCreateTime() == 0) {
            builder.startYear = 2019;
            builder.endYear = currentYear + 100;
        } else {
            Calendar createCalendar = Calendar.getInstance(Locale.CHINA);
            createCalendar.setTime(new Date(UserManager.getInstance().getCurrentChild().getCreateTime()));
            builder.startYear = createCalendar.get(Calendar.YEAR);
            builder.endYear = currentYear;
        }
        if (selectedTime == 0) {
            // Calendar months are zero-based, so 1 is added before the month is handed to the
            // picker.
            builder.setSelectedDate(currentYear, calendar.get(Calendar.MONTH) + 1, 1);
        } else {
            calendar.setTime(new Date(selectedTime));
            builder.setSelectedDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
        }
        // Only year and month can be picked, and the wheels do not wrap around.
        builder.showDay = false;
        builder.cyclic = false;
        builder.listener = (dialog, year, month, day) -> {
            dialog.dismiss();
            // The listener's month is one-based: picking month 3 shows 3月 and sets Calendar month
            // index 2, on day 1.
            timeText.setText(String.format(Locale.CHINA, "%d年%d月", year, month));
            Calendar cal = Calendar.getInstance(Locale.CHINA);
            cal.set(year, month - 1, 1);
            // Every page takes the new time range; a page without its view loads it when shown.
            selectedTime = cal.getTimeInMillis();
            // Each page is cast to CurrencyDetailFragment, the only type initData puts in the
            // list.
            for (BaseFragment fragment : fragments) {
                ((CurrencyDetailFragment) fragment).refreshWithTime(selectedTime);
            }
        };
        builder.create().show();
    }
}
