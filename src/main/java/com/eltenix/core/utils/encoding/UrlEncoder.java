/*
 * Percent-encodes strings for URLs. urlEncode uses the standard URLEncoder, while encodeCustom
 * works byte by byte on the string encoded in the given charset.
 */
package com.eltenix.core.utils.encoding;

import com.eltenix.core.utils.log.CoreLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncoder {

    public static String urlEncode(String toEncode, String charset) throws UnsupportedEncodingException {
        return URLEncoder.encode(toEncode, charset);
    }

    public static String urlEncodeQuietly(String toEncode, String charset) {
        try {
            // If the charset is unsupported, the error is logged and the input is returned
            // unchanged.
            toEncode = encodeCustom(toEncode, charset);
        } catch (UnsupportedEncodingException e) {
            CoreLog.e("ElteNix", "", e);
        }
        return toEncode;
    }

    // Percent-encodes every byte outside printable ASCII and the URL-unsafe characters
    public static String encodeCustom(String s, String charset)
            throws UnsupportedEncodingException {
        byte[] bytes = s.getBytes(charset);
        StringBuilder encodedUrlBuilder = new StringBuilder(bytes.length);

        for (int i = 0; i < bytes.length; i++) {
            // Java bytes are signed, so values from -128 to -1 are shifted into 128 to 255 before
            // the range checks.
            int val = bytes[i];
            if (val < 0) {
                val = 256 + val;
            }
            if (val <= 32 || val >= 127 || val == 34 || val == 37 || val == 60 || val == 62 || val == 32 || val == 91 || val == 92
                    || val == 93 || val == 94 || val == 96 || val == 123 || val == 124 || val == 125) {
                // Each escaped byte becomes a percent sign and two uppercase hex digits, e.g. a
                // space (32) becomes %20.
                encodedUrlBuilder.append(String.format("%%%02X", val));
            } else {
                encodedUrlBuilder.append((char) val);
            }
        }
        return encodedUrlBuilder.toString();
    }
}
