/*
 * Runs the two network calls behind profile editing and reports each outcome as an ApiResult in
 * LiveData. Success gives code 1 with the data; failure gives code 2 with the message and error
 * code. Each public call creates a fresh LiveData, starts its request and returns that LiveData
 * for the caller to observe. The avatar upload builds an upload configuration request for the
 * image file, runs it through the OSS upload step and delivers the result on the Android main
 * thread.
 */
package com.ixrorel.promise.ui.profile;

import android.net.Uri;

import androidx.lifecycle.MutableLiveData;

import app.account.ProfileParams;
import app.collect.ApiResult;
import app.http2.DialogCallback;
import app.http2.ExecuteTransformer;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.http2.SchedulerTransformer;
import app.params.BaseRequest;
import app.params.OssUploadActuator;
import app.params.ResponseConsumer;
import app.params.UploadConfigRequest;

import com.ixrorel.promise.library.BaseViewModel;
import com.ixrorel.promise.library.bean.MemberBean;

import io.reactivex.rxjava3.core.Observable;

import java.io.File;

import upload.UploadResultBean;

public class EditProfileViewMode extends BaseViewModel {

    public MutableLiveData<ApiResult<MemberBean>> profileResult;
    public MutableLiveData<ApiResult<UploadResultBean>> uploadResult;

    public MutableLiveData<ApiResult<MemberBean>> saveProfile(
            String avatar,
            String displayName,
            int sex
    ) {
        // The field is replaced on every call, but each request posts to the LiveData captured as
        // holder below. An older request therefore never writes into a newer call's LiveData.
        profileResult = new MutableLiveData<>();

        requestUpdateProfile(avatar, displayName, sex);

        return profileResult;
    }

    public final void requestUpdateProfile(
            String avatar,
            String displayName,
            int sex
    ) {
        // Name, sex as decimal text (for example 2 becomes "2"), and avatar URL are sent as
        // headers on the profile request.
        BaseRequest request = new ProfileParams(true);
        request.addHeader("displayName", displayName);
        request.addHeader("sex", String.valueOf(sex));
        request.addHeader("avatar", avatar);

        final MutableLiveData<ApiResult<MemberBean>> holder = profileResult;
        HttpTool.requestWithCallback(request, new ResponseCallback<MemberBean>() {
            @Override
            public void onStart(int totalSize) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(MemberBean data) {
                holder.setValue(new ApiResult<>(1, data));
            }

            @Override
            public void onFailure(int code, String message) {
                holder.setValue(new ApiResult<>(2, message, code));
            }
        });
    }

    public MutableLiveData<ApiResult<UploadResultBean>> uploadAvatar(Uri imageUri) {
        uploadResult = new MutableLiveData<>();

        requestUploadAvatar(imageUri);

        return uploadResult;
    }

    public final void requestUploadAvatar(Uri imageUri) {
        // The URI's path is used as a plain file path, so the URI must be a file URI, such as the
        // crop output built with Uri.fromFile.
        UploadConfigRequest request = new UploadConfigRequest(
                "10000",
                new File(imageUri.getPath())
        );

        final MutableLiveData<ApiResult<UploadResultBean>> holder = uploadResult;
        // The request is wrapped in an Observable, subscribed on a background scheduler, executed,
        // passed through the OSS uploader and switched to the main thread, where setValue has to
        // run. Errors that reach the subscriber's error handler are only printed, so in that case
        // the returned LiveData receives no value.
        ExecuteTransformer
                .executeRequest(SchedulerTransformer.subscribeOnBackground(Observable.just(request)))
                .map(new OssUploadActuator(null))
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResponseConsumer<>(new DialogCallback<UploadResultBean>() {
                    @Override
                    public void onFailure(int code, String message) {
                        holder.setValue(new ApiResult<>(2, message, code));
                    }

                    @Override
                    public void onSuccess(UploadResultBean bean) {
                        holder.setValue(new ApiResult<>(1, bean));
                    }
                }), error -> ((Throwable) error).printStackTrace());
    }
}
