/*
 * IntentService whose worker thread calls cacheAssets for each start intent. cacheAssets assembles
 * two RxJava chains that move work onto a scheduler built from the shared large thread pool. One
 * runs over the request array from createAssetList, mapping each item to itself. The other runs
 * over a single FileResourceByCodeRequest, mapped to a PackageBean.
 */
package com.ixrorel.promise.service;

import androidx.annotation.Nullable;

import android.app.IntentService;
import android.content.Intent;

import app.bean.PackageBean;
import app.dimen.ThreadPoolManager;
import app.net.BaseRequest;
import app.request.FileResourceByCodeRequest;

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
        // fromArray emits each request as its own item, and observeOn moves the downstream map
        // onto the shared large pool.
        Observable.fromArray(createAssetList())
                .observeOn(Schedulers.from(ThreadPoolManager.getSharedLargePool()))
                .map(new Function<BaseRequest, BaseRequest>() {
                    @Override
                    public BaseRequest apply(BaseRequest asset) throws Exception {

                        return asset;
                    }
                });

        Observable.just(new FileResourceByCodeRequest())
                .observeOn(Schedulers.from(ThreadPoolManager.getSharedLargePool()))
                .map(new Function<FileResourceByCodeRequest, PackageBean>() {
                    @Override
                    public PackageBean apply(FileResourceByCodeRequest url) throws Exception {
                        return null;
                    }
                });
    }

    /**
     * 创建资源请求列表
     * @return 资源请求列表
     */
    private BaseRequest[] createAssetList() {

        // Holds a single FileResourceByCodeRequest; each entry becomes one item in the first
        // chain.
        return new BaseRequest[] {
                new FileResourceByCodeRequest()
        };
    }
}
