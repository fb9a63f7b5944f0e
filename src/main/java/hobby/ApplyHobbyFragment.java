/*
 * Shows the group's name above a reason field. The group arrives as the parcelable argument
 * "hobby", is read in prepareView and used in bindData. Submit passes the button and the trimmed
 * reason to the host through inviteMember.
 */
package hobby;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.library.view.SubmitButton;

import app.fragment.BaseFragment;

/**
 * 申请加入兴趣组: the reason typed here goes with the application.
 */
public class ApplyHobbyFragment extends BaseFragment {

    public HobbyBean hobby;

    public static ApplyHobbyFragment newInstance(HobbyBean hobby) {
        ApplyHobbyFragment fragment = new ApplyHobbyFragment();
        Bundle args = new Bundle();
        args.putParcelable("hobby", hobby);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_apply_hobby;
    }

    @Override
    public void prepareView(@NonNull View root) {
        // Read here so that bindData, which runs after, has the group to show.
        hobby = requireArguments().getParcelable("hobby");
    }

    @Override
    public void bindEvents(@NonNull View root) {
        SubmitButton submitButton = root.findViewById(R.id.btn_submit);
        EditText contentInput = root.findViewById(R.id.input_content);
        // The host activity must implement JoinHobbyListener, or this cast throws on tap. A reason
        // of only spaces arrives as an empty string and is passed on as is.
        submitButton.setOnClickListener(v -> ((JoinHobbyListener) requireActivity())
                .inviteMember(submitButton, contentInput.getText().toString().trim()));
    }

    @Override
    public void bindData(@NonNull View root) {
        ((TextView) root.findViewById(R.id.tv_title)).setText(hobby.getGroupName());
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onLoadResult(boolean bl) {
    }
}
