/*
 * Loads a child's avatar into a Fresco SimpleDraweeView, using the URL of the avatar taken from
 * the bean.
 */
package app.binding;

import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.facebook.drawee.view.SimpleDraweeView;

public final class ChildBinder {

    public static void bindAvatar(ChildDetailBean childDetailBean, SimpleDraweeView avatar) {
        avatar.setImageURI(childDetailBean.getAvatars().getUrl());
    }

}
