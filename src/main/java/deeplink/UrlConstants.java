package deeplink;

/**
 * The app's own link prefix: scheme and host of the links that {@link DeepLinkRouter} routes by path.
 */
public class UrlConstants {
    public static final String PREFIX = "ixrorel-promise://app";
}
