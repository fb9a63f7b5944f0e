/*
 * Produces the signed header list for a request. The device bean is copied, optionally given the
 * last two visited page paths, then serialized and passed to AppRestarter.encrypt with a
 * timestamp, the form JSON and the header pairs. The values it returns become headers.
 * clientSession is static state shared by every instance; DeviceInfoCollector sets it and each
 * signing reads it. buildRequestHeaders does the same pair and form-JSON preparation as
 * BaseRequest.getHeaders, and both end in signRequest.
 */
package app.params;

import android.os.Build;
import android.os.Parcel;
import android.text.TextUtils;

import app.http2.PagedItem;
import app.http3.ApiConstants;
import app.json.GsonProvider;

import com.ixrorel.basic.AppRestarter;
import com.ixrorel.basic.bean.DeviceBean;
import com.ixrorel.basic.bean.HttpEncryptionBean;
import com.ixrorel.basic.bean.PBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import app.core.BuildInfo;
import j6.PageTracker;

public class RequestHeaderBuilder {
    /**
     * cs信息
     */
    public static String clientSession;

    /**
     * Same preparation as BaseRequest.getHeaders: values are trimmed, null or blank ones become
     * empty strings, and on API 22 and below values and form JSON are URL-encoded.
     */
    public <T> List<PagedItem> buildRequestHeaders(boolean isTS, BaseRequest<T> request) {
        boolean needEncode = false;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            needEncode = true;
        }
        String[][] params = new String[request.getParams().size()][2];
        for (int i = 0; i < params.length; i++) {
            params[i][0] = request.getParams().get(i).getKey();
            String value = request.getParams().get(i).getValue();
            if (value != null && value.trim().length() != 0) {
                try {
                    params[i][1] = needEncode ? URLEncoder.encode(value.trim(), "UTF-8") : value.trim();
                } catch (UnsupportedEncodingException e) {
                    params[i][1] = "";
                    e.printStackTrace();
                }
            } else {
                params[i][1] = "";
            }
        }
        String formParams = null;
        if (request.getFormParams() != null) {
            try {
                formParams = needEncode ?
                        URLEncoder.encode(GsonProvider.createGson().toJson(request.getFormParams()), "UTF-8") :
                        GsonProvider.createGson().toJson(request.getFormParams());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return signRequest(isTS, params, formParams);
    }

    public List<PagedItem> signRequest(boolean isTS, String[][] params, String formParams) {
        PBean deviceBean;
        // Copies the singleton through a Parcel into a PBean so the page paths set below never
        // touch DeviceBean itself; the parcel is recycled even if reading throws.
        Parcel parcel = Parcel.obtain();
        try {
            DeviceBean.getInstance().writeToParcel(parcel, 0);
            // Rewinds to the start so createFromParcel reads the data just written rather than
            // from its end.
            parcel.setDataPosition(0);
            deviceBean = PBean.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
        // With isTS, the newest page goes to setCoverPath and the one before it to setFilePath,
        // e.g. pages [A, B, C] give C and B, while a single page sets only the cover path.
        if (deviceBean != null && isTS) {
            List<PageTracker.Page> pageList = PageTracker.getInstance().getPages();
            int size = pageList.size();
            if (size > 0) {
                deviceBean.setCoverPath(pageList.get(size - 1).getPath());
            }
            if (size > 1) {
                deviceBean.setFilePath(pageList.get(size - 2).getPath());
            }
        }
        String bean;
        if (deviceBean != null) {
            bean = deviceBean.toString();
        } else {
            // If the copy is null, the unmodified singleton is serialized instead.
            bean = DeviceBean.getInstance().toString();
        }

        boolean needEncode = false;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            needEncode = true;
        }
        try {
            bean = needEncode ? URLEncoder.encode(bean, "UTF-8") : bean;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // On an encoding failure the bean string is passed to encrypt as null.
            bean = null;
        }

        // 时间戳
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The same timestamp string is signed here and sent as the rt header, so both carry one
        // value.
        HttpEncryptionBean encryptionBean = new AppRestarter().encrypt(ApiConstants.appVersion, timestamp, bean, formParams, params);
        // Only code 10000 produces headers; any other code makes this method return null.
        if (encryptionBean.getCode() == 10000) {
            List<PagedItem> keyValueList = new LinkedList<>();
            keyValueList.add(new PagedItem("User-Agent", userAgent())); // 用户标识信息
            keyValueList.add(new PagedItem("rv", ApiConstants.appVersion));
            keyValueList.add(new PagedItem("rt", timestamp)); // 时间戳
            keyValueList.add(new PagedItem("pk", "com.example.app")); // 包名
            keyValueList.add(new PagedItem("si", encryptionBean.getKey()));
            keyValueList.add(new PagedItem("ti", encryptionBean.getTrace()));
            keyValueList.add(new PagedItem("sk", encryptionBean.getSignature()));
            keyValueList.add(new PagedItem("ov", String.valueOf(Build.VERSION.SDK_INT))); // os version
            // cs and s are added only when non-empty; the other headers are always present in this
            // order.
            if (!TextUtils.isEmpty(clientSession)) {
                keyValueList.add(new PagedItem("cs", clientSession));
            }
            keyValueList.add(new PagedItem("p", encryptionBean.getP()));
            if (!TextUtils.isEmpty(encryptionBean.getS())) {
                keyValueList.add(new PagedItem("s", encryptionBean.getS()));
            }
            return keyValueList;
        }
        return null;
    }
    /**
     * 获取用户标识信息。
     */
    public String userAgent() {
        // 获取用户标识信息
        return String.format(Locale.CHINA, "SNSNDK-HTTP/%s (%s; Android %s;%s;)", BuildInfo.versionName,
                Build.MODEL, Build.VERSION.RELEASE, BuildInfo.appName);
    }
}
