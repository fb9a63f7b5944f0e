/*
 * Glide Resource that wraps a non-null byte array and reports its length as the size; recycle does
 * nothing, so the array is left to garbage collection.
 */
package data;

import com.bumptech.glide.load.engine.Resource;

import androidx.annotation.NonNull;

import java.util.Objects;

public class ByteArrayResource implements Resource<byte[]> {

  public final byte[] data;

  public ByteArrayResource(byte[] data) {
    this.data = Objects.requireNonNull(data, "Argument must not be null");
  }

  @NonNull
  @Override
  public byte[] get() {
    return data;
  }

  @NonNull
  @Override
  public Class<byte[]> getResourceClass() {
    return byte[].class;
  }

  @Override
  public int getSize() {
    return data.length;
  }

  @Override
  public void recycle() {
    // Do nothing.
  }
}
