package app.install;

import android.content.Context;
import android.content.pm.PackageManager;

import app.share2.QqShare;
import app.share2.WeChatShare;
import app.share2.WeiboShare;
import toast.ToastUtil;

/**
 * Before a share: is the app of the picked channel (named by its label in the share sheet)
 * installed? If not, the user is told and false is returned. Labels of no outside app pass.
 */
public final class AppInstallChecker {

    public static final AppInstallChecker INSTANCE = new AppInstallChecker();

    private AppInstallChecker() {
    }

    public boolean isInstalled(Context context, String label) {
        boolean installed;
        switch (label) {
            case "微信":
            case "朋友圈":
                installed = new WeChatShare().isInstalled(context);
                break;
            case "QQ":
            case "QQ空间":
                installed = new QqShare().isInstalled(context);
                break;
            case "微博":
                installed = new WeiboShare().isInstalled(context);
                break;
            case "钉钉":
                installed = hasPackage(context, "com.alibaba.android.rimet");
                break;
            default:
                return true;
        }
        if (!installed) {
            ToastUtil.show(context, "您尚未安装" + label);
        }
        return installed;
    }

    private boolean hasPackage(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
