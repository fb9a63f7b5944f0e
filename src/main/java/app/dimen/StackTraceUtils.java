/*
 * Captures a Throwable's printed stack trace as a UTF-8 string by printing into an in-memory
 * buffer.
 */
package app.dimen;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * 堆栈跟踪工具类
 * <p>
 * 提供获取 Throwable 堆栈为字符串的方法
 * </p>
 */
public class StackTraceUtils {
    /**
     * 将 Throwable 的堆栈信息转换为字符串
     *
     * @param t 要转换的 Throwable
     * @return 堆栈信息字符串，若转换失败返回空字符串
     */
    public static String getStackTraceString(Throwable t) {
        // A null Throwable throws NullPointerException at printStackTrace.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // UnsupportedEncodingException comes only from the charset-name constructor. The Java
        // platform always supports UTF-8, so the empty-string branch is not reached in practice.
        try (PrintStream out = new PrintStream(outputStream, true, "UTF-8");){
            t.printStackTrace(out);
            out.flush();
            return new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
        } catch (UnsupportedEncodingException e1) {
            return "";
        }
    }


}
