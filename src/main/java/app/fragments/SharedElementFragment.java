/*
 * Gives fragments a hook to adjust shared-element transition views; the default does nothing.
 */
package app.fragments;

import android.content.Intent;
import android.view.View;

import java.util.List;
import java.util.Map;

import app.fragment.BaseFragment;

public abstract class SharedElementFragment extends BaseFragment {

    public void mapSharedElements(Intent intent, List<String> names, Map<String, View> sharedElements) {
        // 默认不处理，供子类重写
    }
}
