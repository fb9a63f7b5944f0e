package app.event2;

/**
 * Unread statistics pushed on the chat socket (10301 a group's unread count and latest message,
 * 10305 the totals for the tabs and the launcher badge).
 */
public class MessageStatistics {

    public String groupId;
    public int businessId;
    public int count;
    public long createTime;
    public String title;
    public long firstAtMsgContentId;
    public int total;
    public int myTotal;
    public int deskTopTotal;

    public String getGroupId() {
        return groupId;
    }

    public int getBusinessId() {
        return businessId;
    }

    /** The group's unread count. */
    public int getCount() {
        return count;
    }

    /** Same as getCount: the group's unread count. */
    public int getUnreadCount() {
        return count;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getTitle() {
        return title;
    }

    public long getFirstAtMsgContentId() {
        return firstAtMsgContentId;
    }

    public int getTotal() {
        return total;
    }

    public int getMyTotal() {
        return myTotal;
    }

    public int getDeskTopTotal() {
        return deskTopTotal;
    }
}
