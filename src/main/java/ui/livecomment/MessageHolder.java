/*
 * Renders a live comment as the author name, a full-width colon and the content, with the name and
 * colon tinted. A missing author falls back to a fixed placeholder name.
 */
package ui.livecomment;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.ixrorel.promise.beans.LiveCommentBean;
import com.ixrorel.promise.library.bean.UserBean;

import androidx.annotation.NonNull;

import java.util.Locale;

public class MessageHolder extends LiveCommentHolder {


    @Override
    public void bind(LiveCommentBean commentBean) {
        // A null author keeps the placeholder name instead of failing.
        UserBean userBean = commentBean.getAuthor();
        String userName = "匿名";
        if (userBean != null)
            userName = userBean.getDisplayName();

        textView.setText(formatMessage(userName, commentBean.getContent()));
    }

    public final SpannableString formatMessage(String author, String content) {
        // Example: author "Ann" and content "hi" give "Ann：hi", and the span from 0 to 4 covers
        // "Ann：" because the full-width colon is a single character.
        String text = String.format(Locale.CHINA, "%s：%s", author, content);
        SpannableString spannableString = new SpannableString(text);

        // colour the author name together with the following colon
        spannableString.setSpan(
                new ForegroundColorSpan(0xffffdb84),
                0, author.length() + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return spannableString;
    }

    public MessageHolder(@NonNull TextView textView) {
        super(textView);


    }
}
