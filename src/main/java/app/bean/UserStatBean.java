/*
 * Holds four user counts parsed by Gson: follows, favorites, history entries and moments. Each is
 * an int that stays 0 when its key is absent, so a missing count and a real zero look the same.
 */
package app.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 用户信息统计
 */
public class UserStatBean {

    /**
     * Values are stored as received. Nothing here sums or checks them.
     */
    @SerializedName("followCount")
    public int followCount;

    @SerializedName("favoriteCount")
    public int favoriteCount;

    @SerializedName("historyCount")
    public int historyCount;

    @SerializedName("momentCount")
    public int momentCount;

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public int getMomentCount() {
        return momentCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public int getHistoryCount() {
        return historyCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public void setMomentCount(int momentCount) {
        this.momentCount = momentCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public void setHistoryCount(int historyCount) {
        this.historyCount = historyCount;
    }
}
