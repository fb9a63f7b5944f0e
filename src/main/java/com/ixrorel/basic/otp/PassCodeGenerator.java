/*
 * Derives short numeric codes from a MAC over an 8-byte big-endian counter or timestamp,
 * optionally followed by extra bytes, and checks codes against a window of neighbouring values.
 * Every path ends in computeCode, which hashes the data, truncates the hash to 31 bits and reduces
 * it to codeLength decimal digits, zero-padded by formatCode. The MacFunction is the only hashing
 * step, so a caller may pass a Mac or any custom function.
 */
package com.ixrorel.basic.otp;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;

import codec.MessageCodec;

public class PassCodeGenerator {

    public static final int TIME_STEP = 30;

    public static final int DEFAULT_LENGTH = 6;  //默认验证码长度

    public static final int MAX_LENGTH = 9; //最大长度

    public static final int DEFAULT_WINDOW = 1;


    public interface MacFunction {

        /**
         * 计算数据的 MAC 值
         *
         * @throws GeneralSecurityException 计算失败的时候
         */
        byte[] computeMac(byte[] data) throws GeneralSecurityException;
    }

    public final MacFunction macFunction;

    public final int codeLength; //验证码长度

    public static final int[] POWERS_OF_TEN = {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000};

    public PassCodeGenerator(final Mac mac) {
        this(mac, DEFAULT_LENGTH);
    }

    public PassCodeGenerator(MacFunction macFunction) {
        this(macFunction, DEFAULT_LENGTH);
    }

    public PassCodeGenerator(final Mac mac, int codeLength) {
        // Wraps the Mac so that each code calls doFinal once on the prepared bytes.
        this(new MacFunction() {
            @Override
            public byte[] computeMac(byte[] data) {
                return mac.doFinal(data);
            }
        }, codeLength);
    }

    @SuppressWarnings("SingleStatementInBlock")
    public PassCodeGenerator(MacFunction macFunction, int codeLength) {
        // Accepts 0 to 9; POWERS_OF_TEN has ten entries, so 9 is the largest index computeCode can
        // use.
        if ((codeLength < 0) || (codeLength > MAX_LENGTH)) {
            throw new IllegalArgumentException("PassCodeLength must be between 1 and " + 9 + " digits.");
        }

        this.macFunction = macFunction;
        this.codeLength = codeLength;
    }

    /**
     * 生成 MAX_LENGTH (9位数以内 ) 字码的区间，默认是 6 位
     *
     * @param timestamp 时间戳
     * @return 验证码
     */
    public String generate(long timestamp) throws GeneralSecurityException {

        return computeCode(
                ByteBuffer.allocate(8)
                        .putLong(timestamp)
                        .array());
    }


    /**
     * 生成验证码
     *
     * @param timestamp 时间戳
     * @param extra     额外的标识
     * @return 验证码
     * @throws GeneralSecurityException
     */
    public String generateWithExtra(long timestamp, byte[] extra) throws GeneralSecurityException {
        if (extra == null) {
            return generate(timestamp);
        }
        // Extra bytes follow the timestamp, so the same timestamp with different extra bytes gives
        // a different code.
        return computeCode(ByteBuffer.allocate(8 + extra.length)
                .putLong(timestamp)
                .put(extra, 0, extra.length)
                .array());
    }

    /**
     * @return 获取一个签名码
     * @throws GeneralSecurityException
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    public String computeCode(byte[] data) throws GeneralSecurityException {
        byte[] hash = macFunction.computeMac(data);
        // The low four bits of the last byte pick a start position between 0 and 15.
        int offset = hash[hash.length - 1] & 0xF;
        // Masking the sign bit keeps the value non-negative: an int of 0x80000000 plus 123456789
        // becomes 123456789, which mod 10^6 gives 456789.
        int truncatedHash = truncate(hash, offset) & 0x7FFFFFFF;
        int pinValue = truncatedHash % POWERS_OF_TEN[codeLength];
        return formatCode(pinValue);
    }

    /**
     * 从 offset 处读取 4 字节的大端整数
     */
    public final int truncate(byte[] hash, int offset) {
        DataInputStream input = new DataInputStream(
                new ByteArrayInputStream(hash, offset, hash.length - offset));
        try {
            return input.readInt();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public final String formatCode(int truncatedHash) {
        String result = Integer.toString(truncatedHash);
        // Left-pads with zeros up to codeLength: 42 with length 6 becomes 000042, and longer
        // values are kept as they are.
        for (int i = result.length(); i < codeLength; i++) {
            result = MessageCodec.concat("0", result);
        }
        return result;
    }


    public boolean verifyCode(long timestamp, String code) throws GeneralSecurityException {
        String expectedCode = generateWithExtra(timestamp, null);
        return expectedCode.equals(code);
    }

    /**
     * @param code              要验证的验证码
     * @param timestamp         时间戳
     * @param pastWindowSize    向过去验证时设置的最大窗口范围
     * @param futureWindowSize  向未来验证时设置的最大窗口范围
     * @return  true  匹配成功
     * @throws GeneralSecurityException
     */
    public boolean verifyWithWindow(String code, long timestamp, int pastWindowSize, int futureWindowSize) throws GeneralSecurityException {

        // Negative windows collapse to zero, which leaves only the exact timestamp.
        pastWindowSize = Math.max(pastWindowSize, 0); //确保值始终非负
        futureWindowSize = Math.max(futureWindowSize, 0);

        // Tries each value from timestamp minus the past window to timestamp plus the future
        // window. With both windows 1 and timestamp 100, it checks 99, 100 and 101 and stops at
        // the first match.
        for (int step = -pastWindowSize; step <= futureWindowSize; step++) {
            String candidate = generateWithExtra(timestamp + step, null);
            if (candidate.equals(code)) {
                return true;
            }
        }
        return false;
    }

    public boolean verifyWithDefaultWindow(long timestamp, String code) throws GeneralSecurityException {
        return verifyWithWindow(code, timestamp, DEFAULT_WINDOW, DEFAULT_WINDOW);
    }

}
