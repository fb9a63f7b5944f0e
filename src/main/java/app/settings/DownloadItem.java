/*
 * Gson-mapped download entry that holds a name, an availability flag and a local path. The
 * constructor sets only name, so available starts false and localPath starts null until the
 * setters change them.
 */
package app.settings;

import com.google.gson.annotations.SerializedName;

public class DownloadItem {

    @SerializedName("name")
    public String name;
    @SerializedName("available")
    public boolean available;
    @SerializedName("localPath")
    public String localPath;

    public DownloadItem(String name) {
        this.name = name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getName() {
        return name;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
