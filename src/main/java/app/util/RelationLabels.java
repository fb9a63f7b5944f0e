/*
 * Maps stored numeric codes for grade, relation and gender to display labels, returning an empty
 * string when a code has no label, and exposes the fixed label lists.
 */
package app.util;

import java.util.Arrays;
import java.util.List;

import app.dimen.CollectionUtils;

/**
 * 和孩子的关系、年级、性别的文本名称
 */
public class RelationLabels {

    public static final List<String> gradeLevels = Arrays.asList("幼儿园小班", "幼儿园中班", "幼儿园大班"
            , "小学1年级", "小学2年级", "小学3年级", "小学4年级", "小学5年级", "小学6年级", "6年级以上");

    public static final List<String> parentRelations = Arrays.asList("爸爸"
            , "妈妈", "爷爷", "奶奶", "外公", "外婆");

    public static final List<String> sonRelations = Arrays.asList("儿子"
            , "孙子", "外孙子", "弟弟", "其他");

    public static final List<String> daughterRelations = Arrays.asList("女儿"
            , "孙女", "外孙女", "妹妹", "其他");

    /**
     * The order here differs from sonRelations and daughterRelations, so a position in those lists
     * is not an index into this one; getRelationName reads this list with a 0-based index, where 0
     * is "其他".
     */
    public static final List<String> allRelations = Arrays.asList("其他", "儿子"
            , "女儿", "孙子", "孙女", "外孙子", "外孙女", "弟弟", "妹妹");

    public static String getGradeName(int gradeIndex) {
        // Grade codes start at 1: code 1 reads entry 0 and code 10 reads the last entry.
        if (CollectionUtils.isValidIndex(gradeIndex - 1, gradeLevels)) {
            return gradeLevels.get(gradeIndex - 1);
        }
        return "";
    }

    public static String getRelationName(int relationIndex) {
        if (CollectionUtils.isValidIndex(relationIndex, allRelations)) {
            return allRelations.get(relationIndex);
        }
        return "";
    }

    public static String getGenderName(int genderIndex) {
        // Only 1 and 2 have labels; every other code gives an empty string.
        switch (genderIndex) {
            case 1:
                return "男";
            case 2:
                return "女";
        }
        return "";
    }

    /**
     * The getters return the shared Arrays.asList lists: add or remove throws
     * UnsupportedOperationException, and set changes the list for every caller.
     */
    public static List<String> getAllRelations() {
        return allRelations;
    }

    public static List<String> getParentRelations() {
        return parentRelations;
    }

    public static List<String> getDaughterRelations() {
        return daughterRelations;
    }

    public static List<String> getSonRelations() {
        return sonRelations;
    }

    public static List<String> getGradeLevels() {
        return gradeLevels;
    }
}
