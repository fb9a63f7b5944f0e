/*
 * Lets the user pick the log level, point the UDP logger at an address and port, and send logs,
 * with a derived device id shown alongside. initViews finds the views, and initData fills them
 * from Logger.level and the UserManager config. onClick dispatches taps: the level row opens an
 * action sheet whose choice flows through onLevelSelected to setLogLevel. The save button applies
 * and stores the address and port, and the OK button sends logs through LogManager.
 */
package com.ixrorel.promise.library.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import app.dialog.ActionSheetDialog;
import app.dialog.StyledText;
import app.dimen.DeviceUtils;
import app.log.LogManager;
import app.log.UdpLogger;
import app.logging.Logger;
import app.store.AppStore;
import toast.ToastUtil;
import user.UserManager;

import com.ixrorel.basic.utils.MD5;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.R;
import com.ixrorel.promise.library.view.LocalConfigItemView;

/**
 * 日志设置
 */

public class LogSettingActivity extends BaseActivity {

    /**
     * Each name's position equals the Logger.level value it stands for, from 0 to 6.
     */
    public String[] levelNames = new String[]{"全部", "开发", "信息", "警告", "错误", "崩溃", "关闭",};

    /**
     * 日志等级
     **/
    public LocalConfigItemView channelTv;

    public LocalConfigItemView tvId;

    /**
     * IP
     **/
    public EditText inputAddress;

    /**
     * 端口
     **/
    public EditText inputPort;

    @Override
    public int getLayoutId() {
        return R.layout.activity_log_setting;
    }

    @Override
    public void initViews() {
        tvId = findViewById(R.id.tv_id);
        channelTv = findViewById(R.id.channel_tv);
        inputAddress = findViewById(R.id.input_address);
        inputPort = findViewById(R.id.input_port);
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
        // The system id is MD5-hashed, the fixed suffix "123321" is appended, and the result is
        // hashed again. The shown id stays stable for the device without displaying the raw id.
        tvId.setContent(MD5.encode(MD5.encode(DeviceUtils.getFinalSystemId(context)) + "123321"));
        // Logger.level must be within 0 to 6 here or the lookup throws.
        channelTv.setContent(levelNames[Logger.level]);
        inputAddress.setText(UserManager.getInstance().getConfig().getAddress());
        inputPort.setText(String.valueOf(UserManager.getInstance().getConfig().getPort()));
    }

    @Override
    public void initListeners() {

    }

    private void onLevelSelected(DialogInterface dialogInterface, int level) {
        setLogLevel(level);
    }

    /**
     * A negative index is ignored. Otherwise the row text, Logger.level and the stored "log_level"
     * value are updated together, so the page, the running logger and the saved setting agree.
     */
    public final void setLogLevel(int level) {
        if (level < 0)
            return;
        channelTv.setContent(levelNames[level]);
        Logger.level = level;
        AppStore.getInstance().putInt("log_level", level);
    }

    /**
     * 保存服务器的数据
     */
    public final void saveServer() {
        // An empty field makes the method return silently, with no toast.
        if (inputAddress.getText().length() == 0 || inputPort.getText().length() == 0)
            return;
        String address = inputAddress.getText().toString();
        try {
            // A non-numeric port such as "abc" makes parseInt throw, which lands in the catch,
            // shows the failure toast and saves nothing. UdpLogger is enabled before the config is
            // written, so if enable throws, the config keeps its old address and port.
            int port = Integer.parseInt(inputPort.getText().toString());
            UdpLogger.getInstance().enable(address, port);
            UserManager.getInstance().getConfig().setAddress(address);
            UserManager.getInstance().getConfig().setPort(port);
            UserManager.getInstance().save();
            ToastUtil.show(context, "设置成功");
        } catch (Exception e) {
            ToastUtil.show(context, "设置失败");
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back)
            finish();
        else if (id == R.id.channel_tv) {
            // One styled item is built per level name, in the same order, so the index passed back
            // to onLevelSelected is the level itself.
            StyledText[] items = new StyledText[levelNames.length];
            for (int index = 0; index < levelNames.length; index++) {
                items[index] = new StyledText(levelNames[index]);
            }
            ActionSheetDialog.ActionSheetBuilder builder = new ActionSheetDialog.ActionSheetBuilder(context);
            builder.items = items;
            builder.cancelItem = new StyledText("取消", false, 0, Color.RED);
            builder.itemListener = this::onLevelSelected;
            builder.create().show();
        } else if (id == R.id.btn_ok) {
            // The button is disabled before sending, so a second tap on this page cannot start
            // another send.
            view.setClickable(false);
            view.setEnabled(false);
            LogManager.getInstance(getApplicationContext()).send("USER");
        } else if (id == R.id.btn_save)
            saveServer();
    }
}
