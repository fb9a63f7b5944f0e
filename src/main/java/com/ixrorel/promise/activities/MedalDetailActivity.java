/*
 * Shows up to four medals of one series in a pager, with selection markers, level stars and a
 * button that puts a medal on or takes it off for the current child. shouldInitData reads the
 * parcelled MedalNewBean from the intent, and initViews collects the fixed marker, star, spacer
 * and frame views in order. initData builds one fragment per shown medal and opens the pager at
 * the current medal's sort order. The page listener and onClick both act on the medal at the
 * pager's index, which is also its index in the medal list. A successful set or unset request
 * posts events, updates that list entry and sets resultChanged, so finish returns RESULT_OK to the
 * caller.
 */
package com.ixrorel.promise.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.MedalBean;
import com.ixrorel.promise.beans.MedalNewBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.view.Button;

import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import toast.ToastUtil;
import app.event.ChildHolder;
import event.MedalShowEvent;
import app.fragments.MedalDetailFragment;
import user.ChildManager;
import app.request.UnsetMedalRequest;
import app.request.SetMedalRequest;
import com.facebook.drawee.drawable.ScalingUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 单个勋章展示页面
 */
public class MedalDetailActivity extends BaseActivity implements View.OnClickListener {

    // 显示页面控件
    public ViewPager viewPager;
    public Button    wearButton;

    // 勋章选中指示列表
    public List<ImageView> selectImages = new ArrayList<>();
    // 等级星星集合
    public List<ImageView> starImages = new ArrayList<>();
    // 中间空白部分集合
    public List<ImageView> spaceImages = new ArrayList<>();
    // 勋章FrameLayout集合
    public List<FrameLayout> frameLayouts = new ArrayList<>();
    // Fragment集合
    public List<MedalDetailFragment> fragments = new ArrayList<>();

    // 传递的勋章数据
    public MedalNewBean medalWrapper;
    // 当前显示的勋章数据
    public MedalBean currentMedal;

    /**
     * Set after any successful set or unset request; finish reports RESULT_OK only when it is
     * true.
     */
    public boolean resultChanged;

    @Override
    public int getLayoutId() {
        return R.layout.activity_medal_detial;
    }

    @Override
    public boolean shouldInitData() {
        medalWrapper = this.getIntent().getParcelableExtra("medalBean");
        // All three are read later without null checks, so shouldInitData reports failure when any
        // is missing.
        if (medalWrapper == null || medalWrapper.getPendantResponse() == null || medalWrapper.getMedalList() == null) {
            return false;
        }

        currentMedal = medalWrapper.getPendantResponse();

        return true;
    }

    @Override
    public void initViews() {
        viewPager = findViewById(R.id.view_pager);
        wearButton = findViewById(R.id.btn_wear);

        // Index i in each list belongs to the medal on pager page i. The spacer list has one entry
        // fewer because each spacer sits between two adjacent frames.
        selectImages.add(findViewById(R.id.iv_select_1));
        selectImages.add(findViewById(R.id.iv_select_2));
        selectImages.add(findViewById(R.id.iv_select_3));
        selectImages.add(findViewById(R.id.iv_select_4));

        starImages.add(findViewById(R.id.iv_star_1));
        starImages.add(findViewById(R.id.iv_star_2));
        starImages.add(findViewById(R.id.iv_star_3));
        starImages.add(findViewById(R.id.iv_star_4));

        spaceImages.add(findViewById(R.id.iv_medal_space_1));
        spaceImages.add(findViewById(R.id.iv_medal_space_2));
        spaceImages.add(findViewById(R.id.iv_medal_space_3));

        frameLayouts.add(findViewById(R.id.fra_medal_1));
        frameLayouts.add(findViewById(R.id.fra_medal_2));
        frameLayouts.add(findViewById(R.id.fra_medal_3));
        frameLayouts.add(findViewById(R.id.fra_medal_4));
    }

    @Override
    public void loadData() {
        // Deliberately empty.
    }

    @Override
    public void initData() {
        // Renders the button for the medal from getPendantResponse before the pager exists.
        updateWearButton(currentMedal);
        // 选择显示勋章数量
        int showMedal = 0;
        // At most four pages, because only four frames and markers exist: a list of 6 shows 4, and
        // a list of 2 shows 2.
        if (medalWrapper.getMedalList().size() >= 4) {
            showMedal = 4;
        } else {
            showMedal = medalWrapper.getMedalList().size();
        }
        // 创建Fragment
        for (int i = 0; i < showMedal; i++) {
            MedalDetailFragment medalDetailPagerFragment = new MedalDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("medalBean", medalWrapper.getMedalList().get(i));
            bundle.putInt("position", i);
            medalDetailPagerFragment.setArguments(bundle);
            fragments.add(medalDetailPagerFragment);

            frameLayouts.get(i).setVisibility(View.VISIBLE);
            // Frame i is shown together with spacer i-1, and the first frame has no spacer before
            // it. With 3 medals, frames 0 to 2 and spacers 0 and 1 become visible.
            switch (i) {
                case 1:
                    spaceImages.get(0).setVisibility(View.VISIBLE);
                    break;
                case 2:
                    spaceImages.get(1).setVisibility(View.VISIBLE);
                    break;
                case 3:
                    spaceImages.get(2).setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
        // 设置Viewpager
        viewPager.setAdapter(new androidx.fragment.app.FragmentPagerAdapter(getSupportFragmentManager(), 0) {
            @Override
            @NonNull
            public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        // 设置选择指示图片
        for (int i = 0; i < selectImages.size(); i++) {
            // Sort orders are 1-based and list indexes 0-based, so sort order 3 marks index 2.
            if (i + 1 == currentMedal.getSortOrder()) {
                selectImages.get(i).setVisibility(View.VISIBLE);
            } else {
                selectImages.get(i).setVisibility(View.INVISIBLE);
            }
        }
        // 设置星级指示图片
        for (int i = 0; i < starImages.size(); i++) {
            // Stars up to the sort order are made visible; stars above it are not hidden but get
            // the default star image. Sort order 2 therefore shows stars 1 and 2 and sets stars 3
            // and 4 to the default image.
            if (i + 1 <= currentMedal.getSortOrder()) {
                starImages.get(i).setVisibility(View.VISIBLE);
            } else {
                starImages.get(i).setImageResource(R.drawable.iv_detail_star_default);
            }
        }
        // 定位到当前勋章等级对应的页面
        viewPager.setCurrentItem(currentMedal.getSortOrder() - 1);
    }

    @Override
    public void initListeners() {
        // 切换勋章时操作
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // 设置佩戴按钮
                updateWearButton(medalWrapper.getMedalList().get(i));
                // Only the marker at the selected index stays visible. The others become
                // INVISIBLE, which keeps their layout space, so the row does not shift.
                for (int j = 0; j < selectImages.size(); j++) {
                    if (i == j) {
                        selectImages.get(j).setVisibility(View.VISIBLE);
                    } else {
                        selectImages.get(j).setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    public void setStatusBarTransparent() {
        // Lays the content out under the status bar; LAYOUT_STABLE keeps the insets from changing
        // when the system bars show or hide.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            // Each star selects the page at its position in the row, pages 0 to 3.
            case R.id.iv_star_1:
                viewPager.setCurrentItem(0);
                break;
            case R.id.iv_star_2:
                viewPager.setCurrentItem(1);
                break;
            case R.id.iv_star_3:
                viewPager.setCurrentItem(2);
                break;
            case R.id.iv_star_4:
                viewPager.setCurrentItem(3);
                break;
            case R.id.btn_wear:
                // The tap acts on the list entry at the pager's current index; a null entry makes
                // it do nothing.
                if (medalWrapper.getMedalList().get(viewPager.getCurrentItem()) == null) {
                    return;
                }
                MedalBean medalBean = medalWrapper.getMedalList().get(viewPager.getCurrentItem());
                // Status 2 sends the unset request through wearMedal; any other status sends the
                // set request through unwearMedal.
                if (medalBean.getMedalStatus() == 2) {
                    // 已佩戴，取消佩戴
                    wearMedal(medalBean.getPendantId());
                } else {
                    // 佩戴
                    unwearMedal(medalBean.getPendantId());
                }
                break;
            case R.id.btn_close:
                finish();
                break;
        }
    }

    // 根据当前勋章状态更新佩戴按钮状态
    private void updateWearButton(MedalBean medalBean) {

        // Without a current child, the button keeps whatever state it already had.
        if (ChildManager.getInstance().getCurrentChild() == null) {
            return;
        }
        // User type 3 or higher (no rights over the child) only sees a disabled label: status 1
        // and 2 both read as obtained, anything else as not obtained.
        if (ChildManager.getInstance().getCurrentChild().getUserType() >= 3) {
            switch (medalBean.getMedalStatus()) {
                default:
                case 0:
                    wearButton.setText("未获得");
                    break;
                case 1:
                case 2:
                    wearButton.setText("已获得");
                    break;
            }
            // This branch changes only the text and enabled state; background and text colour stay
            // as they were.
            wearButton.setEnabled(false);
        } else {
            // Status 1 offers wearing and status 2 offers removal. Any other value falls from
            // default into case 0 and gives a disabled 未获得 label with no background and dimmed
            // white text.
            switch (medalBean.getMedalStatus()) {
                case 1:
                    wearButton.setText("佩戴");
                    wearButton.setBackgroundResource(R.drawable.shape_tran_c20);
                    wearButton.setTextColor(Color.parseColor("#FFFFFF"));
                    wearButton.setEnabled(true);
                    break;
                default:
                case 0:
                    wearButton.setBackground(null);
                    wearButton.setText("未获得");
                    wearButton.setTextColor(Color.parseColor("#B3FFFFFF"));
                    wearButton.setEnabled(false);
                    break;
                case 2:
                    wearButton.setText("取消佩戴");
                    wearButton.setBackgroundResource(R.drawable.shape_tran_c20);
                    wearButton.setTextColor(Color.parseColor("#FFFFFF"));
                    wearButton.setEnabled(true);
                    break;
            }
        }
    }

    // 取消佩戴勋章，成功后状态改为未佩戴
    private void wearMedal(String medalId) {
        if (ChildManager.getInstance().getCurrentChild() == null) {
            return;
        }
        // 请求参数
        final int position = viewPager.getCurrentItem();
        BaseRequest myMedalHTTPParamsHelper = new UnsetMedalRequest(true);
        myMedalHTTPParamsHelper.addParam("childId", ChildManager.getInstance().getCurrentChild().getChildId());
        myMedalHTTPParamsHelper.addParam("pendantId", medalId);

        disposables.add(HttpTool.requestWithCallback(myMedalHTTPParamsHelper, new ResponseCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                EventBus.getDefault().post(
                        new ChildHolder(4)
                );
                // The label changes only if the same page is still showing. Otherwise only the
                // stored status changes, and onPageSelected renders it when that page is selected
                // again.
                if (viewPager.getCurrentItem() == position) {
                    wearButton.setText("佩戴");
                }
                // Status 1 marks the medal as obtained but not worn, so the next tap on this page
                // sends the set request.
                medalWrapper.getMedalList().get(position).setMedalStatus(1);
                resultChanged = true;
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.show(activity, msg);
            }

            @Override
            public void onStart(int state) {
            }

            @Override
            public void onProgress(int state) {
            }

        }));
    }

    // 佩戴勋章，成功后状态改为已佩戴
    private void unwearMedal(String medalID) {
        if (ChildManager.getInstance().getCurrentChild() == null) {
            return;
        }
        // 请求参数
        final int position = viewPager.getCurrentItem();
        BaseRequest myMedalHTTPParamsHelper = new SetMedalRequest(true);
        myMedalHTTPParamsHelper.addParam("childId", ChildManager.getInstance().getCurrentChild().getChildId());
        myMedalHTTPParamsHelper.addParam("pendantId", medalID);

        disposables.add(HttpTool.requestWithCallback(myMedalHTTPParamsHelper, new ResponseCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                EventBus.getDefault().post(
                        new ChildHolder(4)
                );
                // Besides ChildHolder(4), the set path also posts MedalShowEvent, which the unset
                // path does not.
                EventBus.getDefault().post(
                        new MedalShowEvent()
                );
                if (viewPager.getCurrentItem() == position) {
                    wearButton.setText("取消佩戴");
                }
                // Status 2 marks the medal as worn, so the next tap on this page sends the unset
                // request.
                medalWrapper.getMedalList().get(position).setMedalStatus(2);
                resultChanged = true;
                ToastUtil.show(activity, "佩戴成功");
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.show(activity, msg);
            }

            @Override
            public void onStart(int state) {
            }

            @Override
            public void onProgress(int state) {
            }

        }));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // enable content transitions
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

        // Shared element transitions
        getWindow().setSharedElementEnterTransition(com.facebook.drawee.view.DraweeTransition.createTransitionSet(ScalingUtils.ScaleType.CENTER_CROP, ScalingUtils.ScaleType.FIT_CENTER));
        // The return transition reverses the enter one, scaling from FIT_CENTER back to
        // CENTER_CROP.
        getWindow().setSharedElementReturnTransition(com.facebook.drawee.view.DraweeTransition.createTransitionSet(ScalingUtils.ScaleType.FIT_CENTER, ScalingUtils.ScaleType.CENTER_CROP));

        // super.onCreate is called last because requestFeature must run before the window's
        // content is set.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        // Without a successful change the result is not set here, so the caller gets the default
        // RESULT_CANCELED.
        if (resultChanged) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }
}
