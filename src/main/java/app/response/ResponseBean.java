/*
 * Generic response envelope that Gson maps from the JSON keys result, msg, err_msg, expireTime and
 * data, with the payload type given by T.
 */
package app.response;

import com.google.gson.annotations.SerializedName;

public class ResponseBean<T> {
    /**
     * A missing "result" key leaves this 0, as Gson leaves unset primitive fields at their
     * default.
     */
    @SerializedName("result")
    public int resultCode;
    @SerializedName("msg")
    public String msg;
    @SerializedName("err_msg")
    public String errMsg;
    @SerializedName("expireTime")
    public long expireTime;

    @SerializedName("data")
    public T data;

    public T getData() {
        return data;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getMsg() {
        return msg;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Lists every field; data is rendered by its own toString, and null fields print as null.
     */
    @Override
    public String toString() {
        return "ResponseBean{" +
                "result=" + resultCode +
                ", msg='" + msg + '\'' +
                ", errMsg='" + errMsg + '\'' +
                ", expireTime=" + expireTime +
                ", data=" + data +
                '}';
    }
}
