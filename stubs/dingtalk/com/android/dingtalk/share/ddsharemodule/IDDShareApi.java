// Stand-in for the DingTalk share SDK (not served by any registry): DingTalk is reported as not installed.
package com.android.dingtalk.share.ddsharemodule;

import com.android.dingtalk.share.ddsharemodule.message.BaseReq;

public interface IDDShareApi {

    /**
     * @return true when the request was handed to DingTalk
     */
    boolean sendReq(BaseReq req);
}
