/*
 * Holds fixed web page addresses as public constants: the privacy policy, its short version and a
 * custom content statement.
 */
package app.request;

public class WebUrls {

    /**
     * 隐私服务协议
     */
    public static final String PRIVACY_POLICY_URL = "https://www.vendor.example/promise/about/privacy-policy.html ";
    /**
     * 隐私服务协议简洁版
     */
    public static final String PRIVACY_CONCEAL_URL = "https://www.vendor.example/promise/about/privacy-policy-conceal.html ";

    /**
     * 定制内容声明
     */
    public static final String CUSTOM_CONTENT_URL = "https://www.vendor.example/wishr/about/custom-content.html";
}
