import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Canvas for every game screen. screenState decides which branch of processKey handles a key. The
 * states -5 to -1 run in a chain that ends at state 2.
 */
public final class GameCanvas extends Canvas {
    static SmsPayment currentScreen;
    protected static final byte MENU_TOP = 6;
    protected static final byte ICON_BOOTS = 23;
    protected static final byte ICON_RING = 35;
    protected static final byte MENU_ENTER = 40;
    protected static final byte ICON_POTION = 70;
    /**
     * Starts at -4, the first state of the chain -4, -3, -2, -1, 2 that processKey walks on key
     * presses.
     */
    static byte screenState = -4;
    /**
     * Target of the back key in states 4, 5, 6, 12, 18 and 27, and of leaving the scroll pick in
     * state 31.
     */
    static byte returnState = -4;
    static int cursorIndex2 = 0;
    static byte fadeTimer;
    Game game;
    static GameCanvas instance;
    OptionsMenu optionsMenu = new OptionsMenu();
    DebugMenu debugMenu;
    public int selectedIndex3 = 0;
    /**
     * Same shape as itemTable using the length of row 0. State 69 indexes rows 1 and 2 with their
     * own lengths, so those rows must be no longer than row 0. A 0 entry is still unpaid and 1 is
     * paid.
     */
    byte[][] mapData = new byte[itemTable.length][itemTable[0].length];
    char[][][] coloredLines;
    byte teamSlot = 0;
    byte reserveCursor = 0;
    boolean leftPaneFocus = true;
    byte maxRows = 6;
    byte nextState;
    byte journalOrigin;
    String[] menuLabels = { "\u5e2e\u52a9\u8bf4\u660e", "\u83dc\u5355\u80cc\u666f", "\u6e38\u620f\u97f3\u4e50",
            "\u5b58\u6863", "\u8fd4\u56de\u4e3b\u83dc\u5355" };
    static byte submenuIndex;
    byte[] submenuOrder = { 0, 1, 2, 3 };
    static int colorIndex = 0;
    int frameTick = 0;
    byte equipSetIndex;
    /**
     * Eight entries until state 30 replaces it with the hero's own skillSets row.
     */
    short[] equipSlots = new short[8];
    byte equipCursor;
    int selectedRow;
    byte listRows2 = 6;
    /**
     * Row 0 means unequip. Every other entry is an index into game.armoryItems.
     */
    byte[] filteredIndices;
    Vector messages = new Vector();
    byte listMode;
    int cursorIndex;
    Vector displayList;
    ItemDef[] displayTable;
    /**
     * Runs parallel to displayList in state 65 and holds one part-state array per entry.
     */
    Vector comboStates = new Vector();
    /**
     * Runs parallel to game.armoryItems in state 64. A first entry of -1 marks a missing tool.
     */
    Vector buyItems = new Vector();
    byte recruitCursor = 0;
    byte recruitOffset = 0;
    byte recruitRows = 4;
    public static final byte DEFAULT_MODE = 0;
    byte visibleItems = 6;
    byte skillMenuMode = 0;
    boolean decreasePressed;
    boolean increasePressed;
    byte cursorRow;
    byte scrollOffset;
    boolean confirmPending;
    byte menuPage;
    boolean recordLocked;
    int score;
    int selectedIndex4;
    int panelMode;
    /**
     * The hero that screens 30 to 53 act on. Leaving those screens reloads it from
     * partySlots[selectedIndex4].
     */
    static Hero currentHero;
    int counter;
    boolean isExpanded;
    static byte flashTimer = 0;
    static int hintIndex;
    static String[] hintTexts;
    static boolean hintSkippable;
    static boolean dialogScrollPending;
    String[][] creditLines;
    static int textScroll;
    static byte scrollDelta = 0;
    static boolean scrollEnabled = false;
    /**
     * Two-entry holder that parseColoredText fills with the current page text.
     */
    static char[][] diaryChars = new char[2][];
    int creditPage;
    static boolean keyHandled;
    public static boolean keyPressed = false;
    byte[] cellFlags;
    public static boolean paused2 = false;
    public static byte phase;
    public static final int PANEL_COUNT = 11;
    byte moveCount;
    int listRow;
    /**
     * Two-entry holder for the footer of the selected journal, archive or log row.
     */
    static char[][] footerText = new char[2][];
    byte[] journalIds;
    int visibleRows;
    static int pageRows = 6;
    static int logRow = 0;
    static int logOffset = 0;
    String[] bannerNames;
    static int usedItemId;
    /**
     * 1 targets the single hero at targetIndex. 2 targets every occupied party slot.
     */
    static int targetMode;
    static int targetIndex;
    static int uiTarget = 0;
    static boolean stateFlag = false;

    // Dispatches a key press to the handler of the current screen.
    public void processKey(int keyCode) {
        // While the debug menu is active it takes every key, ahead of the timer and pause checks.
        if (DebugMenu.menuActive) {
            debugMenu.onKeyPressed(keyCode);
            return;
        }
        // Every key is recorded, even when the timers or the pause below drop it. 35 is
        // Canvas.KEY_POUND.
        debugMenu.recordKey(keyCode);
        if (keyCode == 35) {
            debugMenu.setPage((byte) 0);
        }
        // Keys arriving while either flashTimer or fadeTimer is positive do nothing past the debug
        // recording.
        if (flashTimer <= 0 && fadeTimer <= 0) {
            // While paused, a key only moves phase from 3 to 4, and keyHandled is not set.
            if (paused2) {
                if (phase == 3)
                    phase = 4;
                return;
            }
            // keyPressed is only ever set by the select group (-5, 53, -6). It is not cleared in
            // this method.
            if (keyCode == -5 || keyCode == 53 || keyCode == -6) {
                keyPressed = true;
            }
            // Set for every key that reaches the screen switch, including keys no case uses.
            keyHandled = true;
            switch (screenState) {
                case -5:
                    setScreen((byte) -4);
                    break;
                case -4:
                    // This handler never changes cursorIndex2 in this state, so presses are
                    // ignored until it exceeds 10.
                    if (cursorIndex2 > 10) {
                        setScreen((byte) -3);
                        Sound.playSound(390);
                    }
                    break;
                case -3:
                    if (cursorIndex2 > 10) {
                        setScreen((byte) -2);
                    }
                    break;
                case -2:
                    switch (keyCode) {
                        case -5:
                        case -6:
                        case 53:
                            // Select keys store volume 50. The -7 key stores 0 and is the only
                            // path that also assigns OptionsMenu.volume here. Both then apply the
                            // settings and move on to state -1.
                            optionsMenu.setVolume(50);
                            optionsMenu.applySettings(0, -1);
                            setScreen((byte) -1);
                            break;
                        case -7:
                            optionsMenu.setVolume(0);
                            OptionsMenu.volume = 0;
                            optionsMenu.applySettings(0, -1);
                            setScreen((byte) -1);
                            break;
                    }
                    break;
                case -1:
                    // Presses are ignored until cursorIndex2 reaches 5. The clouds are initialised
                    // before the main menu opens.
                    if (cursorIndex2 >= 5) {
                        initClouds();
                        setScreen((byte) 2);
                    }
                    break;
                case 0:
                    switch (keyCode) {
                        case -6:
                            setScreen((byte) 2);
                            break;
                    }
                    break;
                case 2:
                    switch (keyCode) {
                        case 52:
                        case -3:
                            // The left and right groups wrap cursorIndex2 over seven entries, 0 to
                            // 6, matching the cases below.
                            cursorIndex2 = cursorIndex2 == 0 ? 6 : cursorIndex2 - 1;
                            break;
                        case 54:
                        case -4:
                            cursorIndex2 = cursorIndex2 == 6 ? 0 : cursorIndex2 + 1;
                            break;
                        case 53:
                        case -5:
                        case -6:
                            switch (cursorIndex2) {
                                case 0:
                                    menuPage = 0;
                                    setScreen((byte) 27);
                                    break;
                                case 1:
                                    game.flushDialog();
                                    // setScreen(1) runs before savedFlag is set, so it sees the
                                    // previous value.
                                    setScreen((byte) 1);
                                    game.savedFlag = true;
                                    break;
                                case 2:
                                    setScreen((byte) 4);
                                    break;
                                case 3:
                                    creditPage = 0;
                                    // The first page is parsed before entering state 5. Paging in
                                    // states 5 and 6 only moves creditPage and resets textScroll,
                                    // and does not parse again.
                                    parseColoredText(creditLines[creditPage][1], diaryChars);
                                    setScreen((byte) 5);
                                    break;
                                case 4:
                                    setScreen((byte) 6);
                                    break;
                                case 5:
                                    setScreen((byte) 17);
                                    break;
                                case 6:
                                    GameMIDlet.menu.openMenu();
                                    break;
                            }
                            break;
                    }
                    break;
                case 3:
                    switch (keyCode) {
                        case -11:
                        case -7:
                            setScreen((byte) 29);
                            break;
                        case 53:
                        case -5:
                        case -6:
                            switch (cursorIndex2) {
                                case 0:
                                    creditPage = 0;
                                    parseColoredText(creditLines[creditPage][1], diaryChars);
                                    setScreen((byte) 5);
                                    break;
                                case 3:
                                    // The save screen opens when the leader's tag is 0 or owned
                                    // item 0 is held. Otherwise party item 34 leads to state 72,
                                    // and if none of these hold only a message is shown.
                                    if (game.leader.tag == 0) {
                                        menuPage = 0;
                                        setScreen((byte) 12);
                                    } else if (game.countMatches(game.ownedItems, game.ownedDefs, 0) > 0) {
                                        menuPage = 0;
                                        setScreen((byte) 12);
                                    } else if (game.countMatches(game.partyItems, game.partyDefs, 34) > 0) {
                                        setScreen((byte) 72);
                                    } else {
                                        queueText("\u53ea\u6709\u5728\u4e16\u754c\u5730\u56fe\u624d\u53ef\u4ee5\u5b58\u6863");
                                    }
                                    break;
                                case 4:
                                    setScreen((byte) 18);
                                    initClouds();
                                    optionsMenu.applySettings(0, -1);
                                    break;
                            }
                            break;
                        case 54:
                        case -4:
                            switch (cursorIndex2) {
                                case 1:
                                    // colorIndex wraps over three values, 0 to 2.
                                    colorIndex = colorIndex == 2 ? 0 : colorIndex + 1;
                                    break;
                                case 2:
                                    // The cast to byte is safe because the value stays within 0 to
                                    // 100. Stepping by 20 only stops on an exact 100 or 0, so that
                                    // range holds while the volume is a multiple of 20.
                                    OptionsMenu.volume = (byte) (OptionsMenu.volume == 100 ? 100 : OptionsMenu.volume + 20);
                                    optionsMenu.setVolume(OptionsMenu.volume);
                                    break;
                            }
                            break;
                        case 52:
                        case -3:
                            switch (cursorIndex2) {
                                case 1:
                                    colorIndex = colorIndex == 0 ? 2 : colorIndex - 1;
                                    break;
                                case 2:
                                    OptionsMenu.volume = (byte) (OptionsMenu.volume == 0 ? 0 : OptionsMenu.volume - 20);
                                    optionsMenu.setVolume(OptionsMenu.volume);
                                    break;
                            }
                            break;
                        case -1:
                        case 50:
                            // The menu wraps over menuLabels.length entries, indexed 0 to length -
                            // 1.
                            cursorIndex2 = cursorIndex2 == 0 ? menuLabels.length - 1 : cursorIndex2 - 1;
                            break;
                        case -2:
                        case 56:
                            cursorIndex2 = cursorIndex2 == menuLabels.length - 1 ? 0 : cursorIndex2 + 1;
                            break;
                    }
                    break;
                case 4:
                    switch (keyCode) {
                        case 54:
                        case -4:
                            OptionsMenu.volume = (byte) (OptionsMenu.volume == 100 ? 100 : OptionsMenu.volume + 20);
                            optionsMenu.setVolume(OptionsMenu.volume);
                            break;
                        case 52:
                        case -3:
                            OptionsMenu.volume = (byte) (OptionsMenu.volume == 0 ? 0 : OptionsMenu.volume - 20);
                            optionsMenu.setVolume(OptionsMenu.volume);
                            break;
                        case -7:
                        case -11:
                            setScreen(returnState);
                            break;
                    }
                    break;
                case 5:
                case 6:
                    switch (keyCode) {
                        case 54:
                        case -4: {
                            final int length4 = creditLines.length;
                            creditPage++;
                            // Paging wraps. With three pages, right on page 2 goes to 0 and left
                            // on page 0 goes to 2.
                            if (creditPage > length4 - 1) {
                                creditPage = 0;
                            }
                            textScroll = 0;
                            break;
                        }
                        case 52:
                        case -3: {
                            final int length5 = creditLines.length;
                            creditPage--;
                            if (creditPage < 0) {
                                creditPage = length5 - 1;
                            }
                            textScroll = 0;
                            break;
                        }
                        case 56:
                        case -2:
                            // Vertical keys only request a scroll step when scrolling is enabled.
                            if (scrollEnabled)
                                scrollDelta = 1;
                            break;
                        case 50:
                        case -1:
                            if (scrollEnabled)
                                scrollDelta = -1;
                            break;
                        case -7:
                            textScroll = 0;
                            setScreen(returnState);
                            break;
                    }
                    break;
                case 7:
                    // The game handler always sees the key first. The extra keys below only apply
                    // once resources are loaded.
                    game.handleKey(keyCode);
                    if (ResourceLoader.loaded) {
                        switch (keyCode) {
                            case 55:
                                // With countOf(1) at 0 or less, the ritual needs party item 33 and
                                // uses one up. Otherwise it works without using anything.
                                if (game.countOf(1) <= 0) {
                                    if (game.countMatches(game.partyItems, game.partyDefs, 33) > 0) {
                                        game.ritualUsed = true;
                                        queueText("\u70b9\u71c3\u4e86\u9a71\u9b54\u9999\u6b64\u5730\u56fe\u6e05\u9664\u6240\u6709\u654c\u4eba\uff0c\u901a\u7f09\u72af\u548c\u91d1\u94b1\u87f9\u65e0\u6548");
                                        game.changeItem(game.partyItems, game.partyDefs, 33, 1, false);
                                    } else {
                                        queueText("\u6ca1\u6709\u9a71\u9b54\u9999");
                                    }
                                } else {
                                    game.ritualUsed = true;
                                    queueText("\u70b9\u71c3\u4e86\u9a71\u9b54\u9999\u6b64\u5730\u56fe\u6e05\u9664\u6240\u6709\u654c\u4eba\uff0c\u901a\u7f09\u72af\u548c\u91d1\u94b1\u87f9\u65e0\u6548");
                                }
                                break;
                            case -7:
                                if (game.leader.tag == 0) {
                                    // Only when the leader's tag is 0 and character 1 is selected.
                                    // previousChar is saved before selectedChar is reset to 0.
                                    if (game.selectedChar == 1) {
                                        StringUtil.reset();
                                        game.map = game.elements[1].mapId;
                                        game.mapX = game.elements[1].entryX;
                                        game.mapY = game.elements[1].mapGroup;
                                        game.previousChar = game.selectedChar;
                                        game.selectedChar = 0;
                                        game.moveTo(112, 272, 0, true);
                                        game.enterMap(1);
                                    }
                                }
                                break;
                            case 57:
                                // The journal needs flag 9. Without it only a message is shown.
                                if (ResourceLoader.flags[9] == 0) {
                                    queueText("\u65e5\u8bb0\u529f\u80fd\u672a\u6253\u5f00");
                                    return;
                                }
                                // Every entry to state 28 in this method sets nextState with it.
                                if (game.elements[game.selectedChar].menuAllowed) {
                                    setScreen((byte) 28);
                                    // journalIds refers to game.cityPath. null skips the footer,
                                    // and a non-null array must have at least one entry for index
                                    // 0.
                                    journalIds = game.cityPath;
                                    moveCount = 0;
                                    listRow = 0;
                                    selectedRow = 0;
                                    if (journalIds != null)
                                        parseColoredText(GameData.descs[journalIds[listRow + selectedRow]][1], footerText);
                                    // Marks the journal as opened from state 7, so back in state
                                    // 34 returns there.
                                    journalOrigin = 7;
                                    nextState = 34;
                                }
                                break;
                            case -6:
                                if (game.elements[game.selectedChar].menuAllowed) {
                                    setScreen((byte) 28);
                                    nextState = 29;
                                    submenuIndex = 0;
                                }
                                break;
                        }
                    }
                    break;
                case 8:
                    setScreen((byte) 18);
                    break;
                case 11:
                    switch (keyCode) {
                        case 56:
                        case -2:
                            // hintIndex is clamped to 0 through hintTexts.length - 1, with no
                            // wrap.
                            hintIndex = Math.min(hintIndex + 1, hintTexts.length - 1);
                            break;
                        case 50:
                        case -1:
                            hintIndex = Math.max(hintIndex - 1, 0);
                            break;
                        case -7:
                            // Back only leaves a skippable hint, and it clears hintIndex to -1.
                            // The select group leaves without resetting it.
                            if (hintSkippable) {
                                setScreen((byte) 7);
                                hintIndex = -1;
                            }
                            break;
                        case -5:
                        case -6:
                        case 53:
                            setScreen((byte) 7);
                            break;
                    }
                    break;
                case 10:
                case 21:
                    switch (keyCode) {
                        case -5:
                        case 53:
                            dialogScrollPending = true;
                            break;
                    }
                    break;
                case 12:
                case 27:
                    switch (keyCode) {
                        case -2:
                        case 56:
                        case -1:
                        case 50:
                            // The page toggles between two record slots, 0 and 1, unless the
                            // choice is locked.
                            if (!recordLocked)
                                menuPage = (byte) (menuPage == 0 ? 1 : 0);
                            break;
                        case -5:
                        case 53:
                        case -6:
                            // Confirm on state 12 only locks the page choice. Only state 27 loads
                            // a record.
                            if (screenState == 12) {
                                recordLocked = true;
                            } else if (screenState == 27) {
                                if (loadRecord(menuPage, true)) {
                                    // savedFlag is set before setScreen(1) here. The main menu
                                    // path sets it after.
                                    game.savedFlag = true;
                                    setScreen((byte) 1);
                                } else {
                                    queueText("\u6ca1\u6709\u8bb0\u5f55");
                                }
                            }
                            break;
                        case -7:
                            // Back is ignored while a record choice is locked.
                            if (!recordLocked)
                                setScreen(returnState);
                            break;
                    }
                    break;
                case 16: {
                    Hero hero = game.findHero((byte) 0);
                    // findHero(0) must return a hero, because its four stats are summed into
                    // score.
                    score = hero.Xp + hero.hp + hero.mp + hero.spirit;
                    setScreen((byte) 71);
                    break;
                }
                case 17:
                    switch (keyCode) {
                        case 53:
                        case -5:
                        case -6:
                            GameMIDlet.exitApp();
                            break;
                        case -7:
                            setScreen((byte) 2);
                            break;
                    }
                    break;
                case 18:
                    switch (keyCode) {
                        case 53:
                        case -5:
                        case -6:
                            optionsMenu.applySettings(0, -1);
                            setScreen((byte) 28);
                            nextState = 2;
                            break;
                        case -7:
                            setScreen(returnState);
                            break;
                    }
                    break;
                case 19:
                    game.battle.handleKey(keyCode);
                    break;
                case 25:
                    switch (keyCode) {
                        case 56:
                        case -2:
                            // Here the 56 group decreases cursorIndex2 and the 50 group increases
                            // it. No bound is applied in this handler.
                            cursorIndex2--;
                            break;
                        case 50:
                        case -1:
                            cursorIndex2++;
                            break;
                        case -6:
                            setScreen((byte) 7);
                            break;
                    }
                    break;
                case 29:
                    switch (keyCode) {
                        case 56:
                        case -2:
                            // submenuIndex wraps over submenuOrder.length entries, which matches
                            // the four cases below.
                            submenuIndex = (byte) (submenuIndex == submenuOrder.length - 1 ? 0 : submenuIndex + 1);
                            break;
                        case 50:
                        case -1:
                            submenuIndex = (byte) (submenuIndex == 0 ? submenuOrder.length - 1 : submenuIndex - 1);
                            break;
                        case 53:
                        case -5:
                        case -6:
                            switch (submenuIndex) {
                                case 0:
                                    resetSelection();
                                    currentHero = game.findHero(game.partySlots[selectedIndex4]);
                                    if (currentHero == null) {
                                        // The loop has no break, so the last slot holding id 0 is
                                        // the one selected.
                                        for (int i = 0; i < game.partySlots.length; ++i) {
                                            if (game.partySlots[i] == 0) {
                                                selectedIndex4 = i;
                                            }
                                        }
                                        currentHero = game.findHero(game.partySlots[selectedIndex4]);
                                    }
                                    snapshotStats(currentHero);
                                    setScreen((byte) 50);
                                    break;
                                case 1:
                                    setDisplayData(game.partyItems, game.partyDefs);
                                    listMode = 0;
                                    setScreen((byte) 31);
                                    break;
                                case 2:
                                    if (ResourceLoader.flags[9] == 0) {
                                        queueText("\u65e5\u8bb0\u529f\u80fd\u672a\u6253\u5f00");
                                        return;
                                    }
                                    setScreen((byte) 34);
                                    journalIds = game.cityPath;
                                    moveCount = 0;
                                    listRow = 0;
                                    selectedRow = 0;
                                    if (journalIds != null)
                                        parseColoredText(GameData.descs[journalIds[listRow + selectedRow]][1], footerText);
                                    break;
                                case 3:
                                    setScreen((byte) 3);
                                    break;
                            }
                            break;
                        case -7:
                            setScreen((byte) 28);
                            nextState = 7;
                            break;
                    }
                    break;
                case 30:
                    switch (keyCode) {
                        case 56:
                        case -2:
                            equipSetIndex = (byte) (equipSetIndex == 2 ? 0 : equipSetIndex + 1);
                            break;
                        case 50:
                        case -1:
                            equipSetIndex = (byte) (equipSetIndex == 0 ? 2 : equipSetIndex - 1);
                            break;
                        case 53:
                        case -5:
                        case -6:
                            // equipSlots now refers to the hero's own skillSets row, not a copy of
                            // it.
                            equipSlots = currentHero.skillSets[equipSetIndex];
                            // buildChoiceList runs and its result is passed to setScreen, but
                            // state 40 is set right after and is the state that stays.
                            setScreen(buildChoiceList());
                            setScreen((byte) 40);
                            equipCursor = 0;
                            selectedRow = 0;
                            loadCurrentValues(currentHero);
                            break;
                        case -7:
                        case -11:
                            equipCursor = 0;
                            selectedRow = 0;
                            equipSetIndex = 0;
                            currentHero = (game.findHero(game.partySlots[selectedIndex4]));
                            setScreen((byte) 50);
                            break;
                    }
                    break;
                case 31:
                    switch (keyCode) {
                        case 56:
                        case -2: {
                            // Moving clears any pending overwrite confirmation, so both presses of
                            // the scroll-learning confirm must land on the same entry.
                            confirmPending = false;
                            if (displayList.size() <= 0)
                                return;
                            // Six rows are visible, so the cursor stops at row 5 and selectedRow
                            // then scrolls the window. With 10 entries the cursor reaches 5,
                            // selectedRow reaches 10 - 1 - 5 = 4, and the next press wraps to the
                            // top.
                            int listCap = Math.min(displayList.size() - 1, 5);
                            if (cursorIndex < listCap) {
                                ++cursorIndex;
                            } else if (selectedRow < displayList.size() - 1 - cursorIndex) {
                                ++selectedRow;
                            } else if (displayList.size() >= 0 && displayList.size() > 6) {
                                selectedRow = 0;
                                cursorIndex = 0;
                            }
                            break;
                        }
                        case 50:
                        case -1:
                            confirmPending = false;
                            if (cursorIndex > 0) {
                                --cursorIndex;
                            } else if (selectedRow > 0) {
                                --selectedRow;
                            } else if (displayList.size() >= 0 && displayList.size() > 6) {
                                cursorIndex = 5;
                                selectedRow = displayList.size() - 6;
                            }
                            break;
                        case 54:
                        case -4:
                            // Switching lists is disabled while picking a scroll for state 32.
                            if (returnState == 32)
                                return;
                            // Five lists wrap over 0 to 4, each bound to its own item vector and
                            // definition table.
                            listMode = (byte) (listMode + 1 < 5 ? listMode + 1 : 0);
                            switch (listMode) {
                                case 0:
                                    setDisplayData(game.partyItems, game.partyDefs);
                                    break;
                                case 1:
                                    setDisplayData(game.armoryItems, game.armoryDefs);
                                    break;
                                case 2:
                                    setDisplayData(game.scrolls, game.scrollDefs);
                                    break;
                                case 3:
                                    setDisplayData(game.tools, game.toolDefs);
                                    break;
                                case 4:
                                    setDisplayData(game.ownedItems, game.ownedDefs);
                                    break;
                            }
                            break;
                        case 52:
                        case -3:
                            if (returnState == 32)
                                return;
                            listMode = (byte) (listMode - 1 >= 0 ? listMode - 1 : 4);
                            switch (listMode) {
                                case 0:
                                    setDisplayData(game.partyItems, game.partyDefs);
                                    break;
                                case 1:
                                    setDisplayData(game.armoryItems, game.armoryDefs);
                                    break;
                                case 2:
                                    setDisplayData(game.scrolls, game.scrollDefs);
                                    break;
                                case 3:
                                    setDisplayData(game.tools, game.toolDefs);
                                    break;
                                case 4:
                                    setDisplayData(game.ownedItems, game.ownedDefs);
                                    break;
                            }
                            break;
                        case -5:
                        case 53:
                        case -6:
                            switch (listMode) {
                                // Only lists 0 and 2 act on confirm. The other lists ignore it.
                                case 0: {
                                    if (game.partyItems.size() <= 0)
                                        return;
                                    // Rebinds the display to the party list before an entry is
                                    // read from it.
                                    displayList = game.partyItems;
                                    displayTable = game.partyDefs;
                                    short[] entry = (short[]) game.partyItems
                                            .elementAt((cursorIndex + selectedRow));
                                    switch (entry[0]) {
                                        case 17: {
                                            startRandomGame();
                                            game.changeItem(game.partyItems, game.partyDefs, 17, 1, true);
                                            break;
                                        }
                                        case 21: {
                                            pickRandomOption();
                                            game.changeItem(game.partyItems, game.partyDefs, 21, 1, true);
                                            // Using the item can shrink the party list, so the
                                            // cursor and offset are clamped to the new size.
                                            int[] indices = { cursorIndex, selectedRow, game.partyItems.size(), 6 };
                                            clampScrollBounds(indices);
                                            cursorIndex = indices[0];
                                            selectedRow = indices[1];
                                            break;
                                        }
                                        case 22: {
                                            game.applyEffect(1);
                                            game.changeItem(game.partyItems, game.partyDefs, 22, 1, true);
                                            int[] indices = { cursorIndex, selectedRow, game.partyItems.size(), 6 };
                                            clampScrollBounds(indices);
                                            cursorIndex = indices[0];
                                            selectedRow = indices[1];
                                            break;
                                        }
                                        case 30: {
                                            short[] tags = { 4, 5, 7, 8, 13, 10, 37, 38, 20, 26, 28, 30, 31, 34, 33, 17, 36 };
                                            // The skill learning cost is 200, halved to 100 when
                                            // countOf(16) is positive.
                                            instance.learnCost = 200;
                                            if (game.countOf(16) > 0)
                                                instance.learnCost = 100;
                                            instance.loadCategory(tags, 0);
                                            // Mode 0 makes back on state 38 return to state 7
                                            // instead of the battle.
                                            instance.skillMenuMode = 0;
                                            setScreen((byte) 38);
                                            game.changeItem(game.partyItems, game.partyDefs, 30, 1, true);
                                            break;
                                        }
                                        case 33:
                                            game.ritualUsed = true;
                                            queueText("\u70b9\u71c3\u4e86\u9a71\u9b54\u9999\u6b64\u5730\u56fe\u6e05\u9664\u6240\u6709\u654c\u4eba\uff0c\u901a\u7f09\u72af\u548c\u91d1\u94b1\u87f9\u65e0\u6548");
                                            // The same rule as key 55 in state 7 applies: item 33
                                            // is only used up when countOf(1) is 0 or less.
                                            if (game.countOf(1) <= 0)
                                                game.changeItem(game.partyItems, game.partyDefs, 33, 1, false);
                                            setScreen((byte) 7);
                                            break;
                                        case 34:
                                            if (game.countOf(0) <= 0)
                                                setScreen((byte) 72);
                                            else
                                                setScreen((byte) 12);
                                            break;
                                        case 35:
                                            queueText("\u4f11\u606f3\u5929\u5168\u5458\u6062\u590d100%\u6c14\u8840");
                                            game.changeItem(game.partyItems, game.partyDefs, 35, 1, false);
                                            // This item advances stepCount by 3, and item 36
                                            // advances it by 1. Both mark the current element as
                                            // healed.
                                            game.heal(100);
                                            game.elements[game.selectedChar].healed = true;
                                            game.stepCount += 3;
                                            setScreen((byte) 13);
                                            break;
                                        case 36:
                                            queueText("\u4f11\u606f1\u5929\u5168\u5458\u6062\u590d100%\u6c14\u8840");
                                            game.changeItem(game.partyItems, game.partyDefs, 36, 1, false);
                                            game.restParty();
                                            game.elements[game.selectedChar].healed = true;
                                            game.stepCount++;
                                            setScreen((byte) 13);
                                            break;
                                        default:
                                            selectItem(entry[0]);
                                            break;
                                    }
                                    break;
                                }
                                case 2: {
                                    // Learning from a scroll is only allowed when this list was
                                    // opened from state 32.
                                    if (returnState != 32)
                                        return;
                                    if (game.scrolls.size() <= 0)
                                        return;
                                    short[] entry = (short[]) displayList.elementAt((cursorIndex + selectedRow));
                                    final int skillScrollId = game.scrollDefs[entry[0]].skillId;
                                    // canLearn returning false is treated as the skill already
                                    // being known. That case only shows a message and consumes
                                    // nothing.
                                    boolean alreadyLearned = !game.canLearn(currentHero, skillScrollId);
                                    // A hero with no skill array learns straight into the chosen
                                    // slot without confirmation.
                                    if (currentHero.skills == null) {
                                        currentHero.learnSkill((byte) skillScrollId, (cursorRow + scrollOffset),
                                                true);
                                        game.changeItem(game.scrolls, game.scrollDefs, entry[0], 1, true);
                                        setScreen(returnState);
                                    } else if (alreadyLearned) {
                                        queueText("\u5df2\u638c\u63e1" + game.skillDefs[skillScrollId].name);
                                    } else if ((cursorRow + scrollOffset) < currentHero.skills.length) {
                                        if (!confirmPending) {
                                            final String learnedName = game.skillDefs[skillScrollId].name;
                                            final String knownName = game.skillDefs[currentHero.skills[(cursorRow
                                                    + scrollOffset)][0]].name;
                                            queueText("\u4fee\u7ec3" + learnedName + "\u4f1a\u9057\u5fd8" + knownName
                                                    + "\u5982\u4fee\u7ec3\u8bf7\u518d\u6b21\u70b9\u51fb?");
                                            confirmPending = true;
                                        } else {
                                            confirmPending = false;
                                            currentHero.learnSkill((byte) skillScrollId, (cursorRow + scrollOffset),
                                                    true);
                                            // The replaced slot's skill experience starts again at
                                            // 0. The other branches leave skillXp untouched.
                                            currentHero.skillXp[cursorRow + scrollOffset] = 0;
                                            game.changeItem(game.scrolls, game.scrollDefs, entry[0], 1, true);
                                            setScreen(returnState);
                                        }
                                    } else {
                                        currentHero.learnSkill((byte) skillScrollId, (cursorRow + scrollOffset),
                                                true);
                                        game.changeItem(game.scrolls, game.scrollDefs, entry[0], 1, true);
                                        setScreen(returnState);
                                    }
                                    break;
                                }
                            }
                            break;
                        case -7:
                        case -11:
                            confirmPending = false;
                            // Backing out of the scroll pick returns to state 32. Every other list
                            // returns to state 29.
                            if (listMode == 2 && returnState == 32) {
                                setScreen(returnState);
                                break;
                            }
                            setScreen((byte) 29);
                            break;
                    }
                    break;
                case 32: {
                    // Skill slots come from insight in steps of 10, and three rows are visible.
                    // For example insight 57 gives 5 slots, so cursorRow runs 0 to 2 and
                    // scrollOffset runs 0 to 2.
                    final int skillSlotCount = (currentHero.insight / 10);
                    switch (keyCode) {
                        case 56:
                        case -2:
                            if (cursorRow < 2) {
                                cursorRow++;
                            } else if (scrollOffset < skillSlotCount - 3) {
                                scrollOffset++;
                            }
                            break;
                        case 50:
                        case -1:
                            if (cursorRow > 0) {
                                cursorRow--;
                            } else if (scrollOffset > 0) {
                                scrollOffset--;
                            }
                            break;
                        case 53:
                        case -5:
                        case -6: {
                            listMode = 2;
                            // Types 36 to 39 go into the filter only for equip positions 0 to 3
                            // that hold 0. The other filter entries stay 0.
                            final byte[] typeFilter = new byte[4];
                            if (currentHero.equipped[0] == 0)
                                typeFilter[0] = 36;
                            if (currentHero.equipped[1] == 0)
                                typeFilter[1] = 37;
                            if (currentHero.equipped[2] == 0)
                                typeFilter[2] = 38;
                            if (currentHero.equipped[3] == 0)
                                typeFilter[3] = 39;
                            // listMode 2 together with returnState 32 sends a confirm on screen 31
                            // down the scroll-learning path.
                            filterBagItems(typeFilter);
                            setDisplayData(messages, game.scrollDefs);
                            setScreen((byte) 31);
                            break;
                        }
                        case -7:
                        case -11:
                            currentHero = (game.findHero(game.partySlots[selectedIndex4]));
                            setScreen((byte) 50);
                            cursorRow = 0;
                            scrollOffset = 0;
                            break;
                    }
                    break;
                }
                case 33:
                    switch (keyCode) {
                        case -7:
                            currentHero = (game.findHero(game.partySlots[selectedIndex4]));
                            setScreen((byte) 50);
                            break;
                    }
                    break;
                case 34:
                    switch (keyCode) {
                        case 56:
                        case -2:
                            // Tab 0 lists journalIds, described by GameData.descs, and tab 1 lists
                            // Archive.entries, described by Archive.archiveNames.
                            if (moveCount == 0) {
                                if (journalIds == null)
                                    return;
                                // With six visible rows and 10 ids, listRow reaches 5 and
                                // selectedRow reaches 4, so the last entry shown is index 9.
                                final int a3 = Math.min(visibleRows - 1, journalIds.length - 1);
                                if (listRow < a3) {
                                    ++listRow;
                                } else if (selectedRow < journalIds.length - 1 - listRow) {
                                    ++selectedRow;
                                }
                                if (GameData.descs != null) {
                                    if (journalIds != null)
                                        parseColoredText(GameData.descs[journalIds[listRow + selectedRow]][1], footerText);
                                }
                            } else if (moveCount == 1) {
                                if (Archive.entries.size() <= 0)
                                    return;
                                final int a4 = Math.min(visibleRows - 1, Archive.entries.size() - 1);
                                if (listRow < a4) {
                                    ++listRow;
                                } else if (selectedRow < Archive.entries.size() - visibleRows) {
                                    ++selectedRow;
                                }
                                if (Archive.archiveNames != null)
                                    parseColoredText(Archive.archiveNames[listRow + selectedRow][1], footerText);
                            }
                            break;
                        case 50:
                        case -1:
                            if (listRow > 0) {
                                --listRow;
                            } else if (selectedRow > 0) {
                                --selectedRow;
                            }
                            if (moveCount == 0) {
                                if (GameData.descs != null) {
                                    if (journalIds != null)
                                        parseColoredText(GameData.descs[journalIds[listRow + selectedRow]][1], footerText);
                                }
                            } else if (moveCount == 1) {
                                if (Archive.archiveNames != null)
                                    parseColoredText(Archive.archiveNames[listRow + selectedRow][1], footerText);
                            }
                            break;
                        case 54:
                        case -4:
                            // Two tabs: moveCount stays at 0 or 1. Switching tabs resets the
                            // position and parses the first entry's footer.
                            if (moveCount < 1)
                                ++moveCount;
                            listRow = 0;
                            selectedRow = 0;
                            if (Archive.archiveNames != null)
                                parseColoredText(Archive.archiveNames[listRow + selectedRow][1], footerText);
                            break;
                        case 52:
                        case -3:
                            if (moveCount > 0)
                                --moveCount;
                            listRow = 0;
                            selectedRow = 0;
                            if (GameData.descs != null) {
                                if (journalIds != null)
                                    parseColoredText(GameData.descs[journalIds[listRow + selectedRow]][1], footerText);
                            }
                            break;
                        case 53:
                        case -5:
                        case -6:
                            // Abandoning is only offered on tab 1 and only when there is an entry
                            // to abandon.
                            if (moveCount > 0) {
                                if (Archive.entries.size() > 0) {
                                    queueText("\u662f\u5426\u653e\u5f03\u6b64\u4efb\u52a1");
                                    setScreen((byte) 52);
                                }
                            }
                            break;
                        case -7:
                            // journalOrigin is cleared on the way back to state 7, so a later
                            // journal opened from the menu returns to state 29.
                            if (journalOrigin == 7) {
                                setScreen((byte) 7);
                                journalOrigin = 0;
                            } else {
                                setScreen((byte) 29);
                            }
                            break;
                    }
                    break;
                case 38:
                    switch (keyCode) {
                        case -7:
                            // Mode 1 goes back into battle through state 19. Mode 0 returns to
                            // state 7.
                            switch (skillMenuMode) {
                                case 0:
                                    setScreen((byte) 7);
                                    break;
                                case 1:
                                    game.battle.prepare(new byte[] { 0, 1 });
                                    setScreen((byte) 19);
                                    break;
                            }
                            break;
                        case -6:
                        case -5:
                        case 53:
                            selectSkill(cursorIndex + selectedRow);
                            setScreen((byte) 39);
                            break;
                        case -2:
                        case 56: {
                            if (displayList.size() <= 0)
                                return;
                            int listCap = Math.min(displayList.size() - 1, visibleItems - 1);
                            if (cursorIndex < listCap) {
                                ++cursorIndex;
                            } else if (selectedRow < displayList.size() - 1 - cursorIndex) {
                                ++selectedRow;
                            }
                            break;
                        }
                        case -1:
                        case 50:
                            if (cursorIndex > 0) {
                                --cursorIndex;
                            } else if (selectedRow > 0) {
                                --selectedRow;
                            }
                            break;
                    }
                    break;
                case 39:
                    switch (keyCode) {
                        case -7:
                            setScreen((byte) 38);
                            break;
                        case -6:
                        case -5:
                        case 53:
                            confirmSelection();
                            // confirmSelection may itself switch to state 110. Only then is the
                            // return to state 38 skipped.
                            if (screenState != 110)
                                setScreen((byte) 38);
                            break;
                        case -2:
                        case 56:
                            // Sets request flags only. No value changes in this handler.
                            increasePressed = true;
                            break;
                        case -1:
                        case 50:
                            decreasePressed = true;
                            break;
                    }
                    break;
                case 40:
                    switch (keyCode) {
                        case -7:
                            // Backing out writes equipSlots back into the hero's set before the
                            // stats snapshot is refreshed.
                            currentHero.setEquipment(equipSlots, equipSetIndex);
                            snapshotStats(currentHero);
                            setScreen((byte) 30);
                            break;
                        case -6:
                        case -5:
                        case 53: {
                            byte itemIndex = filteredIndices[equipCursor + selectedRow];
                            // List row 0 is the unequip entry. Every other row maps through
                            // filteredIndices into game.armoryItems.
                            if (equipCursor + selectedRow == 0) {
                                currentHero.unequip(equipSetIndex);
                                // A first entry other than -1 means the slot held something, and
                                // that equipment is stored back.
                                if (equipSlots[0] != -1)
                                    game.storeEquipment(equipSlots, false);
                            } else {
                                currentHero.equip((short[]) game.armoryItems.elementAt(itemIndex), equipSetIndex);
                                if (equipSlots[0] != -1)
                                    game.storeEquipment(equipSlots, false);
                            }
                            snapshotStats(currentHero);
                            setScreen((byte) 30);
                            break;
                        }
                        case -2:
                        case 56: {
                            if (filteredIndices == null)
                                return;
                            int listCap = Math.min(filteredIndices.length - 1, listRows2 - 1);
                            if (equipCursor < listCap) {
                                equipCursor++;
                            } else if (selectedRow < filteredIndices.length - listRows2) {
                                selectedRow++;
                            }
                            // Preview values are reloaded after every move, even when the cursor
                            // did not change.
                            loadCurrentValues(currentHero);
                            break;
                        }
                        case -1:
                        case 50:
                            if (equipCursor > 0) {
                                equipCursor--;
                            } else if (selectedRow > 0) {
                                selectedRow--;
                            }
                            loadCurrentValues(currentHero);
                            break;
                    }
                    break;
                case 47:
                    switch (keyCode) {
                        case -7:
                            setScreen((byte) 31);
                            break;
                        case -6:
                        case -5:
                        case 53: {
                            switch (targetMode) {
                                case 1: {
                                    // targetIndex is used directly as an index into game.heroes.
                                    // Only mode 2 maps party slots through indexOfHero.
                                    int heroIndex = targetIndex;
                                    boolean canUse = true;
                                    switch (usedItemId) {
                                        case 23:
                                            // Strength, constitution and insight refuse the item
                                            // above 119, and level refuses it at 120 or more. All
                                            // four stats therefore stop at 120.
                                            if (game.heroes[heroIndex].strength > 119) {
                                                queueText(game.heroes[heroIndex].name
                                                        + "\u529b\u91cf\u5df2\u5230\u4e0a\u9650");
                                                canUse = false;
                                            }
                                            break;
                                        case 24:
                                            if (game.heroes[heroIndex].constitution > 119) {
                                                queueText(game.heroes[heroIndex].name
                                                        + "\u6839\u9aa8\u5df2\u5230\u4e0a\u9650");
                                                canUse = false;
                                            }
                                            break;
                                        case 25:
                                            if (game.heroes[heroIndex].insight > 119) {
                                                queueText(game.heroes[heroIndex].name
                                                        + "\u609f\u6027\u5df2\u5230\u4e0a\u9650");
                                                canUse = false;
                                            }
                                            break;
                                        case 26:
                                        case 27:
                                            if (game.heroes[heroIndex].Xp >= 120) {
                                                queueText(game.heroes[heroIndex].name
                                                        + "\u7b49\u7ea7\u5df2\u5230\u4e0a\u9650");
                                                canUse = false;
                                            }
                                            break;
                                        case 28:
                                        case 29: {
                                            boolean allMaxed = true;
                                            // A hero with no skill array counts as fully levelled
                                            // here, because the loop never runs and allMaxed stays
                                            // true.
                                            for (int i = 0; game.heroes[heroIndex].skills != null
                                                    && i < game.heroes[heroIndex].skills.length; i++) {
                                                if (game.heroes[heroIndex].skills[i][1] < 9)
                                                    allMaxed = false;
                                            }
                                            if (allMaxed) {
                                                queueText("\u6ca1\u6709\u6280\u80fd\u53ef\u4ee5\u5347\u7ea7");
                                                canUse = false;
                                            }
                                            break;
                                        }
                                    }
                                    // A refused use returns before anything is consumed or the
                                    // list is clamped.
                                    if (!canUse)
                                        return;
                                    if (heroIndex != -1)
                                        game.heroes[heroIndex].applyItem(usedItemId);
                                    break;
                                }
                                case 2:
                                    // The whole-party mode skips every stat cap check and applies
                                    // the item to each occupied slot that has a hero.
                                    for (int i = 0; i < game.partySlots.length; i++) {
                                        if (game.partySlots[i] != -1) {
                                            int heroIndex = game.indexOfHero(game.partySlots[i]);
                                            if (heroIndex >= 0)
                                                game.heroes[heroIndex].applyItem(usedItemId);
                                        }
                                    }
                                    break;
                            }
                            // Exactly one unit is consumed per confirm, even when mode 2 applied
                            // it to several heroes. The screen only returns to the list when
                            // changeItem reports true.
                            boolean removed = game.changeItem(game.partyItems, game.partyDefs, usedItemId, 1, false);
                            // The array packs cursor, offset, list size and six visible rows. The
                            // adjusted cursor and offset are read back from slots 0 and 1 so the
                            // selection stays inside the shrunk list.
                            int[] indices = { cursorIndex, selectedRow, game.partyItems.size(), 6 };
                            clampScrollBounds(indices);
                            cursorIndex = indices[0];
                            selectedRow = indices[1];
                            if (removed)
                                setScreen((byte) 31);
                            break;
                        }
                        case -2:
                        case 56: {
                            byte partySize = game.countParty(game.partySlots);
                            // Target moves only apply to single-hero mode and are bounded by the
                            // occupied party count.
                            if (targetMode == 1 && targetIndex < partySize - 1)
                                targetIndex++;
                            break;
                        }
                        case -1:
                        case 50:
                            if (targetMode == 1 && targetIndex > 0)
                                targetIndex--;
                            break;
                    }
                    break;
                case 49:
                    switch (keyCode) {
                        case -7:
                            setScreen((byte) 7);
                            break;
                        case -6:
                        case -5:
                        case 53:
                            if (displayList != null && displayList.size() > 0) {
                                selectShopItem(cursorIndex + selectedRow);
                                setScreen((byte) 55);
                                break;
                            }
                            return;
                        case -2:
                        case 56: {
                            if (displayList.size() <= 0)
                                return;
                            int listCap = Math.min(displayList.size() - 1, visibleItems - 1);
                            if (cursorIndex < listCap) {
                                ++cursorIndex;
                            } else if (selectedRow < displayList.size() - 1 - cursorIndex) {
                                ++selectedRow;
                            }
                            break;
                        }
                        case -1:
                        case 50:
                            if (cursorIndex > 0) {
                                --cursorIndex;
                            } else if (selectedRow > 0) {
                                --selectedRow;
                            }
                            break;
                    }
                    break;
                case 50:
                    switch (keyCode) {
                        case 56:
                        case -2: {
                            int length = game.partySlots.length;
                            for (int i = 1; i < length; i++) {
                                // The search starts at the next slot and wraps with modulo,
                                // skipping empty (-1) slots. If no other slot is occupied, the
                                // selection stays put.
                                byte slot = (byte) ((selectedIndex4 + i) % length);
                                if (game.partySlots[slot] != -1) {
                                    selectedIndex4 = slot;
                                    currentHero = game.findHero(game.partySlots[selectedIndex4]);
                                    snapshotStats(currentHero);
                                    break;
                                }
                            }
                            break;
                        }
                        case 50:
                        case -1: {
                            int length = game.partySlots.length;
                            for (int i = 1; i < length; i++) {
                                // Adding length before the modulo keeps the index non-negative.
                                // For example, with six slots at slot 0 the search tries 5, 4, 3
                                // and so on.
                                byte slot = (byte) ((selectedIndex4 + length - i) % length);
                                if (game.partySlots[slot] != -1) {
                                    selectedIndex4 = slot;
                                    currentHero = game.findHero(game.partySlots[selectedIndex4]);
                                    snapshotStats(currentHero);
                                    break;
                                }
                            }
                            break;
                        }
                        case 54:
                        case -4:
                            // Four panels wrap over 0 to 3. Switching resets the skill cursor used
                            // by state 32.
                            panelMode = panelMode == 3 ? 0 : panelMode + 1;
                            cursorRow = 0;
                            scrollOffset = 0;
                            break;
                        case 52:
                        case -3:
                            panelMode = panelMode == 0 ? 3 : panelMode - 1;
                            cursorRow = 0;
                            scrollOffset = 0;
                            break;
                        case 53:
                        case -5:
                        case -6:
                            switch (panelMode) {
                                case 0:
                                    setScreen((byte) 33);
                                    break;
                                case 1: {
                                    // Temporary members can open neither the equipment panel nor
                                    // the skills panel.
                                    if (currentHero.tempMember) {
                                        queueText("\u4e34\u65f6\u52a0\u5165\u7684\u89d2\u8272\u4e0d\u80fd\u88c5\u5907");
                                        break;
                                    }
                                    setScreen((byte) 30);
                                    break;
                                }
                                case 2: {
                                    if (currentHero.tempMember) {
                                        queueText("\u4e34\u65f6\u52a0\u5165\u7684\u89d2\u8272\u4e0d\u80fd\u5b66\u4e60\u6b66\u529f");
                                        break;
                                    }
                                    setScreen((byte) 32);
                                    break;
                                }
                                case 3:
                                    // The swap target starts on the hero's own slot.
                                    frameTick = selectedIndex4;
                                    setScreen((byte) 53);
                                    break;
                            }
                            break;
                        case -7:
                            // Leaving the status screen always resets the selection to slot 0.
                            selectedIndex4 = 0;
                            currentHero = (game.findHero(game.partySlots[selectedIndex4]));
                            setScreen((byte) 29);
                            break;
                    }
                    break;
                case 52:
                    switch (keyCode) {
                        case 53:
                        case -5:
                        case -6: {
                            if (Archive.entries == null)
                                return;
                            byte[] task = (byte[]) Archive.entries.elementAt((listRow + selectedRow));
                            // Entries whose first byte is 1 are released through Archive.release
                            // before removal.
                            if (task[0] == 1) {
                                Archive.release(task[1], 0);
                            }
                            // The entry is removed and the archive saved before the cursor resets
                            // to the first row.
                            Archive.entries.removeElementAt((listRow + selectedRow));
                            Archive.save();
                            listRow = 0;
                            selectedRow = 0;
                            if (Archive.archiveNames != null)
                                parseColoredText(Archive.archiveNames[listRow + selectedRow][1], footerText);
                            setScreen((byte) 34);
                            break;
                        }
                        case -7:
                            setScreen((byte) 34);
                            break;
                    }
                    break;
                case 53:
                    switch (keyCode) {
                        case 56:
                        case -2:
                            // frameTick wraps over six slots, 0 to 5.
                            frameTick = frameTick == 5 ? 0 : frameTick + 1;
                            break;
                        case 50:
                        case -1:
                            frameTick = frameTick == 0 ? 5 : frameTick - 1;
                            break;
                        case 53:
                        case -5:
                        case -6:
                            // After the swap the selection follows the moved hero to its new slot
                            // before the party is synced.
                            game.swapMember((byte) selectedIndex4, (byte) frameTick);
                            selectedIndex4 = frameTick;
                            currentHero = game.findHero(game.partySlots[selectedIndex4]);
                            syncParty(false);
                            setScreen((byte) 50);
                            break;
                        case -11:
                        case -7:
                            currentHero = game.findHero(game.partySlots[selectedIndex4]);
                            setScreen((byte) 50);
                            break;
                    }
                    break;
                case 55:
                    switch (keyCode) {
                        case 56:
                        case -2:
                            increasePressed = true;
                            break;
                        case -1:
                        case 50:
                            decreasePressed = true;
                            break;
                        case 53:
                        case -5:
                        case -6:
                            applyPurchase();
                            break;
                        case -7:
                            setScreen((byte) 49);
                            break;
                    }
                    break;
                case 60:
                    switch (keyCode) {
                        case 56:
                        case -2:
                            if (Archive.titleRows == null)
                                return;
                            // The offset stops at titleRows.length - pageRows. The footer is
                            // parsed again after every press, even when nothing moved.
                            if (logRow < pageRows - 1) {
                                ++logRow;
                            } else if (logOffset < Archive.titleRows.length - pageRows) {
                                ++logOffset;
                            }
                            parseColoredText(Archive.titleRows[logRow + logOffset][1], footerText);
                            break;
                        case 50:
                        case -1:
                            if (Archive.titleRows == null)
                                return;
                            if (logRow > 0) {
                                --logRow;
                            } else if (logOffset > 0) {
                                --logOffset;
                            }
                            parseColoredText(Archive.titleRows[logRow + logOffset][1], footerText);
                            break;
                        case 53:
                        case -5:
                        case -6:
                            setScreen((byte) 61);
                            break;
                        case -7:
                            setScreen((byte) 7);
                            break;
                    }
                    break;
                case 61:
                    switch (keyCode) {
                        case 53:
                        case -5:
                        case -6:
                            // indexMap turns the visible row plus offset into the index passed to
                            // Archive.select.
                            Archive.select(Archive.indexMap[logRow + logOffset]);
                            break;
                        case -7:
                            setScreen((byte) 60);
                            break;
                    }

                    break;
                case 62:
                    switch (keyCode) {
                        case 54:
                        case -4: {
                            if (game.recruitPool == null)
                                return;
                            final int recruitCap = Math.min((game.recruitPool.length - 1), (recruitRows - 1));
                            if (recruitCursor < recruitCap) {
                                ++recruitCursor;
                            } else if (recruitOffset < game.recruitPool.length - 1 - recruitCursor) {
                                ++recruitOffset;
                            }
                            // Every move refreshes the dialog for the recruit now under the
                            // cursor.
                            openDialog(game.recruitPool[recruitCursor + recruitOffset]);
                            break;
                        }
                        case 52:
                        case -3:
                            if (recruitCursor > 0) {
                                --recruitCursor;
                            } else if (recruitOffset > 0) {
                                --recruitOffset;
                            }
                            openDialog(game.recruitPool[recruitCursor + recruitOffset]);
                            break;
                        case 53:
                        case -5:
                        case -6:
                            // The break at the end of this block leaves the switch. Reaching the
                            // lines after it means the gold check failed.
                            if (currentHero != null && game.gold > currentHero.Xp * 50) {
                                game.gold -= currentHero.Xp;
                                final byte partySize4 = game.countParty(game.partySlots);
                                final byte recruitHeroId = game.recruitPool[recruitCursor + recruitOffset];
                                final String recruitName = GameData.names[recruitHeroId];
                                // Fewer than five members puts the recruit in the first empty
                                // slot. Otherwise the recruit is appended to rideQueue and the
                                // state is saved right away.
                                if (partySize4 < 5) {
                                    for (int j = 0; j < game.partySlots.length; ++j) {
                                        if (game.partySlots[j] == -1) {
                                            game.partySlots[j] = recruitHeroId;
                                            break;
                                        }
                                    }
                                    syncParty(false);
                                    // recruitPool is reassigned from removeEntry's result, which
                                    // is why the cursor and offset are reset below.
                                    game.recruitPool = game.removeEntry(game.recruitPool, recruitHeroId);
                                    queueText(String.valueOf(String.valueOf(recruitName)) + "\u5df2\u8fdb\u5165\u961f\u4f0d");
                                } else {
                                    game.rideQueue = game.appendByte(game.rideQueue, recruitHeroId);
                                    game.saveState();
                                    game.recruitPool = game.removeEntry(game.recruitPool, recruitHeroId);
                                    queueText(String.valueOf(String.valueOf(recruitName))
                                            + "\u5df2\u8fdb\u5165\u9a6c\u8f66\u7b49\u5f85");
                                }
                                recruitOffset = (recruitCursor = 0);
                                setScreen((byte) 7);
                                break;
                            }
                            queueText("\u94f6\u4e24\u4e0d\u8db3");
                            return;
                        case -11:
                        case -7:
                            setScreen((byte) 7);
                            break;
                    }
                    break;
                case 63:
                    switch (keyCode) {
                        case 54:
                        case -4:
                            leftPaneFocus = false;
                            break;
                        case 52:
                        case -3:
                            leftPaneFocus = true;
                            break;
                        case 56:
                        case -2:
                            if (leftPaneFocus) {
                                // The team pane wraps over six slots, 0 to 5. The reserve pane
                                // scrolls without wrapping.
                                teamSlot = (teamSlot == 5 ? (byte) 0 : (byte) (teamSlot + 1));
                                break;
                            }
                            if (reserveCursor < maxRows - 1) {
                                ++reserveCursor;
                            } else if (game.rideQueue != null
                                    && selectedRow < game.rideQueue.length - reserveCursor) {
                                ++selectedRow;
                            }
                            break;
                        case 50:
                        case -1:
                            if (leftPaneFocus) {
                                teamSlot = (teamSlot == 0 ? (byte) 5 : (byte) (teamSlot - 1));
                                break;
                            }
                            if (reserveCursor > 0) {
                                --reserveCursor;
                            } else if (selectedRow > 0) {
                                --selectedRow;
                            }
                            break;
                        case 53:
                        case -5:
                        case -6:
                            // Filling an empty team slot is refused once five members are active.
                            // Replacing an occupied slot is still allowed.
                            if (game.countActive(game.partySlots) >= 5
                                    && game.partySlots[teamSlot] == -1) {
                                queueText("\u6218\u6597\u961f\u4f0d\u6700\u591a\u51fa\u573a5\u4eba");
                                return;
                            } else {
                                // The reserve index is the visible row plus the scroll offset.
                                game.setActive(teamSlot, (byte) (reserveCursor + selectedRow));
                            }
                            break;
                        case -11:
                        case -7:
                            selectedRow = 0;
                            setScreen((byte) 7);
                            break;
                    }
                    break;
                case 64:
                    switch (keyCode) {
                        case 56:
                        case -2: {
                            if (displayList.size() <= 0)
                                return;
                            int listCap = Math.min(displayList.size() - 1, 5);
                            if (cursorIndex < listCap) {
                                ++cursorIndex;
                            } else if (selectedRow < displayList.size() - 1 - cursorIndex) {
                                ++selectedRow;
                            } else if (displayList.size() >= 0 && displayList.size() > 6) {
                                selectedRow = 0;
                                cursorIndex = 0;
                            }
                            break;
                        }
                        case 50:
                        case -1:
                            if (cursorIndex > 0) {
                                --cursorIndex;
                            } else if (selectedRow > 0) {
                                --selectedRow;
                            } else if (displayList.size() >= 0 && displayList.size() > 6) {
                                cursorIndex = 5;
                                selectedRow = displayList.size() - 6;
                            }
                            break;
                        case 53:
                        case -5:
                        case -6:
                            if (game.armoryItems.size() > 0) {
                                short[] entry = (short[]) game.armoryItems.elementAt((cursorIndex + selectedRow));
                                // Upgrade cost is 10% of the base price for each level step,
                                // truncated. For example price 300 at level 2 costs 300 * 3 * 10 /
                                // 100 = 90, and price 15 at level 0 costs 1.
                                int upgradeCost = ((game.armoryDefs[entry[0]].price * (entry[2] + 1)) * 10) / 100;
                                if (game.gold < upgradeCost) {
                                    buyItem(3);
                                    return;
                                }
                                final short partId = game.armoryDefs[entry[0]].typeIndex;
                                // buyItems runs parallel to armoryItems. A first entry of -1 means
                                // the required tool is not held, and no gold or tool is spent.
                                if (((short[]) buyItems.elementAt((cursorIndex + selectedRow)))[0] == -1) {
                                    final String itemName = game.toolDefs[partId].label;
                                    queueText("\u6ca1\u6709" + itemName);
                                    return;
                                }
                                // Level 9 is the cap. The gold check above runs first, so at the
                                // cap a short purse still gets the buyItem(3) path instead of the
                                // cap message.
                                if (entry[2] < 9) {
                                    ++entry[2];
                                    // Entries 3 to 7 each grow by 10% with truncation, for example
                                    // 25 becomes 27. The product is computed as int and cast back,
                                    // so a result above 32767 does not fit the short.
                                    for (int bandB = 3; bandB <= 7; ++bandB) {
                                        entry[bandB] = (short) ((entry[bandB] * 110) / 100);
                                    }
                                    game.armoryItems.setElementAt(entry, (cursorIndex + selectedRow));
                                    game.changeItem(game.tools, game.toolDefs, partId, 1, true);
                                    game.gold -= upgradeCost;
                                    instance.updateLinkedItems();
                                    queueText("\u5347\u7ea7\u6210\u529f");
                                    break;
                                }
                                queueText("\u5df2\u5230\u6700\u9ad8\u7ea7");
                                break;
                            }
                            break;
                        case -7:
                        case -11:
                            setScreen((byte) 7);
                            break;
                    }
                    break;
                case 65:
                    switch (keyCode) {
                        case 56:
                        case -2: {
                            if (displayList.size() <= 0)
                                return;
                            int listCap = Math.min(displayList.size() - 1, 5);
                            if (cursorIndex < listCap) {
                                ++cursorIndex;
                            } else if (selectedRow < displayList.size() - 1 - cursorIndex) {
                                ++selectedRow;
                            } else if (displayList.size() >= 0 && displayList.size() > 6) {
                                selectedRow = 0;
                                cursorIndex = 0;
                            }
                            break;
                        }
                        case 50:
                        case -1:
                            confirmPending = false;
                            if (cursorIndex > 0) {
                                --cursorIndex;
                            } else if (selectedRow > 0) {
                                --selectedRow;
                            } else if (displayList.size() >= 0 && displayList.size() > 6) {
                                cursorIndex = 5;
                                selectedRow = displayList.size() - 6;
                            }
                            break;
                        case 53:
                        case -5:
                        case -6:
                            if (displayList.size() > 0) {
                                short[] setCharged;
                                final short[] setDefined = (short[]) displayList
                                        .elementAt((cursorIndex + selectedRow));
                                final byte partA = game.partyDefs[setDefined[0]].partA;
                                final byte partB = game.partyDefs[setDefined[0]].partB;
                                final byte partC = game.partyDefs[setDefined[0]].partC;
                                // comboStates runs parallel to displayList. Each of its first
                                // three entries is -1 when that part is not held.
                                setCharged = (short[]) comboStates.elementAt((cursorIndex + selectedRow));
                                boolean setReady = true;
                                if (setCharged[0] == -1) {
                                    setReady = false;
                                    final String itemName = game.toolDefs[partA].label;
                                    queueText("\u6ca1\u6709" + itemName);
                                }
                                if (setCharged[1] == -1) {
                                    setReady = false;
                                    final String itemName = game.toolDefs[partB].label;
                                    queueText("\u6ca1\u6709" + itemName);
                                }
                                if (setCharged[2] == -1) {
                                    setReady = false;
                                    final String itemName = game.toolDefs[partC].label;
                                    queueText("\u6ca1\u6709" + itemName);
                                }
                                // Parts are only consumed when all three are held. None are taken
                                // on a partial set.
                                if (setReady) {
                                    game.changeItem(game.tools, game.toolDefs, partA, 1, true);
                                    game.changeItem(game.tools, game.toolDefs, partB, 1, true);
                                    game.changeItem(game.tools, game.toolDefs, partC, 1, true);
                                    updateSetBonus();
                                    game.changeItemOf(game.partyItems, game.partyDefs, setDefined[0], 1, true);
                                }
                            }
                            break;
                        case -7:
                        case -11:
                            setScreen((byte) 7);
                            break;
                    }
                    break;
                case 66:
                    switch (keyCode) {
                        case 56:
                        case -2:
                            isExpanded = !isExpanded;
                            break;
                        case 50:
                        case -1:
                            isExpanded = !isExpanded;
                            break;
                        case -5:
                        case 53:
                        case -6:
                            // An expanded menu opens state 38. Every confirm or back leaves
                            // isExpanded true.
                            if (isExpanded) {
                                setScreen((byte) 38);
                                isExpanded = true;
                                break;
                            }
                            // counter 1 shows the team list. Any other value is passed to
                            // selectTab.
                            switch (counter) {
                                case 1:
                                    showTeamList();
                                    isExpanded = true;
                                    break;
                                default:
                                    selectTab(counter);
                                    isExpanded = true;
                                    break;
                            }
                            break;
                        case -7:
                        case -11:
                            isExpanded = true;
                            setScreen((byte) 7);
                            break;
                    }
                    break;
                case 68:
                    switch (keyCode) {
                        case 56:
                        case -2:
                            // selectedIndex3 wraps over three lists, 0 to 2. It chooses both the
                            // itemTable row and the descs table used in state 69.
                            selectedIndex3 = (selectedIndex3 == 2 ? 0 : selectedIndex3 + 1);
                            break;
                        case 50:
                        case -1:
                            selectedIndex3 = (selectedIndex3 == 0 ? 2 : selectedIndex3 - 1);
                            break;
                        case 53:
                        case -5:
                        case -6:
                            setScreen((byte) 69);
                            break;
                        case -7:
                            setScreen((byte) 7);
                            break;
                    }
                    break;
                case 69:
                    switch (keyCode) {
                        case 56:
                        case -2: {
                            // The list bound comes from the chosen itemTable row, with no wrap at
                            // either end.
                            final int b = Math.min(visibleRows - 1, itemTable[selectedIndex3].length - 1);
                            if (listRow < b) {
                                ++listRow;
                            } else if (selectedRow < itemTable[selectedIndex3].length - 1 - listRow) {
                                ++selectedRow;
                            }
                            break;
                        }
                        case 50:
                        case -1:
                            if (listRow > 0) {
                                --listRow;
                            } else if (selectedRow > 0) {
                                --selectedRow;
                            }
                            break;
                        case 53:
                        case -5:
                        case -6: {
                            // Rows not yet paid cost 500 for list 0 and 100 for lists 1 and 2. The
                            // price is paid once, and mapData then marks the row so later views
                            // are free.
                            if ((mapData[selectedIndex3][listRow + selectedRow]) == 0)
                                if (game.gold < ((selectedIndex3 == 0) ? 500 : 100)) {
                                    buyItem(3);
                                    return;
                                }
                            if ((mapData[selectedIndex3][listRow + selectedRow]) == 0) {
                                game.gold -= ((selectedIndex3 == 0) ? 500 : 100);
                                mapData[selectedIndex3][listRow + selectedRow] = (byte) 1;
                            }
                            short[] maps = itemTable[selectedIndex3][listRow + selectedRow];
                            int count = 0;
                            // Index 0 of each itemTable row is skipped. Only non-negative entries
                            // from index 1 on are counted and parsed.
                            for (int i = 1; i < maps.length; i++)
                                if (maps[i] >= 0)
                                    count++;
                            coloredLines = new char[count][2][];

                            switch (selectedIndex3) {
                                case 0:
                                    // Lines are stored at i - 1, so every negative entry must come
                                    // after all non-negative ones. For example {x, 4, 9, -1} gives
                                    // count 2 and fills lines 0 and 1.
                                    for (int i = 1; i < maps.length; i++)
                                        if (maps[i] >= 0)
                                            parseColoredText(
                                                    "#B" + GameData.descs[maps[i]][0] + ":#A" + GameData.descs[maps[i]][1],
                                                    coloredLines[i - 1]);
                                    break;
                                case 1:
                                    for (int i = 1; i < maps.length; i++)
                                        if (maps[i] >= 0)
                                            parseColoredText(
                                                    "#B" + GameData.descs2[maps[i]][0] + ":#A" + GameData.descs2[maps[i]][1],
                                                    coloredLines[i - 1]);
                                    break;
                                case 2:
                                    for (int i = 1; i < maps.length; i++)
                                        if (maps[i] >= 0)
                                            parseColoredText(
                                                    "#B" + GameData.descs3[maps[i]][0] + ":#A" + GameData.descs3[maps[i]][1],
                                                    coloredLines[i - 1]);
                                    break;
                                default:
                                    break;
                            }
                            setScreen((byte) 70);
                            break;
                        }
                        case -7:
                            listRow = 0;
                            selectedRow = 0;
                            setScreen((byte) 68);
                            break;
                    }
                    break;
                case 70:
                    switch (keyCode) {
                        case 56:
                        case -2:
                            // The top line stops at coloredLines.length - 3.
                            if (cursorIndex2 < coloredLines.length - 3)
                                cursorIndex2++;
                            break;
                        case 50:
                        case -1:
                            if (cursorIndex2 > 0)
                                cursorIndex2--;
                            break;
                        case -7:
                            setScreen((byte) 69);
                            break;
                    }
                    break;
                case 71:
                    setScreen((byte) 18);
                    break;
                case 72:
                    handleMenuKey(keyCode);
                    break;
                case 80:
                    // Any key enters the uiTarget state and then hands later keys to state 81.
                    enterState(uiTarget);
                    setScreen((byte) 81);
                    break;
                case 81:
                    handleGameKey(keyCode);
                    break;
                case 82:
                    handleShopKey(keyCode);
                    break;
                case 83:
                    handleConfirmKey(keyCode);
                    break;
                case 84:
                    handleLevelKey(keyCode);
                    break;
                case 110:
                    // In state 110 the key goes to currentScreen.
                    currentScreen.handleKey(keyCode);
                    break;
                case 115:
                    switch (keyCode) {
                        case 54:
                        case -4:
                            // cursorIndex2 runs 0 through bannerNames.length - 1, with no wrap.
                            if (cursorIndex2 < bannerNames.length - 1)
                                ++cursorIndex2;
                            break;
                        case -3:
                        case 52:
                            if (cursorIndex2 > 0)
                                --cursorIndex2;
                            break;
                        case -6:
                            GameMIDlet.menu.select(cursorIndex2);
                            break;
                        case -7:
                            // Backing out deletes the save store before returning to the main
                            // menu.
                            deleteSaveStore();
                            setScreen((byte) 2);
                            break;
                    }
                    break;
            }
            return;
        }
    }
}
