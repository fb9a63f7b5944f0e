/*
 * Base for RecyclerView holders: initView runs once from the constructor, before any subclass
 * field initializers, and bindData then receives each item of type T.
 */
package app.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 描      述：所有RecyclerHolder的基类
 */
public abstract class BaseHolder<T> extends RecyclerView.ViewHolder {

    public BaseHolder(View itemView) {
        super(itemView);
        initView(itemView);
    }

    /**
     * 初始化View
     *
     * @param rootView item的根View
     */
    public abstract void initView(View rootView);

    /**
     * 绑定数据，类似于adapter中onBindViewHolder
     */
    public abstract void bindData(T data);

}
