/*
 * Sends the two login-screen network requests and reports each one through a MutableLiveData of
 * ApiResult: code 0 when a request starts (phone flow only), 1 on success with the response, and 2
 * on failure with the message and error code. Each public entry point replaces resultLiveData with
 * a new instance before sending. The callbacks read the field at the moment they fire, so a reply
 * to an older request is posted to the newest LiveData.
 */
package com.ixrorel.promise.ui.login;

import androidx.lifecycle.MutableLiveData;

import app.account.LogoutRequest;
import app.chat.ChatClient;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.response.ResponseBean;
import app.collect.ApiResult;
import app.request.SendSmsRequest;

import com.ixrorel.promise.library.BaseViewModel;

public class LoginViewModel extends BaseViewModel {

    /**
     * Replaced on every loginAccount or loginWithPhone call; the callbacks post to whatever
     * instance it holds when they fire.
     */
    public MutableLiveData<ApiResult> resultLiveData;

    /**
     * 账号登录
     */
    public MutableLiveData<ApiResult> loginAccount() {
        resultLiveData = new MutableLiveData<>();
        requestAccountLogin();
        return resultLiveData;
    }

    /**
     * 获取短信验证码
     */
    public MutableLiveData<ApiResult> loginWithPhone(String phone) {
        resultLiveData = new MutableLiveData<>();
        requestPhoneLogin(phone);
        return resultLiveData;
    }

    /**
     * 请求账号登录
     */
    public final void requestAccountLogin() {
        // Sends a LogoutRequest; on success it calls close() on the ChatClient instance before
        // posting code 1, and unlike requestPhoneLogin it posts nothing at start.
        LogoutRequest req = new LogoutRequest(true);
        disposables.add(HttpTool.requestWithCallback(
                req,
                new ResponseCallback<ResponseBean>() {
                    @Override
                    public void onStart(int taskId) {

                    }

                    @Override
                    public void onSuccess(ResponseBean response) {
                        ChatClient.getInstance()
                                .close();
                        resultLiveData.setValue(new ApiResult<>(1, response));
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onFailure(int error, String message) {
                        resultLiveData.setValue(new ApiResult<>(2, message, error));
                    }
                }));
    }

    /**
     * 请求发送短信验证码
     */
    public final void requestPhoneLogin(String phone) {
        SendSmsRequest sendSmsRequest = new SendSmsRequest(true);
        sendSmsRequest.putSmsParams(phone, "1");
        disposables.add(HttpTool.requestWithCallback(
                sendSmsRequest,
                new ResponseCallback<ResponseBean>() {
                    @Override
                    public void onStart(int taskId) {
                        // setValue is only allowed on the main thread, so these callbacks must be
                        // delivered there.
                        resultLiveData.setValue(new ApiResult<>(0, false));
                    }

                    @Override
                    public void onSuccess(ResponseBean response) {
                        resultLiveData.setValue(new ApiResult<>(1, response));
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onFailure(int error, String message) {
                        resultLiveData.setValue(new ApiResult<>(2, message, error));
                    }
                }));
    }
}
