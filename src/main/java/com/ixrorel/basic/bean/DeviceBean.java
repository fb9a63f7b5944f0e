/*
 * Holds device and app details in one lazily created shared instance and turns them into JSON with
 * short keys through toString. Callers fill the shared instance through setters, and setDeviceName
 * stores its value Base64-encoded. Each toString call first stamps the current time into
 * timestamp, then serializes the object through the shared Gson. The same fields also travel
 * through an Android Parcel, written and read back in one fixed order, and PBean extends that
 * order with two more fields.
 */
package com.ixrorel.basic.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import app.json.GsonProvider;

public class DeviceBean implements Parcelable {

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads; the constructor stays public, so other instances can still exist alongside
     * this one.
     */
    public static volatile DeviceBean instance;

    /**
     * Shared by every instance and subclass; toString hands this object to it, so its
     * configuration decides the JSON output.
     */
    public static Gson gson = GsonProvider.createGson();

    /**
     * Checks once without the lock for the common case, then again inside it so two threads racing
     * past the first check create only one object.
     */
    public static DeviceBean getInstance() {
        if (instance == null) {
            synchronized (DeviceBean.class) {
                if (instance == null) {
                    instance = new DeviceBean();
                }
            }
        }
        return instance;
    }

    // 设备码
    @SerializedName("did")
    public String deviceId;
    // 设备名称
    @SerializedName("dname")
    public String deviceName;
    // 设备语言
    @SerializedName("sl")
    public String systemLanguage;
    // android 版本号
    @SerializedName("sv")
    public String systemVersion;
    // 平台
    @SerializedName("os")
    public String platform = "android";
    // app 版本号
    @SerializedName("av")
    public String appVersion;
    // build 版本号
    @SerializedName("bv")
    public String buildVersion;
    // 产品型号
    @SerializedName("dm")
    public String deviceModel;
    // 产品型号id
    @SerializedName("dmid")
    public String deviceModelId;
    // androidId
    @SerializedName("daid")
    public String androidId;
    // 网络
    @SerializedName("network")
    public int networkType;
    // device width
    @SerializedName("dw")
    public int width;
    // device height
    @SerializedName("dh")
    public int height;
    // 经度
    @SerializedName("lon")
    public double longitude;
    // 纬度
    @SerializedName("lag")
    public double latitude;
    // 渠道标识
    @SerializedName("channel")
    public String channel;
    // imei
    @SerializedName("imei")
    public String imei;
    // sdk id
    @SerializedName("sdkid")
    public String sdkId;
    // 发送时间
    @SerializedName("rt")
    public long timestamp;
    // app key
    @SerializedName("ak")
    public String appKey;

    /**
     * Ignores null or empty input and keeps the previous value; otherwise stores the name
     * Base64-encoded on one line with no wrapping, using the platform default charset because
     * getBytes is called without one, so getDeviceName returns the encoded form.
     */
    public void setDeviceName(String deviceName) {
        if (TextUtils.isEmpty(deviceName)) {
            return;
        }
        this.deviceName = Base64.encodeToString(deviceName.getBytes(), Base64.NO_WRAP);
    }

    // 序列化前更新发送时间
    @NonNull
    @Override
    public String toString() {
        // Every call, including implicit ones from string concatenation or logging, overwrites
        // timestamp with the current time in milliseconds, so the JSON always carries the moment
        // of serialization rather than a value set through setTimestamp.
        timestamp = System.currentTimeMillis();
        // Gson reads the runtime class, so on a PBean the cp and fp fields appear too.
        return gson.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor field for field;
        // changing one side only shifts every later value into the wrong field.
        dest.writeString(this.deviceId);
        dest.writeString(this.deviceName);
        dest.writeString(this.systemLanguage);
        dest.writeString(this.systemVersion);
        dest.writeString(this.platform);
        dest.writeString(this.appVersion);
        dest.writeString(this.buildVersion);
        dest.writeString(this.deviceModel);
        dest.writeString(this.deviceModelId);
        dest.writeString(this.androidId);
        dest.writeInt(this.networkType);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.latitude);
        dest.writeString(this.channel);
        dest.writeString(this.imei);
        dest.writeString(this.sdkId);
        dest.writeLong(this.timestamp);
        dest.writeString(this.appKey);
    }

    /**
     * Leaves platform as android and every other field null or zero.
     */
    public DeviceBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; platform takes the parcelled
     * value over the android default, and PBean calls this before reading its own two strings.
     */
    public DeviceBean(Parcel in) {
        this.deviceId = in.readString();
        this.deviceName = in.readString();
        this.systemLanguage = in.readString();
        this.systemVersion = in.readString();
        this.platform = in.readString();
        this.appVersion = in.readString();
        this.buildVersion = in.readString();
        this.deviceModel = in.readString();
        this.deviceModelId = in.readString();
        this.androidId = in.readString();
        this.networkType = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.longitude = in.readDouble();
        this.latitude = in.readDouble();
        this.channel = in.readString();
        this.imei = in.readString();
        this.sdkId = in.readString();
        this.timestamp = in.readLong();
        this.appKey = in.readString();
    }

    /**
     * Rebuilds a plain DeviceBean; PBean declares its own CREATOR because this one would drop the
     * subclass fields.
     */
    public static final Creator<DeviceBean> CREATOR = new Creator<DeviceBean>() {
        @Override
        public DeviceBean createFromParcel(Parcel source) {
            return new DeviceBean(source);
        }

        @Override
        public DeviceBean[] newArray(int size) {
            return new DeviceBean[size];
        }
    };

    public String getImei() {
        return imei;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getSystemLanguage() {
        return systemLanguage;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getDeviceModelId() {
        return deviceModelId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public int getNetworkType() {
        return networkType;
    }

    public String getPlatform() {
        return platform;
    }

    public String getAppKey() {
        return appKey;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSdkId() {
        return sdkId;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getBuildVersion() {
        return buildVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setSystemLanguage(String systemLanguage) {
        this.systemLanguage = systemLanguage;
    }

    public String getChannel() {
        return channel;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setDeviceModelId(String deviceModelId) {
        this.deviceModelId = deviceModelId;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * toString replaces this value on each call, so a timestamp set here lasts only until the next
     * serialization.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSdkId(String sdkId) {
        this.sdkId = sdkId;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    /**
     * Returns the Base64 form stored by setDeviceName, not the original text, unless the field was
     * assigned directly or read from a Parcel.
     */
    public String getDeviceName() {
        return deviceName;
    }
}
