/*
 * Holds an access token response parsed by Gson, mapping snake_case keys such as access_token,
 * expires_in and refresh_token onto camelCase fields. Besides getters and setters, it has a
 * toString that prints every field on one line.
 */
package app.bean;

import com.google.gson.annotations.SerializedName;

public class WxAccessTokenBean {

    @SerializedName("access_token")
    public String accessToken;

    /**
     * Taken as sent, in a long. This class does not turn it into an expiry time.
     */
    @SerializedName("expires_in")
    public long expiresIn;

    @SerializedName("refresh_token")
    public String refreshToken;

    @SerializedName("openid")
    public String openId;

    @SerializedName("scope")
    public String scope;

    @SerializedName("unionid")
    public String unionId;

    @Override
    public String toString() {
        // Labels use the JSON key names, not the Java field names. Strings are quoted while
        // expiresIn is not, and a null string prints as the text null, for example scope='null'.
        return "WXAccessTokenBean{" +
                "access_token='" + accessToken + '\'' +
                ", expires_in=" + expiresIn +
                ", refresh_token='" + refreshToken + '\'' +
                ", openid='" + openId + '\'' +
                ", scope='" + scope + '\'' +
                ", unionid='" + unionId + '\'' +
                '}';
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getOpenId() {
        return openId;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getScope() {
        return scope;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

}
