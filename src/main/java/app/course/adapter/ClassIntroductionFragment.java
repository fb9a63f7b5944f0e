/*
 * Shows a hobby's HTML description in a WebView, or an empty-state widget when the hobby has no
 * description. Data reaches the fragment only through the activity-scoped HobbyViewModel.
 * bindEvents obtains the view model, bindData observes its hobby, and applyHobby routes each
 * emitted value to one of the two display methods. loadData, reload and onLoadResult do nothing,
 * so the page changes only when the view model emits a new hobby.
 */
package app.course.adapter;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.ixrorel.basic.view.web.WebView;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.EmptyContentWidget;

import app.binding.EmptyContentLayouts;
import app.detail.IdentifiedFragment;
import app.dimen.DensityUtils;
import app.viewmodel.HobbyViewModel;

import androidx.annotation.NonNull;

public class ClassIntroductionFragment extends IdentifiedFragment implements View.OnClickListener {

    public HobbyBean hobby;

    public AutoClearAnimationFrameLayout emptyLayout;

    public HobbyViewModel viewModel;

    public WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_class_introduction;
    }

    @Override
    public void prepareView(@NonNull View rootView) {
        webView = rootView.findViewById(R.id.web_view);
        emptyLayout = rootView.findViewById(R.id.layout_empty);

    }

    @Override
    public void loadData() {
        // do nothing
    }

    @Override
    public void bindEvents(@NonNull View rootView) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Scoping the provider to the activity returns the same HobbyViewModel instance that
            // other fragments of that activity get, so they all share one hobby value.
            viewModel = new ViewModelProvider(activity).get(HobbyViewModel.class);
        }
    }

    @Override
    public void bindData(@NonNull View rootView) {
        // viewModel stays null when bindEvents ran without an activity, and then nothing is
        // observed. This relies on bindEvents having run first.
        if (viewModel != null) {
            viewModel.getHobby().observe(this, this::applyHobby);
        }
    }

    @Override
    public void onLoadResult(final boolean isSuccessful) {
        // do nothing
    }

    @Override
    public void reload() {
        // do nothing
    }

    private void applyHobby(HobbyBean hobby) {
        this.hobby = hobby;
        // A null hobby leaves the current view untouched; only a non-null one switches between the
        // two displays.
        if (hobby != null) {
            if (hobby.getDescriptions() == null) {
                showEmptyView();
            } else {
                showHtmlContent();
            }
        }
    }

    /**
     * Requires hobby and its descriptions to be non-null, as applyHobby checks first. The
     * description content is wrapped in an HTML document with a stylesheet link and loaded with a
     * null base URL.
     */
    public final void showHtmlContent() {
        String htmlText = "<html>" +
                "  <body>" +
                "   <header>" +
                "<link rel=\"stylesheet\" href=\"http://www.static.example/app/css/appview.css\" type=\"text/css\">" +
                "</header>" +
                hobby.getDescriptions().getContent() +
                "</body>" +
                "</html>";
        emptyLayout.setVisibility(View.GONE);
        webView.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);
    }

    public final void showEmptyView() {
        EmptyContentWidget widget = new EmptyContentWidget(context);
        FrameLayout.LayoutParams layoutParams = EmptyContentLayouts.layoutEmptyContent(widget, "空空如也", ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = DensityUtils.dpToPxInt(context, 20);
        // Clearing first keeps repeated calls from stacking several empty widgets inside the
        // layout.
        emptyLayout.removeAllViews();
        emptyLayout.addView(widget, layoutParams);
        if (emptyLayout.getVisibility() != View.VISIBLE) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

    }

    public static ClassIntroductionFragment newInstance(String hobbyId) {
        ClassIntroductionFragment fragment = new ClassIntroductionFragment();
        Bundle arguments = new Bundle();
        // The hobby id is stored under the "id" argument key; nothing in this class reads it back.
        arguments.putString("id", hobbyId);
        fragment.setArguments(arguments);
        return fragment;
    }
}
