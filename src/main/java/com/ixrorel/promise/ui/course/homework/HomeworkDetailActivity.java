/*
 * Shows one homework in three tabs (the homework itself, submitted records, unsubmitted records)
 * and tracks a submission for it. The homework and child come from the launching intent.
 * submitHomework fetches any existing submission from the server, and upload successes arrive
 * through HomeworkUploadManager; both are pushed into HomeworkSubmitViewModel. Its observer,
 * showSubmitted, is the only place that stores the submission and relabels the button, so both
 * paths end in the same state. The submit button opens DoHomeworkActivity with whatever submission
 * is held, and finish reports RESULT_OK only once one is known.
 */
package com.ixrorel.promise.ui.course.homework;

import android.app.ActivityOptions;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.common.HomeworkUploadManager;
import app.common.RequestCallback;

import app.homework.HomeworkDetailFragment;
import app.homework.HomeworkSubmitRecordFragment;
import app.homework.HomeworkSubmitViewModel;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.HomeworkBean;
import com.ixrorel.promise.beans.course.HomeworkSubmitBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.view.SubmitButton;
import com.ixrorel.promise.library.widgets.TopNavigationWidgets;
import com.ixrorel.promise.ui.course.DoHomeworkActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.api.MomentGetRequest;

import androidx.annotation.NonNull;

import app.bean.ContentDraft;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import app.http2.HttpTool;
import app.http2.ResponseCallback;

import app.params.BaseRequest;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * 家庭作业详情
 */
public class HomeworkDetailActivity extends BaseActivity {

    /**
     * Views are looked up in initViews and used by the steps after it.
     */
    public TopNavigationWidgets toolbar;
    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    public SubmitButton submitButton;

    /**
     * Both come from the launching intent in shouldInitData and are forwarded unchanged to
     * DoHomeworkActivity when the button is tapped.
     */
    public HomeworkBean homework;
    public ChildBean child;
    public HomeworkSubmitViewModel viewModel;
    /**
     * Null until the view model delivers a submission. It stays null if the fetch returns no body
     * or fails; it is then sent as a null "submit" extra and finish sets no result.
     */
    public HomeworkSubmitBean submitted;
    /**
     * Kept as a field because onDestroy must pass this same instance to removeListener.
     */
    public RequestCallback<HomeworkSubmitBean> submitListener;

    @Override
    public int getLayoutId() {
        return R.layout.activity_homework_detail;
    }

    @Override
    public String getPageName() {
        return "家庭作业详情";
    }

    @Override
    public void initViews() {
        toolbar = findViewById(R.id.top_toolbar);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        submitButton = findViewById(R.id.btn_submit);
    }

    @Override
    public boolean shouldInitData() {
        homework = getIntent().getParcelableExtra("homework");
        child = getIntent().getParcelableExtra("child");
        // Scoped to this activity, so the same instance survives configuration changes.
        viewModel = new ViewModelProvider(this).get(HomeworkSubmitViewModel.class);
        return true;
    }

    @Override
    public void initData() {
        toolbar.setTitle(homework.getName());
        // The pager does not restore its own page state, and with user input off pages change only
        // through the tabs.
        viewPager.setSaveEnabled(false);
        viewPager.setUserInputEnabled(false);
        // Page order must match setTabTitle: 0 is the homework, 1 is records with flag 1
        // (submitted), 2 is records with flag 0 (unsubmitted).
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                switch (position) {
                    case 0:
                        // 作业
                        return HomeworkDetailFragment.newInstance(homework);
                    case 1:
                        // 已提交
                        return HomeworkSubmitRecordFragment.newInstance(homework, 1);
                    case 2:
                        // 未提交
                        return HomeworkSubmitRecordFragment.newInstance(homework, 0);
                    default:
                        return new Fragment();
                }
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        // With autoRefresh true the tabs are rebuilt whenever the adapter reports a change, each
        // titled through setTabTitle.
        new TabLayoutMediator(tabLayout, viewPager, true, HomeworkDetailActivity::setTabTitle).attach();
    }

    /**
     * A position outside 0–2 would leave the tab without text; the adapter's fixed count of 3
     * keeps positions in range.
     */
    public static void setTabTitle(TabLayout.Tab tab, int position) {
        switch (position) {
            case 0:
                tab.setText("作业");
                break;
            case 1:
                tab.setText("已提交");
                break;
            case 2:
                tab.setText("未提交");
                break;
        }
    }

    @Override
    public void loadData() {
        submitHomework();
    }

    @Override
    public void initListeners() {
        // The fetch and the upload listener both write to the view model. Observing with this
        // activity as owner delivers values only while it is started and stops on destroy.
        viewModel.getResult().observe(this, this::showSubmitted);
        submitListener = new RequestCallback<HomeworkSubmitBean>() {
            @Override
            public void onSubscribe(Disposable disposable, ContentDraft draft) {
            }

            @Override
            public void onProgress(ContentDraft draft, float progress) {
            }

            @Override
            public void onSuccess(ContentDraft draft, HomeworkSubmitBean item) {
                // Re-emits the item on the main thread before it reaches the view model and,
                // through the observer, the button. The subscription joins disposables with the
                // activity's other work.
                disposables.add(
                        Observable.just(item)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(this::markSubmitted, Throwable::printStackTrace)
                );
            }

            private void markSubmitted(HomeworkSubmitBean bean) throws Throwable {
                // Status 1 is set before setResult so showSubmitted already receives the updated
                // bean.
                bean.setStatus(1);
                viewModel.setResult(bean);
            }

            @Override
            public void onError(ContentDraft draft, Throwable error) {
            }
        };
        HomeworkUploadManager.getInstance().addListener(submitListener);
    }

    @Override
    public void finish() {
        // Without a known submission the caller receives the default result.
        if (submitted != null) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    private void showSubmitted(HomeworkSubmitBean bean) {
        submitted = bean;
        submitButton.setText("修改作业");
    }

    public final void submitHomework() {
        // 显示按钮的加载动画
        submitButton.startLoading();
        // Despite the method name, this sends a MomentGetRequest keyed by the homework's moment
        // and group ids, and the reply is read as an existing submission.
        BaseRequest submitRequest = new MomentGetRequest(isVisible());
        submitRequest.addHeader("momentId", homework.getMomentId());
        submitRequest.addHeader("groupId", homework.getGroupId());
        disposables.add(HttpTool.requestWithCallback(
                submitRequest,
                new ResponseCallback<HomeworkSubmitBean>() {
                    @Override
                    public void onStart(int id) {
                        // 停止按钮的加载动画
                        submitButton.stopLoading();
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onSuccess(HomeworkSubmitBean response) {
                        // A null body leaves submitted null and the button text unchanged.
                        if (response == null) {
                            return;
                        }
                        // A fetched submission takes the homework's correction status, whereas an
                        // upload is forced to status 1.
                        response.setStatus(homework.getCorrectStatus());
                        viewModel.setResult(response);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // 按钮状态为未提交
                        submitButton.setText("提交作业");
                    }
                }
        ));
    }


    @Override
    public void onDestroy() {
        HomeworkUploadManager.getInstance().removeListener(submitListener);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_submit:
                Intent dc = new Intent(activity, DoHomeworkActivity.class);
                dc.putExtra("homework", homework);
                dc.putExtra("child", child);
                // May be null when no submission has been loaded or uploaded.
                dc.putExtra("submit", submitted);
                startActivity(
                        dc,
                        ActivityOptions.makeCustomAnimation(
                                activity,
                                R.anim.anim_bottom_in,
                                R.anim.anim_empty
                        ).toBundle()
                );
                break;
        }
    }
}
