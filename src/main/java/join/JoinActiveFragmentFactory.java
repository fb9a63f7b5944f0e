/*
 * Builds the contest sign-up page for one child. newInstance stores the child and contest as
 * parcelable arguments, prepareView reads them back, and bindData fills in the two names and the
 * button label. The button's click sends a JoinActivityRequest carrying the contest id, child id,
 * level and source id. On failure, the button is enabled again and the server's message is shown.
 */
package join;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.WebDataJoinMatchBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import app.activity.JoinActivityRequest;
import app.fragment.BaseFragment;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import toast.ToastUtil;

/**
 * The join page of a contest for one child: it names the contest and the child, and its button
 * signs the child up. A successful join closes the host with RESULT_OK.
 */
public class JoinActiveFragmentFactory {

    /**
     * These keys must match the ones prepareView reads.
     */
    public static Fragment newInstance(ChildDetailBean child, WebDataJoinMatchBean match) {
        JoinActiveFragment fragment = new JoinActiveFragment();
        Bundle args = new Bundle();
        args.putParcelable("child", child);
        args.putParcelable("matchBean", match);
        fragment.setArguments(args);
        return fragment;
    }

    public static class JoinActiveFragment extends BaseFragment {
        public ChildDetailBean child;
        public WebDataJoinMatchBean match;

        @Override
        public int getLayoutId() {
            // Reuses the join-hobby layout, so the page relies on its tv_title, tv_name and
            // btn_join views.
            return R.layout.fragment_join_hobby;
        }

        @Override
        public void prepareView(@NonNull View root) {
            child = requireArguments().getParcelable("child");
            match = requireArguments().getParcelable("matchBean");
        }

        @Override
        public void bindEvents(@NonNull View root) {
            root.findViewById(R.id.btn_join).setOnClickListener(this::join);
        }

        @Override
        public void bindData(@NonNull View root) {
            ((TextView) root.findViewById(R.id.tv_title)).setText(match == null ? "" : match.activeName);
            ((TextView) root.findViewById(R.id.tv_name)).setText(child == null ? "" : child.getName());
            ((TextView) root.findViewById(R.id.btn_join)).setText("报名");
        }

        @Override
        public void loadData() {
        }

        @Override
        public void onLoadResult(boolean bl) {
        }

        private void join(View view) {
            // Without either argument the tap does nothing, and the button stays enabled.
            if (child == null || match == null) {
                return;
            }
            JoinActivityRequest request = new JoinActivityRequest();
            request.addHeader("activityId", match.getActiveId());
            request.addHeader("childId", child.getChildId());
            request.addHeader("level", match.level);
            request.addHeader("sourceId", match.sourceId);
            // The button stays disabled until the response arrives, so a second tap cannot send a
            // second sign-up.
            view.setEnabled(false);
            // The call is kept in disposables together with the fragment's other requests.
            disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<Object>() {
                @Override
                public void onStart(int requestCode) {
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onSuccess(Object data) {
                    requireActivity().setResult(Activity.RESULT_OK);
                    requireActivity().finish();
                }

                @Override
                public void onFailure(int code, String message) {
                    // Enabled again so the user can retry after reading the message.
                    view.setEnabled(true);
                    ToastUtil.show(context, message);
                }
            }));
        }
    }
}
