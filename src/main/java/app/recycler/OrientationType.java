package app.recycler;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 描      述：方向类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface OrientationType {

    /**
     * 垂直
     */
    int VERTICAL = 1;
    /**
     * 水平
     */
    int HORIZONTAL = 0;
}
