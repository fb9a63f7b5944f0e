/*
 * Callbacks the host gets when the details screen refreshes its news or a comment is chosen.
 */
package group.news;

import com.ixrorel.promise.beans.CommentBean;
import com.ixrorel.promise.beans.group.GroupNewsBean;

public interface GroupNewsListener {
    void onNewsUpdated(GroupNewsBean newsBean);
    void onCommentAction(int  requestCode, CommentBean commentBean);
}
