/*
 * Holds the LiveData streams the reward screens observe and the network calls that fill them. Each
 * load or submit builds a request, adds parameters with addHeader, runs it through
 * HttpTool.requestWithCallback and adds the returned handle to disposables. Callbacks wrap each
 * outcome in ApiResult: code 1 with the data on success, or code 2 with the message and error code
 * on failure. The history load also emits code 0 from onStart and keeps a paging cursor between
 * calls. Some streams have more than one writer: both shop loads feed shopList and both
 * submissions feed exchangeResult, so an observer cannot tell which call produced a value.
 */
package com.ixrorel.promise.ui.reward;

import android.text.TextUtils;
import android.util.SparseArray;

import androidx.lifecycle.MutableLiveData;

import app.params.BaseRequest;
import app.bean.ExchangeRateBean;
import app.bean.ProductBean;
import app.collect.ApiResult;
import app.event.ChildHolder;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.request.AddChildCategoryRequest;
import app.request.CategoryRequest;
import app.request.ChildCreateProductRequest;
import app.request.ChildRateRequest;
import app.request.ChildRateUpdateRequest;
import app.request.ChildSelectedCategoryRequest;
import app.request.DelChildCategoryRequest;
import app.request.ExchangeRecordListRequest;
import app.request.ProductDeleteRequest;
import app.response.ResponseDataBean;

import com.ixrorel.promise.beans.ShopBean;
import com.ixrorel.promise.library.BaseViewModel;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import java.util.List;

public class RewardViewModel extends BaseViewModel {

    /**
     * Written by both loadShops and loadRecommendedShops.
     */
    public MutableLiveData<ApiResult<List<ShopBean>>> shopList = new MutableLiveData<>();
    public MutableLiveData<ApiResult<List<ShopBean>>> productList = new MutableLiveData<>();
    /**
     * A raw ApiResult written by both submitSelectedShops and submitExchange.
     */
    public MutableLiveData<ApiResult> exchangeResult = new MutableLiveData<>();
    public MutableLiveData<ApiResult<ExchangeRateBean>> rate = new MutableLiveData<>();
    public MutableLiveData<ApiResult<Boolean>> updateResult = new MutableLiveData<>();

    public MutableLiveData<ApiResult<ResponseDataBean<ProductBean>>> history = new MutableLiveData<>();

    /**
     * Set to null after submitSelectedShops succeeds. No method shown here stores a non-null
     * value.
     */
    public MutableLiveData<SparseArray<ShopBean>> selectedShops = new MutableLiveData<>();

    /**
     * Paging position for loadHistory. It is reset to 0 when isReset is true and replaced by the
     * server's cursor after each successful page.
     */
    public long cursor;

    /**
     * 提交修改后的商品
     *
     * @param beans 选择的商品
     */
    public void submitSelectedShops(SparseArray<ShopBean> beans, String childId, int type) {
        // An empty selection returns at once, with no request and no emission.
        if (beans.size() == 0) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        BaseRequest request;
        // Type 0 deletes categories and sends categoryIds. Any other type deletes products and
        // sends productIds.
        if (type == 0) {
            request = new DelChildCategoryRequest(true);
        } else {
            request = new ProductDeleteRequest(true);
        }
        for (int i = 0; i < beans.size(); i++) {
            // Ids are joined with a trailing comma in ascending key order. For example, ids 7 and
            // 9 give "7,9,", which is then trimmed to "7,9".
            stringBuilder.append(beans.get(beans.keyAt(i)).getProductId()).append(",");
        }
        if (type == 0) {
            if (!TextUtils.isEmpty(stringBuilder)) {
                request.addHeader("categoryIds", stringBuilder.substring(0, stringBuilder.length() - 1));
            } else {
                request.addHeader("categoryIds", "");
            }
        } else {
            if (!TextUtils.isEmpty(stringBuilder)) {
                request.addHeader("productIds", stringBuilder.substring(0, stringBuilder.length() - 1));
            } else {
                request.addHeader("productIds", "");
            }
        }
        request.addHeader("childId", childId);
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<Boolean>() {
            @Override
            public void onStart(int total) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(Boolean result) {
                // The selection is cleared before success is emitted, so observers of both streams
                // see a consistent state.
                selectedShops.setValue(null);
                exchangeResult.setValue(new ApiResult<>(1, result));
            }

            @Override
            public void onFailure(int code, String message) {
                exchangeResult.setValue(new ApiResult<>(2, message, code));
            }
        }));
    }

    /**********************加载兑换历史******************/
    public void loadHistory(String childId, long createTime, boolean isReset) {
        if (isReset) {
            // A reset sends cursor 0, which asks for the first page.
            cursor = 0;
        }
        BaseRequest request = new ExchangeRecordListRequest(true);
        request.addHeader("childId", childId);
        // The caller passes its selected month time here, not the creation time of any record.
        request.addHeader("createTime", String.valueOf(createTime));
        request.addHeader("cursor", String.valueOf(cursor));
        // DialogCallback is given isReset. onStart emits its isCancelable() value as the code-0
        // data.
        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<ResponseDataBean<ProductBean>>(isReset) {
            @Override
            public void onStart(int total) {
                history.setValue(new ApiResult<>(0, isCancelable()));
            }

            @Override
            public void onFailure(int code, String message) {
                history.setValue(new ApiResult<>(2, message, code));
            }

            @Override
            public void onSuccess(ResponseDataBean<ProductBean> data) {
                history.setValue(new ApiResult<>(1, data));
                // The cursor is stored after emitting. The next non-reset call sends it to
                // continue from this page.
                cursor = data.getCursor();
            }
        }));
    }

    public void loadProductList(String childId) {
        // The result goes only to productList, which no other method here writes.
        BaseRequest request = new ChildCreateProductRequest(true);
        request.addHeader("childId", childId);
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<List<ShopBean>>() {
            @Override
            public void onStart(int total) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(List<ShopBean> result) {
                productList.setValue(new ApiResult<>(1, result));
            }

            @Override
            public void onFailure(int code, String message) {
                productList.setValue(new ApiResult<>(2, message, code));
            }
        }));
    }

    public void loadShops(String childId) {
        // Same stream as loadRecommendedShops but a different request class. Whichever response
        // arrives last wins.
        BaseRequest request = new ChildSelectedCategoryRequest(true);
        request.addHeader("childId", childId);
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<List<ShopBean>>() {
            @Override
            public void onStart(int total) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(List<ShopBean> result) {
                shopList.setValue(new ApiResult<>(1, result));
            }

            @Override
            public void onFailure(int code, String message) {
                shopList.setValue(new ApiResult<>(2, message, code));
            }
        }));
    }

    public void loadRecommendedShops(String childId) {
        // Uses CategoryRequest. CreateExchangeActivity observes this result through shopList.
        BaseRequest request = new CategoryRequest(true);
        request.addHeader("childId", childId);
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<List<ShopBean>>() {
            @Override
            public void onStart(int total) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(List<ShopBean> result) {
                shopList.setValue(new ApiResult<>(1, result));
            }

            @Override
            public void onFailure(int code, String message) {
                shopList.setValue(new ApiResult<>(2, message, code));
            }
        }));
    }

    /**********************加载兑换率******************/

    public void loadRate(String childId) {
        // Success carries the ExchangeRateBean itself. Null checks are left to the observer.
        BaseRequest request = new ChildRateRequest(true);
        request.addHeader("childId", childId);
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ExchangeRateBean>() {
            @Override
            public void onStart(int total) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(ExchangeRateBean result) {
                rate.setValue(new ApiResult<>(1, result));
            }

            @Override
            public void onFailure(int code, String message) {
                rate.setValue(new ApiResult<>(2, message, code));
            }
        }));
    }

    /**********************提交兑换******************/
    public void submitExchange(SparseArray<ShopBean> shopBeans, ChildDetailBean child) {
        BaseRequest request = new AddChildCategoryRequest(true);
        // The selected ids are joined the same way as in submitSelectedShops, for example "7,9".
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < shopBeans.size(); i++) {
            stringBuilder.append(shopBeans.get(shopBeans.keyAt(i)).getProductId()).append(",");
        }
        if (!TextUtils.isEmpty(stringBuilder)) {
            request.addHeader("categoryIds", stringBuilder.substring(0, stringBuilder.length() - 1));
        } else {
            request.addHeader("categoryIds", "");
        }
        request.addHeader("childId", child.getChildId());
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<Boolean>() {
            @Override
            public void onStart(int total) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(Boolean result) {
                exchangeResult.setValue(new ApiResult<>(1, result));
                // 发起通知
                org.greenrobot.eventbus.EventBus.getDefault().post(new ChildHolder(4));
            }

            @Override
            public void onFailure(int code, String message) {
                exchangeResult.setValue(new ApiResult<>(2, message, code));
            }
        }));
    }

    /**********************修改兑换率******************/

    public void updateExchangeRate(String childId, double profit, String rateType) {
        BaseRequest request = new ChildRateUpdateRequest(true);
        request.addHeader("childId", childId);
        // The rate is sent as String.valueOf(double), so 1.5 becomes "1.5" and 2 becomes "2.0".
        request.addHeader("exchangeRate", String.valueOf(profit));
        request.addHeader("rateType", rateType);
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<Boolean>() {
            @Override
            public void onStart(int total) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(Boolean result) {
                updateResult.setValue(new ApiResult<>(1, result));
            }

            @Override
            public void onFailure(int code, String message) {
                updateResult.setValue(new ApiResult<>(2, message, code));
            }
        }));
    }

    /**
     * The getters return the MutableLiveData fields themselves, so callers can also post to them.
     */
    public MutableLiveData<ApiResult<ExchangeRateBean>> getRate() {
        return rate;
    }

    public MutableLiveData<ApiResult> getExchangeResult() {
        return exchangeResult;
    }

    public MutableLiveData<ApiResult<List<ShopBean>>> getShopList() {
        return shopList;
    }

    public MutableLiveData<ApiResult<List<ShopBean>>> getProductList() {
        return productList;
    }

    public MutableLiveData<ApiResult<Boolean>> getUpdateResult() {
        return updateResult;
    }

    public MutableLiveData<SparseArray<ShopBean>> getSelectedShops() {
        return selectedShops;
    }

    public MutableLiveData<ApiResult<ResponseDataBean<ProductBean>>> getHistory() {
        return history;
    }
}
