/*
 * Mutable record holding a timestamp, a ratio and a byte payload. It is serialized as a fixed
 * header (long, float, int length) followed by the payload bytes.
 */
package record;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class DataRecord implements BinaryRecord {

    public long timestamp;
    public float ratio;
    public int length;
    public byte[] payload;

    public DataRecord() {
    }

    public DataRecord(long timestamp, float ratio, int length, byte[] payload) {
        this.timestamp = timestamp;
        this.ratio = ratio;
        this.length = length;
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }

    public int getLength() {
        return length;
    }

    public long getTimestamp() {
        return timestamp;
    }


    public float getRatio() {
        return ratio;
    }


    public void setPayload(byte[] payload) {
        this.payload = payload;
    }


    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }


    public void setRatio(float ratio) {
        this.ratio = ratio;
    }


    @Override
    public void write(DataOutput out) throws IOException {
        // The field order here must match read. Payload bytes are written only when payload is
        // non-null, and the byte count comes from length, not from the array size.
        out.writeLong(timestamp);
        out.writeFloat(ratio);
        out.writeInt(length);
        if (payload != null) {
            out.write(payload, 0, length);
        }
    }

    @Override
    public void read(DataInput in) throws IOException {
        this.timestamp = in.readLong();
        this.ratio = in.readFloat();
        this.length = in.readInt();
        // With length zero or negative, no bytes are read and payload keeps whatever value it had
        // before.
        if (length > 0) {
            byte[] bytes = new byte[length];
            in.readFully(bytes, 0, length);
            this.payload = bytes;
        }
    }
}
