/*
 * Settings screen behind the Me tab. Each registered click opens general settings or contact-us,
 * starts a logout, or closes the page. logout() disables its button, then observes the LiveData
 * returned by loginAccount(). A null result is ignored. Code 1 clears UserManager and restarts at
 * LoginActivity in a new task. Code 2 shows the server's message.
 */
package com.ixrorel.promise.ui.setting;

import com.ixrorel.promise.ui.login.LoginActivity;
import android.content.Intent;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.ContactUsActivity;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.ui.login.LoginViewModel;

import toast.ToastUtil;
import user.UserManager;

/**
 * 设置：通用设置、联系我们、退出登录（Me tab）。Logging out asks the server to end the session
 * (LoginViewModel.loginAccount), forgets the user and the children, and opens the login page alone.
 */
public class NewSettingActivity extends BaseActivity {

    public View logoutButton;
    public LoginViewModel viewModel;

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_setting;
    }

    @Override
    public void initViews() {
        logoutButton = findViewById(R.id.btn_logout);
    }

    @Override
    public void initData() {
        viewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        // The logout button is hidden when nobody is logged in, so logout() can only be started
        // while a session exists.
        logoutButton.setVisibility(UserManager.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initListeners() {
        findViewById(R.id.iv_back).setOnClickListener(this::onClick);
        findViewById(R.id.item_common_setting).setOnClickListener(this::onClick);
        findViewById(R.id.item_contact_us).setOnClickListener(this::onClick);
        logoutButton.setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item_common_setting) {
            startActivity(new Intent(activity, CommonSettingActivity.class));
        } else if (id == R.id.item_contact_us) {
            startActivity(new Intent(activity, ContactUsActivity.class));
        } else if (id == R.id.btn_logout) {
            logout();
        } else {
            finish();
        }
    }

    public final void logout() {
        // The button stays disabled until a non-null result arrives, which blocks a second
        // request. Any non-null result enables it again, including codes other than 1 and 2, which
        // show nothing.
        logoutButton.setEnabled(false);
        viewModel.loginAccount().observe(this, apiResult -> {
            if (apiResult == null) {
                return;
            }
            logoutButton.setEnabled(true);
            if (apiResult.getCode() == 1) {
                // The user is cleared before LoginActivity starts, so the new page finds no one
                // logged in.
                UserManager.getInstance().clear();
                Intent intent = new Intent(activity, LoginActivity.class);
                // CLEAR_TASK together with NEW_TASK removes every activity in the task, so Back
                // cannot return to logged-in screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else if (apiResult.getCode() == 2) {
                ToastUtil.show(activity, apiResult.getMessage());
            }
        });
    }

    @Override
    public String getPageTitle() {
        return getString(R.string.p12_setting_title);
    }
}
