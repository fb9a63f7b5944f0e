/*
 * A bottom share dialog for a local image file. It adds a save-to-album item and sends the image
 * to the chosen share target. The constructor decodes the file into bitmap only when the file
 * exists, so bitmap stays null for a missing file. handleShareItem dispatches on the item's label.
 * The WeChat and Weibo targets take the bitmap, while QQ and DingTalk take the file path.
 */
package app.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixrorel.promise.R;

import app.bean.TextRangeBean;
import app.share2.DingTalkShare;
import app.share2.QqShare;
import app.share2.WeChatShare;
import app.share2.WeiboShare;

import toast.ToastUtil;

import java.io.File;
import java.util.Objects;

public class ImageShareDialog extends BottomShareDialog {

    public File imageFile;
    public Bitmap bitmap;

    public ImageShareDialog(Context context, int theme, File file) {
        super(context, theme);
        imageFile = file;
        if (imageFile.exists()) {
            // 加载图片
            bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        }
    }

    @Override
    public void initView() {
        // The save item is added before super.initView runs.
        TextRangeBean saveItem = new TextRangeBean("存至相册", R.drawable.iv_big_share_save);
        adapter.addItem(saveItem);
        super.initView();
    }

    /**
     * 处理分享项目
     */
    @Override
    public void handleShareItem(TextRangeBean item) {
        // 存至相册 falls to the default case, which only shows the saved toast.
        switch (Objects.requireNonNull(item.getText())) {
            case "微信":
                // 微信好友
                new WeChatShare().shareImage(getContext(), 0, bitmap, imageFile.getAbsolutePath());
                break;
            case "QQ":
                // QQ 好友
                new QqShare().shareLocalImage(getContext(), 2, imageFile.getAbsolutePath());
                break;
            case "微博":
                // 微博
                WeiboShare weiboShare = new WeiboShare();
                // register is called on this new instance before it shares.
                weiboShare.register(getContext());
                weiboShare.shareImage(getContext(), bitmap);

                break;
            case "朋友圈":
                // 微信朋友圈
                new WeChatShare().shareImage(getContext(), 1, bitmap, imageFile.getAbsolutePath());
                break;
            case "QQ空间":
                // QQ空间
                new QqShare().shareLocalImage(getContext(), 1, imageFile.getAbsolutePath());
                break;
            case "钉钉":
                // 钉钉
                new DingTalkShare(getContext()).shareImage(true, imageFile.getAbsolutePath());
                break;
            default:
                // Any label not listed lands here, and no image is written; the toast is the only
                // effect.
                ToastUtil.show(getContext(), "已经保存到相册");
                break;
        }
    }
}
