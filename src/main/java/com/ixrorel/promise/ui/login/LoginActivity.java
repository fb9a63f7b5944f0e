package com.ixrorel.promise.ui.login;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.IndexActivity;
import com.ixrorel.promise.library.BaseActivity;

import toast.ToastUtil;
import user.UserManager;

/**
 * Login with the phone number: sends the SMS code (LoginViewModel.loginWithPhone), then
 * VerifySmsCodeActivity logs in with it. Once logged in, the main screen opens with the link this
 * page was started with; a new user has already been sent to the evaluation by the code page.
 */
public class LoginActivity extends BaseActivity {

    public static final int REQUEST_CODE_VERIFY = 100;
    public EditText phoneInput;
    public View nextButton;
    public LoginViewModel viewModel;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initViews() {
        phoneInput = findViewById(R.id.edit_input);
        nextButton = findViewById(R.id.btn_next);
    }

    @Override
    public void initData() {
        viewModel = new ViewModelProvider(this).get(LoginViewModel.class);
    }

    @Override
    public void initListeners() {
        nextButton.setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            String phone = phoneInput.getText().toString().trim();
            if (phone.length() != 11) {
                ToastUtil.show(activity, R.string.p14_login_phone_invalid);
                return;
            }
            sendSmsCode(phone);
        }
    }

    /**
     * Code 1: the SMS is sent, the code page opens; code 2: the server's message is shown.
     */
    public final void sendSmsCode(final String phone) {
        nextButton.setEnabled(false);
        viewModel.loginWithPhone(phone).observe(this, apiResult -> {
            if (apiResult == null || apiResult.getCode() == 0) {
                return;
            }
            nextButton.setEnabled(true);
            if (apiResult.getCode() == 1) {
                Intent intent = new Intent(activity, VerifySmsCodeActivity.class);
                intent.putExtra("phone", phone);
                startActivityForResult(intent, REQUEST_CODE_VERIFY);
            } else if (apiResult.getCode() == 2) {
                ToastUtil.show(activity, apiResult.getMessage());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_VERIFY && resultCode == RESULT_OK && UserManager.getInstance().isLoggedIn()) {
            if (!UserManager.getInstance().getUser().isNewUser()) {
                Intent intent = new Intent(activity, IndexActivity.class);
                intent.setData(getIntent().getData());
                startActivity(intent);
            }
            finish();
        }
    }
}
