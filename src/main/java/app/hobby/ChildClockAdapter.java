/*
 * Lists children as rows with an avatar, a name and a line that combines age and grade name.
 * bindItem turns the child's birthday millis into a Date, gets whole years from calculateAge and
 * the grade label from RelationLabels, and formats them as the age followed by 岁 (years old), a
 * dot, and the grade. Avatar taps go to onItemClick with the avatar view.
 */
package app.hobby;

import app.util.RelationLabels;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.facebook.drawee.view.SimpleDraweeView;

import app.binding.ChildBinder;
import app.view.ViewInflater;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChildClockAdapter extends LoadMoreAdapter<ChildDetailBean, ChildClockAdapter.ChildClockViewHolder> {

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ChildClockViewHolder(ViewInflater.inflate(
                parent, R.layout.item_hobby_clock_child, parent, false));
    }

    public class ChildClockViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatarView;
        public TextView nameView;
        public TextView descView;

        public ChildClockViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            nameView = itemView.findViewById(R.id.tv_name);
            descView = itemView.findViewById(R.id.tv_desc);
            avatarView.setOnClickListener(this::onAvatarClicked);
        }

        private void onAvatarClicked(View view) {
            onItemClick(0, this, avatarView);
        }
    }

    /**
     * Counts full years between birthDay and now in the default time zone. The result is the year
     * difference, less one when this year's birthday has not come yet. For example, with a year
     * difference of 9, being in the birth month on day 19 against a birth day of 20 gives 8, while
     * a later month or the same day gives 9.
     */
    public final int calculateAge(Date birthDay) {
        Calendar birthCal = Calendar.getInstance();
        Calendar nowCal = Calendar.getInstance();
        //出生日期晚于当前时间，无法计算
        if (nowCal.before(birthDay)) {
            throw new IllegalArgumentException(
                    "The birthDay is before Now.It's unbelievable!");
        }
        int yearNow = nowCal.get(Calendar.YEAR);
        //当前月份
        int monthNow = nowCal.get(Calendar.MONTH);
        //当前日期
        int dayNow = nowCal.get(Calendar.DAY_OF_MONTH);

        birthCal.setTime(birthDay);
        int yearBirth = birthCal.get(Calendar.YEAR);
        int monthBirth = birthCal.get(Calendar.MONTH);
        int dayBirth = birthCal.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - yearBirth;

        // An earlier month always means the birthday is still ahead; in the same month, only an
        // earlier day does.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayNow < dayBirth) {
                    age--;
                }
            } else {
                age--;
            }
        }
        return age;
    }

    @Override
    public void bindItem(@NonNull ChildClockViewHolder holder, int parentPosition, int childPosition, @NonNull List<Object> payloads) {
        ChildDetailBean childDetailBean = getItem(childPosition);
        // 绑定头像
        if (childDetailBean.getAvatars() != null) {
            ChildBinder.bindAvatar(childDetailBean, holder.avatarView);
        }
        holder.nameView.setText(childDetailBean.getName());
        // Produces text such as 8岁·<grade name>, with the age in years before the dot.
        holder.descView.setText(String.format(Locale.CHINA,
                "%d岁·%s",
                calculateAge(new Date(childDetailBean.getBirthday())),
                RelationLabels.getGradeName(childDetailBean.getGrade())));
    }
}
