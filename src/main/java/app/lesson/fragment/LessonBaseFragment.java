/*
 * Declares the two queries every lesson page fragment must answer.
 */
package app.lesson.fragment;

import app.fragment.BaseFragment;

public abstract class LessonBaseFragment extends BaseFragment {

    public abstract boolean isCollapsible();

    /**
     * 进度百分比
     */
    public abstract int getProgressPercent();
}
