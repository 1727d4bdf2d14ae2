import java.io.InputStream;

/**
 * Reads the game's text resources and keeps the script state: the 300 event flags and counters
 * that a save stores (progress), whether the player has control, the running event.
 */
public class ResourceLoader {
    static byte[] progress = new byte[300];
    static boolean scriptIdle;
    static int status;
    static int playerControl;
    static int currentEvent = -1;
    static int tempValue;

    /** The whole UTF-8 text resource at path; "" when it is missing. */
    static String readText(String path) {
        try {
            InputStream in = ResourceLoader.class.getResourceAsStream(path);
            if (in == null)
                return "";
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
