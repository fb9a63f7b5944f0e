package app.event2;

import com.google.gson.annotations.SerializedName;

import app.response.ResponseDataBean;

/**
 * A page read by cursor: the list with the cursor of its oldest item (cursor) and of its newest
 * (preCursor).
 */
public class CursorPageBean<T> extends ResponseDataBean<T> {
    @SerializedName("preCursor")
    public long preCursor;

    public long getPreCursor() {
        return preCursor;
    }
}
