/*
 * Lists group members, where each row is either a child or an adult member, with avatar, name, an
 * identity line and an optional kick or quit button. Each holder sends both row taps and button
 * taps to the adapter's onItemClick, and the view passed tells them apart. bindItem takes child or
 * member data from the wrapper bean. Child rows show an age from getAge and a grade, and their
 * button follows hideActions, canKick and whether the child belongs to the logged-in user.
 * findNextGroupStart and getRoleLabel read the same item list to find where role groups start and
 * what to call them.
 */
package app.hobby;

import app.util.RelationLabels;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.hobby.HobbyChildWrapperBean;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.library.view.SubmitButton;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;
import app.view.ViewInflater;
import user.UserManager;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HobbyMemberAdapter extends LoadMoreAdapter<HobbyChildWrapperBean, HobbyMemberAdapter.HobbyMemberViewHolder> {

    /**
     * When true and actions are not hidden, every child row shows the kick button. When false,
     * only the logged-in user's own children show a quit button.
     */
    public boolean canKick;
    /**
     * 隐藏按钮
     */
    public boolean hideActions;

    /**
     * Row clicks and kick clicks both reach the adapter's single onItemClick. The third argument
     * is the itemView for a row tap and kickButton for a button tap.
     */
    public class HobbyMemberViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatar;
        public TextView nameView;
        public TextView identityView;
        public SubmitButton kickButton;

        public HobbyMemberViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_avatar);
            nameView = itemView.findViewById(R.id.tv_name);
            identityView = itemView.findViewById(R.id.tv_identity);
            kickButton = itemView.findViewById(R.id.btn_kick_out);
            itemView.setOnClickListener(this::onItemClick);
            kickButton.setOnClickListener(this::onKickOutClick);
        }

        private SimpleDraweeView getAvatar() {
            return avatar;
        }

        private TextView getName() {
            return nameView;
        }

        private TextView getIdentity() {
            return identityView;
        }

        private SubmitButton getKickButton() {
            return kickButton;
        }

        private void onItemClick(View view) {
            HobbyMemberAdapter.this.onItemClick(0, this, view);
        }

        /**
         * Passes kickButton rather than the incoming view. They are the same object, since this
         * listener is set only on kickButton.
         */
        private void onKickOutClick(View view) {
            HobbyMemberAdapter.this.onItemClick(0, this, kickButton);
        }
    }

    /**
     * The arguments come in the order hideActions then canKick, which is the reverse of the field
     * declarations.
     */
    public HobbyMemberAdapter(boolean hideActions, boolean canKick) {
        this.canKick = canKick;
        this.hideActions = hideActions;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new HobbyMemberViewHolder(ViewInflater.inflate(parent, R.layout.item_hobby_member_list, parent, false));
    }

    /**
     * 这个方法会返回一个实际年龄，而并不是虚岁
     *
     * @param birthDay 生日时间
     */
    public final int getAge(Date birthDay) {
        Calendar cal = Calendar.getInstance();

        if (cal.before(birthDay)) {
            throw new IllegalArgumentException(
                    "The birthDay is before Now.It's unbelievable!");
        }
        // Today's year, month and day are read before the same Calendar is reset to the birthday,
        // so one instance serves both reads.
        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

        cal.setTime(birthDay);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        // Starts from the year difference and lowers it by one when this year's birthday has not
        // yet come. For example, 14 years apart with today the 10th and the birthday the 15th of
        // the same month gives 13. A later birth month also gives 13, and an earlier birth month
        // keeps 14.
        int age = yearNow - yearBirth;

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

    /**
     * Returns the index of the first item after position whose role name differs from the item at
     * position. It returns -1 when the list is null or empty, when position is the last index, or
     * when no later item differs. With roles [A, A, B], position 0 gives 2 and position 2 gives
     * -1.
     */
    public int findNextGroupStart(int position) {
        if (getItems() == null || getItems().isEmpty() || getItems().size() <= (position + 1)) {
            return -1;
        }
        for (int i = position + 1; i < getItems().size(); i++) {
            if (!getItems().get(position).getRoleName().equals(getItems().get(i).getRoleName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Maps the item's type to a group heading. Types 1 or 2 give the creator-and-admin label, 3,
     * 20 or 21 give the teacher label, and anything else gives the member label. It returns null
     * only for a null or empty list, and position must be a valid index.
     */
    public String getRoleLabel(int position) {
        if (getItems() == null || getItems().isEmpty()) {
            return null;
        }
        if (getItems().get(position).getType() == 1 || getItems().get(position).getType() == 2
        ) {
            return "创建者和管理员"
                    ;
        } else if (getItems().get(position).getType() == 3 || getItems().get(position).getType() == 20
                || getItems().get(position).getType() == 21) {
            return  "老师"
                    ;
        }
        return "成员";
    }

    @Override
    public void bindItem(@NonNull HobbyMemberViewHolder holder, int position, int listPosition, @NonNull List<Object> payloads) {
        HobbyChildWrapperBean hobbyChildWrapperBean = getItem(listPosition);
        if (hobbyChildWrapperBean == null) {
            return;
        }
        // The avatar comes from the child record when the wrapper is a child with avatars,
        // otherwise from the member record. With neither, the image is set to null so a recycled
        // row does not keep the previous avatar.
        if (hobbyChildWrapperBean.getChildResponse() != null && hobbyChildWrapperBean.getChildResponse().getAvatars() != null
                && hobbyChildWrapperBean.isChild()) {
            holder.getAvatar().setImageURI(hobbyChildWrapperBean.getChildResponse().getAvatars().getUrl());
        } else if (hobbyChildWrapperBean.getMemberResponse() != null && hobbyChildWrapperBean.getMemberResponse().getAvatar() != null) {
            holder.getAvatar().setImageURI(hobbyChildWrapperBean.getMemberResponse().getAvatar().getUrl());
        } else {
            holder.getAvatar().setImageURI((String) null);
        }
        // The child branch needs both a child record and isChild. Anything else is drawn from
        // memberResponse.
        if (hobbyChildWrapperBean.getChildResponse() != null && hobbyChildWrapperBean.isChild()) {
            holder.getName().setText(hobbyChildWrapperBean.getChildResponse().getName());
            // The identity line is the age, the years suffix, a middle dot and then the grade name
            // from RelationLabels. The age comes from getAge applied to a Date built from the
            // child's birthday.
            holder.getIdentity().setText(String.format(Locale.CHINA, "%d岁·%s",
                    getAge(new Date(hobbyChildWrapperBean.getChildResponse().getBirthday())),
                    RelationLabels.getGradeName(hobbyChildWrapperBean.getChildResponse().getGrade())));
            // 隐藏按钮
            if (!hideActions) {
                // 是否可以踢人
                if (canKick) {
                    holder.getKickButton().setText("踢出");
                    holder.getKickButton().setVisibility(View.VISIBLE);
                } else {
                    // 不能踢人的情况下，判断该成员是否为当前登录账号下的孩子
                    if (UserManager.getInstance().getChildren().contains(hobbyChildWrapperBean.getChildResponse())) {
                        // 有就显示退出，否则直接隐藏
                        holder.getKickButton().setText("退出");
                        holder.getKickButton().setVisibility(View.VISIBLE);
                    } else {
                        holder.getKickButton().setVisibility(View.GONE);
                    }
                }
            } else {
                holder.getKickButton().setVisibility(View.GONE);
            }
        } else {
            // Non-child rows show the member's name and the wrapper's role name, and always hide
            // the action button.
            holder.getName().setText(hobbyChildWrapperBean.getMemberResponse().getName());
            holder.getIdentity().setText(hobbyChildWrapperBean.getRoleName());
            holder.getKickButton().setVisibility(View.GONE);
        }
    }
}
