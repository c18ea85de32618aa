package pelmevo;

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
        while ((index = strText.indexOf(strFind, start)) != -1) {
            sb.append(strText.substring(start, index)).append(strReplace);
            start = index + strFind.length();
        }
        sb.append(strText.substring(start));
        return sb.toString();
    }
}
