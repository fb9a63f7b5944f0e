/*
 * toSpannable builds the text to insert. attach installs a key listener that removes a whole
 * mention only when delete is pressed with a collapsed cursor sitting right after a MentionSpan;
 * every other key falls through to normal editing.
 */
package app.util;

import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.KeyEvent;
import android.widget.EditText;

import mention.MentionSpan;

/**
 * @-mentions in a text input: a mention is "@name" carrying its MentionSpan, and a delete key
 * pressed right after a mention removes the whole mention.
 */
public final class MentionHelper {

    private MentionHelper() {
    }

    public static CharSequence toSpannable(MentionSpan mention) {
        SpannableString text = new SpannableString("@" + mention.getName());
        // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the span, so the span covers
        // exactly "@name".
        text.setSpan(mention, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    public static void attach(EditText editText) {
        editText.setOnKeyListener((view, keyCode, event) -> {
            // Acting only on key-down makes one press delete once, not again on key-up.
            if (keyCode != KeyEvent.KEYCODE_DEL || event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            Editable text = editText.getText();
            int cursor = editText.getSelectionStart();
            if (text == null || cursor != editText.getSelectionEnd()) {
                return false;
            }
            for (MentionSpan span : text.getSpans(cursor, cursor, MentionSpan.class)) {
                // getSpans also returns spans that merely contain or start at the cursor, so only
                // a span ending at the cursor is taken: for "@amy" spanning 0 to 4 with the cursor
                // at 4, characters 0 to 4 are deleted.
                if (text.getSpanEnd(span) == cursor) {
                    int start = text.getSpanStart(span);
                    text.removeSpan(span);
                    text.delete(start, cursor);
                    return true;
                }
            }
            return false;
        });
    }
}
