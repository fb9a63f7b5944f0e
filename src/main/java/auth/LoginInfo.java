/*
 * Holds login credentials as a Gson-mapped bean. Each field carries a SerializedName equal to its
 * own name, so the JSON keys stay fixed even if a field is renamed. The constructor takes the
 * login id, token and sid, and fixes the source to "android" and tokenType to 0. The getters and
 * setters give plain access to the public fields.
 */
package auth;

import com.google.gson.annotations.SerializedName;

/**
 * @描述 登录信息
 */
public class LoginInfo {

    @SerializedName("loginId")
    public String loginId; // 登录名
    @SerializedName("from")
    public String from; // 用户来源
    @SerializedName("sid")
    public String sid; // 用户sid
    @SerializedName("token")
    public String token;
    /**
     * tokenType is an int, so it is 0 when absent from JSON, and the constructor also sets it to
     * 0.
     */
    @SerializedName("tokenType")
    public int tokenType;

    public LoginInfo(String loginId, String token, String sid) {
        this.loginId = loginId;
        // The source and token type are not constructor parameters; change them with setFrom and
        // setTokenType after construction.
        this.from = "android";
        this.tokenType = 0;
        this.token = token;
        this.sid = sid;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getTokenType() {
        return tokenType;
    }

    public void setTokenType(int tokenType) {
        this.tokenType = tokenType;
    }
}
