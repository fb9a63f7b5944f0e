/*
 * Lists course orders, each row showing a status label with a matching action button, an optional
 * reason, the cover, course name, start time, teacher, order number, price, organization and
 * child. OrderViewHolder wires the copy-id and action buttons to onItemClick with code 0, passing
 * the button itself so the listener can tell the two apart. bindItem reads the OrderBean at the
 * position and maps its numeric status to the label and action text. It formats the start time
 * with MM月dd日 HH:mm and the real price through NumberFormatter.formatMoney.
 */
package app.course.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.OrderBean;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.view.NumberTextView;
import com.facebook.drawee.view.SimpleDraweeView;

import app.view.ViewInflater;

import app.util.NumberFormatter;
import app.dimen.TimeUtils;

import java.util.List;
import java.util.Locale;

public class OrderListAdapter extends LoadMoreAdapter<OrderBean, OrderListAdapter.OrderViewHolder> {

    public class OrderViewHolder extends RecyclerView.ViewHolder {

        private TextView type;
        private SimpleDraweeView cover;
        private TextView title;
        private TextView time;
        private TextView teacher;
        private TextView orderId;
        private NumberTextView money;
        private Button copyId;
        private Button action;
        private TextView reason;

        private TextView groupName;
        private TextView childName;
        private SimpleDraweeView childAvatar;

        public OrderViewHolder(@NonNull View itemView) {
            super(itemView);
            type = itemView.findViewById(R.id.tv_type);
            cover = itemView.findViewById(R.id.iv_cover);
            title = itemView.findViewById(R.id.tv_title);
            time = itemView.findViewById(R.id.tv_time);
            teacher = itemView.findViewById(R.id.tv_teacher);
            money = itemView.findViewById(R.id.tv_money);
            action = itemView.findViewById(R.id.btn_action);
            orderId = itemView.findViewById(R.id.tv_order_id);
            copyId = itemView.findViewById(R.id.btn_copy_id);
            reason = itemView.findViewById(R.id.tv_reason);
            groupName = itemView.findViewById(R.id.tv_group_name);
            childName = itemView.findViewById(R.id.tv_child_name);
            childAvatar = itemView.findViewById(R.id.iv_child_avatar);
            // Only the two buttons are clickable; the row itself has no listener.
            copyId.setOnClickListener(this::onCopyIdClick);
            action.setOnClickListener(this::onActionClick);
        }

        /**
         * The incoming view is ignored and the stored button field is passed instead; it is the
         * same view that was clicked.
         */
        private void onCopyIdClick(View view) {
            onItemClick(0, OrderViewHolder.this, copyId);
        }

        private void onActionClick(View view) {
            onItemClick(0, OrderViewHolder.this, action);
        }

    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new OrderViewHolder(ViewInflater.inflate(parent, R.layout.item_course_order, parent, false));
    }

    @Override
    public void bindItem(@NonNull OrderViewHolder holder, int type, int position, @NonNull List<Object> payloads) {
        // A null order leaves the row's earlier content in place.
        OrderBean orderBean = getItem(position);
        if (orderBean == null) {
            return;
        }
        // 订单状态
        switch (orderBean.getStatus()) {
            // Status 20 means paid, with a refund or withdrawal action. 30 and 40 are an
            // application or a refund in progress, both offering cancellation, and 41 is a failed
            // refund offering customer service. 50 and 60 are a completed refund or a finished
            // course, both offering deletion. Other codes change neither text.
            case 20:
                holder.type.setText("已支付");
                holder.action.setText("退课/退款");
                break;
            case 41:
                holder.type.setText("退款/退课失败");
                holder.action.setText("联系客服");
                break;
            case 30:
                holder.type.setText("申请中");
                holder.action.setText("取消申请");
                break;
            case 40:
                holder.type.setText("退款中");
                holder.action.setText("取消申请");
                break;
            case 50:
                holder.type.setText("退款/退课成功");
                holder.action.setText("删除订单");
                break;
            case 60:
                holder.type.setText("课程已结束");
                holder.action.setText("删除订单");
                break;
        }
        // 申请原因
        if (TextUtils.isEmpty(orderBean.getStatusMessage())) {
            // An empty or null status message hides the reason line entirely with GONE.
            holder.reason.setVisibility(View.GONE);
        } else {
            holder.reason.setVisibility(View.VISIBLE);
            holder.reason.setText(orderBean.getStatusMessage());
        }
        // 封面
        if (orderBean.getCovers() != null) {
            // The cover is set only when covers exist; with none, the image view is not touched.
            holder.cover.setImageURI(orderBean.getCovers().getUrl());
        }
        // 标题
        holder.title.setText(orderBean.getCourseName());
        // 时间
        holder.time.setText(String.format(Locale.CHINA, "开课时间：%s开班", TimeUtils.formatDateWithPattern(orderBean.getStartTime(), "MM月dd日 HH:mm")));
        // 老师
        holder.teacher.setText(String.format(Locale.CHINA, "老师：%s", TextUtils.isEmpty(orderBean.getTeacherName()) ? "老师" : orderBean.getTeacherName()));
        // 订单号
        holder.orderId.setText(String.format(Locale.CHINA, "订单号：%s", orderBean.getOrderId()));
        // 金钱
        holder.money.setText(NumberFormatter.formatMoney(orderBean.getRealPrice()));
        // Child name and organization name are written as given, with no fallback text, unlike the
        // teacher line above, which falls back to 老师 (teacher) when the name is empty.
        holder.childName.setText(orderBean.getChildName());
        holder.groupName.setText(orderBean.getOrganizationName());
        // A missing child cover hides the avatar with INVISIBLE, keeping its space; a present one
        // shows the avatar with the cover URL.
        if (orderBean.getChildCovers() != null) {
            holder.childAvatar.setVisibility(View.VISIBLE);
            holder.childAvatar.setImageURI(orderBean.getChildCovers().getUrl());
        } else {
            holder.childAvatar.setVisibility(View.INVISIBLE);
        }
    }

}
