/*
 * Fills the DeviceBean singleton with device id, language, OS and app versions, brand, model,
 * channel, screen size and network type, then stores the channel reader's client session in
 * RequestHeaderBuilder.clientSession. It must run before requests are signed, because signRequest
 * copies this bean and reads that session.
 */
package app.params;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import app.dimen.ChannelReader;
import app.dimen.DeviceUtils;
import app.dimen.NetworkUtils;

import com.ixrorel.basic.bean.DeviceBean;
import com.ixrorel.basic.utils.MD5;

import java.util.Locale;

import app.core.BuildInfo;

public class DeviceInfoCollector {

    /**
     * 采集设备信息。
     *
     * @param context 上下文
     */
    public void collect(Context context) {
        DeviceBean bean = DeviceBean.getInstance();
        // The device id is the MD5 hash of the system id, not the raw value.
        bean.setDeviceId(MD5.hash(DeviceUtils.getFinalSystemId(context)));
        bean.setAndroidId(DeviceUtils.getAndroidId(context));
        ChannelReader channelReader = new ChannelReader();

        bean.setSystemLanguage(Locale.getDefault().getLanguage());
        bean.setSystemVersion(android.os.Build.VERSION.RELEASE);// android系统版本号
        bean.setAppVersion(BuildInfo.versionName);
        bean.setDeviceName(android.os.Build.BRAND);
        bean.setDeviceModel(android.os.Build.MODEL); // 手机型号
        bean.setChannel(channelReader.readChannel(context));

        // 分辨率信息
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        bean.setWidth(displayMetrics.widthPixels);
        bean.setHeight(displayMetrics.heightPixels);

        // 网络类型
        bean.setNetworkType(NetworkUtils.getNetworkType(context));

        // signRequest adds the cs header only when this value is non-empty.
        RequestHeaderBuilder.clientSession = channelReader.readInfoCs(context);
    }
}
