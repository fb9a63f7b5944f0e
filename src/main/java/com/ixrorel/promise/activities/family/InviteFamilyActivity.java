/*
 * Shows a QR code and share dialog for inviting relatives into a child's family group. The child
 * comes from the intent or the current child, and the description names the invited elder when one
 * is given. After initialisation the share data is fetched, and its URL is rendered into a 500 by
 * 500 QR bitmap. The share dialog opens only once that fetch has stored shareBean.
 */
package com.ixrorel.promise.activities.family;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.ShareDefaultBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;

import app.family.api.ChildFamilyShareRequest;

import app.share.TypedShareDialog;

import java.util.Hashtable;
import java.util.Locale;

import app.params.BaseRequest;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.binding.ChildBinder;
import toast.ToastUtil;

import user.UserManager;

/**
 * 邀请家庭团
 *
 */
public class InviteFamilyActivity extends BaseActivity implements View.OnClickListener {

    public SimpleDraweeView avatarView;
    public TextView nameText;
    public TextView descText;
    public ImageView qrCodeView;

    public ChildDetailBean child;

    public ShareDefaultBean shareBean;

    public String elderName;
    public int elderPosition;

    @Override
    public int getLayoutId() {
        return R.layout.activity_invite_family;
    }

    @Override
    public void initViews() {
        nameText = findViewById(R.id.tv_name);
        descText = findViewById(R.id.tv_desc);
        qrCodeView = findViewById(R.id.iv_qr_code);
        avatarView = findViewById(R.id.iv_avatar);
    }

    @Override
    public boolean shouldInitData() {
        // Same fallback as the group screen: the child extra wins, otherwise the account's current
        // child is used.
        if (getIntent() != null && getIntent().getParcelableExtra("child") != null) {
            child = getIntent().getParcelableExtra("child");
        } else {
            child = UserManager.getInstance().getChildManager().getCurrentChild();
        }
        // The elder name and position come from seat taps on the group screen; that screen's
        // invite button sends an empty name.
        elderName = getIntent().getStringExtra("elderName");
        elderPosition = getIntent().getIntExtra("elderPosition", 0);
        return child != null;
    }

    @Override
    public void onDelayedInit() {
        // 获取数据
        loadShareInfo();
    }

    @Override
    public void initData() {
        if (child.getAvatars() != null) {
            ChildBinder.bindAvatar(child, avatarView);
        }
        nameText.setText(child.getName());
        // An empty or missing elder name gives the general share text, with the child's name used
        // twice. Otherwise the text asks that elder to co-manage the child's tasks.
        if (TextUtils.isEmpty(elderName)) {
            descText.setText(String.format(Locale.CHINA, "分享%s的二维码给亲友，邀请亲友为%s加油打气", child.getName(), child.getName()));
        } else {
            descText.setText(String.format(Locale.CHINA, "邀请%s共同管理%s的任务", elderName, child.getName()));
        }

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onClick(View view) {
        // Every click other than back opens the share dialog.
        if (view.getId() == R.id.btn_back) {
            finish();
        } else {
            showShareDialog();
        }
    }

    /**
     * 获取分享数据
     */
    public final void loadShareInfo() {
        // 请求
        BaseRequest baseRequest = new ChildFamilyShareRequest(true);

        baseRequest.addHeader("childId", child.getChildId());
        disposables.add(HttpTool.requestWithCallback(baseRequest, new ResponseCallback<ShareDefaultBean>() {
            @Override
            public void onSuccess(ShareDefaultBean result) {
                // shareBean is stored before drawing, so sharing works even when the bitmap comes
                // back null; a null bitmap clears the image view.
                shareBean = result;
                //生成二维码
                qrCodeView.setImageBitmap(generateQrBitmap(result.getShareUrl()));
            }

            @Override
            public void onStart(int what) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int errorCode, String message) {
                ToastUtil.show(activity, message);
            }
        }));
    }

    /**
     * 生成二维码图片
     */
    public final Bitmap generateQrBitmap(String url) {
        // No URL means no bitmap, so callers receive null and must handle it.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            int w = 500;
            int h = 500;
            // The hints ask for UTF-8 text, the highest error-correction level H, and a quiet zone
            // of 2 modules.
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            //编码
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            //设置容错级别
            hints.put(EncodeHintType.ERROR_CORRECTION, "H");
            //设置二维码的边距
            hints.put(EncodeHintType.MARGIN, "2");
            com.google.zxing.qrcode.QRCodeWriter writer = new com.google.zxing.qrcode.QRCodeWriter();
            //参数顺序分别为：编码内容，编码类型，生成图片宽度，生成图片高度，设置参数
            com.google.zxing.common.BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, w, h, hints);

            // Pixels are stored row by row, so module (x, y) lands at y * w + x; for example, (3,
            // 2) lands at 1003. Set modules become opaque black and the rest opaque white.
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * w + x] = 0xff000000;
                    } else {
                        pixels[y * w + x] = 0xffffffff;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // setPixels copies the array into the ARGB_8888 bitmap, using one full row width as
            // the stride.
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException e) {
            // An encoding failure is only logged, and the method then returns null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 展示分享对话框
     */
    public final void showShareDialog() {
        // 弹框
        if (shareBean != null) {
            // shareBean stays null until loadShareInfo succeeds, so taps before then, or after a
            // failed load, only show a retry toast.
            new TypedShareDialog(activity, R.style.DialogBottom, shareBean, "-1").show();
        } else {
            ToastUtil.show(activity, "网络错误，请稍后重试");
        }
    }

    @Override
    public String getPageName() {
        return "邀请好友";
    }
}
