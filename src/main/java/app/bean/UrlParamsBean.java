package app.bean;

import java.util.Map;

/**
 * An address with a string-to-string parameter map. The map is not merged into url here.
 */
public class UrlParamsBean {

    /**
     * 地址
     */
    @ni.c_2("url")
    public String url;

    /**
     * 参数
     */
    @ni.c_2("parameters")
    public Map<String, String> parameters;

    public Map<String, String> getParameters() {
        return parameters;
    }

    public String getUrl() {
        return url;
    }

    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
