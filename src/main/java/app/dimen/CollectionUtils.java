package app.dimen;

import java.util.Collection;

/**
 * 集合工具类
 * <p>
 * 提供集合判空、大小获取、索引校验等方法
 * 所有方法均静态，适用于各种集合类型
 * </p>
 */
public class CollectionUtils {
    /**
     * 判断集合是否为空
     *
     * @param collection 要检查的集合（可为 null）
     * @return true 如果集合为 null 或不包含任何元素
     */
    public static boolean isEmpty(Collection collection) {
        // A null collection and an empty one get the same answer.
        return (collection == null || collection.isEmpty());
    }

    /**
     * 判断指定索引是否有效
     *
     * @param index 要检查的索引
     * @param collection 被检查的集合（可为 null）
     * @return 当集合非 null 且 0 &lt;= index &lt; size 时返回 true
     */
    public static boolean isValidIndex(int index, Collection collection) {
        // Negative indexes and null collections are never valid, so a true result means the
        // element can be read directly.
        return (collection != null) && (index > -1) && (index < collection.size());
    }

    /**
     * 判断数组索引是否有效
     *
     * @param index 要检查的索引
     * @param array 被检查的数组（可为 null）
     * @return 当数组非 null 且 0 &lt;= index &lt; length 时返回 true
     */
    public static <T> boolean isValidIndex(int index, T[] array) {
        return (array != null) && (index > -1) && (index < array.length);
    }

    /**
     * 获取集合的大小
     *
     * @param collection 要检查的集合（可为 null）
     * @return 集合中元素个数；为 null 时返回 0
     */
    public static int sizeOf(Collection collection) {
        return (collection == null) ? 0 : collection.size();
    }

    /**
     * 获取数组的长度
     *
     * @param collection 要检查的数组（可为 null）
     * @return 数组长度；为 null 时返回 0
     */
    public static <T> int sizeOf(T[] collection) {
        // A null array counts as length 0, the same as a null collection.
        return (collection == null) ? 0 : collection.length;
    }
}
