/*
 * Shows an arrival notice for a live comment: the author's display name followed by a fixed
 * suffix, or a fixed anonymous text when the comment has no author.
 */
package ui.livecomment;

import android.widget.TextView;

import com.ixrorel.promise.beans.LiveCommentBean;
import com.ixrorel.promise.library.bean.UserBean;

import androidx.annotation.NonNull;

import java.util.Locale;

public class EnterRoomHolder extends LiveCommentHolder {

    public EnterRoomHolder(@NonNull TextView textView) {
        super(textView);

        // Opaque ARGB colour, set once here because bind only changes the text.
        textView.setTextColor(0xffffdb84);
    }

    @Override
    public void bind(LiveCommentBean commentBean) {
        UserBean userBean = commentBean.getAuthor();
        if (userBean == null) {
            textView.setText("匿名用户来了");
            return;
        }
        textView.setText(String.format(Locale.CHINA, "%s来了", userBean.getDisplayName()));
    }
}
