/*
 * Detail screen for a link-type feed item: it reads the feed and link beans from its arguments,
 * fills a header widget from the link bean, adds the loaded detail to it later, and opens the
 * link's page in a web screen when the cover is tapped. Comments, favorites and sharing come from
 * the base fragment.
 */
package app.university;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.university.ContentNormalDetailBean;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import com.ixrorel.promise.beans.university.UniversityFeedLinksBean;
import com.ixrorel.promise.web.WebActivity;
import com.ixrorel.promise.widgets.university.HeaderLinksWidget;

public class UniversityDetailLinksFragment extends UniversityDetailBaseFragment {

    public UniversityFeedLinksBean linksBean;

    public HeaderLinksWidget headerLinks;

    public static final String PARAM_FEED = "param_feed";
    public static final String PARAM_CONTENT = "param_content";

    /**
     * Beans go into the arguments so onCreate can read them back whenever the fragment is created,
     * including after recreation.
     */
    public static UniversityDetailLinksFragment newInstance(UniversityFeedBean bean,
                                                            UniversityFeedLinksBean content) {
        UniversityDetailLinksFragment fragment = new UniversityDetailLinksFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(PARAM_FEED, bean);
        bundle.putParcelable(PARAM_CONTENT, content);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // contentUid is set only when the link bean has an author; otherwise it stays null and the
        // base refuses to open the comment screen.
        if (getArguments() != null) {
            feedBean = getArguments().getParcelable(PARAM_FEED);
            linksBean = getArguments().getParcelable(PARAM_CONTENT);
            if (linksBean != null && linksBean.getAuthor() != null) {
                contentUid = linksBean.getAuthor().getDisplayId();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_university_detail_links;
    }

    @Override
    public void loadData() {
        super.loadData();
    }

    @Override
    public void prepareView(@NonNull View view) {
        super.prepareView(view);
        headerLinks = view.findViewById(R.id.widget_header);
    }

    @Override
    public void bindEvents(@NonNull View view) {
        super.bindEvents(view);
        // The header is filled from the argument data at once; onDetailLoaded adds the server
        // detail when it arrives.
        headerLinks.setContent(linksBean);
    }

    @Override
    public void bindData(@NonNull View view) {
        super.bindData(view);
        // This is this class's own private handler, not the base class's private one of the same
        // name, so tapping the cover opens the web page.
        headerLinks.findViewById(R.id.iv_cover).setOnClickListener(this::onCommentClick);
    }

    @Override
    public void onDetailLoaded(ContentNormalDetailBean detailBean) {
        headerLinks.setDetail(detailBean);
    }

    @Override
    public void onLoadResult(boolean result) {
        super.onLoadResult(result);
    }

    private void onCommentClick(View view) {
        // 打开web页
        if (detailBean == null) {
            return;
        }
        Intent intent = new Intent(context, WebActivity.class);
        // The URL comes from the argument link bean; the title is fixed and html_title is false.
        intent.putExtra("url", linksBean.getLinkUrl());
        intent.putExtra("title", "正文");
        intent.putExtra("html_title", false);
        intent.putExtra("shareBean",detailBean.getShareInfo());
        context.startActivity(intent);
    }

}
