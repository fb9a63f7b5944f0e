/*
 * Wraps a single token string that Gson reads from the JSON key "token".
 */
package app.analysis.bean;

import com.google.gson.annotations.SerializedName;

public class TokenBean {
    /**token */@SerializedName("token")private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
