/*
 * Detail page for non-live content built on UniversityDetailBaseFragment. newInstance packs the
 * feed bean and the normal content bean into arguments. onCreate reads them into the inherited
 * feedBean, normalContent and the inherited contentUid. Each hook first runs the base behavior;
 * prepareView then finds the header widget, bindEvents fills it from normalContent, and
 * onDetailLoaded passes the loaded detail to it.
 */
package app.university;

import android.os.Bundle;
import android.view.View;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.university.ContentNormalDetailBean;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import com.ixrorel.promise.beans.university.UniversityFeedNormalBean;
import com.ixrorel.promise.widgets.university.HeaderNormalWidget;

import androidx.annotation.NonNull;

public class NormalUniversityDetailFragment extends UniversityDetailBaseFragment {

    public static final String PARAM_FEED = "param_feed";
    public static final String PARAM_CONTENT = "param_content";

    /**
     * Read from arguments in onCreate, and null when the bundle lacks it.
     */
    public UniversityFeedNormalBean normalContent;
    public HeaderNormalWidget headerWidget;

    public static NormalUniversityDetailFragment newInstance(UniversityFeedBean feedBean,
                                                             UniversityFeedNormalBean normalDetailBean) {
        // Uses the same argument keys as the live page. The onCreate override reads them back into the
        // inherited feedBean and contentUid.
        NormalUniversityDetailFragment fragment = new NormalUniversityDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(PARAM_FEED, feedBean);
        bundle.putParcelable(PARAM_CONTENT, normalDetailBean);
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            feedBean = getArguments().getParcelable(PARAM_FEED);
            normalContent = getArguments().getParcelable(PARAM_CONTENT);
            if (normalContent != null && normalContent.getAuthor() != null)
                contentUid = normalContent.getAuthor().getDisplayId();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_university_detail_normal;
    }

    @Override
    public void loadData() {
        super.loadData();
    }

    @Override
    public void prepareView(@NonNull View view) {
        super.prepareView(view);
        headerWidget = view.findViewById(R.id.widget_header);
    }

    @Override
    public void bindEvents(@NonNull View view) {
        // The header first shows the argument content; onDetailLoaded adds the loaded detail
        // later.
        super.bindEvents(view);
        // 绑定内容
        headerWidget.setContent(normalContent);
    }

    @Override
    public void bindData(@NonNull View view) {
        super.bindData(view);
    }

    @Override
    public void onLoadResult(boolean first) {
        super.onLoadResult(first);
    }

    @Override
    public void onDetailLoaded(ContentNormalDetailBean detailBean) {
        // 更新界面
        headerWidget.setDetail(detailBean);
    }
}
