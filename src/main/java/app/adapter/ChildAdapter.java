/*
 * Shows a list of child records as cards with avatar, medal, name, three point counts and a guard
 * button, on top of the load-more list adapter. createItemHolder inflates one card per row.
 * bindItem fills the card from the record at the adapter position. ChildHolder sends taps on the
 * guard button, avatar or name to the base adapter's onItemClick, always with dataIndex 0 and the
 * tapped view. The guard button's visibility is read from UserManager's shared child list only
 * when a row is bound, so a change to that list shows only after rows are rebound.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.Locale;

import app.binding.ChildBinder;
import androidx.annotation.NonNull;
import user.UserManager;

public class ChildAdapter extends LoadMoreAdapter<ChildDetailBean, ChildAdapter.ChildHolder> {

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // The view is inflated with a null parent, so no layout params are created for it here.
        // That is why the single-record case below sets them explicitly.
        View item = View.inflate(parent.getContext(), R.layout.item_adult_child, null);
        // The card gets full width and wrapped height only when the adapter holds exactly one
        // record. The count is read when the holder is created, so a holder made while one record
        // existed keeps these params after the list grows.
        if (getDataCount() == 1) {
            item.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new ChildHolder(item);
    }

    @Override
    public void bindItem(@NonNull ChildHolder holder, int dataIndex, int position, @NonNull List<Object> payloads) {
        // The record is looked up by adapter position, not dataIndex. A null record returns early
        // and leaves the recycled holder showing its previous content.
        ChildDetailBean bean = getItem(position);
        if (bean == null) {
            return;
        }
        // The avatar is rebound only when the record has avatars, so otherwise a recycled holder
        // keeps the earlier image.
        if (bean.getAvatars() != null) {
            ChildBinder.bindAvatar(bean, holder.getAvatar());
        }
        if (bean.getMedalCovers() != null) {
            holder.getMedal().setImageURI(bean.getMedalCovers().getImageUrl());
        } else {
            // The String cast picks the String overload of setImageURI, which clears the medal
            // left over from a recycled row.
            holder.getMedal().setImageURI((String) null);
        }
        holder.getName().setText(bean.getName());

        // Each count is formatted with %d, so an available amount of 120 shows "120". Without
        // integral data, all three fields are blanked so old numbers do not linger.
        if (bean.getChildIntegralData() != null) {
            holder.availableNumber.setText(String.format(Locale.CHINA, "%d", bean.getChildIntegralData().getAvailableAmount()));
            holder.keepDayNumber.setText(String.format(Locale.CHINA, "%d", bean.getChildIntegralData().getKeepPromise()));
            holder.familyNumber.setText(String.format(Locale.CHINA, "%d", bean.getChildIntegralData().getFamilyCount()));
        } else {
            holder.availableNumber.setText("");
            holder.keepDayNumber.setText("");
            holder.familyNumber.setText("");
        }

        // The guard button shows only for children that are not in UserManager's list. The
        // contains check depends on the record's equals.
        if (!UserManager.getInstance().getChildren().contains(bean)) {
            holder.guardButton.setVisibility(View.VISIBLE);
        } else {
            holder.guardButton.setVisibility(View.GONE);
        }
    }

    public class ChildHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatar;

        public TextView name;

        public SimpleDraweeView medal;

        public com.ixrorel.promise.library.view.Button guardButton;

        public TextView availableNumber;
        public TextView keepDayNumber;
        public TextView familyNumber;

        public ChildHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_avatar);
            name = itemView.findViewById(R.id.tv_name);
            medal = itemView.findViewById(R.id.iv_medal);
            guardButton = itemView.findViewById(R.id.btn_guard);
            availableNumber = itemView.findViewById(R.id.tv_available_number);
            keepDayNumber = itemView.findViewById(R.id.tv_keep_day_number);
            familyNumber = itemView.findViewById(R.id.tv_family_number);

            guardButton.setOnClickListener(this::onGuardClick);
            avatar.setOnClickListener(this::onAvatarClick);
            name.setOnClickListener(this::onNameClick);
        }

        /**
         * The three handlers differ only in the view they pass, so listeners tell guard, avatar
         * and name taps apart by that view.
         */
        private void onGuardClick(View view) {
            ChildAdapter.this.onItemClick(0, this, guardButton);
        }

        private void onAvatarClick(View view) {
            ChildAdapter.this.onItemClick(0, this, avatar);
        }

        private void onNameClick(View view) {
            ChildAdapter.this.onItemClick(0, this, name);
        }

        public SimpleDraweeView getAvatar() {
            return avatar;
        }

        public SimpleDraweeView getMedal() {
            return medal;
        }

        public TextView getName() {
            return name;
        }

        public TextView getAvailableNumber() {
            return availableNumber;
        }

        public TextView getKeepDayNumber() {
            return keepDayNumber;
        }

        public TextView getFamilyNumber() {
            return familyNumber;
        }

        public com.ixrorel.promise.library.view.Button getGuardButton() {
            return guardButton;
        }
    }
}
