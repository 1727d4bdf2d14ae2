import java.util.Vector;

/**
 * The tasks: the board's list (texts and data), and the accepted tasks in the journal.
 */
public class Archive {
    /** The task board: {title, description} and {type, ..., difficulty, ..., reputation, reward type, value}. */
    static String[][] questTexts;
    static byte[][] questData;
    static int[] indexMap;
    /** The accepted tasks: byte[] rows and their {name, description, ..., ...} texts. */
    static Vector entries = new Vector();
    static String[][] archiveNames;

    static void select(int task) {
    }

    static void release(byte task, int how) {
    }

    static void save() {
    }
}
