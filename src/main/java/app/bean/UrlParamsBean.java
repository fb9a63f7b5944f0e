/*
 * Pairs a url with a map of string parameters, both parsed by Gson. Nothing here encodes or joins
 * the parameters onto the url, and either field is null when its key is missing.
 */
package app.bean;

import java.util.Map;
import com.google.gson.annotations.SerializedName;

public class UrlParamsBean {

    /**
     * 地址
     */
    @SerializedName("url")
    public String url;

    /**
     * 参数
     */
    @SerializedName("parameters")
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
