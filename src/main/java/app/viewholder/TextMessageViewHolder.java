/*
 * Text message holder that shows the content and colours mentions of the current user. When the
 * message's mention map has an entry for the signed-in user's id, every occurrence of that entry's
 * keyword in the content gets an orange foreground span. Long presses on the avatar or the content
 * reach the listener as child clicks.
 */
package app.viewholder;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.ixrorel.promise.R;

import androidx.annotation.NonNull;

import java.util.Map;

import app.event2.ChatMessageBean;

import user.UserManager;

public class TextMessageViewHolder extends BaseViewHolder {

    public TextView contentView;
    public TextMessageViewHolder(@NonNull View itemView) {
        super(itemView);
        contentView = itemView.findViewById(R.id.tv_content);
        itemView.findViewById(R.id.iv_avatar).setOnLongClickListener(this::onAvatarLongClick); //设置长按监听
        contentView.setOnLongClickListener(this::onContentLongClick);
    }

    public void bindHighlighted(ChatMessageBean data) {
        // With no ext or no mention map, the content is shown as plain text without spans.
        if (data.getExt() == null || data.getExt().getMentionMap() == null) {
            contentView.setText(data.getContent());
        } else {
            Map<String, String> map = data.getExt().getMentionMap();

            // Looks up the current user through UserManager, so a user is expected to be signed in
            // when this binds.
            if (!map.containsKey(UserManager.getInstance().getCurrentUser().getUserId())) {
                contentView.setText(data.getContent());
            } else {
                String content = data.getContent();
                String keyword = map.get(UserManager.getInstance().getCurrentUser().getUserId());
                SpannableString spannableString = new SpannableString(content);

                // colour every occurrence of the current user's keyword
                int start = 0;
                // Scans left to right without overlap. For content "ab ab" and keyword "ab", spans
                // cover 0–2 and 3–5. An empty keyword would match at start forever without
                // advancing, so it is skipped.
                while (!keyword.isEmpty() && content.indexOf(keyword, start) != -1) {
                    int currentIndex = content.indexOf(keyword, start);

                    // Exclusive-exclusive flags keep any text inserted at either edge of the span
                    // out of the colour.
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF912A")), currentIndex, currentIndex + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    start = currentIndex + keyword.length();
                }

                contentView.setText(spannableString);
            }
        }
    }

    private boolean onAvatarLongClick(View view) {
        listener.onItemChildClick(0, this, view);
        return true;
    }

    /**
     * Reports contentView rather than the view argument; both are the same object here.
     */
    private boolean onContentLongClick(View view) {
        listener.onItemChildClick(0, this, contentView);
        return true;
    }
}
