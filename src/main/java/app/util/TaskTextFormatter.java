package app.util;

import com.ixrorel.promise.beans.task.DefaultTaskBean;
import com.ixrorel.promise.beans.task.OptionBean;

import java.util.Locale;

/**
 * Labels for a task's requirements: one option ("20分钟"), a time of day ("21:00") and the summary
 * line of a task, which joins its shown options.
 */
public class TaskTextFormatter {

    /**
     * The value without a trailing ".0", then the unit, e.g. 20 and "分钟" give "20分钟".
     */
    public static String formatOption(OptionBean option) {
        if (option == null) {
            return "";
        }
        float value = option.getValue();
        String number = value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
        return number + (option.getUnit() == null ? "" : option.getUnit());
    }

    public static String format(OptionBean option) {
        return formatOption(option);
    }

    /**
     * A time of day given in minutes from midnight, e.g. 1260 gives "21:00".
     */
    public static String formatTime(int minutes) {
        return String.format(Locale.CHINA, "%02d:%02d", minutes / 60 % 24, minutes % 60);
    }

    /**
     * The shown options of the task, separated by spaces.
     */
    public static String format(DefaultTaskBean task) {
        if (task == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        append(builder, task.getDurationRequire(), null);
        append(builder, task.getTimeRequire(), task.getTimeRequire() == null ? null : formatTime((int) task.getTimeRequire().getValue()));
        append(builder, task.getQuantityRequire(), null);
        append(builder, task.getFrequency(), null);
        return builder.toString();
    }

    public static String formatSummary(DefaultTaskBean task) {
        return format(task);
    }

    private static void append(StringBuilder builder, OptionBean option, String text) {
        if (option == null || !option.isShow()) {
            return;
        }
        if (builder.length() > 0) {
            builder.append(' ');
        }
        builder.append(text != null ? text : formatOption(option));
    }
}
