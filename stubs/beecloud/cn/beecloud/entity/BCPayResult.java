// Stand-in for the BeeCloud payment SDK (not served by any registry): the outcome of a payment.
package cn.beecloud.entity;

import cn.beecloud.async.BCResult;

public class BCPayResult extends BCResult {

    public static final String RESULT_SUCCESS = "SUCCESS";
    public static final String RESULT_CANCEL = "CANCEL";
    public static final String RESULT_FAIL = "FAIL";
    public static final String RESULT_UNKNOWN = "UNKNOWN";

    private final String result;
    private final Integer errCode;
    private final String errMsg;
    private final String detailInfo;
    private final String id;

    public BCPayResult(String result, Integer errCode, String errMsg, String detailInfo, String id) {
        this.result = result;
        this.errCode = errCode;
        this.errMsg = errMsg;
        this.detailInfo = detailInfo;
        this.id = id;
    }

    /** One of RESULT_SUCCESS, RESULT_CANCEL, RESULT_FAIL, RESULT_UNKNOWN. */
    public String getResult() {
        return result;
    }

    public Integer getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getDetailInfo() {
        return detailInfo;
    }

    /** The bill id, when the server made one. */
    public String getId() {
        return id;
    }
}
