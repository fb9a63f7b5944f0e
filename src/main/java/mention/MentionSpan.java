package mention;

import com.google.gson.annotations.SerializedName;

/**
 * A group member that can be mentioned (@); the same object marks the mention inside the input text.
 */
public class MentionSpan {
    @SerializedName("userId")
    public String userId;
    @SerializedName("name")
    public String name;
    @SerializedName("avatar")
    public String avatar;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
