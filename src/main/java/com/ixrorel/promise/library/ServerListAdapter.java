package com.ixrorel.promise.library;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.contact.ContactInfo;
import app.recycler.LoadMoreAdapter;
import app.recycler.OnItemClickListener;

/**
 * The servers of the debug server switch: one checkable row per entry (name and scheme), the
 * entry in use checked.
 */
public class ServerListAdapter extends LoadMoreAdapter<ContactInfo, RecyclerView.ViewHolder> {

    /**
     * Shows the list in recyclerView; a tap on a row goes to listener with the row's position.
     */
    public void attachTo(RecyclerView recyclerView, OnItemClickListener listener) {
        setOnItemClickListener(recyclerView, listener);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        CheckedTextView row = new CheckedTextView(parent.getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                parent.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setCheckMarkDrawable(android.R.drawable.btn_radio);
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(row) {
        };
        row.setOnClickListener(v -> onItemClick(viewType, holder, v));
        return holder;
    }

    @Override
    public void bindItem(@NonNull RecyclerView.ViewHolder holder, int type, int localPosition, @NonNull List<Object> payloads) {
        ContactInfo info = getItem(localPosition);
        CheckedTextView row = (CheckedTextView) holder.itemView;
        row.setText(info.getName() + "  " + info.getAddress());
        row.setChecked(info.isVerified());
    }
}
