/*
 * Confirms a QR-code login by sending string key-value pairs, given as fragment arguments, as
 * parameters of one login request when the submit button is tapped. newInstance copies a map into
 * the argument bundle, onCreate copies the string values back into extras, and submit adds each
 * entry to the request. Success finishes the host activity, and failure shows the server message
 * as a toast.
 */
package app.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrorel.promise.R;
import app.fragment.BaseFragment;
import com.ixrorel.promise.library.view.SubmitButton;

import app.request.QrcodeLoginRequest;
import app.params.BaseRequest;
import app.http2.HttpTool;
import app.http2.ResponseCallback;

import toast.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码扫码登录
 */
public class QrLoginFragment extends BaseFragment {
    /**
     * Each map entry is stored as a string argument under the same key.
     */
    public static QrLoginFragment newInstance(Map<String, String> extras) {
        QrLoginFragment fragment = new QrLoginFragment();
        Bundle bundle = new Bundle();
        for (String s : extras.keySet()) {
            bundle.putString(s, extras.get(s));
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    public SubmitButton submitButton;

    public Map<String, String> extras = new HashMap<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_qrcode_web_login;
    }

    @Override
    public void prepareView(@NonNull View view) {
        submitButton = view.findViewById(R.id.btn_ok);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Keys whose value getString cannot return as a string come back null and are skipped,
            // so extras only holds non-null strings.
            for (String s : bundle.keySet()) {
                String value = bundle.getString(s);
                if (value != null) {
                    extras.put(s, value);
                }
            }
        }
    }

    @Override
    public void onLoadResult(boolean success) {

    }

    @Override
    public void bindEvents(@NonNull View view) {

    }

    @Override
    public void bindData(@NonNull View view) {
        submitButton.setOnClickListener(this::onSubmitClick);
    }

    private void onSubmitClick(View v) {
        submit();
    }

    public final void submit() {
        // The button shows its loading state before the request is built and sent.
        submitButton.startLoading();
        BaseRequest request = new QrcodeLoginRequest();
        // Every entry collected in onCreate becomes a request parameter with the same key.
        for (String s : extras.keySet()) {
            request.addParam(s, extras.get(s));
        }
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<Void>() {
            @Override
            public void onStart(int requestId) {
                submitButton.stopLoading();
            }

            @Override
            public void onSuccess(Void target) {
                // On success, the host activity is closed, ending the login screen.
                requireActivity().finish();
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // On failure, the server's error message is shown to the user.
                ToastUtil.show(context, errorMessage);
            }
        }));
    }
}
