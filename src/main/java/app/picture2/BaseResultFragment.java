package app.picture2;

import android.content.Intent;

import app.fragment.BaseFragment;

/**
 * Fragment that reports whether its data changed and supplies the intent carrying the result.
 */
public abstract class BaseResultFragment extends BaseFragment {
    /**
     * 获取数据发生了改变的标志
     */
    public abstract boolean isChanged();

    /**
     * 获取数据
     */
    public abstract Intent getResultIntent();

    /**
     * Leaves the page with the shared-element return transition; the page sets the result intent.
     */
    public void close() {
        if (getActivity() != null) {
            getActivity().finishAfterTransition();
        }
    }

    /**
     * Leaves the page with a plain finish, used once the data changed; the page sets the result
     * intent.
     */
    public void closeWithResult() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
