/*
 * True for null, empty or whitespace-only input; for example, "  " is empty once trimmed.
 */
package et.song.app.yu.op.tools;

public class StringUtil {
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
