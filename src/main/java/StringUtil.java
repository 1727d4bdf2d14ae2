import java.util.Vector;

/**
 * Text helpers (split, parseInt) and the event script: a StringUtil object runs one event of
 * /events.txt, one command a line, and is the callback that a message box or the map runs when it
 * is done (runCommand).
 *
 * Commands ('#' between fields): say#head#align#name#text (dialogue), choose#subtitle#a|b#labelA|labelB
 * (choice list), msg#text (message, waits until it is gone), credits#text, ask#screen#skill ids (two-choice
 * box: learn a skill, or that screen), screen#n, map#id#x#y#direction, flag#i#v, if#i#v#label, goto#label, :label, gold#n,
 * shop#id (a shop of /shops.txt), master#skill ids (skills to learn for money), puzzle#first#last
 * (lantern levels), ending (the end of the story), tasks (the task board), finish#task (finishes that task if
 * it is accepted: its reward and reputation), recruit, upgrade, craft#item ids (things to make),
 * battle#enemy ids#level, end.
 */
public class StringUtil {
    static final String RESUME = "resume";
    String[] lines;
    int pc;
    boolean waiting;
    String[] pendingJump;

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

    /** Stops the running event. */
    static void reset() {
        GameData.script = null;
        ResourceLoader.currentEvent = -1;
    }

    /** Starts the named event, or, called back with RESUME, goes on with this one. */
    void runCommand(String name) {
        if (RESUME.equals(name)) {
            waiting = false;
            return;
        }
        lines = GameData.event(name);
        pc = 1;
        waiting = false;
        ResourceLoader.currentEvent = GameData.events.indexOf(lines);
        if (lines == null)
            reset();
    }

    /** Runs commands until one hands the screen over, waits, or the event ends. */
    void step() {
        if (pendingJump != null) {
            String[] jump = pendingJump;
            pendingJump = null;
            if (GameCanvas.choiceIndex >= 0 && GameCanvas.choiceIndex < jump.length)
                jumpTo(jump[GameCanvas.choiceIndex]);
        }
        while (!waiting && GameData.script == this && GameCanvas.screenState == 7) {
            if (lines == null || pc >= lines.length) {
                reset();
                return;
            }
            run(split(lines[pc++], "#"));
        }
    }

    private void jumpTo(String label) {
        for (int i = 1; i < lines.length; i++)
            if (lines[i].equals(":" + label))
                pc = i + 1;
    }

    private void run(String[] c) {
        String op = c[0];
        if (op.equals("say")) {
            GameCanvas.showDialog(parseInt(c[1]), parseInt(c[2]), c[3], c[4], false);
        } else if (op.equals("choose")) {
            GameCanvas.choicePrompt = c[1];
            GameCanvas.choiceTexts = split(c[2], "|");
            GameCanvas.choiceIndex = 0;
            GameCanvas.choiceSkippable = false;
            pendingJump = split(c[3], "|");
            GameCanvas.setScreen((byte) 11);
        } else if (op.equals("msg")) {
            waiting = true;
            GameCanvas.setCallback(this, RESUME);
            GameCanvas.queueText(c[1]);
        } else if (op.equals("credits")) {
            GameCanvas.creditsText = c[1];
            GameCanvas.setScreen((byte) 25);
        } else if (op.equals("ask")) {
            run(new String[] { "master", c[2] });
            GameCanvas.instance.answerScreen = parseInt(c[1]);
            GameCanvas.instance.firstAnswer = true;
            GameCanvas.setScreen((byte) 66);
        } else if (op.equals("shop")) {
            String[] shop = GameData.shops[parseInt(c[1])];
            GameCanvas.instance.setDisplayData(new Vector(), GameData.table(shop[1]));
            short[] ids = GameData.numbers(shop[2]);
            for (int i = 0; i < ids.length; i++)
                GameCanvas.instance.displayList.addElement(shop[1].equals("equip") ? GameData.newPiece(ids[i]) : new short[] { ids[i] });
            GameCanvas.instance.pricePercent = 100;
            GameCanvas.setScreen((byte) 49);
        } else if (op.equals("master")) {
            GameCanvas.instance.pricePercent = 100;
            GameCanvas.instance.setItems(GameData.numbers(c[1]), 0);
            GameCanvas.instance.skillMenuMode = 0;
            GameCanvas.setScreen((byte) 38);
        } else if (op.equals("puzzle")) {
            GameCanvas.usePair(parseInt(c[1]), parseInt(c[2]));
        } else if (op.equals("ending")) {
            GameData.endFlag = true;
            GameCanvas.setScreen((byte) 14);
        } else if (op.equals("tasks")) {
            GameCanvas.logRow = GameCanvas.logOffset = 0;
            GameCanvas.parseColoredText(Archive.questTexts[0][1], GameCanvas.footerText);
            GameCanvas.setScreen((byte) 60);
        } else if (op.equals("finish")) {
            int task = parseInt(c[1]);
            for (int i = 0; i < Archive.entries.size(); i++)
                if (((byte[]) Archive.entries.elementAt(i))[1] == task) {
                    byte[] d = Archive.questData[task];
                    if (d[8] == 0)
                        GameData.gold += d[9] * 100;
                    else if (d[8] == 1)
                        GameData.addItem(GameData.partyItems, GameData.partyDefs, d[9], 1, false);
                    else
                        GameData.addEquipment(d[9], false, false);
                    GameData.reputation += d[7];
                    String reward = Archive.entryTexts[i][3];
                    Archive.entries.removeElementAt(i);
                    Archive.refreshNames();
                    run(new String[] { "msg", "完成任务：#B" + Archive.questTexts[task][0] + "#A，获得#B" + reward + "#A，声望+" + d[7] });
                    return;
                }
        } else if (op.equals("recruit")) {
            if (GameData.recruitPool == null) {
                GameCanvas.queueText("没有人可以招募了");
                return;
            }
            GameCanvas.instance.recruitOffset = GameCanvas.instance.recruitCursor = 0;
            GameCanvas.instance.previewRecruit(GameData.recruitPool[0]);
            GameCanvas.setScreen((byte) 62);
        } else if (op.equals("upgrade")) {
            GameCanvas.instance.setItems(null, 1);
            GameCanvas.instance.updateUpgradeTools();
            GameCanvas.setScreen((byte) 64);
        } else if (op.equals("craft")) {
            short[] ids = GameData.numbers(c[1]);
            GameCanvas.instance.setDisplayData(new Vector(), GameData.partyDefs);
            for (int i = 0; i < ids.length; i++)
                GameCanvas.instance.displayList.addElement(new short[] { ids[i] });
            GameCanvas.instance.updateCraftParts();
            GameCanvas.setScreen((byte) 65);
        } else if (op.equals("battle")) {
            short[] ids = GameData.numbers(c[1]);
            byte[] b = new byte[ids.length];
            for (int i = 0; i < ids.length; i++)
                b[i] = (byte) ids[i];
            GameData.startBattle(b, parseInt(c[2]));
        } else if (op.equals("screen")) {
            GameCanvas.setScreen((byte) parseInt(c[1]));
        } else if (op.equals("map")) {
            GameData.enterMap(parseInt(c[1]));
            GameData.moveTo(parseInt(c[2]), parseInt(c[3]), parseInt(c[4]), true);
        } else if (op.equals("flag")) {
            ResourceLoader.progress[parseInt(c[1])] = (byte) parseInt(c[2]);
        } else if (op.equals("if")) {
            if (ResourceLoader.progress[parseInt(c[1])] == parseInt(c[2]))
                jumpTo(c[3]);
        } else if (op.equals("goto")) {
            jumpTo(c[1]);
        } else if (op.equals("gold")) {
            GameData.gold += parseInt(c[1]);
        } else if (op.equals("end")) {
            pc = lines.length;
        }
    }
}
