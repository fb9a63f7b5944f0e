/*
 * Shows a child's standing in a poetry activity's challenge: the rules list, today's score, the
 * remaining attempts and a start button. The fragment reads activeId and childId from its
 * arguments. It fetches a PlayLimitInfo through StormPassInfoRequest both when loading finishes
 * and on every resume, and updateStatus turns that result into the score text and the button's
 * label, enabled state and visibility. Rule text arrives separately through the activity-scoped
 * PoetryViewModel's comments LiveData. The button's current label then decides in onStartClick
 * whether to ask the view model for more attempts or to open the web challenge page.
 */
package app.poetry;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.ixrorel.promise.R;
import com.ixrorel.promise.fragments.poetry.PoetryViewModel;
import app.fragment.BaseFragment;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.web.ActiveWebActivity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

import app.activity.StormPassInfoRequest;
import app.activity2.ActivityConfigInfo;
import app.activity2.CountedName;
import app.activity2.PlayLimitInfo;
import app.dimen.DensityUtils;
import app.display.NumberFormatter;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;

public class PoetryBarrierFragment extends BaseFragment {

    // 任务布局
    public LinearLayout contentLayout;
    // 积分值
    public TextView scoreView;
    // 开始按钮
    public Button startButton;
    // 剩余次数
    public TextView timesView;
    /**
     * Set in bindEvents and then used by bindData and onStartClick.
     */
    public PoetryViewModel viewModel;
    // 活动ID
    public String activeId;
    // 孩子ID
    public String childId;
    /**
     * Last successful StormPassInfoRequest result, read by onStartClick for the challenge URL; it
     * stays null until the first success, and a failed refresh leaves the previous value in place.
     */
    public PlayLimitInfo barrierBean;

    /**
     * The argument keys must match the ones read back in onCreate.
     */
    public static PoetryBarrierFragment newInstance(String activeId, String childId) {
        PoetryBarrierFragment fragment = new PoetryBarrierFragment();
        Bundle bundle = new Bundle();
        bundle.putString("activeId", activeId);
        bundle.putString("childId", childId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_poetry_barrier;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            activeId = getArguments().getString("activeId");
            childId = getArguments().getString("childId");
        }
    }

    @Override
    public void onLoadResult(boolean success) {
        loadBarrierInfo();
    }

    @Override
    public void prepareView(@NonNull View root) {
        contentLayout = root.findViewById(R.id.ll_content);
        scoreView = root.findViewById(R.id.tv_score);
        startButton = root.findViewById(R.id.btn_start_barrier);
        timesView = root.findViewById(R.id.tv_times);
    }

    @Override
    public void bindEvents(@NonNull View root) {
        // The view model comes from a ViewModelProvider on getActivity(), so fragments using the same owner
        // share one PoetryViewModel instance.
        if (getActivity() != null) {
            viewModel = new ViewModelProvider(getActivity()).get(PoetryViewModel.class);
        }
    }

    @Override
    public void bindData(@NonNull View root) {
        // Each emitted ActivityConfigInfo adds its rule rows, and the observer is tied to the view
        // lifecycle, so it stops delivering once the view is destroyed.
        viewModel.getComments().observe(getViewLifecycleOwner(), this::showItems);
        startButton.setOnClickListener(this::onStartClick);
    }

    /**
     * 显示任务说明
     *
     * @param activityConfigInfo 活动配置信息
     */
    public final void showItems(ActivityConfigInfo activityConfigInfo) {
        // Checking the info, its config and the rule list for null lets a partial response render
        // nothing instead of throwing.
        if (activityConfigInfo != null && activityConfigInfo.getConfig() != null && activityConfigInfo.getConfig().getStormPassRule() != null) {
            for (ActivityConfigInfo.StormPassItem stormPassItem : activityConfigInfo.getConfig().getStormPassRule()) {
                // Each rule becomes a 16sp title with a 10dp top margin followed by a 14sp body;
                // the body colour is the title's RGB with an 80 alpha byte in front, in
                // Color.parseColor's #AARRGGBB form.
                TextView title = new TextView(context);
                LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                titleLayoutParams.topMargin = DensityUtils.dpToPxInt(context, 10);
                title.setTextColor(Color.parseColor("#6A17B2"));
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                title.setText(stormPassItem.getTitle());
                contentLayout.addView(title, titleLayoutParams);
                TextView content = new TextView(context);
                content.setTextColor(Color.parseColor("#806A17B2"));
                content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                content.setText(stormPassItem.getContent());
                contentLayout.addView(content);
            }
        }
    }

    /**
     * 刷新闯关信息
     */
    public final void loadBarrierInfo() {
        // Activity and child IDs travel as request headers, and the returned Disposable is kept in
        // disposables with the fragment's other requests.
        BaseRequest request = new StormPassInfoRequest();
        request.addHeader("activityId", activeId);
        request.addHeader("childId", childId);
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<PlayLimitInfo>() {
            @Override
            public void onStart(int requestKey) {
            }

            @Override
            public void onProgress(int requestKey) {
            }

            @Override
            public void onSuccess(PlayLimitInfo result) {
                // Stored before updateStatus, so a tap right after the refresh acts on the same
                // data the screen shows.
                barrierBean = result;
                updateStatus(result);
            }

            // Failures are ignored, so the views keep whatever the previous success set.
            @Override
            public void onFailure(int requestKey, String errorMsg) {
            }
        }));
    }

    /**
     * 更新状态
     *
     * @param barrierBean 闯关信息
     */
    public final void updateStatus(PlayLimitInfo barrierBean) {
        if (barrierBean != null) {
            // The formatted score is followed by a space and a two-character unit, three
            // characters in all.
            SpannableString spanStr = new SpannableString(NumberFormatter.formatCompact(barrierBean.getDayScore()) + " 积分");
            // 设置颜色
            spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FF9331")), 0, spanStr.length() - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Ending every span at length() - 3 limits the colour, the 20dp size and the bold
            // style to the number: if the formatted score is "120", the text has length 6 and each
            // span covers 0 to 3.
            spanStr.setSpan(new AbsoluteSizeSpan(20, true), 0, spanStr.length() - 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(new StyleSpan(Typeface.BOLD), 0, spanStr.length() - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 闯关积分
            scoreView.setText(spanStr);
            // The type branch sets the label and enabled state; type 2 also shows the count, type
            // 1 hides it, and any other type only relabels the button.
            if (barrierBean.getType() == 2) {
                // 显示剩余次数
                timesView.setVisibility(View.VISIBLE);
                // With a limitTimes of 3 this gives "剩余3次"; the fixed locale keeps the digit
                // formatting the same on every device.
                timesView.setText(String.format(Locale.CHINA, "剩余%d次", barrierBean.getLimitTimes()));
                // 按钮是否可点击
                if (barrierBean.getLimitTimes() > 0) {
                    startButton.setEnabled(true);
                    startButton.setText("开始闯关");
                } else {
                    // This label is the one onStartClick compares against, so it routes the next
                    // tap to the request for more attempts rather than to the web page.
                    startButton.setText("获取次数");
                }
            } else if (barrierBean.getType() == 1) {
                timesView.setVisibility(View.GONE);
                startButton.setEnabled(true);
                startButton.setText("开始练习");
            } else {
                startButton.setText("获取次数");
            }
            // Runs after the type branch so that an activityStatus other than 1 hides both the
            // button and the count, whatever the type chose.
            if (barrierBean.getActivityStatus() != 1) {
                startButton.setVisibility(View.GONE);
                timesView.setVisibility(View.GONE);
            } else {
                startButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 开始闯关
     *
     * @param view View
     */
    private void onStartClick(View view) {
        // The button's text serves as its state: the "获取次数" labels set in updateStatus and this
        // string must stay identical for the routing to work.
        if (startButton.getText().toString().equals("获取次数")) {
            // Posting to the shared state LiveData leaves the request for attempts to whichever
            // observer of the host's PoetryViewModel handles it.
            viewModel.getState().setValue(new CountedName(3, ""));
        } else {
            // 开始闯关
            if (barrierBean != null && !TextUtils.isEmpty(barrierBean.getStormPassUrl())) {
                Intent intent = new Intent(context, ActiveWebActivity.class);
                intent.putExtra("url", barrierBean.getStormPassUrl());
                intent.putExtra("activeId", activeId);
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so the score and counts are current whenever the user comes
        // back, for example from ActiveWebActivity.
        loadBarrierInfo();
    }
}
