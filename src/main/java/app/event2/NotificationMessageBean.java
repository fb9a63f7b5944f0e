package app.event2;

import com.ixrorel.promise.library.bean.CoverBean;
import com.ixrorel.promise.library.bean.UserBean;
import com.ixrorel.promise.library.bean.UserDetailBean;

import java.util.List;

/**
 * A notification message (system, exchange, like, comment, homework) as the message list pages
 * return it. A system message's cards come as a JSON list in its content text when the server
 * sends no cards; the adapter parses them and stores them with setCards.
 */
public class NotificationMessageBean {

    public String msgId;
    public String title;
    public long createTime;
    public int businessId;
    public UserDetailBean author;
    public MessageContent content;
    public List<MessageCard> cards;

    public String getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getBusinessId() {
        return businessId;
    }

    public UserDetailBean getAuthor() {
        return author;
    }

    public MessageContent getContent() {
        return content;
    }

    public List<MessageCard> getCards() {
        return cards;
    }

    public void setCards(List<MessageCard> cards) {
        this.cards = cards;
    }

    /** What the message is about: its text, a cover, and where a tap leads. */
    public static class MessageContent {
        public String text;
        public CoverBean cover;
        public String jumpUrl;
        public String url;
        public String link;
        public String newsId;
        public UserBean ext;

        public String getText() {
            return text;
        }

        public CoverBean getCover() {
            return cover;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public String getUrl() {
            return url;
        }

        public String getLink() {
            return link;
        }

        public String getNewsId() {
            return newsId;
        }

        /** The user the message tells of (e.g. who liked). */
        public UserBean getExt() {
            return ext;
        }
    }

    /** A card of a system message: picture (with its aspect ratio), text and link. */
    public static class MessageCard {
        public String cover;
        public float coverAspect;
        public String text;
        public String jumpUrl;

        public String getCover() {
            return cover;
        }

        public float getCoverAspect() {
            return coverAspect;
        }

        public String getText() {
            return text;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }
    }
}
