/*
 * Shared base for tutorial detail pages. onCreate reads the tutorial from the arguments,
 * prepareView finds the author, title, description, date range and creation time views, and
 * bindEvents fills them. Subclasses call super in both prepareView and bindEvents and then bind
 * their own media. tutorial must be non-null by the time bindEvents runs.
 */
package app.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.dimen.TimeUtils;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.TutorialsBean;
import app.fragment.BaseFragment;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 辅导详情基础页面
 */
public abstract class TutorialsBaseFragment extends BaseFragment {

    public final static String ARG_TUTORIALS = "tutorials";

    public TutorialsBean tutorial;

    public SimpleDraweeView avatarView;
    public TextView nameView;
    public TextView createTimeView;
    public TextView titleView;
    public TextView descriptionView;
    public TextView dateView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tutorial = getArguments().getParcelable(ARG_TUTORIALS);
        }
    }

    @Override
    public void prepareView(@NonNull View view) {
        avatarView = view.findViewById(R.id.iv_avatar);
        nameView = view.findViewById(R.id.tv_name);
        createTimeView = view.findViewById(R.id.tv_create_time);
        titleView = view.findViewById(R.id.tv_title);
        descriptionView = view.findViewById(R.id.tv_description);
        dateView = view.findViewById(R.id.tv_date);
    }


    @Override
    public void bindEvents(@NonNull View view) {

        // 作者
        if (tutorial.getUserResponse() != null) {
            // The avatar is loaded only when the author has one. With no author object at all, the
            // name shows a fixed label.
            if (tutorial.getUserResponse().getAvatar() != null) {
                avatarView.setImageURI(tutorial.getUserResponse().getAvatar().getUrl());
            }
            nameView.setText(tutorial.getUserResponse().getDisplayName());
        } else {
            nameView.setText("作者");
        }

        // 标题
        titleView.setText(tutorial.getSubjectName());
        // 描述
        descriptionView.setText(tutorial.getIntroduce());

        // TimeUtils turns the begin and end times into calendars, whose years choose the format
        // below.
        Calendar begin = TimeUtils.getCalendar(tutorial.getBeginTime());
        Calendar end = TimeUtils.getCalendar(tutorial.getEndTime());

        DateFormat format;
        // If both ends fall in the same year, neither shows the year; otherwise both do. The range
        // is joined as "begin-end". The creation time reuses this format, so it shows a year only
        // when the range crosses years.
        if (begin.get(Calendar.YEAR) == end.get(Calendar.YEAR)) {
            format = new SimpleDateFormat("MM月dd日", Locale.getDefault());
        } else {
            format = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        }
        // 时间段
        dateView.setText(String.format(Locale.CHINA, "%s-%s"
                , format.format(begin.getTime())
                , format.format(end.getTime())));

        // 创建时间
        createTimeView.setText(format.format(new Date(tutorial.getCreateTime())));
    }

    @Override
    public void onLoadResult(boolean isSuccess) {

    }
}
