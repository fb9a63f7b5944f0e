/*
 * Shows adverts in a ConvenientBanner. The constructor wires the page holder, the auto-turn
 * behaviour and the indicator around the banners list, and loadBanners later fills that same list
 * from the server and refreshes the view. Tapping a page opens the advert's URL with an
 * ACTION_VIEW intent and then sends a report request. LoadListener, if set, learns whether each
 * load produced any adverts.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.ixrorel.promise.R;
import com.facebook.drawee.view.SimpleDraweeView;

import app.bean.AdvertBean;
import app.holder.BaseHolder;
import app.holder.HolderFactory;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import com.bigkoo.convenientbanner.listener.OnPageChangeListener;
import app.params.BaseRequest;
import app.request.AdvertByCodeRequest;
import app.request.AdvertReportRequest;
import app.listener.ClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页焦点图
 */
public class IndexBanner {

    /**
     * This list is handed to the banner view by setPages, so it is changed in place and never
     * replaced; otherwise the view would keep showing the old list.
     */
    public List<AdvertBean> banners = new ArrayList<>();
    public Context context;
    public ConvenientBanner<AdvertBean> bannerView;
    public LoadListener listener;

    /**
     * The banner is set up right away, so bannerView must not be null when this object is created.
     */
    public IndexBanner(Context context, ConvenientBanner<AdvertBean> bannerView) {
        this.context = context;
        this.bannerView = bannerView;
        // 初始化
        setupBanner();
    }

    /**
     * If no activity handles the URL, startActivity throws and the exception is only printed, so
     * the report, which comes after it, is skipped.
     */
    public final void openBanner(AdvertBean advertBean) {
        // 打开页面
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertBean.getUrl()));
            context.startActivity(intent);

            // 上报
            BaseRequest request = new AdvertReportRequest(true);
            // The report names the advert through its advertId header, and no result callback is
            // passed.
            request.addHeader("advertId", advertBean.getAdvertId());
            HttpTool.requestWithCallback(request, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setupBanner() {
        // Every page inflates widget_index_banner and is bound by BannerViewHolder.
        bannerView.setPages(new HolderFactory() {

            @Override
            public int getItemType() {
                return R.layout.widget_index_banner;
            }

            @Override
            public BaseHolder createHolder(View view) {
                return new BannerViewHolder(view);
            }
        }, banners);
        // Each page selection restarts turning with a 5000 ms interval unless bannerView.isTurning()
        // returns true.
        bannerView.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 页码改变
                if (!bannerView.isTurning()) {
                    bannerView.startTurning(5000L);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });
        bannerView.setPageIndicator(new int[]{
                R.drawable.icon_page_indicator_n,
                R.drawable.icon_page_indicator_s
        });
        bannerView.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
    }

    /**
     * Results arrive through the callback. A successful load replaces all adverts, while a failed
     * or empty load leaves the previous list on screen.
     */
    public void loadBanners(String code) {
        AdvertByCodeRequest request = new AdvertByCodeRequest(true);
        request.addHeader("code", code);
        HttpTool.requestWithCallback(request, new ResponseCallback<List<AdvertBean>>() {
            @Override
            public void onStart(int requestId) {

            }

            @Override
            public void onSuccess(List<AdvertBean> data) {
                // Null or empty data is routed to onFailure, so the listener sees false instead of
                // success with nothing to show.
                if (data != null && data.size() > 0) {
                    banners.clear();
                    banners.addAll(data);
                    bannerView.notifyDataSetChanged();
                    if (listener != null)
                        listener.onLoaded(true);
                } else
                    onFailure(404, null);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (listener != null)
                    listener.onLoaded(false);
            }

            @Override
            public void onProgress(int percent) {

            }
        });
    }

    /**
     * True once any load has succeeded, because failures never clear the list.
     */
    public boolean hasBanners() {
        return banners.size() > 0;
    }

    /**
     * Holds a single listener: setting another replaces it, and null stops notifications.
     */
    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    /**
     * Binds one advert's image and its click handler to a recycled page view.
     */
    public class BannerViewHolder extends BaseHolder<AdvertBean> {

        public SimpleDraweeView cover;

        public BannerViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View view) {
            cover = view.findViewById(R.id.cover_iv);
        }

        @Override
        public void bindData(AdvertBean advertBean) {
            try {
                // The tag holds the URL last loaded into this view, so rebinding the same advert
                // skips reloading the image. An advert with no image leaves the view showing
                // whatever it showed before.
                if (advertBean.getImg() != null && !advertBean.getImg().getUrl().equals(cover.getTag())) {
                    cover.setImageURI(advertBean.getImg().getUrl());
                    cover.setTag(advertBean.getImg().getUrl());
                    cover.setVisibility(View.VISIBLE);
                }
                // The listener is replaced on every bind so a recycled view opens the advert it
                // now shows. An advert with an empty URL ignores taps.
                cover.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        if (TextUtils.isEmpty(advertBean.getUrl()))
                            return;
                        openBanner(advertBean);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called once per load with the outcome of that load.
     */
    public interface LoadListener {
        void onLoaded(boolean success);
    }
}
