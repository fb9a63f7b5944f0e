package app.event2;

import androidx.annotation.NonNull;

import com.ixrorel.promise.library.bean.UserBean;

import java.util.List;
import java.util.Objects;

/**
 * One row of the message tab: a message group (system, likes, comments, a chat room...) with its
 * unread count and latest message. Rows sort newest latest message first.
 */
public class MessageGroup implements Comparable<MessageGroup> {

    public String groupId;
    public int businessId;
    public String title;
    public String icon;
    public List<UserBean> iconList;
    public int noReadNum;
    public FirstMessage firstMessage;

    public String getGroupId() {
        return groupId;
    }

    public int getBusinessId() {
        return businessId;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public List<UserBean> getIconList() {
        return iconList;
    }

    public int getNoReadNum() {
        return noReadNum;
    }

    public void setNoReadNum(int noReadNum) {
        this.noReadNum = noReadNum;
    }

    public FirstMessage getFirstMessage() {
        return firstMessage;
    }

    private long time() {
        return firstMessage == null ? 0L : firstMessage.createTime;
    }

    @Override
    public int compareTo(@NonNull MessageGroup other) {
        return Long.compare(other.time(), time());
    }

    /** A group is the same row when its business and group ids match. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MessageGroup)) return false;
        MessageGroup that = (MessageGroup) o;
        return businessId == that.businessId && Objects.equals(groupId, that.groupId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(groupId, businessId);
    }

    /** The group's latest message. */
    public static class FirstMessage {
        public String messageId;
        public String content;
        public long createTime;
        public long atMessageId;

        public String getMessageId() {
            return messageId;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        /** Id of the newest message that @-mentions the user, 0 when none. */
        public long getAtMessageId() {
            return atMessageId;
        }

        public void setAtMessageId(long atMessageId) {
            this.atMessageId = atMessageId;
        }
    }
}
