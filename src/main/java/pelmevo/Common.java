package pelmevo;

import java.io.UnsupportedEncodingException;

public class Common {

    /**
     * The portal's base address; Midlet appends mobile_api/... to it
     */
    public static String getUrl() {
        return "http://www.topup-portal.example/";
    }

    /**
     * Replaces every occurrence of strFind in strText by strReplace
     */
    public static String replace(String strText, String strFind, String strReplace) {
        StringBuffer sb = new StringBuffer();
        int start = 0;
        int index;
        // Matches don't overlap, since the search resumes past each one: replacing "aa" by "b" in
        // "aaa" gives "ba".
        while ((index = strText.indexOf(strFind, start)) != -1) {
            sb.append(strText.substring(start, index)).append(strReplace);
            start = index + strFind.length();
        }
        sb.append(strText.substring(start));
        return sb.toString();
    }

    /**
     * Encodes a query string value: letters, digits and -_.* stay, every
     * other byte of its UTF-8 form becomes %XX
     */
    public static String urlEncode(String strText) {
        StringBuffer sb = new StringBuffer();
        byte[] bytes;
        try {
            bytes = strText.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            bytes = strText.getBytes();
        }
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns the signed byte into 0..255, so bytes above 127 don't give negative
            // table indexes.
            int chr = bytes[i] & 0xFF;
            if ((chr >= 'a' && chr <= 'z') || (chr >= 'A' && chr <= 'Z') || (chr >= '0' && chr <= '9') || "-_.*".indexOf(chr) != -1) {
                sb.append((char) chr);
            } else {
                // A space becomes %20, never +; "é" is C3 A9 in UTF-8, so it becomes %C3%A9.
                sb.append('%').append("0123456789ABCDEF".charAt(chr >> 4)).append("0123456789ABCDEF".charAt(chr & 0xF));
            }
        }
        return sb.toString();
    }
}
