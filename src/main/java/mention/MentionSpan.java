package mention;

import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

/**
 * A group member that can be @-mentioned: read from the member search, and set on the input text
 * over "@name" so the mention is sent with the member's id.
 */
public class MentionSpan extends ForegroundColorSpan {

    public String userId;
    public String name;
    public String avatar;

    public MentionSpan() {
        super(Color.parseColor("#FF912A"));
    }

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
