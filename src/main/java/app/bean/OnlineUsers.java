/*
 * Gson-mapped snapshot of online users: a count from the onlines key and a list of authors from
 * the users key.
 */
package app.bean;

import com.ixrorel.promise.beans.AuthorBean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class OnlineUsers {

    /**
     * Read as sent and not derived from users, so it need not equal users.size(), and users stays
     * null when its key is absent.
     */
    @SerializedName("onlines")
    public int onlines;
    @SerializedName("users")
    public List<AuthorBean> users;

    public int getOnlines() {
        return onlines;
    }

    public void setOnlines(int onlines) {
        this.onlines = onlines;
    }

    public List<AuthorBean> getUsers() {
        return users;
    }

    public void setUsers(List<AuthorBean> users) {
        this.users = users;
    }
}
