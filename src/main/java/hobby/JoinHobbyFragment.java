/*
 * The group and child travel as the parcelable arguments "hobby" and "child" and are read back in
 * prepareView. bindData shows the group name, the child's name and a button label chosen by the
 * group's permission. The click goes through the host activity, which must implement
 * JoinHobbyListener.
 */
package hobby;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.view.SubmitButton;

import app.fragment.BaseFragment;

/**
 * 加入兴趣组: names the group and the child; a group whose permission is 0 is joined at once,
 * any other goes on to the apply form.
 */
public class JoinHobbyFragment extends BaseFragment {

    public HobbyBean hobby;
    public ChildBean child;

    public static JoinHobbyFragment newInstance(int type, HobbyBean hobby, ChildBean child, int titleType) {
        JoinHobbyFragment fragment = new JoinHobbyFragment();
        Bundle args = new Bundle();
        // These keys must match the ones prepareView reads.
        args.putParcelable("hobby", hobby);
        args.putParcelable("child", child);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_join_hobby;
    }

    @Override
    public void prepareView(@NonNull View root) {
        hobby = requireArguments().getParcelable("hobby");
        // The child may be absent, and bindData then shows an empty name.
        child = requireArguments().getParcelable("child");
    }

    @Override
    public void bindEvents(@NonNull View root) {
        SubmitButton joinButton = root.findViewById(R.id.btn_join);
        joinButton.setOnClickListener(v -> {
            JoinHobbyListener listener = (JoinHobbyListener) requireActivity();
            // The same permission test picks the label in bindData, so the button's text and
            // action agree. 0 reads 加入 and joins at once; any other value reads 申请加入 and asks the
            // host for the apply form.
            if (hobby.getPermission() == 0) {
                listener.joinGroup(joinButton);
            } else {
                // Passes the clicked view, not the SubmitButton, since no request is sent from
                // here.
                listener.onApply(v);
            }
        });
    }

    @Override
    public void bindData(@NonNull View root) {
        ((TextView) root.findViewById(R.id.tv_title)).setText(hobby.getGroupName());
        ((TextView) root.findViewById(R.id.tv_name)).setText(child == null ? "" : child.getName());
        ((TextView) root.findViewById(R.id.btn_join)).setText(hobby.getPermission() == 0 ? "加入" : "申请加入");
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onLoadResult(boolean bl) {
    }
}
