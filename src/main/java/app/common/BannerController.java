/*
 * Drives a paged banner of adverts. The constructor wires an IndexBannerAdapter over the banners
 * list and sets a 5 s auto-turn, a gray and white indicator, 12 dp side margins and the click
 * handler. loadBanners fetches adverts by code, optionally emitting a cached result before the
 * network one. LoadConsumer then replaces the list contents in place and reports the outcome to
 * the OnLoadListener. A click on an item with a non-empty url routes the url through
 * DeepLinkRouter and sends a report request.
 */
package app.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.to.aboomy.pager2banner.Banner;
import com.to.aboomy.pager2banner.IndicatorView;

import app.adapter.IndexBannerAdapter;
import app.bean.AdvertBean;
import app.cache.CacheReader;
import app.cache.CacheOrNetworkMapper;
import app.dimen.ThreadPoolManager;
import deeplink.DeepLinkRouter;
import app.http2.ExecuteTransformer;
import app.http2.HttpResult;
import app.http2.HttpTool;
import app.http2.SchedulerTransformer;
import app.logging.Logger;
import app.params.BaseRequest;
import app.request.AdvertByCodeRequest;
import app.request.AdvertReportRequest;
import app.response.ResponseBean;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * banner 控制器
 */

public class BannerController {

    public Context context;
    public Banner banner;
    public OnLoadListener callback;
    /**
     * The 12 dp side margin converted to pixels once; each page gets it on its left and right, and
     * top and bottom stay 0.
     */
    public int margin;

    /**
     * The same list object is handed to the adapter, so LoadConsumer must clear and refill it
     * rather than assign a new list, then notify.
     */
    public List<AdvertBean> banners = new ArrayList<>();
    public IndexBannerAdapter adapter;

    public BannerController(Context context, Banner banner) {
        this.context = context;
        this.banner = banner;
        // For example, on a screen of density 3 this gives about 36 px.
        this.margin = UIUtil.dip2px(context, 12.0);

        adapter = new IndexBannerAdapter();
        adapter.setItems(banners);
        banner.setAutoTurningTime(5000L);
        IndicatorView indicatorView = new IndicatorView(context);
        indicatorView.setIndicatorColor(Color.GRAY);
        indicatorView.setIndicatorSelectorColor(Color.WHITE);

        banner.setIndicator(indicatorView);
        banner.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.left = outRect.right = margin;
            }
        });
        banner.setAdapter(adapter);
        adapter.setOnItemClickListener(null, this::onBannerClick);
    }

    /**
     * Items whose url is null or empty do nothing when tapped.
     */
    private void onBannerClick(int type, View view, int position) {
        if (TextUtils.isEmpty(adapter.getItem(position).getUrl())) {
            return;
        }
        openAd(adapter.getItem(position));
    }

    // 启动页面
    public final void openAd(AdvertBean advertBean) {
        // Any exception from parsing the url, routing it or building the report is caught and
        // printed, so a bad url does not escape the click handler.
        try {
            Uri uri = Uri.parse(advertBean.getUrl());
            new DeepLinkRouter(context).routeUri(uri);

            // 上报广告数据
            BaseRequest request = new AdvertReportRequest(true);
            request.addParam("advertId", advertBean.getAdvertId());
            // The report is sent with a null callback; its result is never looked at.
            HttpTool.requestWithCallback(request, null);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 根据 code 加载 banner，可先读取缓存
     */
    public void loadBanners(String code, boolean useCache) {
        // With useCache, concatArray runs the cache read first and the network request only after
        // it completes, so LoadConsumer can be called twice: cached data, then fresh data.
        // takeWhile lets the single cached result through only when isSuccess holds; otherwise the
        // cache stage ends without emitting. An error in the cache stage ends the whole chain
        // before the network request. Errors are logged under the tag "HttpTool"; without the
        // cache they are only printed.
        AdvertByCodeRequest request = new AdvertByCodeRequest(true);
        request.addParam("code", code);
        if (useCache) {
            Observable.concatArray(
                    Observable.just(request)
                            .observeOn(Schedulers.from(ThreadPoolManager.getInstance().getMediumPool()))
                            .map(new CacheReader<>(context))
                            .takeWhile(BannerController::isSuccess),
                    ExecuteTransformer.executeRequest(
                            SchedulerTransformer.subscribeOnBackground(
                                    Observable.just(request)))
                            .map(new CacheOrNetworkMapper<>(context))
            ).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new LoadConsumer(),
                            error -> logError((Throwable) error));
        } else {
            ExecuteTransformer.executeRequest(
                    SchedulerTransformer.subscribeOnBackground(
                            Observable.just(request)
                    )
            ).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new LoadConsumer(), error -> ((Throwable) error).printStackTrace());
        }
    }

    /**
     * True only when data is present and its resultCode is 1; LoadConsumer uses the same test.
     */
    private static boolean isSuccess(HttpResult result) throws Throwable {
        return result.getData() != null && ((ResponseBean) result.getData()).getResultCode() == 1;
    }

    private static void logError(Throwable throwable) throws Throwable {
        Logger.errorThrowable("HttpTool", throwable);
    }

    /**
     * On success it replaces every banner and reports true. On a non-success it reports false only
     * when result.type() is 0; any other type is dropped without calling the listener.
     */
    public class LoadConsumer implements Consumer<HttpResult<ResponseBean<List<AdvertBean>>>> {
        @Override
        public void accept(HttpResult<ResponseBean<List<AdvertBean>>> result) throws Throwable {

            if (result.getData() != null && result.getData().getResultCode() == 1) {
                banners.clear();
                banners.addAll(result.getData().getData());
                adapter.notifyDataSetChanged();
                if (callback != null) {
                    callback.onResult(true);
                }
            } else if (result.type() == 0) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        }
    }

    public void setListener(OnLoadListener callback) {
        this.callback = callback;
    }

    /**
     * Reflects the last successful load, because the list is only changed on success.
     */
    public boolean hasBanners() {
        return banners.size() > 0;
    }

    public interface OnLoadListener {
        void onResult(boolean isLoadSuccess);
    }
}
