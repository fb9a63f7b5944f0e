package app.event2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Chat server config: the socket addresses to try in turn and the session id for the login.
 */
public class ServerInfo {
    @SerializedName("serverList")
    public List<String> serverList;
    @SerializedName("sid")
    public String sid;

    public List<String> getServerList() {
        return serverList;
    }

    public String getSid() {
        return sid;
    }
}
