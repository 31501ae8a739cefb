/*
 * Static helpers for converting between bytes and Latin-1 strings, lowercasing ASCII, encoding a
 * UTF-16 char array as UTF-8, and the line separator resolved once at class load.
 */
package util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;

public final class Strings {
    public static String toLatin1String(byte[] bs) {
        char[] cs = new char[bs.length];
        for (int i = 0; i != cs.length; ++i) {
            // Masking with 0xFF maps negative bytes to chars 128-255, e.g. (byte)0xE9 becomes 'é'
            // instead of 0xFFE9.
            cs[i] = (char) (bs[i] & 0xFF);
        }
        return new String(cs);
    }

    public static byte[] toLatin1Bytes(String s) {
        byte[] bs = new byte[s.length()];
        for (int i = 0; i != bs.length; ++i) {
            // Keeps only each char's low 8 bits, so chars above 0xFF are truncated, e.g. U+0100
            // becomes 0x00.
            bs[i] = (byte) s.charAt(i);
        }
        return bs;
    }

    public static String toLowerAscii(String s) {
        char[] cs = s.toCharArray();
        boolean modified = false;
        for (int i = 0; i != cs.length; ++i) {
            char c = cs[i];
            if ('A' <= c && 'Z' >= c) {
                cs[i] = (char) (c - 'A' + 'a');
                modified = true;
            }
        }
        // Only A-Z change; when none occur the original instance is returned without copying.
        return modified ? new String(cs) : s;
    }

    public static void writeUtf8(char[] data,ByteArrayOutputStream out) throws IOException {
        for (int ti = 0; ti < data.length; ti ++) {
            int cd = data[ti];
            if (cd < 0x80) {
                out.write(cd);
            } else if (cd < 0x800) {
                out.write((cd >> 6) | 0xc0);
                out.write((cd & 0x3f) | 0x80);
            } else if (cd < 0xd800 || cd > 0xdfff) {
                out.write((cd >> 12) | 0xe0);
                out.write(((cd >> 6) & 0x3f) | 0x80);
                out.write((cd & 0x3f) | 0x80);
            } else {
                // surrogate pair
                if (ti + 1 >= data.length)
                    throw new IllegalStateException("invalid UTF-16 codepoint");
                int cd2 = data[++ti];
                // The first half must be a high surrogate, 0xD800-0xDBFF; a low surrogate first is
                // rejected.
                if (cd > 0xdbff)
                    throw new IllegalStateException("invalid UTF-16 codepoint");
                // E.g. 0xD83D 0xDE00 gives (0x03D << 10 | 0x200) + 0x10000 = 0x1F600, written as
                // four bytes.
                int codePoint = (((cd & 0x3ff) << 10) | (cd2 & 0x3ff)) + 0x10000;
                // 11110uuu 10uuzzzz 10yyyyyy 10xxxxxx
                out.write( (codePoint >> 18) | 0xf0);
                out.write( ((codePoint >> 12) & 0x3f) | 0x80);
                out.write( ((codePoint >> 6) & 0x3f) | 0x80);
                out.write( (codePoint & 0x3f) | 0x80);
            }
        }
    }

    
    public static String lineSeparator;
    static {
        // If reading the property throws, falls back to %n formatting, then to a bare "\n".
        try {
            lineSeparator = (String) AccessController.doPrivileged(
                new PrivilegedAction() {
                    public Object run()
                    {
                        return System.getProperty("line.separator");
                    }
                }
            );
        } catch (Exception e) {
            try {
                lineSeparator = String.format("%n");
            } catch (Exception e1) {
                lineSeparator = "\n";
            }
        }
    }
    
}
