/*
 * Shows a fixed error layout for a lesson, binding only the top navigation bar and otherwise doing
 * nothing: it loads no data, binds no events, reports zero progress and a non-collapsing header.
 */
package app.lesson.fragment;

import android.os.Bundle;
import android.view.View;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.LessonBean;
import com.ixrorel.promise.library.widgets.TopNavigationWidgets;

import androidx.annotation.NonNull;

public class LessonErrorFragment extends LessonBaseFragment {


    public TopNavigationWidgets topNavigation;

    public static LessonErrorFragment newInstance(LessonBean lesson) {
        LessonErrorFragment fragment = new LessonErrorFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_lesson_error;
    }

    @Override
    public void prepareView(@NonNull View rootView) {
        // Only the header view is looked up; no other view in the layout is referenced.
        topNavigation = rootView.findViewById(R.id.layout_head);
    }

    @Override
    public void bindEvents(@NonNull View rootView) {

    }

    @Override
    public void onLoadResult(boolean isSuccess) {
    }

    @Override
    public void bindData(@NonNull View view) {

    }

    @Override
    public void loadData() {

    }

    public boolean isFeatureEnabled() {
        return false;
    }
    @Override
    public boolean isCollapsible() {
        return false;
    }

    @Override
    public int getProgressPercent() {
        return 0;
    }
}
