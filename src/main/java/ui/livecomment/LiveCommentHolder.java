/*
 * Base row holder whose item view is the TextView itself; subclasses fill that shared field from a
 * LiveCommentBean in bind.
 */
package ui.livecomment;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.beans.LiveCommentBean;

import androidx.annotation.NonNull;

public abstract class LiveCommentHolder extends RecyclerView.ViewHolder {

    public TextView textView;

    public LiveCommentHolder(@NonNull TextView textView) {
        super(textView);

        this.textView = textView;
    }

    public abstract void bind(LiveCommentBean commentBean);
}
