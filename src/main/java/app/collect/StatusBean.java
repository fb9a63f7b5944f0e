/*
 * Wraps one int status that Gson maps from the JSON key status, and declares an annotation type
 * listing the codes 0 to 3.
 */
package app.collect;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 状态类
 */
public class StatusBean {

    @SerializedName("status")
    public int status;

    public StatusBean(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * SOURCE retention drops this annotation at compile time, and nothing in the class limits
     * status to these values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusCode {
        int STATUS_0 = 0;
        int STATUS_1 = 1;
        int STATUS_2 = 2;
        int STATUS_3 = 3;
    }

}
