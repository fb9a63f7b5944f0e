package app.event2;

import com.ixrorel.promise.beans.message.MessageExtBean;
import com.ixrorel.promise.library.bean.UserDetailBean;

import java.util.Objects;

/**
 * A chat message (a comment on the group room). While a message of this device is being sent,
 * replyCount holds its send status (0 sent, 1 sending, 2 failed) and likeCount the upload
 * progress.
 */
public class ChatMessageBean {

    public String commentId;
    public String contentId;
    public String content;
    public long createTime;
    public UserDetailBean author;
    public MessageExtBean ext;
    public int replyCount;
    public int likeCount;
    public boolean liked;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    /** The room (group) the message was sent in. */
    public String getContentId() {
        return contentId;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public UserDetailBean getAuthor() {
        return author;
    }

    public MessageExtBean getExt() {
        return ext;
    }

    public void setExt(MessageExtBean ext) {
        this.ext = ext;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    /** The same message (e.g. pushed again after it came with the history) has the same comment id. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChatMessageBean)) return false;
        ChatMessageBean that = (ChatMessageBean) o;
        return commentId != null && commentId.equals(that.commentId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(commentId);
    }
}
