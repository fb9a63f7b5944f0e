package com.ixrorel.promise.service;

import androidx.annotation.Nullable;

import android.app.IntentService;
import android.content.Intent;

import lib.common.basic.http.request.CacheableRequest;
import lib.common.basic.thread.ThreadPool;
import lib.common.app.beans.AssetsBean;
import lib.common.app.api.AssetsRequest;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

/**
 * 缓存资源
 */
public class CacheAssetsService extends IntentService {

    public CacheAssetsService() {
        super("CacheAssetsService");
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {

        cacheAssets();
    }

    /**
     * 缓存资源
     */
    private void cacheAssets() {
        Observable.fromArray(createAssetList())
                .observeOn(Schedulers.from(ThreadPool.getExecutor()))
                .map(new Function<CacheableRequest, CacheableRequest>() {
                    @Override
                    public CacheableRequest apply(CacheableRequest asset) throws Exception {

                        return asset;
                    }
                });

        Observable.just(new AssetsRequest())
                .observeOn(Schedulers.from(ThreadPool.getExecutor()))
                .map(new Function<AssetsRequest, AssetsBean>() {
                    @Override
                    public AssetsBean apply(AssetsRequest url) throws Exception {
                        return null;
                    }
                });
    }

    /**
     * 创建资源请求列表
     * @return 资源请求列表
     */
    private CacheableRequest[] createAssetList() {

        return new CacheableRequest[] {
                new AssetsRequest()
        };
    }
}
