package app.fragments;

import android.content.Intent;
import android.view.View;

import app.fragment.BaseFragment;

import java.util.List;
import java.util.Map;

/**
 * 具有共享元素能力的BaseFragment
 */
public abstract class AbstractSharedElementFragment extends BaseFragment {

    /**
     * 映射共享元素
     */
    public abstract void mapSharedElements(
            Intent intent,
            List<String> sharedElementNames,
            Map<String, View> namedSharedElementViews
    );

    /**
     * 处理传入的意图
     */
    public abstract void applyIntent(Intent intent);
}
