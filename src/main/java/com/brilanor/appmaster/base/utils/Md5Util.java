/*
 * Produces lowercase hexadecimal MD5 digests, either of a string's bytes in the platform default
 * charset or of a file's contents read in 1024-byte chunks. The string path formats each byte with
 * Integer.toHexString and zero-pads it. The file path uses the HEX_CHARS table through toHex. Both
 * give two characters per byte. Failures are printed rather than thrown, so the string path
 * returns an empty string and the file path returns null.
 */
package com.brilanor.appmaster.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	private static final char[] HEX_CHARS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a',
			'b', 'c', 'd', 'e', 'f' };

	public static String md5(String s) {
		MessageDigest digest;
		String str = "";
		try {
			digest = MessageDigest.getInstance("md5");
			byte[] bs = digest.digest(s.getBytes());
			StringBuilder sb = new StringBuilder();
			for (byte b : bs) {
				// Masking turns a negative byte such as -1 into 255, so toHexString gives "ff"
				// rather than "ffffffff".
				int i = b & 0xFF;
				String hexString = Integer.toHexString(i);
				// Values below 16 give one digit, e.g. 10 gives "a", so a zero is prepended to
				// keep two digits per byte.
				if (hexString.length() == 1) {
					sb.append("0");
				}
				sb.append(hexString);
			}
			str = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return str;
	}

    public static String md5File(File file) {
        String str = null;
        FileInputStream instream = null;
        try {
            instream = new FileInputStream(file);
            byte[] buf = new byte[1024];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int len = 0;
            // Only the first len bytes of buf are fed in, since a read can fill it partly.
            while ((len = instream.read(buf)) > 0) {
                digest.update(buf, 0, len);
            }
            byte[] bs = digest.digest();
            str = toHex(bs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (instream != null) {
                try {
                    instream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.logDebug("MD5Util"," str=" + str);
        return str;
    }

    private static String toHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder(buffer.length * 2);
        for (byte b : buffer) {
            // The high nibble comes first: for byte 0xA7 this picks 'a' and then '7'.
            sb.append(HEX_CHARS[(b & 0xF0) >>> 4]);
            sb.append(HEX_CHARS[b & 0x0F]);
        }
        return sb.toString();
    }
}
