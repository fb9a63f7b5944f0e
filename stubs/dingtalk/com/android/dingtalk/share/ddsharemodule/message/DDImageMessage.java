// Stand-in for the DingTalk share SDK (not served by any registry): an image, by local path or by URL.
package com.android.dingtalk.share.ddsharemodule.message;

public class DDImageMessage implements DDMediaMessage.IMediaObject {

    public String mImagePath;
    public String mImageUrl;
}
