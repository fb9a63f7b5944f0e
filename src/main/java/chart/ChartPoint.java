package chart;

/**
 * One point of a statistics chart: its value, the label written under it (empty for none) and its
 * colour.
 */
public class ChartPoint {

    public final int value;
    public final String label;
    /** The column's own colour; 0 for the chart's colour. */
    public final int color;

    public ChartPoint(int value, String label) {
        this(value, label, 0);
    }

    public ChartPoint(int value, String label, int color) {
        this.value = value;
        this.label = label;
        this.color = color;
    }
}
