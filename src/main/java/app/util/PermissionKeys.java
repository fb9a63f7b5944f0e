package app.util;

/**
 * 权限key
 */
public class PermissionKeys {
    /**
     * 发布权限
     */
    public static final String PUBLISH_PERMISSION_KEY = "publish_permissions";
}
