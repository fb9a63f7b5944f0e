/*
 * Contract for an object that holds an integer offset value and receives offset resets.
 */
package ui.scroll;

public interface OffsetController {

    void setValue(int value);

    int getValue();

    void onOffsetReset(int offset);
}
