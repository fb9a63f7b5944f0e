/*
 * Shows an activity's introduction page inside an embedded WebFragment, driven by a
 * HobbyDetailViewModel shared with the host activity. loadData reads the group id and fetches that
 * ViewModel, and bindData then observes its active LiveData. The first ActiveBean received builds
 * the child WebFragment from the bean's explain URL and group name. Visibility changes pause or
 * resume that fragment's WebView.
 */
package app.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.ixrorel.basic.R;
import com.ixrorel.promise.beans.active.ActiveBean;

import app.detail.IdentifiedFragment;

import app.viewmodel.HobbyDetailViewModel;

public class ActivityIntroFragment extends IdentifiedFragment {
    public HobbyDetailViewModel viewModel;
    /**
     * Null until the first ActiveBean arrives, so it also marks whether the child page has been
     * attached.
     */
    public WebFragment introFragment;
    public ActiveBean activeBean;
    public String groupId;

    public static ActivityIntroFragment newInstance(String groupId) {
        ActivityIntroFragment introductionFragment = new ActivityIntroFragment();
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        introductionFragment.setArguments(bundle);
        return introductionFragment;
    }

    @Override
    public int getLayoutId() {
        return com.ixrorel.promise.R.layout.fragment_activity_introduction_layout;
    }

    @Override
    public void loadData() {
        if (getArguments() != null) {
            groupId = getArguments().getString("groupId");
        }
        // The ViewModel comes from the getActivity() owner rather than this fragment, and bindData relies on
        // it being set.
        if (getActivity() != null) {
            viewModel = new ViewModelProvider(getActivity()).get(HobbyDetailViewModel.class);
        }
    }

    @Override
    public void onLoadResult(boolean isSuccessful) {

    }

    @Override
    public void reload() {
        if (listener != null) {
            listener.onDataLoaded();
        }
    }

    @Override
    public void prepareView(@androidx.annotation.NonNull View contentView) {

    }

    @Override
    public void bindEvents(@androidx.annotation.NonNull View contentView) {

    }

    @Override
    public void bindData(@androidx.annotation.NonNull View contentView) {
        // Clearing earlier observers stops a repeated bindData from registering this fragment
        // twice and applying each update more than once.
        viewModel.getActiveLiveData().removeObservers(this);
        viewModel.getActiveLiveData().observe(this, this::applyActiveBean);
    }

    /**
     * 更新活动信息
     *
     * @param activeBean 活动信息
     */
    private void applyActiveBean(ActiveBean activeBean) {
        this.activeBean = activeBean;
        // Only the first bean builds the page; later beans update activeBean but leave the loaded
        // page as it is.
        if (introFragment == null) {
            attachIntroFragment();
        }
    }

    /**
     * 显示介绍页面
     */
    public final void attachIntroFragment() {
        introFragment = WebFragment.newInstance(activeBean.getExplainUrl(), activeBean.getGroupName());
        // commitNow runs the replace synchronously, so the child is in place inside R.id.content
        // before this method returns.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.content, introFragment)
                .commitNow();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibledToUser) {
        super.setUserVisibleHint(isVisibledToUser);
        // Until the page exists and has a WebView, the hint goes to super and is otherwise
        // ignored.
        if (introFragment == null || introFragment.getWebView() == null) {
            return;
        }
        if (! isVisibledToUser) {
            introFragment.getWebView().onPause();
        } else {
            introFragment.getWebView().onResume();
        }
    }
}
