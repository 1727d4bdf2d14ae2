import java.util.Vector;

/**
 * The special entries a save keeps as rows of 10 bytes.
 */
public class Inventory {
    static Vector entries = new Vector();

    static void rebuild() {
    }
}
