/*
 * Lists a user's children with avatar, name, age and grade, and switches each row between an edit
 * look and a normal look. In edit mode the row shows an edit icon; otherwise it shows a quit
 * button and a line naming the owning user. The age line is built from the birthday by calcAge,
 * and if that fails the exception is logged and the line is not updated. The edit icon, the quit
 * button and the row itself each report a tap with a different view, so the listener can tell
 * which one was pressed.
 */
package app.adapter;

import app.util.RelationLabels;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.ChildBinder;

import com.ixrorel.promise.R;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.view.Button;
import com.facebook.drawee.view.SimpleDraweeView;

import app.view.ViewInflater;

import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 管理孩子
 */
public class ChildListAdapter extends LoadMoreAdapter<ChildDetailBean, RecyclerView.ViewHolder> {

    // 是否编辑模式
    public boolean editMode;

    /**
     * editMode is only read in bindItem, so after changing it the rows must be rebound before the
     * new look shows.
     */
    public ChildListAdapter(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ChildItemViewHolder(ViewInflater.inflate(parent, R.layout.item_add_child, parent, false));
    }

    @Override
    public void bindItem(@NonNull RecyclerView.ViewHolder holder, int viewType, int position, @NonNull List<Object> payloads) {
        ChildDetailBean childDetailBean = getItem(position);
        if (childDetailBean == null) {
            return;
        }
        ChildItemViewHolder itemViewHolder = (ChildItemViewHolder) holder;
        // With no avatars the avatar view is not bound, so it keeps whatever image it last had.
        if (childDetailBean.getAvatars() != null) {
            ChildBinder.bindAvatar(childDetailBean, itemViewHolder.avatar);
        }
        if (editMode) {
            itemViewHolder.quitButton.setVisibility(View.GONE);
            itemViewHolder.editIcon.setVisibility(View.VISIBLE);
            itemViewHolder.master.setVisibility(View.GONE);
        } else {
            itemViewHolder.quitButton.setVisibility(View.VISIBLE);
            itemViewHolder.editIcon.setVisibility(View.GONE);
            itemViewHolder.master.setVisibility(View.VISIBLE);
            itemViewHolder.master.setText(String.format(Locale.CHINA, "%s的宝贝", childDetailBean.getUserName()));
        }
        // calcAge throws when the birthday lies in the future; catching it here leaves the
        // description text as it was instead of stopping the bind.
        try {
            itemViewHolder.desc.setText(String.format(Locale.CHINA, "%d岁·%s", calcAge(new Date(childDetailBean.getBirthday())), RelationLabels.getGradeName(childDetailBean.getGrade())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        itemViewHolder.name.setText(childDetailBean.getName());
    }

    /**
     * 计算年龄
     *
     * @param birthDay 生日
     * @return 岁
     * @throws Exception
     */
    public final int calcAge(Date birthDay) throws Exception {
        // One Calendar is reused: first read for today, then reset to the birthday, so today's
        // fields must be read before setTime.
        Calendar cal = Calendar.getInstance();

        // A birthday later than the current moment is rejected with IllegalArgumentException.
        if (cal.getTime().before(birthDay)) {
            throw new IllegalArgumentException(
                    "The birthDay is before Now.It's unbelievable!");
        }

        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

        cal.setTime(birthDay);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        // Starts from the plain difference in years and takes one off if this year's birthday has
        // not come yet. For example, born on day 20 of a month, today on day 10 of the same month,
        // nine calendar years later: 9 becomes 8.
        int age = yearNow - yearBirth;

        // An earlier month always takes a year off; the same month takes one off only when today's
        // day is before the birth day; a later month leaves the difference as it is.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;
                }
            } else {
                age--;
            }
        }
        return age;
    }

    public class ChildItemViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatar;
        public TextView name;
        public TextView desc;
        public TextView master;
        public SimpleDraweeView editIcon;
        public Button quitButton;

        public ChildItemViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_avatar);
            name = itemView.findViewById(R.id.tv_name);
            desc = itemView.findViewById(R.id.tv_desc);
            master = itemView.findViewById(R.id.tv_master);
            editIcon = itemView.findViewById(R.id.iv_edit);
            quitButton = itemView.findViewById(R.id.btn_quit);
            // Each handler passes its own view to onItemClick, so the listener can tell an edit
            // tap from a quit tap from a row tap.
            editIcon.setOnClickListener(this::onEditClicked);
            quitButton.setOnClickListener(this::onQuitClicked);
            itemView.setOnClickListener(this::onItemClicked);
        }

        private void onEditClicked(View view) {
            onItemClick(0, this, editIcon);
        }

        private void onQuitClicked(View view) {
            onItemClick(0, this, quitButton);
        }

        private void onItemClicked(View view) {
            onItemClick(0, this, view);
        }
    }
}
