/*
 * Renders up to three comments of a news item as coloured text lines, followed by a "查看全部N条评论"
 * link when the total count is larger. setComments drives everything: it turns each bean into
 * styled text through buildCommentText, which picks between the plain and reply formatters, and
 * attaches a click listener that reports the slot index and bean. The row views and the link are
 * created once in the constructor; afterwards only their text and visibility change.
 */
package com.ixrorel.promise.widgets.group;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorel.promise.beans.CommentBean;
import com.ixrorel.promise.library.bean.UserBean;

import java.util.List;
import java.util.Locale;

import app.dimen.DensityUtils;

public class GroupNewsItemCommentListWidget extends LinearLayout {

    public interface CommentClickListener {
        void onCommentClick(int index, CommentBean commentBean);
    }

    public CommentClickListener commentClickListener;

    /**
     * Three slots fixed at construction; the constructor loop and both loops in setComments use
     * the same literal 3, so changing the limit means changing all of them together.
     */
    public TextView[] commentViews = new TextView[3];

    public TextView viewAllView;

    public GroupNewsItemCommentListWidget(Context context) {
        this(context, null, 0);
    }

    public GroupNewsItemCommentListWidget(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public GroupNewsItemCommentListWidget(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        setOrientation(VERTICAL);
        int space5 = DensityUtils.dpToPxInt(context, 5);
        for (int i = 0; i < 3; i++) {
            LinearLayout.LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            commentViews[i] = createCommentView(context);
            if (i != 0) {
                // Rows after the first get their 5dp gap as top padding rather than margin, so the
                // gap is part of each row's tap area.
                commentViews[i].setPadding(0, space5, 0, 0);
            }
            addView(commentViews[i], layoutParams);
        }
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = space5;
        viewAllView = createViewAllView(context);
        addView(viewAllView, layoutParams);
    }

    public final TextView createCommentView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextSize(14);
        textView.setTextColor(0xff334054);
        return textView;
    }

    public final TextView createViewAllView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextSize(14);
        textView.setTextColor(0xff576b95);
        return textView;
    }

    public final SpannableString formatCommentText(String username, String content) {
        if (username == null) {
            return null;
        }
        String value = String.format(Locale.CHINA, "%s：%s", username, content);
        SpannableString myString = new SpannableString(value);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xff576b95);
        // The span ends at username.length() + 1 to colour the name plus the one-character
        // full-width colon after it; in "Ann：hi" indices 0 to 3, "Ann：", are coloured.
        myString.setSpan(
                foregroundColorSpan,
                0,
                username.length() + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return myString;
    }

    public final SpannableString formatReplyText(String fromName, String toName, String content) {
        if (fromName == null || toName == null) {
            return null;
        }
        String value = String.format(
                Locale.CHINA,
                "%s回复%s：%s",
                fromName,
                toName,
                content
        );
        int fromNameLength = fromName.length();
        SpannableString myString = new SpannableString(value);
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(0xff576b95);
        myString.setSpan(
                foregroundColorSpan1,
                0,
                fromNameLength,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(0xff576b95);
        // "回复" is two characters, so the second name starts at fromNameLength + 2, and the extra +
        // 1 includes its colon. For "Bo回复Cy：ok" the spans cover [0,2) "Bo" and [4,7) "Cy：",
        // leaving "回复" and the content in the default colour.
        myString.setSpan(
                foregroundColorSpan2,
                fromNameLength + 2,
                fromNameLength + toName.length() + 2 + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return myString;
    }

    /**
     * Returns null when the user or content is missing, or when building throws. A null from
     * getToAuthor() ends up in the catch.
     */
    public final SpannableString buildCommentText(CommentBean commentBean) {
        // commentBean itself must be non-null: getAuthor runs before the try, so a null bean
        // throws to the caller instead of yielding null.
        UserBean user = commentBean.getAuthor();
        String content = commentBean.getContent();
        if (user == null || content == null) {
            return null;
        }
        try {
            // When the parent id is "0" the plain comment form is used. Any other value, including null,
            // uses the reply form.
            if ("0".equals(commentBean.getParentId())) {
                // A null display name makes either formatter return null as well.
                return formatCommentText(user.getDisplayName(), content);
            } else {
                return formatReplyText(
                        user.getDisplayName(),
                        commentBean.getToAuthor().getDisplayName(),
                        content
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setComments(int commentCount, List<CommentBean> commentBeanList) {
        if (commentBeanList == null || commentBeanList.size() == 0) {
            // Null or empty hides the whole widget, link included, without clearing the old row
            // texts.
            setVisibility(GONE);
        } else {
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
            int index;
            // A null text from buildCommentText leaves that row visible but blank, since TextView
            // shows null as empty text.
            for (index = 0; index < 3 && index < commentBeanList.size(); index++) {
                commentViews[index].setText(buildCommentText(commentBeanList.get(index)));
                commentViews[index].setVisibility(VISIBLE);
                // A fresh listener per bind captures this slot's index and bean, so a rebound
                // widget reports the comment now shown, not an earlier one.
                commentViews[index].setOnClickListener(new CommentViewClickListener(
                        index,
                        commentBeanList.get(index)
                ));
            }
            // Slots beyond the list size are hidden; with two comments, slot 2 becomes GONE.
            for (; index < 3; index++) {
                commentViews[index].setVisibility(GONE);
            }
            // commentCount is the caller's total, independent of the list size: with commentCount
            // 10 and two beans, two rows show and the link reads 查看全部10条评论.
            if (commentCount > 3) {
                viewAllView.setText(String.format(
                        Locale.CHINA,
                        "查看全部%d条评论",
                        commentCount
                ));
                viewAllView.setVisibility(VISIBLE);
            } else {
                viewAllView.setVisibility(GONE);
            }
        }
    }

    public void setOnCommentClickListener(CommentClickListener commentClickListener) {
        this.commentClickListener = commentClickListener;
    }

    /**
     * Inner, not static: onClick reads the outer commentClickListener at tap time, so a listener
     * set after setComments still receives clicks, and nothing is called while it is null.
     */
    public class CommentViewClickListener implements OnClickListener {

        public int position;
        public CommentBean comment;

        public CommentViewClickListener(int position, CommentBean comment) {
            this.position = position;
            this.comment = comment;
        }

        @Override
        public void onClick(View v) {
            if (commentClickListener != null) {
                commentClickListener.onCommentClick(position, comment);
            }
        }

    }

}
