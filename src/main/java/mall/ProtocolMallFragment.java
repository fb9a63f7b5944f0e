/*
 * Shows a shop's goods in a paged grid for the current child, with a header of that child's
 * avatar, name and currency count, sort buttons, a category drop-down and empty states.
 * prepareView looks up the views, bindEvents registers for EventBus and builds the adapter and
 * grid, and bindData wires the click, refresh and load-more listeners. Loading goes through
 * loadGoods, which reads the shared fields sortOrder, categoryId and cursor, and sets loading
 * while a request runs. Sort and category changes do not request goods themselves; they update
 * those fields and then call refreshLayout.setRefreshing(true). ChildHolder events and the
 * child-switch action keep the header and the no-child overlay in step with the selected child.
 */
package mall;

import app.dialog.StyledAlertDialog;
import app.dialog.StyledText;

import app.dimen.DeviceUtils;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.rx.ItemCounter;

import app.common.AchievementLoader;

import com.ixrorel.basic.recycler.GridLayoutManager;
import com.ixrorel.basic.refresh.RefreshLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.CreateChildFileActivity;
import com.ixrorel.promise.activities.protocol.ExchangeOrderActivity;
import com.ixrorel.promise.activities.protocol.ProtocolCurrencyExchangeActivity;
import com.ixrorel.promise.beans.CategoryBean;
import com.ixrorel.promise.beans.ProtocolMallBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.library.widgets.TopNavigationWidgets;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.view.NumberTextView;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import app.request.ShopProductCategoryRequest;
import app.request.ShopProductCursorRequest;

import app.share.ChildSwitchDialog;

import androidx.annotation.NonNull;

import app.adapter.CategoryAdapter;
import app.adapter.MallGoodsAdapter;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import app.event.ChildHolder;

import org.jetbrains.annotations.NotNull;

import org.greenrobot.eventbus.ThreadMode;

import app.http2.ResponseCallback;

import user.UserManager;

import app.datepicker.PopupDialog;

import index.IndexTabFragment;

import app.recycler.OnItemClickListener;

import app.http2.HttpTool;

import app.response.ResponseDataBean;

import app.params.BaseRequest;

import app.binding.ChildBinder;
import app.binding.EmptyContentLayouts;

import ui.scroll.OffsetController;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

import toast.ToastUtil;

/**
 * Handles clicks from the five views wired in bindData through a single onClick.
 */
public class ProtocolMallFragment extends IndexTabFragment implements View.OnClickListener {

    public ImageView switchChildImage;
    public TextView sortPriceText, sortDefaultText;
    public RefreshLayout refreshLayout;
    public OffsetController refreshHeaderView;
    public RecyclerView listView;
    public AutoClearAnimationFrameLayout emptyView;
    public ConstraintLayout goodsLayout;
    public SimpleDraweeView childHeadImage, childHeadDressImage;
    public TextView childNameText;
    public NumberTextView childCurrencyText;

    public Button exchangeOrderButton;

    public MallGoodsAdapter adapter;
    public AchievementLoader presenter;
    /**
     * cursor is the paging position sent with each goods request: 1 for the first page, then
     * whatever the last successful response returned. categoryId 0 stands for all goods: loadGoods
     * then sends no categoryIds header, and the popup's synthetic first entry carries 0.
     */
    public long cursor = 1, categoryId;

    public PopupDialog categoryPopup;

    public TextView allGoodsText;

    /**
     * True from the moment loadGoods sends a request until onSuccess or onFailure runs; onClick
     * ignores every click while it is set.
     */
    public boolean loading = false;

    /**
     * Takes the values 0, 1 and -1 and is sent as the orderBy header. Only toggleSortPrice moves
     * it through 1 and -1; the default-sort button only sets it back to 0.
     */
    public int sortOrder;


    @Override
    public int getLayoutId() {
        return R.layout.activity_protocol_mall;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void prepareView(@NonNull @NotNull View root) {
        childHeadImage = root.findViewById(R.id.mall_child_head_image);
        childNameText = root.findViewById(R.id.tv_mall_child_name);
        childCurrencyText = root.findViewById(R.id.tv_mall_child_currency_number);
        switchChildImage = root.findViewById(R.id.image_switch_child);
        sortPriceText = root.findViewById(R.id.tv_mall_goods_sort_price);
        sortDefaultText = root.findViewById(R.id.tv_mall_goods_sort_default);
        childHeadDressImage = root.findViewById(R.id.mall_child_head_dress_image);
        refreshLayout = root.findViewById(R.id.mall_refresh);
        refreshHeaderView = root.findViewById(R.id.refresh_header_view);
        listView = root.findViewById(R.id.mall_list_view);
        emptyView = root.findViewById(R.id.empty_view);
        allGoodsText = root.findViewById(R.id.tv_all_goods);
        goodsLayout = root.findViewById(R.id.goods_cl);
        exchangeOrderButton = root.findViewById(R.id.btn_exchange_order);
    }

    @Override
    public void bindEvents(@NonNull @NotNull View view) {
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        // The adapter is created here, and bindData registers its listeners on it, so bindData
        // depends on this method having run first.
        adapter = new MallGoodsAdapter(context);
        presenter = new AchievementLoader(getActivity());
        // 下拉刷新
        refreshLayout.setViewHolder(refreshHeaderView);
        refreshLayout.setRecyclerView(listView);

        // Integer division of the screen width by UIUtil.dip2px(context, 174.0) drops the remainder. For
        // example, 1080 / 500 gives 2 columns.
        int column = DeviceUtils.getDisplayMetrics(context).widthPixels / UIUtil.dip2px(context, 174.0);
        // The column count worked out above is the span count for the grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, column, 1, false);
        listView.setLayoutManager(gridLayoutManager);
        listView.setAdapter(adapter);
        // The switch-child icon appears only when the user has more than one child.
        if (UserManager.getInstance().getChildren().size() > 1) {
            switchChildImage.setVisibility(View.VISIBLE);
        } else {
            switchChildImage.setVisibility(View.GONE);
        }

        ChildDetailBean currentChild = UserManager.getInstance().getCurrentChild();
        // With no current child the header stays unfilled, and updateEmptyView below covers the
        // page with the create-child layout.
        if (currentChild != null) {
            updateChildInfo(currentChild);

        }

        TopNavigationWidgets topNavigationWidgets = view.findViewById(R.id.protocol_mall_bar);

        topNavigationWidgets.setBackHidden(true);

        // 在这里进行空态设置
       updateEmptyView(view);

    }

    /**
     * Shows the layout_empty overlay when there is no current child and hides it otherwise. A
     * click on the overlay opens CreateChildFileActivity. It runs from bindEvents and again on
     * every ChildHolder event through onSwitchChild.
     */
    public final void updateEmptyView(@NotNull View view) {
        if(UserManager.getInstance().getCurrentChild() == null){
            view.findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_empty).setOnClickListener(v -> {
                onEmptyClick(v);
            });
        }else{
            view.findViewById(R.id.layout_empty).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in bindEvents, so the @Subscribe methods stop getting events
        // once the fragment is destroyed.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    public void bindData(@NonNull @NotNull View root) {
        allGoodsText.setOnClickListener(this);
        switchChildImage.setOnClickListener(this);
        sortDefaultText.setOnClickListener(this);
        sortPriceText.setOnClickListener(this);
        exchangeOrderButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this::refreshGoods);
        adapter.setLoadMoreListener(this::loadMoreGoods);
        adapter.setOnItemClickListener(listView, this::onGoodsItemClick);

    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        // Clicks are dropped while the grid is still scrolling or a goods request is in flight.
        // That keeps a sort or category change from firing on top of a running load.
        if (listView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }

        if (loading) {
            return;
        }

        switch (view.getId()) {
            case R.id.tv_all_goods -> {
                BaseRequest request = new ShopProductCategoryRequest();
                // Both the category and goods requests send a fixed shopId header of "1".
                request.addHeader("shopId", "1");
                disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ResponseDataBean<CategoryBean>>() {
                    @Override
                    public void onStart(int what) {
                    }

                    @Override
                    public void onSuccess(ResponseDataBean<CategoryBean> data) {
                        // The categories are fetched again on each tap and passed straight to the
                        // popup. If the list comes back empty, showCategoryPopup returns and
                        // nothing is shown.
                        showCategoryPopup(data.getList());
                    }

                    @Override
                    public void onProgress(int what) {
                    }

                    @Override
                    public void onFailure(int what, String msg) {
                        ToastUtil.show(context, msg);
                    }
                }));
            }
            case R.id.tv_mall_goods_sort_default -> {
                // Already sorted by default, so the switch exits here and no refresh is started.
                if (sortOrder == 0){
                    break;
                }

                sortOrder = 0;
                Drawable drawable = getResources().getDrawable(R.drawable.iv_exchange_order_nomal, null);
                if (drawable != null) {
                    // setCompoundDrawables draws a drawable within its current bounds, so the
                    // bounds are set to the minimum size first; without them the icon could draw
                    // with empty bounds.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    sortPriceText.setCompoundDrawables(null, null, drawable, null);
                }

                sortPriceText.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.color_979DA7));

                sortDefaultText.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.color_FFB33C));
                // Marks the refresh layout as refreshing; the goods request itself is made by
                // loadGoods, which reads the new sortOrder.
                refreshLayout.setRefreshing(true);
            }
            case R.id.tv_mall_goods_sort_price -> toggleSortPrice();
            case R.id.image_switch_child -> switchChild();
            case R.id.btn_exchange_order -> startActivity(new Intent(context, ExchangeOrderActivity.class));
            default -> {
            }
        }
    }

    /**
     * Cycles sortOrder through 0, 1 and -1. Starting from default, the first tap gives 1 with the
     * top arrow, the second gives -1 with the bottom arrow, and the third goes back to 0 with the
     * neutral arrow and the default button highlighted again. In each case the price and default
     * button colours are swapped to match.
     */
    public final void toggleSortPrice() {
        if (sortOrder == 0) {
            sortOrder = 1;
            Drawable drawable = getResources().getDrawable(R.drawable.iv_exchange_order_top, null);

            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                sortPriceText.setCompoundDrawables(null, null, drawable, null);
            }

            sortPriceText.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.color_FFB33C));
            sortDefaultText.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.color_979DA7));
        } else if(sortOrder == 1){
            sortOrder = -1;
            Drawable drawable = getResources().getDrawable(R.drawable.iv_exchange_order_bottom, null);

            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                sortPriceText.setCompoundDrawables(null, null, drawable, null);
            }
            sortPriceText.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.color_FFB33C));
            sortDefaultText.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.color_979DA7));
        } else {
            sortOrder = 0;
            Drawable drawable = getResources().getDrawable(R.drawable.iv_exchange_order_nomal, null);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                sortPriceText.setCompoundDrawables(null, null, drawable, null);
            }
            sortPriceText.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.color_979DA7));
            sortDefaultText.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.color_FFB33C));
        }

        refreshLayout.setRefreshing(true);
    }

    /**
     * Returns without showing anything when the list is null or empty.
     */
    public final void showCategoryPopup(List<CategoryBean> goodsClassList) {
        if (goodsClassList == null || goodsClassList.size() == 0) {
            return;
        }
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_goods_class_layout, null);
        RecyclerView goodsClassRecycler = contentView.findViewById(R.id.goods_class_list);
        contentView.findViewById(R.id.close_tv).setOnClickListener(this::onPopupCloseClick);
        CategoryBean goodsClassBean = new CategoryBean();
        goodsClassBean.categoryId = 0L;
        goodsClassBean.name = "全部商品";
        // Inserts a synthetic entry with id 0 at index 0 of the list it was given, so every
        // adapter position and every click position counts that entry.
        goodsClassList.add(0, goodsClassBean);
        goodsClassRecycler.setLayoutManager(new LinearLayoutManager(context));
        CategoryAdapter categoryAdapter = new CategoryAdapter(context);
        goodsClassRecycler.setAdapter(categoryAdapter);

        // Selects the row whose id matches the current categoryId and stops at the first match.
        // For example, if categoryId is 0 the synthetic row at index 0 is selected. If a category
        // at server index 2 is active, it matches at index 3 after the insert. If nothing matches,
        // no row is selected.
        for (int i = 0; i < goodsClassList.size(); i++) {
            if (categoryId == goodsClassList.get(i).getCategoryId()) {
                categoryAdapter.setSelectedPosition(i);
                break;
            }
        }

        categoryAdapter.addAllItems(goodsClassList);
        categoryAdapter.notifyDataSetChanged();
        // The listener keeps a reference to the same list, including the inserted entry, so
        // onCategorySelected can map a click position straight back to its entry.
        OnItemClickListener itemClickListener = (group, itemView, position) -> onCategorySelected(goodsClassList, group, itemView, position);
        categoryAdapter.recyclerView = goodsClassRecycler;
        categoryAdapter.onItemClickListener = itemClickListener;
        // -1 and -2 match the values of Android's MATCH_PARENT and WRAP_CONTENT constants.
        categoryPopup = new PopupDialog.Builder(context)
                .setContentView(contentView)
                .setSize(-1, -2)
                .setFocusable(false)
                .setOutsideTouchable(true)
                .setOnDismissListener(this::resetCategoryArrow)
                .build();

        // The popup opens under goodsLayout, and the label's arrow then switches to the up icon.
        categoryPopup.showAsDropDown(goodsLayout);

        Drawable drawable = getResources().getDrawable(R.drawable.goods_class_top, null);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            allGoodsText.setCompoundDrawables(null, null, drawable, null);
        }
    }

    private void refreshGoods() {
        loadGoods(true);
    }

    private void loadMoreGoods() {
        loadGoods(false);
    }

    /**
     * A refresh starts again from cursor 1; a load-more sends the cursor stored by the last
     * successful response. For example, if page one returns cursor 2, the next load-more sends
     * "2". The childId header is sent only when a current child exists.
     */
    public final void loadGoods(boolean isRefresh) {
        if (isRefresh) {
            cursor = 1;
        }
        BaseRequest request = new ShopProductCursorRequest();
        request.addHeader("shopId", "1");
        request.addHeader("orderBy", String.valueOf(sortOrder));
        if (UserManager.getInstance().getCurrentChild() != null) {
            request.addHeader("childId", UserManager.getInstance().getCurrentChild().getChildId());
        }
        if (categoryId != 0) {
            request.addHeader("categoryIds", String.valueOf(categoryId));
        }

        request.addHeader("cursor", String.valueOf(cursor));
        // Set before the request is sent so onClick is blocked until one of the callbacks clears
        // it.
        loading = true;

        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ResponseDataBean<ProtocolMallBean>>() {
            @Override
            public void onStart(int what) {
                // On a refresh the grid is cleared as the request starts, not when the response
                // arrives, and the spinner and empty view are hidden at that point too.
                refreshLayout.setRefreshing(false);
                emptyView.setVisibility(View.GONE);
                if (isRefresh) {
                    adapter.clearItems();
                }
            }

            @Override
            public void onSuccess(ResponseDataBean<ProtocolMallBean> data) {
                // loading is cleared before the null check, so a null response still allows new
                // clicks, but it leaves the cursor and the list as they were.
                loading = false;
                if (data == null) {
                    return;
                }
                // The next load-more continues from the cursor in this response.
                cursor = data.getCursor();
                List<ProtocolMallBean> goodsList = data.getList();
                // Items are appended; on a refresh the old ones were already removed in onStart.
                adapter.addAllItems(goodsList);
                adapter.notifyDataSetChanged();
                adapter.setNoMore(data.isHasMore());
            }

            @Override
            public void onProgress(int what) {

            }

            @Override
            public void onFailure(int what, String msg) {
                loading = false;
                // A failed request shows the empty state with the server message only on a refresh
                // or when the grid holds no items. A failed load-more keeps the items already
                // shown.
                adapter.setNoMore(false);
                adapter.notifyDataSetChanged();
                if (isRefresh || adapter.getDataCount() == 0) {
                    showEmptyState(msg);
                }
            }
        }));
    }

    @Override
    public void onLoadResult(boolean isSuccess) {
        // Sets the layout refreshing whether or not the load succeeded.
        refreshLayout.setRefreshing(true);
    }

    /**
     * 显示空态占位图
     */
    public final void showEmptyState(String msg) {
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(context);
        FrameLayout.LayoutParams layoutParams = EmptyContentLayouts.layoutEmptyContent(emptyContentWidget, msg, -2, -2);
        layoutParams.gravity = Gravity.CENTER;
        // Clearing the container first keeps repeated failures from stacking several placeholders.
        emptyView.removeAllViews();
        emptyView.addView(emptyContentWidget, layoutParams);
        // Only changes visibility when the container is not already visible.
        if (emptyView.getVisibility() != View.VISIBLE) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchChild(ChildHolder holder){
       // Runs on the main thread for every ChildHolder event and rechecks whether the no-child
       // overlay should show.
       updateEmptyView(getView());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void switchChildEvent(ChildHolder holder) {
        // Only events with type 0 are handled. The header updates only when the event carries a
        // child, but the refresh and achievement fetch run either way, with a null id when no
        // child is given.
        if (holder.getType() == 0) {
            if (holder.getChild() != null) {
                updateChildInfo(holder.getChild());
            }
            refreshLayout.setRefreshing(true);
            presenter.fetchAchievements(holder.getChild() == null ? null : holder.getChild().getChildId());
        }
    }

    public final void updateChildInfo(ChildDetailBean child) {
        ChildBinder.bindAvatar(child, childHeadImage);
        childNameText.setText(child.getName());
        // The count shown comes from the child's integral data and is displayed as plain text.
        childCurrencyText.setText(String.valueOf(child.getChildIntegralData().getYdbCount()));
        // The head-dress frame shows only when a border cover with a non-empty URL exists;
        // otherwise it is hidden so the last child's frame does not stay.
        if (child.getBorderCovers() != null && !TextUtils.isEmpty(child.getBorderCovers().getUrl())) {
            childHeadDressImage.setImageURI(child.getBorderCovers().getUrl());
            childHeadDressImage.setVisibility(View.VISIBLE);
        } else {
            childHeadDressImage.setVisibility(View.GONE);
        }
    }

    private void onEmptyClick(View view) {
        context.startActivity(new Intent(context, CreateChildFileActivity.class));
    }

    public final void switchChild() {
        // When ItemCounter reports exactly two, the child at index 1 is posted as a type-0
        // ChildHolder right away with no dialog. Any other count opens ChildSwitchDialog instead.
        if (ItemCounter.count() == 2) {
            ChildDetailBean childDetailBean = UserManager.getInstance().getChildAt(1);
            org.greenrobot.eventbus.EventBus.getDefault().post(new ChildHolder(0, childDetailBean));
        } else {
            ChildSwitchDialog childSwitchDialog = new ChildSwitchDialog(context, R.style.DialogBottom);
            childSwitchDialog.show();
        }
    }

    private void resetCategoryArrow() {
        // The field is cleared only here, after dismissal.
        categoryPopup = null;
        Drawable drawable = getResources().getDrawable(R.drawable.goods_class_down, null);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // The label may already be gone by the time the dismiss callback runs, so it is
            // checked before use.
            if (allGoodsText != null) {
                allGoodsText.setCompoundDrawables(null, null, drawable, null);
            }
        }
    }

    private void onPopupCloseClick(View view) {
        categoryPopup.dismiss();
    }

    private void onGoodsItemClick(int group, View view, int position) {
        // With no current child, tapping a product asks whether to create a child file instead of
        // opening the exchange screen. Choosing the confirm button goes through
        // onCreateChildConfirm.
        if (UserManager.getInstance().getCurrentChild() == null) {
            //没有孩子档案
            StyledAlertDialog.AlertBuilder builder = new StyledAlertDialog.AlertBuilder(context);
            builder.msgText = new StyledText("是否要创建孩子档案？");
            builder.titleText = new StyledText("还没有孩子档案");
            builder.cancelText = new StyledText("取消", true);
            builder.okText = new StyledText("创建", true);
            builder.okListener = this::onCreateChildConfirm;
            builder.show();
            return;
        }
        Intent intent = new Intent(context, ProtocolCurrencyExchangeActivity.class);
        // The tapped item is passed under the "mallProductEntity" key. An analytics event with the
        // product name is logged after the exchange screen is started.
        intent.putExtra("mallProductEntity", adapter.getItem(position));
        startActivity(intent);
        MobclickAgent.onEvent(context, "appointment_shop_click", adapter.getItem(position).getProductName());
    }

    /**
     * Closes the dialog first, then opens the screen for creating a child file.
     */
    private void onCreateChildConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        context.startActivity(new Intent(context, CreateChildFileActivity.class));
    }

    private void onCategorySelected(List<CategoryBean> data, int group, View view, int position) {
        // position counts the synthetic first entry, so picking it sets categoryId to 0 and the
        // next load drops the category filter. The chosen name replaces the label text, the goods
        // refresh, and the popup closes.
        categoryId = data.get(position).getCategoryId();
        allGoodsText.setText(data.get(position).getName());
        refreshLayout.setRefreshing(true);
        categoryPopup.dismiss();
    }

}
