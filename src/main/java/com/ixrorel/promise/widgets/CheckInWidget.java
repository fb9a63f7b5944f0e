/*
 * Shows a seven-day check-in strip made of six day cells from the layout plus a separate
 * seventh-day panel. initViews sizes the panels and icons in proportion to the screen and labels
 * the six cells. setData then fills in each day's reward count and shows or hides its expired
 * overlay from the sign-in task list. Tasks 0 to 5 go to the cells and task 6 goes to the seventh
 * panel.
 */
package com.ixrorel.promise.widgets;

import app.dimen.DeviceUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.DailyTaskBean;
import com.ixrorel.promise.beans.ProtocolCurrencyBean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.dimen.DensityUtils;

/**
 * 7日签到
 */
public class CheckInWidget extends FrameLayout {

    /**
     * Labels for the six cells only, indexed like dayViews; the seventh day has its own panel and
     * no entry here.
     */
    public final String[] dayNames = {"第一天", "第二天", "第三天", "第四天", "第五天", "第六天"};
    public LinearLayout expiredLayout;
    public TextView dailySevenNumText;

    /**
     * The six day cells in display order; index i shows task i from setData.
     */
    public final List<View> dayViews = new ArrayList<>();

    public CheckInWidget(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public CheckInWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CheckInWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public final void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_con_check_in_layout, this, true);
        dayViews.add(findViewById(R.id.tv_day_1));
        dayViews.add(findViewById(R.id.tv_day_2));
        dayViews.add(findViewById(R.id.tv_day_3));
        dayViews.add(findViewById(R.id.tv_day_4));
        dayViews.add(findViewById(R.id.tv_day_5));
        dayViews.add(findViewById(R.id.tv_day_6));
        LinearLayout conCheckInLayout = findViewById(R.id.con_check_in_ll);
        LinearLayout checkInLayout = findViewById(R.id.daily_7_ll);
        dailySevenNumText = findViewById(R.id.tv_daily_7_get_num);
        expiredLayout = findViewById(R.id.daily_7_expired_ll);
        //宽度(设计图中的/设计图中屏幕宽度)*屏幕宽度
        int dmwContent = DensityUtils.dpToPxInt(context, 114) * DeviceUtils.getDisplayMetrics(context).widthPixels / DensityUtils.dpToPxInt(context, 375);
        // The height scales against a 667 dp-tall design using the screen height: with 400 px,
        // 1334 px and a 1920 px screen it is 768000 / 1334 = 575 px.
        int dmhContent = DensityUtils.dpToPxInt(context, 200) * DeviceUtils.getDisplayMetrics(context).heightPixels / DensityUtils.dpToPxInt(context, 667);
        // The icon side also scales from the height, so icons stay square: 80 * 1920 / 1334 = 115
        // px.
        int dmwCheckIn = DensityUtils.dpToPxInt(context, 40) * DeviceUtils.getDisplayMetrics(context).heightPixels / DensityUtils.dpToPxInt(context, 667);
        // The casts require the layout's parents to be a FrameLayout for the content, a
        // RelativeLayout for both panels and a LinearLayout for the icons; any other parent type
        // throws ClassCastException.
        FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) conCheckInLayout.getLayoutParams();
        RelativeLayout.LayoutParams checkInParams = (RelativeLayout.LayoutParams) checkInLayout.getLayoutParams();
        RelativeLayout.LayoutParams expiredParams = (RelativeLayout.LayoutParams) expiredLayout.getLayoutParams();
        contentParams.height = dmhContent;
        conCheckInLayout.setLayoutParams(contentParams);
        checkInParams.width = dmwContent;
        checkInParams.height = dmhContent;
        checkInLayout.setLayoutParams(checkInParams);
        expiredParams.width = dmwContent;
        expiredParams.height = dmhContent;
        expiredLayout.setLayoutParams(expiredParams);
        // Every cell gets the same icon size for both its normal and its expired image.
        for (int i = 0; i < dayViews.size(); i++) {
            TextView dayName = dayViews.get(i).findViewById(R.id.tv_day_name);
            dayName.setText(dayNames[i]);
            ImageView img = dayViews.get(i).findViewById(R.id.iv_check_in);
            LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) img.getLayoutParams();
            iconParams.height = dmwCheckIn;
            iconParams.width = dmwCheckIn;
            img.setLayoutParams(iconParams);
            img = dayViews.get(i).findViewById(R.id.iv_check_in_expired);
            iconParams = (LinearLayout.LayoutParams) img.getLayoutParams();
            iconParams.height = dmwCheckIn;
            iconParams.width = dmwCheckIn;
            img.setLayoutParams(iconParams);
        }
    }

    public void setData(ProtocolCurrencyBean protocolCurrencyBean) {
        List<DailyTaskBean> dailyTasks = protocolCurrencyBean.getSignInTaskList();
        // A null or empty list leaves the previous content in place.
        if (dailyTasks == null || dailyTasks.size() == 0) {
            return;
        }
        // At most seven tasks are read and extras are ignored; a shorter list leaves the remaining
        // cells as they were.
        for (int i = 0; i < Math.min(dailyTasks.size(), 7); i++) {
            if (i < 6) {
                TextView dayNum = dayViews.get(i).findViewById(R.id.tv_check_in_get_num);
                dayNum.setText(String.format(Locale.CHINA, "x%d", dailyTasks.get(i).getGiveValue()));
                // Status 1 shows the cell's expired overlay; any other value hides it with
                // INVISIBLE, which keeps its space.
                if (dailyTasks.get(i).getStatus() == 1) {
                    dayViews.get(i).findViewById(R.id.expired_rl).setVisibility(View.VISIBLE);
                } else {
                    dayViews.get(i).findViewById(R.id.expired_rl).setVisibility(View.INVISIBLE);
                }
            } else {
                // The seventh task goes to the standalone panel instead of a cell.
                dailySevenNumText.setText(String.format(Locale.CHINA, "x%d", dailyTasks.get(i).getGiveValue()));
                if (dailyTasks.get(i).getStatus() == 1) {
                    expiredLayout.setVisibility(View.VISIBLE);
                } else {
                    expiredLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
