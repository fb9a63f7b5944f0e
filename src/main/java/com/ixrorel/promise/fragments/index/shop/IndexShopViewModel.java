/*
 * Loads pages of a child's items with a cursor and publishes each request's start, failure and
 * success as ApiResult codes 0, 2 and 1 on a single LiveData. The cursor lives in this view model
 * between calls: a reload resets it to 0 and each success replaces it with the server's next
 * cursor.
 */
package com.ixrorel.promise.fragments.index.shop;

import androidx.lifecycle.MutableLiveData;

import app.collect.ApiResult;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.params.BaseRequest;
import app.request.ChildProductRequest;
import app.response.ResponseDataBean;

import com.ixrorel.promise.beans.ShopBean;
import com.ixrorel.promise.library.BaseViewModel;

public class IndexShopViewModel extends BaseViewModel {

    public MutableLiveData<ApiResult<ResponseDataBean<ShopBean>>> shopResultLiveData = new MutableLiveData<>();

    /**
     * Page position for the next request; it is reset only by a reload and advanced only by a
     * successful response.
     */
    public long cursor;

    /**
     * 获取商品列表
     *
     * @param childId  孩子id
     * @param order    排序方式
     * @param isReload 是否需要加载第一页
     */
    public void loadShops(String childId, int order, boolean isReload) {

        if (isReload) {
            cursor = 0;
        }

        BaseRequest request = new ChildProductRequest(true);
        request.addHeader("childId", childId);
        request.addHeader("cursor", String.valueOf(this.cursor));

        // Order 0 or below sends no sort headers; 1 sends price with sortType 0, and any larger
        // value, for example 2, sends price with sortType 1.
        if (order > 0) {
            request.addHeader("sortFiled", "price");

            if (order == 1) {
                request.addHeader("sortType", "0");
            } else {
                request.addHeader("sortType", "1");
            }
        }


        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<ResponseDataBean<ShopBean>>(isReload) {
            @Override
            public void onStart(int id) {
                shopResultLiveData.postValue(new ApiResult<ResponseDataBean<ShopBean>>(0, isCancelable()));
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                shopResultLiveData.postValue(new ApiResult<ResponseDataBean<ShopBean>>(2, errorMessage, errorCode));
            }

            @Override
            public void onSuccess(ResponseDataBean<ShopBean> shopBeanResponseDataBean) {
                shopResultLiveData.postValue(new ApiResult<ResponseDataBean<ShopBean>>(1, shopBeanResponseDataBean));
                // The cursor is stored after posting; postValue delivers on the main thread later,
                // so observers see the page before any load-more uses the new cursor.
                cursor = shopBeanResponseDataBean.getCursor();
            }
        }));


    }

    public MutableLiveData<ApiResult<ResponseDataBean<ShopBean>>> getShopResults() {
        return shopResultLiveData;
    }
}
