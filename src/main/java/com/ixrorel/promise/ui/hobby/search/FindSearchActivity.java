/*
 * Drives a search screen with an input box, a history widget shown while the box is empty, a
 * suggestion list filled as the user types, and a tabbed pager that receives a submitted keyword.
 * Each edit calls doSearch, which replaces any suggestion request still running. Enter, a history
 * entry or a suggestion tap calls startSearch, which hides the suggestions, records history and
 * hands the keyword to the pager adapter. The searchPending flag links startSearch and onResume so
 * that returning to the page does not bring the suggestion list back. A switch request sent from
 * onDelayedInit may turn on extra pager content.
 */
package com.ixrorel.promise.ui.hobby.search;

import androidx.core.app.SharedElementCallback;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.adapter.HomeTabsAdapter;
import app.anim.PassthroughAnimatorListener;
import app.anim.ViewAnimators;
import app.net.BaseRequest;
import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.widgets.SearchHistoryWidget;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.recycler.EdgeSpacingDecoration;
import app.recycler.StartSpacingDecoration;

import app.group.request.SearchTipsRequest;

import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Observable;

import app.http2.HttpTool;
import app.http2.ResponseCallback;

import io.reactivex.rxjava3.disposables.Disposable;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.lists.TabSelectListener;

import com.ixrorel.promise.beans.SearchSwitchBean;

import app.util.GsonUtils;

import app.response.ResponseBean;

import app.search.HighlightSearchAdapter;

import toast.ToastUtil;

import app.dimen.DensityUtils;
import app.dimen.KeyboardUtils;

/**
 * 搜索页
 */
public class FindSearchActivity extends BaseActivity implements TabSelectListener {

    /**
     * Holds the latest suggestion request; doSearch disposes it before starting another, and
     * onDestroy disposes it on exit.
     */
    public Disposable searchDisposable;
    public EditText searchInput;
    public RecyclerView tagList;
    public SearchHistoryWidget historyWidget;
    public HomeTabsAdapter pagerAdapter;
    public TabLayout tabLayout;
    public HighlightSearchAdapter tagAdapter;
    /**
     * Set to true by startSearch and back to false by doSearch; onResume reads it to keep the
     * suggestion list hidden after a search has been submitted.
     */
    public boolean searchPending;
    /**
     * Hot word from the intent extra "hotKey", possibly null; it is shown as the input hint and is
     * submitted by Enter when the box is empty.
     */
    public String hotKey;
    /**
     * Last keyword passed to startSearch; getPageTitle appends it to the title.
     */
    public String keyword;
    public ViewPager2 viewPager;

    @Override
    public int getLayoutId() {
        return R.layout.activity_find_search;
    }

    @Override
    public void initViews() {
        searchInput = findViewById(R.id.edit_input);
        historyWidget = findViewById(R.id.widget_search_history);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        tagList = findViewById(R.id.list_tags);
    }

    @Override
    public boolean shouldInitData() {
        hotKey = getIntent().getStringExtra("hotKey");
        return true;
    }

    @Override
    public void initData() {
        // Only a non-empty hot word replaces the layout's own hint.
        if (!TextUtils.isEmpty(hotKey)) {
            searchInput.setHint(hotKey);
        }
        // 共享元素关联映射
        androidx.core.app.ActivityCompat.setEnterSharedElementCallback(this, new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                // The map is cleared first so that the input box is the only view matched to
                // "shareElement", whatever names are passed in.
                sharedElements.clear();
                sharedElements.put("shareElement", searchInput);
            }
        });
        // 显示搜素历史
        AnimatorSet animatorSet = new AnimatorSet();
        // The history widget's alpha animator and translationY animator run at the same time.
        animatorSet.playTogether(
                ViewAnimators.alphaWithDuration(historyWidget, 0, 1),
                ViewAnimators.translationYWithDuration(historyWidget, 200, 0)
        );
        animatorSet.addListener(new PassthroughAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The widget becomes visible only when the animation starts, after the 250 ms
                // start delay, so it does not appear before it fades in.
                historyWidget.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }
        });
        // AnimatorSet.setDuration applies 1000 ms to both child animators and overrides the
        // durations they were built with.
        animatorSet.setDuration(1000);
        animatorSet.setStartDelay(250);
        animatorSet.start();

        // 延迟弹出软键盘
        disposables.add(Observable.timer(500L, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::showKeyboard, Throwable::printStackTrace)
        );

        historyWidget.setBusinessType(2);
        // 结果选项卡配置
        viewPager.setSaveEnabled(false);
        pagerAdapter = new HomeTabsAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // 提示词列表配置
        tagAdapter = new HighlightSearchAdapter();
        tagList.setAdapter(tagAdapter);
        tagList.setLayoutManager(new LinearLayoutManager(activity));
        // Both decorations use 14 dp converted to pixels for the vertical suggestion list.
        tagList.addItemDecoration(new StartSpacingDecoration(RecyclerView.VERTICAL, DensityUtils.dpToPxInt(activity, 14)));
        tagList.addItemDecoration(new EdgeSpacingDecoration(RecyclerView.VERTICAL, DensityUtils.dpToPxInt(activity, 14), 0));
    }

    @Override
    public void initListeners() {
        // 输入框输入监听
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text runs doSearch, whether typed or set by code, so the setText
                // calls in the click handlers also fetch suggestions before their startSearch
                // call; empty text shows the history again.
                if (s.length() > 0) {
                    historyWidget.setVisibility(View.INVISIBLE);
                    doSearch(s.toString());
                } else {
                    historyWidget.setVisibility(View.VISIBLE);
                }
            }
        });
        // 输入框回车键监听
        searchInput.setOnKeyListener(this::handleEnterKey);
        // 搜索历史点击监听
        historyWidget.setOnQuicklySearchListener(this::useHistoryKeyword);
        // 搜索词列表点击监听
        tagAdapter.setOnItemClickListener(tagList, this::onTagClick);
        // 选项卡联动监听
        new TabLayoutMediator(
                tabLayout,
                viewPager,
                true,
                FindSearchActivity::setTabTitle
        ).attach();
    }

    /**
     * The search switch request is sent here rather than in initData.
     */
    @Override
    public void onDelayedInit() {
        // 获取搜索开关
        fetchSearchSwitch();
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onDestroy() {
        // Disposes the suggestion request that may still be running before the activity is
        // destroyed.
        if (null != searchDisposable) {
            searchDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Moves the pager to the chosen tab position with a smooth scroll.
     */
    @Override
    public void onTabSelected(int position) {
        viewPager.setCurrentItem(position, true);
    }

    /**
     * 处理回车键
     */
    private boolean handleEnterKey(View view, int keyCode, KeyEvent event) {
        // Only the key-up of Enter acts, so one press, which delivers both a down and an up event,
        // submits once; returning true consumes it, and other keys return false.
        if (KeyEvent.KEYCODE_ENTER == keyCode && KeyEvent.ACTION_UP == event.getAction()) {
            // 编辑框没有文本则使用热词
            if (searchInput.length() == 0) {
                // With no hot word, setText(null) leaves the box empty, and startSearch below then
                // shows the "enter a keyword" toast.
                searchInput.setText(hotKey);
                searchInput.setSelection(searchInput.getText().length());
            }
            // 关闭键盘
            new KeyboardUtils().hideKeyboard(view);
            // 启动搜索
            startSearch(searchInput.getText().toString());
            return true;
        }
        return false;
    }

    /**
     * 实现历史的词条点击事件
     */
    private void useHistoryKeyword(String text) {
        searchInput.setText(text);
        searchInput.setSelection(searchInput.getText().length());
        // setText runs first and triggers the watcher's doSearch; startSearch then hides the
        // suggestion list that doSearch just showed and sets searchPending back to true, so this
        // order matters.
        startSearch(searchInput.getText().toString());
    }

    /**
     * 词条项点击
     */
    private void onTagClick(int type, View view, int position) {
        // Follows the same sequence as useHistoryKeyword, using the tapped suggestion's text.
        searchInput.setText(tagAdapter.getItem(position));
        searchInput.setSelection(searchInput.getText().length());
        startSearch(searchInput.getText().toString());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            // finishAfterTransition lets the shared input box play its return transition before
            // the activity closes.
            finishAfterTransition();
        }
    }

    /**
     * 页面重新获取焦点，隐藏历史搜索及词条
     */
    @Override
    public void onResume() {
        super.onResume();
        // Text still in the box keeps the history hidden when the page resumes.
        if (searchInput.length() > 0) {
            historyWidget.setVisibility(View.INVISIBLE);
        }
        // 防止搜索后弹出键盘又显示词条
        if (searchPending) {
            tagList.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public String getPageTitle() {
        // Falls back to the plain title when the adapter or pager is not yet set or when the
        // current position has no tab; otherwise it appends the last submitted keyword, which is
        // null before any search.
        if (pagerAdapter != null && viewPager != null) {
            if (null != pagerAdapter.getTab(viewPager.getCurrentItem())) {
                return "搜索-" + keyword;
            }
        }
        return "搜索";
    }

    /**
     * 请求搜索词条
     */
    public final void doSearch(String keyword) {
        // 关闭上次请求
        if (null != searchDisposable) {
            // The previous request is disposed first, so the list only collects suggestions for
            // the latest text.
            searchDisposable.dispose();
        }
        tagAdapter.clearItems();
        tagAdapter.notifyDataSetChanged();
        if (tagList.getVisibility() != View.VISIBLE)
            tagList.setVisibility(View.VISIBLE);
        tagAdapter.setKeyword(keyword);
        // A new keystroke clears searchPending, so onResume stops hiding the suggestion list.
        searchPending = false;
        SearchTipsRequest searchTipsRequest = new SearchTipsRequest(isVisible());
        // The keyword is sent as a request header named "keyword".
        searchTipsRequest.addHeader("keyword", keyword);
        searchDisposable = HttpTool.requestWithCallback(
                searchTipsRequest,
                new ResponseCallback<List<String>>() {
                    @Override
                    public void onStart(int taskId) {

                    }

                    @Override
                    public void onSuccess(List<String> response) {
                        // A null list leaves the just-cleared suggestion list empty; onFailure
                        // does nothing, with the same effect.
                        if (null == response)
                            return;
                        tagAdapter
                                .addAllItems(response);
                        tagAdapter
                                .notifyDataSetChanged();
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onFailure(int error, String message) {

                    }
                }
        );
    }


    /**
     * 按关键字搜索
     */
    public final void startSearch(String keyword) {
        // An empty or null keyword stops here with a toast, and nothing is recorded or dispatched.
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.show(activity, "请输入搜索关键字");
            return;
        }
        // 避免显示搜索词
        if (tagList.getVisibility() == View.VISIBLE) {
            tagList.setVisibility(View.INVISIBLE);
        }
        // 搜索记录存储
        historyWidget.addHistory(keyword);
        this.keyword = keyword;
        searchPending = true;
        // Marks a search as submitted and passes the keyword to the pager adapter for its result
        // pages.
        pagerAdapter.dispatchKeyword(keyword);
    }

    /**
     * Names the tabs for positions 0 to 5, and a tab at any other position keeps no text. It is
     * the strategy given to TabLayoutMediator, which is attached with auto refresh on, so it runs
     * again whenever the pager adapter reports a data change.
     */
    public static void setTabTitle(TabLayout.Tab tab, int position) {
        switch (position) {
            case 0:
                tab.setText("综合");
                break;
            case 1:
                tab.setText("兴趣组");
                break;
            case 2:
                tab.setText("视频");
                break;
            case 3:
                tab.setText("任务");
                break;
            case 4:
                tab.setText("宝贝");
                break;
            case 5:
                tab.setText("文章");
                break;
        }
    }

    public final void fetchSearchSwitch() {
        // parseBody reads the body with the shared Gson instance into
        // ResponseBean<SearchSwitchBean>; the TypeToken keeps the generic type, and the result is
        // stored in response.
        BaseRequest<SearchSwitchBean> r = new BaseRequest<SearchSwitchBean>() {
            @Override
            public void parseBody(Reader bodyReader) {
                Type type = new com.google.gson.reflect.TypeToken<ResponseBean<SearchSwitchBean>>() {
                }.getType();
                response = (ResponseBean) GsonUtils.gson.fromJson(bodyReader, type);
            }

            @Override
            public String getEndpoint() {
                return "/group/app/searchSwitch";
            }
        };
        disposables.add(HttpTool.requestWithCallback(
                r,
                new ResponseCallback<SearchSwitchBean>() {
                    @Override
                    public void onStart(int taskId) {

                    }

                    @Override
                    public void onSuccess(SearchSwitchBean response) {
                        // Only an open switch changes anything: the pager adapter is set visible
                        // and refreshed, which also rebuilds the tabs; a closed switch or a
                        // failure leaves the pager as it was.
                        if (response.isOpen()) {
                            pagerAdapter.setVisible(true);
                            pagerAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onFailure(int error, String message) {

                    }
                })
        );
    }

    /**
     * The timer's tick value is ignored; it only shows the keyboard for the input box.
     */
    private void showKeyboard(Long aLong) throws Throwable {
        new KeyboardUtils().showKeyboard(searchInput);
    }
}
