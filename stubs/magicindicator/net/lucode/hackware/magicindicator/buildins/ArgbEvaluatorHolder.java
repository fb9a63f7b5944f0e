// Stand-in for MagicIndicator (library not served by any registry): blends two ARGB colours.
package net.lucode.hackware.magicindicator.buildins;

public final class ArgbEvaluatorHolder {

    private ArgbEvaluatorHolder() {
    }

    public static int eval(float fraction, int startValue, int endValue) {
        int startA = (startValue >>> 24) & 0xff;
        int startR = (startValue >> 16) & 0xff;
        int startG = (startValue >> 8) & 0xff;
        int startB = startValue & 0xff;
        int a = startA + (int) (fraction * (((endValue >>> 24) & 0xff) - startA));
        int r = startR + (int) (fraction * (((endValue >> 16) & 0xff) - startR));
        int g = startG + (int) (fraction * (((endValue >> 8) & 0xff) - startG));
        int b = startB + (int) (fraction * ((endValue & 0xff) - startB));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
