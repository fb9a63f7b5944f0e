/*
 * Shows search suggestion strings in a RecyclerView and colors each occurrence of the current
 * keyword. createItemHolder builds each row in code as a single TextView. bindItem runs the item
 * text through highlight and sets the result. Row clicks are passed to LoadMoreAdapter's
 * onItemClick through the inner holder. setKeyword only stores the value, so rows already bound
 * keep their old coloring until they are bound again.
 */
package app.search;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dimen.DensityUtils;

import com.ixrorel.promise.R;
import app.recycler.LoadMoreAdapter;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HighlightSearchAdapter extends LoadMoreAdapter<String, HighlightSearchAdapter.HighlightViewHolder> {

    public String keyword;

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        textView.setTextColor(0xFF3F0000);
        textView.setTextSize(15);
        // Keeps each suggestion to one line, so a long string is cut off instead of making the row
        // taller.
        textView.setMaxLines(1);
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_edit_search, 0, 0, 0);
        textView.setCompoundDrawablePadding(DensityUtils.dpToPxInt(parent.getContext(), 11));

        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        // Sets the same left and right margin from 23 passed through DensityUtils.dpToPxInt, and
        // 11 is used the same way for the icon padding above.
        layoutParams.leftMargin = layoutParams.rightMargin = DensityUtils.dpToPxInt(parent.getContext(), 23);

        textView.setLayoutParams(layoutParams);
        return new HighlightViewHolder(textView);
    }

    public final SpannableString highlight(String string) {
        SpannableString spannableString = new SpannableString(string);
        try {
            // 关键词按普通文本匹配
            Pattern pattern = Pattern.compile(Pattern.quote(keyword));
            Matcher matcher = pattern.matcher(spannableString);
            // find moves past each match, so matches never overlap: the keyword "aa" in "aaaa"
            // colors 0–2 and 2–4.
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();

                // With EXCLUSIVE_EXCLUSIVE, text inserted right at either edge of a match is not
                // colored.
                spannableString.setSpan(new ForegroundColorSpan(0xFFFFBB41), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannableString;

    }

    @Override
    public void bindItem(@NonNull HighlightViewHolder holder, int viewType, int position, @NonNull List<Object> payload) {
        // The span is rebuilt from the current keyword on every bind.
        holder.textView.setText(highlight(getItem(position)));
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public class HighlightViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public HighlightViewHolder(@NonNull TextView itemView) {
            super(itemView);
            textView = itemView;
            // The listener is attached once per holder, not on every bind, so a recycled view
            // keeps only one listener.
            itemView.setOnClickListener(this::onViewClicked);
        }

        private void onViewClicked(View view) {
            // The call is made on the outer adapter because the holder is a non-static inner
            // class; it passes this holder and the clicked view.
            HighlightSearchAdapter.this.onItemClick(0, HighlightSearchAdapter.HighlightViewHolder.this, view);
        }
    }


}
