/*
 * Compresses and decompresses data in the zlib format used by the default Deflater and Inflater,
 * either as byte arrays or as streams. compress and compressTo produce data that decompress and
 * decompressStream read back. Each method makes its own Deflater or Inflater and ends it, so no
 * native state is shared between calls. For null or empty input the array methods return null and
 * compressTo writes nothing.
 */
package app.dimen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * 压缩与解压缩工具类
 * <p>
 * 提供基于 Deflater/Inflater 的压缩和解压缩功能
 * 支持字节数组和流式操作
 * </p>
 */
public class CompressUtils {
    /**
     * 将字节数据压缩后写入输出流
     *
     * @param unCompressArray 要压缩的数据
     * @param outputStream    输出流
     */
    public static void compressTo(byte[] unCompressArray, OutputStream outputStream) {
        // Null or empty input writes nothing to the stream.
        if (null != unCompressArray && unCompressArray.length > 0) {

            // Ending this deflater in finally frees its native memory. The caller's stream is
            // flushed but left open, so the caller still owns it.
            Deflater deflater = new Deflater();
            DeflaterOutputStream outStream = new DeflaterOutputStream(outputStream, deflater);
            try {
                outStream.write(unCompressArray, 0, unCompressArray.length);
                // finish() writes the remaining compressed bytes and the zlib trailer. Without it
                // the output could not be fully inflated.
                outStream.finish();
                outStream.flush();
            } catch (IOException e) {
                // Checked IO failures reach the caller unchecked, so callers cannot tell an empty
                // write from a failed one except by catching this.
                throw new RuntimeException(e);
            } finally {
                deflater.end();
            }

        }
    }

    /**
     * 压缩字节数组
     *
     * @param unCompressArray 待压缩数据
     * @return 压缩后的数据；输入为空时返回 null，压缩出错时返回原数据
     */
    public static byte[] compress(byte[] unCompressArray) {
        if (null != unCompressArray && unCompressArray.length > 0) {
            Deflater compresser = new Deflater();
            compresser.reset();
            compresser.setInput(unCompressArray);
            // Marking input as complete lets finished() become true once all output is drained.
            // Without this call the loop below would never end.
            compresser.finish();
            ByteArrayOutputStream bos = new ByteArrayOutputStream(unCompressArray.length);
            try {
                byte[] buf = new byte[1024];
                while (!compresser.finished()) {
                    int i = compresser.deflate(buf);
                    bos.write(buf, 0, i);
                }
                // The input is replaced only after the loop completes. If deflate throws, the
                // caught exception leaves the original bytes to be returned uncompressed.
                unCompressArray = bos.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            compresser.end();
            return unCompressArray;
        } else {
            return null;
        }

    }

    /**
     * 从输入流中读取并解压数据
     *
     * @param in 压缩数据输入流
     * @return 解压后的字节数组
     */
    public static byte[] decompressStream(InputStream in) {
        // The InflaterInputStream and the caller's stream are not closed here. On an IOException
        // the bytes inflated so far are returned.
        InflaterInputStream decompresserStream = new InflaterInputStream(in);
        int bufferSize = 1024;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(bufferSize);
        try {
            byte[] buffer = new byte[bufferSize];
            // 每次读取的长度为上一次实际读取的字节数
            int offset = bufferSize;
            // Each read asks for at most as many bytes as the previous read returned. For example,
            // after reads of 1024 and then 300, later reads are capped at 300. The loop stops when
            // read returns -1 at the end or 0.
            while ((offset = decompresserStream.read(buffer, 0, offset)) > 0) {
                baos.write(buffer, 0, offset);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    /**
     * 解压字节数组
     *
     * @param compressedArray 压缩数据
     * @return 解压后的数据，输入为空时返回 null
     * @throws Exception 解压过程中的异常
     */
    public static byte[] decompress(byte[] compressedArray) throws Exception {
        // Null or empty input returns null. Any inflate error, such as a DataFormatException for
        // corrupt data, reaches the caller.
        if (null != compressedArray && compressedArray.length > 0) {
            Inflater decompresser = new Inflater(); // 将compressedArray值放入decompresser容器中，待解压
            decompresser.reset();
            decompresser.setInput(compressedArray);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(compressedArray.length);
            try {
                byte[] buf = new byte[1024];
                // 解压
                while (!decompresser.finished()) {
                    int i = decompresser.inflate(buf);
                    // 数据不完整时不会再有进展，避免死循环
                    if (i == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                        throw new DataFormatException("incomplete compressed data");
                    }
                    bos.write(buf, 0, i);
                }
                compressedArray = bos.toByteArray();
            } catch (Exception e) {
                throw e;
            } finally {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Ending the inflater in finally frees native memory on both success and failure.
                decompresser.end();
            }
            return compressedArray;
        } else {
            return null;
        }
    }
}
