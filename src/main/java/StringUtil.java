import java.util.Vector;

/**
 * Text helpers (split, parseInt) and the event script: a StringUtil object is the callback that
 * the map and the message box run when they finish (runCommand).
 */
public class StringUtil {
    String command;

    /** Splits s at every occurrence of sep; a trailing "\r" of each piece is dropped. */
    static String[] split(String s, String sep) {
        Vector parts = new Vector();
        int from = 0;
        int at;
        while ((at = s.indexOf(sep, from)) >= 0) {
            parts.addElement(trim(s.substring(from, at)));
            from = at + sep.length();
        }
        parts.addElement(trim(s.substring(from)));
        String[] out = new String[parts.size()];
        parts.copyInto(out);
        return out;
    }

    private static String trim(String s) {
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    /** The integer in s, ignoring surrounding blanks; 0 when s holds none. */
    static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Stops whatever the script was waiting for. */
    static void reset() {
    }

    /** Runs the named script command. */
    void runCommand(String name) {
        command = name;
    }
}
