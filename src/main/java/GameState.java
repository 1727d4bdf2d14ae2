/**
 * Where a started or loaded game stands: the save slot it came from and the play mode.
 */
public class GameState {
    static boolean skipIntro;
    static boolean continueFlag;
    int slotIndex = -1;
    byte mode;

    void reset() {
        slotIndex = -1;
        mode = 0;
    }

    void setMode(byte m) {
        mode = m;
    }
}
