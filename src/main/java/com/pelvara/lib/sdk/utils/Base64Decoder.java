package com.pelvara.lib.sdk.utils;

import java.util.Arrays;

/**
 * Base64工具类
 *
 */

public class Base64Decoder {

    private static final char[] ENCODE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
            .toCharArray();

    /**
     * Indexed by char, so any character above 0xFF makes decode throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] DECODE_TABLE = new int[0x100];
    static {
        Arrays.fill(DECODE_TABLE, -1);
        for (int i = 0, n = ENCODE_CHARS.length; i < n; i++) {
            DECODE_TABLE[ENCODE_CHARS[i]] = i;
        }
        // '=' decodes as 0 so padding can take part in the 4-character groups without adding bits.
        DECODE_TABLE['='] = 0;
    }

    /**
     * Decodes the specified Base64 string into a newly-allocated byte array.
     * Characters that are not valid for Base64 decoding are skipped.
     *
     * @param s the string to decode
     * @return a newly-allocated byte array of the resulting binary data, or
     * null if the number of valid Base64 characters is not a multiple of 4.
     */
    public static byte[] decode(String s) {
        int count = s == null ? 0 : s.length();
        if (count == 0) {
            return new byte[0];
        }

        // Count the invalid characters.
        int invalid = 0;
        for (int i = 0; i < count; i++) {
            if (DECODE_TABLE[s.charAt(i)] < 0) {
                invalid++;
            }
        }

        // Check the validity of the length of the string.
        if ((count - invalid) % 4 != 0) {
            return null;
        }

        // Check the number of the "=" characters, if exists.
        int pad = 0;
        // Scans back from the end over characters that map to 0 or are invalid, counting only '='.
        // Because 'A' also maps to 0, trailing 'A's are passed over too.
        for (int i = count; i > 1; i--) {
            if (DECODE_TABLE[s.charAt(i - 1)] > 0) {
                break;
            }
            if (s.charAt(i - 1) == '=') {
                pad++;
            }
        }

        // Example: 8 valid characters with 1 pad give 8*6/8 - 1 = 5 bytes.
        int length = (((count - invalid) * 6) >> 3) - pad;
        byte[] b = new byte[length];

        for (int i = 0, index = 0; index < length; ) {
            int n = 0;
            // Skipped characters undo the k increment, so each group holds exactly four valid
            // characters.
            for (int k = 0; k < 4; i++) {
                int c = DECODE_TABLE[s.charAt(i)];
                if (c >= 0) {
                    n |= c << (18 - k * 6);
                } else {
                    k--;
                }
                k++;
            }
            b[index++] = (byte) (n >> 16);
            if (index < length) {
                b[index++] = (byte) (n >> 8);
                if (index < length) {
                    b[index++] = (byte) n;
                }
            }
        }

        return b;
    }

}
