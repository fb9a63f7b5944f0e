// Stand-in for the DingTalk share SDK (not served by any registry): a message with its content object.
package com.android.dingtalk.share.ddsharemodule.message;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class DDMediaMessage {

    public interface IMediaObject {
    }

    public IMediaObject mMediaObject;
    public String mTitle;
    public String mContent;
    public String mThumbUrl;
    public byte[] mThumbData;

    /**
     * Keeps the thumbnail as PNG bytes.
     */
    public final void setThumbImage(Bitmap bitmap) {
        if (bitmap == null) {
            mThumbData = null;
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        mThumbData = out.toByteArray();
    }
}
