/*
 * Contract for objects that write themselves to a binary stream and read themselves back from one.
 */
package record;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface BinaryRecord {
    void write(DataOutput out) throws IOException;
    void read(DataInput in) throws IOException;
}
