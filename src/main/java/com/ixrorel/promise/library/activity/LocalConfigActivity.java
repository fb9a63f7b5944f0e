/*
 * Shows a debug settings page. It has build and channel facts read once in initData, two switches
 * bound to stored flags, and rows that open the server and log-level pages or a crash test.
 * initData fills the static rows and wires the switch listeners. onResume re-reads ApiConstants
 * and Logger.level each time the page comes back, so changes made in ChangeSeverActivity or
 * LogSettingActivity show up without rebuilding. The switch listeners and the crash callback are
 * static and touch only AppStore, UserManager and parsing, never the activity.
 */
package com.ixrorel.promise.library.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import app.core.BuildInfo;
import app.dialog.StyledAlertDialog;
import app.dialog.StyledText;
import app.dimen.ChannelReader;
import app.http3.ApiConstants;
import app.logging.Logger;
import app.store.AppStore;
import user.UserManager;

import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.R;
import com.ixrorel.promise.library.view.LocalConfigItemView;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LocalConfigActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_local_config;
    }

    @Override
    public void initViews() {

    }

    @Override
    public boolean shouldInitData() {
        return true;
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initData() {
        // The order here only decides which row is filled first; each helper finds its own view
        // and reads its own source.
        initDevelopSwitch();
        showChannel();
        showVersion();
        showCsTag();
        showBuildType();
        showBuildTime();
        initPaySwitch();
    }

    @Override
    public void initListeners() {

    }

    /**
     * Parsing non-numeric text makes Integer.parseInt throw NumberFormatException. The println is
     * never reached, and the exception escapes the dialog callback; this is the crash the dialog
     * asks the user to confirm.
     */
    public static void onCrashTest(DialogInterface dialog, int which) {
        // 崩溃测试
        int i = Integer.parseInt("崩溃测试");
        System.out.println(i);
    }

    /**
     * Persists the switch state under "local_config_develop", the same key initDevelopSwitch reads
     * back with a default of false.
     */
    public static void onDevelopChanged(CompoundButton view, boolean value) {
        AppStore.getInstance().putBoolean("local_config_develop", value);
    }

    /**
     * Writes straight to the config object returned by UserManager; initPaySwitch reads the same
     * flag to set the switch's initial state.
     */
    public static void onPayChanged(CompoundButton compoundButton, boolean b) {
        UserManager.getInstance().getConfig().setPaySandbox(b);
    }

    /**
     * The OK button runs onCrashTest; cancel only closes the dialog.
     */
    public final void showCrashDialog() {
        StyledAlertDialog.AlertBuilder builder = new StyledAlertDialog.AlertBuilder(context);
        builder.titleText = new StyledText("你确定要测试崩溃吗？");
        builder.msgText = new StyledText("没事瞎测试，被我抓到打死你！");
        builder.cancelText = new StyledText("取消");
        builder.okText = new StyledText("给我蹦");
        builder.okListener = LocalConfigActivity::onCrashTest;
        builder.create().show();
    }

    public final void showVersion() {
        LocalConfigItemView tvVersion = findViewById(R.id.tv_version);
        // Both slots show BuildInfo.versionName, so for a versionName X the row reads "vX  |
        // vX(api)".
        tvVersion.setContent(String.format(Locale.CHINA, "v%s  |  v%s(api)", BuildInfo.versionName, BuildInfo.versionName));
    }

    public final void showChannel() {
        LocalConfigItemView channelTv = findViewById(R.id.channel_tv);
        channelTv.setContent(new ChannelReader().readChannel(getApplicationContext()));
    }

    public final void showCsTag() {
        LocalConfigItemView tv_cs_tag = findViewById(R.id.tv_cs_tag);
        tv_cs_tag.setContent(new ChannelReader().readInfoCs(getApplicationContext()));
    }

    public final void showBuildType() {
        LocalConfigItemView buildTypes = findViewById(R.id.build_types_tv);
        buildTypes.setContent(BuildInfo.buildType);
    }

    public final void showBuildTime() {
        LocalConfigItemView buildTimeTV = findViewById(R.id.build_time_tv);
        buildTimeTV.setContent(
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                        .format(BuildInfo.buildTime)
        );
    }

    public final void initDevelopSwitch() {
        boolean enable = AppStore.getInstance().getBoolean("local_config_develop", false);
        LocalConfigItemView configSwitch = findViewById(R.id.config_switch);
        // The checked state is set before the listener is attached, so restoring the stored value
        // cannot reach onDevelopChanged and write it back.
        configSwitch.setOnChecked(enable);
        configSwitch.setOnCheckedChangeListener(LocalConfigActivity::onDevelopChanged);
    }

    public final void showLogLevel() {
        // The index into this array is Logger.level, so the level must run from 0 to 6, in the
        // same order as LogSettingActivity.levelNames; a level outside that range throws
        // ArrayIndexOutOfBoundsException.
        String[] level = new String[]{
                "全部",
                "开发",
                "信息",
                "警告",
                "错误",
                "崩溃",
                "关闭",
        };
        LocalConfigItemView localConfigItemView = findViewById(R.id.item_log);
        localConfigItemView.setContent(level[Logger.level]);
    }

    public final void initPaySwitch() {
        LocalConfigItemView configPayItemView = findViewById(R.id.config_pay);
        // Same order as the develop switch: the state is set first, the listener second.
        configPayItemView.setOnChecked(UserManager.getInstance().getConfig().isPaySandbox());
        configPayItemView.setOnCheckedChangeListener(LocalConfigActivity::onPayChanged);
    }

    public final void showServerAddress() {
        LocalConfigItemView itemView = findViewById(R.id.item_server_address);
        itemView.setContent(String.format(
                Locale.CHINA,
                "%s%s",
                ApiConstants.serverScheme,
                ApiConstants.serverHost
        ));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids not listed here are ignored.
        if (id == R.id.btn_back)
            finish();
        else if (id == R.id.item_server_address)
            startActivity(new Intent(context, ChangeSeverActivity.class));
        else if (id == R.id.item_log)
            startActivity(new Intent(context, LogSettingActivity.class));
        else if (id == R.id.item_crash)
            showCrashDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume rather than once in initData, because both values can change
        // in the pages opened from onClick.
        showServerAddress();
        showLogLevel();
    }

}
