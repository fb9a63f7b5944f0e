/*
 * Shows a paged grid of shop goods for the current child, with a header holding the child's
 * avatar, name, currency count and an optional head-dress frame. Taps on sort labels, a category
 * pick in the popup and child-switch events change the shared state (sortOrder, categoryId,
 * current child), then call refreshLayout.setRefreshing(true) instead of loading directly. The
 * refresh listener runs loadProducts(true), and the adapter's load-more listener runs
 * loadProducts(false). Requests send that state as headers. cursor is reset to 1 on refresh and
 * replaced by the server's value after each successful page. onClick ignores taps while the list
 * scrolls or a load is in flight.
 */
package com.ixrorel.promise.activities.protocol;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CategoryAdapter;
import app.adapter.MallGoodsAdapter;
import app.binding.ChildBinder;
import app.binding.EmptyContentLayouts;
import app.common.AchievementLoader;
import app.datepicker.PopupDialog;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import app.event.ChildHolder;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.recycler.OnItemClickListener;
import app.request.ShopProductCategoryRequest;
import app.request.ShopProductCursorRequest;
import app.response.ResponseDataBean;
import app.rx.ItemCounter;
import app.share.ChildSwitchDialog;
import toast.ToastUtil;
import user.UserManager;
import app.dimen.DeviceUtils;

import com.ixrorel.basic.recycler.GridLayoutManager;
import com.ixrorel.basic.refresh.RefreshLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.CategoryBean;
import com.ixrorel.promise.beans.ProtocolMallBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.view.NumberTextView;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ui.scroll.OffsetController;

@Deprecated
public class ProtocolMallActivity extends BaseActivity {

    public SimpleDraweeView childHeadImage;//孩子头像
    public TextView childNameText;//孩子昵称
    public NumberTextView childCurrencyNumber;//孩子货币数量
    public ImageView switchChildImage;
    public TextView sortPriceText, sortDefaultText;//价格筛选，默认筛选
    public SimpleDraweeView childHeadDressImage;//孩子头像挂件
    /**
     * Header view handed to refreshLayout in initData so the pull-to-refresh gesture can drive it.
     */
    public OffsetController refreshHeader;
    public RefreshLayout refreshLayout;
    public RecyclerView mallListView;
    public AutoClearAnimationFrameLayout emptyView;

    public MallGoodsAdapter goodsAdapter;


    /**
     * Non-null only while the category popup is built and showing; its dismiss listener sets it
     * back to null, and onStop dismisses it.
     */
    public PopupDialog classPopup;

    /**
     * Price sort state sent as the "orderBy" header: 0 is default order, and toggleSortPrice
     * cycles it 0 to 1 to -1 and back to 0.
     */
    public int sortOrder;

    //当前选中的商品分类，0 表示全部商品
    public long categoryId;

    /**
     * Page cursor sent as the "cursor" header; starts at 1, is reset to 1 on every refresh, and is
     * replaced by the server's cursor after each successful load.
     */
    public long cursor = 1;

    /**
     * Created in shouldInitData; on a type-0 child switch it is asked to fetch achievements for
     * the new child's id.
     */
    public AchievementLoader childSyncHelper;

    /**
     * Set true just before a product request is sent and false on success or failure; onClick
     * returns early while it is true.
     */
    public boolean loading = false;
    public TextView allGoodsText;
    public ConstraintLayout goodsLayout;

    /**
     * Binds the header, sort labels, list, refresh and empty-state views from the layout returned
     * by getLayoutId into the public fields the other methods use.
     */
    @Override
    public void initViews() {

        childHeadImage = findViewById(R.id.mall_child_head_image);
        childNameText = findViewById(R.id.tv_mall_child_name);
        childCurrencyNumber = findViewById(R.id.tv_mall_child_currency_number);
        switchChildImage = findViewById(R.id.image_switch_child);

        sortPriceText = findViewById(R.id.tv_mall_goods_sort_price);
        sortDefaultText = findViewById(R.id.tv_mall_goods_sort_default);

        childHeadDressImage = findViewById(R.id.mall_child_head_dress_image);

        refreshLayout = findViewById(R.id.mall_refresh);
        refreshHeader = findViewById(R.id.refresh_header_view);
        mallListView = findViewById(R.id.mall_list_view);
        emptyView = findViewById(R.id.empty_view);
        allGoodsText = findViewById(R.id.tv_all_goods);
        goodsLayout = findViewById(R.id.goods_cl);

    }

    /**
     * Creates goodsAdapter and childSyncHelper, which initData, initListeners and switchChildEvent
     * dereference, then returns true.
     */
    @Override
    public boolean shouldInitData() {
        goodsAdapter = new MallGoodsAdapter(activity);
        childSyncHelper = new AchievementLoader(this);
        return true;
    }

    @Override
    public void initData() {
        refreshLayout.setViewHolder(refreshHeader);
        refreshLayout.setRecyclerView(mallListView);
        // Column count is the whole number of 174dp items that fit the screen width, for example
        // 1080px wide at density 3 gives 1080 / 522 = 2 columns, with the remainder dropped by
        // integer division.
        int screenWidth = DeviceUtils.getDisplayMetrics(activity).widthPixels;
        int itemWidth = UIUtil.dip2px(activity, 174.0);
        int spanCount = screenWidth / itemWidth;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, spanCount,
                1, false);
        mallListView.setLayoutManager(gridLayoutManager);
        mallListView.setAdapter(goodsAdapter);

        // The switch-child icon is shown only when the user has more than one child.
        if (UserManager.getInstance().getChildren().size() > 1) {
            switchChildImage.setVisibility(View.VISIBLE);
        } else {
            switchChildImage.setVisibility(View.GONE);
        }

        // With no current child the header views keep their layout defaults.
        ChildDetailBean childDetailBean = UserManager.getInstance().getCurrentChild();
        if (childDetailBean != null) {
            showChild(childDetailBean);
        }
    }

    @Override
    public void initListeners() {
        // Pull or programmatic refresh reloads from the first page, while the adapter's load-more
        // callback appends the next page.
        refreshLayout.setOnRefreshListener(this::reloadProducts);

        goodsAdapter.setLoadMoreListener(this::loadMoreProducts);

        goodsAdapter.setOnItemClickListener(mallListView, this::onGoodsItemClick);
    }

    /**
     * 加载更多
     */
    private void loadMoreProducts() {
        loadProducts(false);
    }


    /**
     * 重新加载数据
     */
    private void reloadProducts() {
        loadProducts(true);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Taps are dropped while the grid is scrolling or a product request is running, so sort
        // and category state cannot change mid-load.
        if (mallListView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE || loading) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_all_goods:
                // Fetches the category list for the same shopId "1" used for goods; on success the
                // list is passed to showCategoryPopup, on failure the server message is toasted.
                BaseRequest shopProductCategoryRequest = new ShopProductCategoryRequest();
                shopProductCategoryRequest.addHeader("shopId", "1");
                disposables.add(HttpTool.requestWithCallback(shopProductCategoryRequest, new ResponseCallback<ResponseDataBean<CategoryBean>>() {
                    @Override
                    public void onStart(int requestId) {

                    }

                    @Override
                    public void onSuccess(ResponseDataBean<CategoryBean> data) {
                        showCategoryPopup(data.getList());
                    }

                    @Override
                    public void onProgress(int requestId) {

                    }

                    @Override
                    public void onFailure(int code, String errorMessage) {
                        ToastUtil.show(activity, errorMessage);
                    }
                }));
                break;

            case R.id.btn_exchange_order:
                Intent intent = new Intent(activity, ExchangeOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.image_switch_child:
                onSwitchChildClick();
                break;
            case R.id.tv_mall_goods_sort_price:
                toggleSortPrice();
                break;
            case R.id.tv_mall_goods_sort_default:
                // Tapping default sort when already default does nothing; otherwise it resets the
                // price icon and colours the same way as the third step of toggleSortPrice and
                // starts a refresh.
                if (sortOrder == 0) {
                    return;
                }
                sortOrder = 0;
                Drawable priceDrawable = getResources().getDrawable(R.drawable.iv_exchange_order_nomal, null);
                if (priceDrawable != null) {
                    priceDrawable.setBounds(0, 0, priceDrawable.getMinimumWidth(), priceDrawable.getMinimumHeight());
                    sortPriceText.setCompoundDrawables(null, null, priceDrawable, null);
                }
                sortPriceText.setTextColor(ContextCompat.getColor(activity, R.color.color_979DA7));
                sortDefaultText.setTextColor(ContextCompat.getColor(activity, R.color.color_FFB33C));

                refreshLayout.setRefreshing(true);
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (classPopup != null) {
            classPopup.dismiss();
        }
    }

    /**
     * 切换孩子
     */
    public final void onSwitchChildClick() {
        if (ItemCounter.count() == 2) {
            ChildDetailBean childDetailBean = UserManager.getInstance().getChildAt(1);
            EventBus.getDefault().post(new ChildHolder(0, childDetailBean));

        } else {
            ChildSwitchDialog childSwitchDialog = new ChildSwitchDialog(activity, R.style.DialogBottom);
            childSwitchDialog.show();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void switchChildEvent(ChildHolder childHolder) {
        if (childHolder.getType() == 0) {
            if (childHolder.getChild() != null) {
                showChild(childHolder.getChild());
            }
            refreshLayout.setRefreshing(true);
            childSyncHelper.fetchAchievements(childHolder.getChild() == null ? null : childHolder.getChild().getChildId());
        }

    }

    /**
     * 更新点击价格排序状态
     */
    public final void toggleSortPrice() {
        if (sortOrder == 0) {
            sortOrder = 1;
            Drawable priceDrawable = getResources().getDrawable(R.drawable.iv_exchange_order_top, null);
            if (priceDrawable != null) {
                priceDrawable.setBounds(0, 0, priceDrawable.getMinimumWidth(), priceDrawable.getMinimumHeight());
                sortPriceText.setCompoundDrawables(null, null, priceDrawable, null);
            }
            sortPriceText.setTextColor(ContextCompat.getColor(activity, R.color.color_FFB33C));
            sortDefaultText.setTextColor(ContextCompat.getColor(activity, R.color.color_979DA7));
        } else if (sortOrder == 1) {
            sortOrder = -1;
            Drawable priceDrawable = getResources().getDrawable(R.drawable.iv_exchange_order_bottom, null);
            if (priceDrawable != null) {
                priceDrawable.setBounds(0, 0, priceDrawable.getMinimumWidth(), priceDrawable.getMinimumHeight());
                sortPriceText.setCompoundDrawables(null, null, priceDrawable, null);
            }
            sortPriceText.setTextColor(ContextCompat.getColor(activity, R.color.color_FFB33C));
            sortDefaultText.setTextColor(ContextCompat.getColor(activity, R.color.color_979DA7));
        } else {
            sortOrder = 0;
            Drawable priceDrawable = getResources().getDrawable(R.drawable.iv_exchange_order_nomal, null);
            if (priceDrawable != null) {
                priceDrawable.setBounds(0, 0, priceDrawable.getMinimumWidth(), priceDrawable.getMinimumHeight());
                sortPriceText.setCompoundDrawables(null, null, priceDrawable, null);
            }
            sortPriceText.setTextColor(ContextCompat.getColor(activity, R.color.color_979DA7));
            sortDefaultText.setTextColor(ContextCompat.getColor(activity, R.color.color_FFB33C));
        }
        refreshLayout.setRefreshing(true);
    }


    /**
     * 显示当前孩子信息
     */
    public final void showChild(ChildDetailBean childDetailBean) {
        ChildBinder.bindAvatar(childDetailBean, childHeadImage);
        childNameText.setText(childDetailBean.getName());
        childCurrencyNumber.setText(String.valueOf(childDetailBean.getChildIntegralData().getYdbCount()));
       if(childDetailBean.getBorderCovers()!=null&&!TextUtils.isEmpty(childDetailBean.getBorderCovers().getUrl())){
           childHeadDressImage.setImageURI(childDetailBean.getBorderCovers().getUrl());
           childHeadDressImage.setVisibility(View.VISIBLE);
       }else{
           childHeadDressImage.setVisibility(View.GONE);
       }
    }

    /**
     * 根据条件加载商品
     */
    public final void loadProducts(final boolean isRefresh) {
        if (isRefresh) {
            cursor = 1;
        }

        BaseRequest baseRequest = new ShopProductCursorRequest();
        baseRequest.addHeader("shopId", "1");
        baseRequest.addHeader("orderBy", String.valueOf(sortOrder));
        if (UserManager.getInstance().getCurrentChild() != null) {
            baseRequest.addHeader("childId", UserManager.getInstance().getCurrentChild().getChildId());
        }
        // categoryId 0 means all goods, so the category filter header is left out.
        if (categoryId != 0) {
            baseRequest.addHeader("categoryIds", String.valueOf(categoryId));
        }
        baseRequest.addHeader("cursor", String.valueOf(cursor));
        loading = true;
        disposables.add(HttpTool.requestWithCallback(baseRequest, new ResponseCallback<ResponseDataBean<ProtocolMallBean>>() {
            @Override
            public void onStart(int requestId) {
                // Stops the refresh spinner and hides any earlier error view; items are cleared
                // only on refresh so load-more results append to the current list.
                refreshLayout.setRefreshing(false);
                emptyView.setVisibility(View.GONE);
                if (isRefresh) {
                    goodsAdapter.clearItems();
                }
            }

            @Override
            public void onSuccess(ResponseDataBean<ProtocolMallBean> data) {
                loading = false;
                if (data != null) {
                    // The returned cursor is stored so the next loadMoreProducts call asks for the
                    // following page.
                    cursor = data.getCursor();
                    List<ProtocolMallBean> productEntities = data.getList();

                    goodsAdapter.addAllItems(productEntities);
                    goodsAdapter.notifyDataSetChanged();
                    goodsAdapter.setNoMore(data.isHasMore());
                }
            }

            @Override
            public void onProgress(int requestId) {

            }

            @Override
            public void onFailure(int code, String errorMessage) {
                loading = false;
                goodsAdapter.setNoMore(false);
                goodsAdapter.notifyDataSetChanged();
                // The error layout is shown on a failed refresh or when nothing is loaded; a
                // failed load-more over existing items keeps those items visible.
                if (isRefresh || goodsAdapter.getDataCount() == 0) {
                    //显示：错误布局
                    displayEmptyMessage(errorMessage);
                }
            }
        }));
    }

    /**
     * 显示空数据
     */
    public final void displayEmptyMessage(String errorMessage) {
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(activity);
        FrameLayout.LayoutParams layoutParams =
                EmptyContentLayouts.layoutEmptyContent(emptyContentWidget, errorMessage,
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        emptyView.removeAllViews();
        emptyView.addView(emptyContentWidget, layoutParams);
        if (emptyView.getVisibility() != View.VISIBLE) {
            emptyView.setVisibility(View.VISIBLE);
        }

    }


    /**
     * 点击条目触发
     */
    private void onGoodsItemClick(int groupPosition, View v, int position) {
        Intent intent = new Intent(activity, ProtocolCurrencyExchangeActivity.class);
        intent.putExtra("mallProductEntity", goodsAdapter.getItem(position));
        startActivity(intent);
        MobclickAgent.onEvent(activity, "appointment_shop_click", goodsAdapter.getItem(position).getProductName());
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_protocol_mall;
    }

    @Override
    public void onDelayedInit() {
        // The first product load starts here, through the refresh listener.
        // The refresh animation runs on the main thread.
        runOnUiThread(() -> refreshLayout.setRefreshing(true));
    }

    /**
     * Builds the category popup below goodsLayout. A null or empty list shows nothing. A synthetic
     * "全部商品" entry with id 0 is inserted at index 0 of the caller's list, so adapter positions
     * match beans indices, and the row whose id equals categoryId is marked selected. Picking a
     * row stores its id, shows its name, refreshes and dismisses. The arrow points up while open
     * and down after dismissal.
     */
    public final void showCategoryPopup(List<CategoryBean> beans) {
        if (beans == null || beans.size() == 0) {
            return;
        }
        View classPopupHolder = LayoutInflater.from(this).inflate(R.layout.pop_goods_class_layout, null);
        RecyclerView classList = classPopupHolder.findViewById(R.id.goods_class_list);
        classPopupHolder.findViewById(R.id.close_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                classPopup.dismiss();
            }
        });
        CategoryBean allItem = new CategoryBean();
        allItem.categoryId = 0;
        allItem.name = "全部商品";
        beans.add(0, allItem);
        classList.setLayoutManager(new LinearLayoutManager(this));
        CategoryAdapter categoryAdapter = new CategoryAdapter(this);
        classList.setAdapter(categoryAdapter);
        // Selection is set before items are added; for example categoryId 0 selects the synthetic
        // first row, and an id that matches no row leaves the adapter's default selection.
        for (int i = 0; i < beans.size(); i++) {
            if (categoryId == beans.get(i).getCategoryId()) {
                categoryAdapter.setSelectedPosition(i);
                break;
            }
        }
        categoryAdapter.addAllItems(beans);
        categoryAdapter.notifyDataSetChanged();

        OnItemClickListener onItemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(int groupPosition, View v, int position) {
                // Reads from the same list given to the adapter, which already includes the
                // synthetic first row, so position 0 maps back to categoryId 0.
                categoryId = beans.get(position).getCategoryId();
                allGoodsText.setText(beans.get(position).getName());
                refreshLayout.setRefreshing(true);
                classPopup.dismiss();
            }
        };
        categoryAdapter.recyclerView = classList;
        categoryAdapter.onItemClickListener = onItemClickListener;
        classPopup = new PopupDialog.Builder(activity)
                .setContentView(classPopupHolder)
                .setSize(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                .setCancelable(false)
                .setOutsideTouchable(true)
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Clearing the field lets onStop and the close button see that no popup is
                        // showing.
                        classPopup = null;
                        Drawable priceDrawable = getResources().getDrawable(R.drawable.goods_class_down, null);
                        if (priceDrawable != null) {
                            priceDrawable.setBounds(0, 0, priceDrawable.getMinimumWidth(), priceDrawable.getMinimumHeight());
                            if (allGoodsText != null) {
                                allGoodsText.setCompoundDrawables(null, null, priceDrawable, null);
                            }
                        }
                    }
                })
                .build();
        classPopup.showAsDropDown(goodsLayout);
        Drawable priceDrawable = getResources().getDrawable(R.drawable.goods_class_top, null);
        if (priceDrawable != null) {
            priceDrawable.setBounds(0, 0, priceDrawable.getMinimumWidth(), priceDrawable.getMinimumHeight());
            allGoodsText.setCompoundDrawables(null, null, priceDrawable, null);
        }
    }
}
