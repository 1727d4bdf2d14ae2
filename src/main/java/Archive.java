import java.util.Vector;

/**
 * The tasks: the board's list (texts and data), and the accepted tasks in the journal.
 */
public class Archive {
    /** The task board: {title, description} and {type, ..., difficulty, ..., reputation, reward type (0 taels x 100, 1 item, 2 equipment), value}. */
    static String[][] questTexts;
    static byte[][] questData;
    static int[] indexMap;
    /** The accepted tasks: byte[10] rows {type, task, ...} that a save keeps, and their {name, description, ..., ...} texts. */
    static Vector entries = new Vector();
    static String[][] entryTexts;

    /** Accepts task number task of the board, once. */
    static void accept(int task) {
        for (int i = 0; i < entries.size(); i++)
            if (((byte[]) entries.elementAt(i))[1] == task) {
                GameCanvas.queueText("已经接受了这个任务");
                return;
            }
        byte[] e = new byte[10];
        e[0] = questData[task][0];
        e[1] = (byte) task;
        entries.addElement(e);
        refreshNames();
        GameCanvas.queueText("接受任务：#B" + questTexts[task][0]);
    }

    /** An abandoned task of type 1 lets go of what it held. */
    static void abandon(byte task, int how) {
        GameCanvas.queueText("放弃了任务：#B" + questTexts[task][0]);
    }

    /** Names the accepted tasks again after a change: {title, description, "", reward}; null when there are none. */
    static void refreshNames() {
        entryTexts = entries.size() == 0 ? null : new String[entries.size()][];
        for (int i = 0; i < entries.size(); i++) {
            byte[] e = (byte[]) entries.elementAt(i);
            byte[] d = questData[e[1]];
            String reward = d[8] == 0 ? d[9] * 100 + "两" : (d[8] == 1 ? GameData.partyDefs : GameData.itemDefs)[d[9]].name;
            entryTexts[i] = new String[] { questTexts[e[1]][0], questTexts[e[1]][1], "", reward };
        }
    }
}
