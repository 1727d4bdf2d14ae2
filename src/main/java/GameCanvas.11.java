import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas {
    GameData game;
    public static boolean keyPressed = false;
    static byte animPhase = -4;
    byte opt;
    byte menuPage;
    byte selectedIndex;
    String[] labels;
    static byte screenState = -4;
    public static final byte VERSION_CODE = 5;
    byte pageSize = 6;
    byte[] cellFlags;
    static SmsPayment currentScreen;
    static int pendingRoute = 0;
    boolean isDragging;
    byte moveCount;
    public static final int LEVEL_LIMIT = 11;
    public static int fontHeight = FONT.getHeight();
    protected static final byte ROW_HEIGHT_ITEM = 20;
    protected static final byte ICON_BOOTS = 23;
    protected static final byte ICON_RING = 35;
    protected static final byte ICON_HELM = 49;
    protected static final byte SCENE_SHOP = 52;
    protected static final byte ICON_POTION = 70;
    protected static final byte MODE_TEAM = 80;
    public static int cursorIndex2 = 0;

    public void drawStartHint(int cameraX, int cameraY, int scale) {
        drawBackdrop(cameraX, cameraY, scale);
        // 240 >> 1 is 120, the horizontal centre used by all these rows.
        Painter.drawText((byte) 4, "按任意键即可开始",
                cameraX + (240 >> 1), cameraY + 160, 33, 0x00FF0000, scale);
    }

    public void drawMenuButtons(int cameraX, int cameraY, int scale) {
        String[] labels = {"继续", "重置", "作弊", "弃权"};
        for (int i = 0; i < labels.length; i++) {
            Painter.drawImage(280,
                    cameraX + 63,
                    cameraY + 107 + 25 * i,
                    ROW_HEIGHT_ITEM, (byte) 0, scale);
            Painter.drawText((byte) 4, labels[i],
                    cameraX + (240 >> 1) - 20,
                    cameraY + 107 + 25 * i + (ROW_HEIGHT_ITEM - fontHeight) / 2,
                    ROW_HEIGHT_ITEM, cursorIndex2 == i ? 0x00FFFFFF : 0x00656565, scale);
        }
    }

    public void handleMenuKey(int keyCode) {
        switch (keyCode) {
            // Up is -1 or the '2' key (50) and down is -2 or '8' (56). The cursor stays within
            // 0..1.
            case -1:
            case 50:
                cursorIndex2 = Math.max(0, cursorIndex2 - 1);
                break;
            case -2:
            case 56:
                cursorIndex2 = Math.min(1, cursorIndex2 + 1);
                break;
            // -5, -6 or the '5' key (53) confirms the row under the cursor.
            case -5:
            case -6:
            case 53:
                if (cursorIndex2 == 0) {
                    GameData.pushMessages(GameData.messages, GameData.messageTexts, 34, 1, true);
                    menuPage = 0;
                    cursorIndex2 = 0;
                    screenState = 12;
                    keyPressed = false;
                } else if (cursorIndex2 == 1) {
                    setScreen(animPhase);
                }
                break;
        }
    }

    public void drawConfirmDialog(int cameraX, int cameraY, int scale, String message) {
        String[] labels = {"是", "否"};
        for (int i = 0; i < labels.length; i++) {
            Painter.drawImage(280,
                    cameraX + 63,
                    cameraY + 107 + 25 * i,
                    ROW_HEIGHT_ITEM, (byte) 0, scale);
            Painter.drawText((byte) 4, labels[i],
                    cameraX + (240 >> 1) - 20,
                    cameraY + 107 + 25 * i + (ROW_HEIGHT_ITEM - fontHeight) / 2,
                    ROW_HEIGHT_ITEM, cursorIndex2 == i ? 0x00FFFFFF : 0x00656565, scale);
        }
        // The bar sits at y + 320, and the 200 x 45 message box sits 50 px above it.
        drawBottomBar(cameraX, cameraY + 320, 5000);
        drawScrollingText(message, cameraX + 20, cameraY + 320 - 50, 200, 45, 0, scale);
    }

    static boolean isPaused = false;
    static byte levelGroup = 0;
    static byte levelIndex = 0;

    public void checkLevelComplete() {
        // Each call either advances a running slide or re-aims at the cell the element faces,
        // using activeAnim as the direction.
        ElementState e = GameData.elements[GameData.currentElement];
        movePlayer(e.activeAnim);

        // The level counts as solved only when no box is in state 0 or 2, that is, when every box
        // is in state 1 or 3.
        for (int i = 0; i < boxes.length; i++) {
            if (boxes[i][0] == 0 || boxes[i][0] == 2) {
                return;
            }
        }
        isPaused = true;
        gameOver = true;
        GameData.paused = false;
        GameData.currentElement = 0;
        WorldMap.hasPendingMove = true;
        StringUtil.reset();
    }

    static boolean gameOver = false;
    short[][] boxes;
    short[] player;
    short[][] cells;
    int rowCount;
    int colCount;
    int baseY;
    int baseX2;
    static boolean hasLevel = false;

    public void movePlayer(int dir) {
        if (isDragging) {
            updateDrag();
            return;
        }
        // Directions are 0 up, 1 right, 2 down and 3 left, and any other value gives no offset.
        // Cells are 16 px.
        int dx = (dir == 1) ? 1 : (dir == 3) ? -1 : 0;
        int dy = (dir == 2) ? 1 : (dir == 0) ? -1 : 0;
        ElementState e = GameData.elements[GameData.currentElement];
        int nx = e.posX + dx * 16 - baseX2;
        int ny = e.posY + dy * 16 - baseY;
        int bi = findBoxAt(-1, nx, ny);
        if (bi != -1) {
            pushBox(bi, dir);
            // selectedIndex holds the box index, 99 for the player piece or -1 for nothing, so box
            // indices must stay below 99.
            selectedIndex = (byte) bi;
        } else if (isPlayerAt(nx, ny)) {
            slidePlayer(dir);
            selectedIndex = 99;
        } else {
            selectedIndex = -1;
            prevX = -1;
            prevY = -1;
        }
    }

    short prevX;
    short prevY;

    public void updateDrag() {
        // Each call moves the selected piece 8 px toward prevX/prevY, so one 16 px cell takes two
        // calls. Slides are straight lines, so only the axis that still differs changes.
        if (selectedIndex == 99) {
            if (player[1] == prevX && player[2] == prevY) {
                isDragging = false;
                clearSelection();
            } else {
                // 移动
                if (prevX == player[1]) {
                    player[2] += (prevY - player[2] > 0) ? 8 : -8;
                } else {
                    player[1] += (prevX - player[1] > 0) ? 8 : -8;
                }
                // Only whole-cell positions match a box exactly, so each box the player piece
                // passes over is hit once.
                toggleBoxState(findBoxAt(-1, player[1], player[2]));
            }
        } else {
            if (boxes[selectedIndex][1] == prevX && boxes[selectedIndex][2] == prevY) {
                isDragging = false;
                clearSelection();
            } else {
                if (prevX == boxes[selectedIndex][1]) {
                    boxes[selectedIndex][2] += (prevY - boxes[selectedIndex][2] > 0) ? 8 : -8;
                } else {
                    boxes[selectedIndex][1] += (prevX - boxes[selectedIndex][1] > 0) ? 8 : -8;
                }
            }
        }
    }

    public void pushBox(int i, int dir) {
        int dx = (dir == 1) ? 1 : (dir == 3) ? -1 : 0;
        int dy = (dir == 2) ? 1 : (dir == 0) ? -1 : 0;
        prevX = boxes[i][1];
        prevY = boxes[i][2];

        // The box keeps sliding one cell at a time until the next cell is outside the area or
        // holds another box, the player piece or a cells entry.
        while (isInsideArea(baseX2 + boxes[i][1] + dx * 16, baseY + boxes[i][2] + dy * 16)) {
            if (canBoxMove(i, dx, dy)) {
                boxes[i][1] += dx * 16;
                boxes[i][2] += dy * 16;
            } else {
                break;
            }
        }
        // The box is put back on its start cell and prevX/prevY keep the cell where it will stop,
        // so updateDrag can animate toward that cell. If nothing moved, prev equals the current
        // spot and the drag ends on its first step.
        if (!(prevX == boxes[i][1] && prevY == boxes[i][2])) {
            short tx = prevX;
            prevX = boxes[i][1];
            boxes[i][1] = tx;
            short ty = prevY;
            prevY = boxes[i][2];
            boxes[i][2] = ty;
        }
    }

    public void slidePlayer(int dir) {
        int dx = (dir == 1) ? 1 : (dir == 3) ? -1 : 0;
        int dy = (dir == 2) ? 1 : (dir == 0) ? -1 : 0;
        prevX = player[1];
        prevY = player[2];
        boolean up = false;
        // step over every occupied cell in the way
        while (!isCellFree(dx, dy)) {
            up = true;
            player[1] += dx * 16;
            player[2] += dy * 16;
        }

        // A jump needs one more cell inside the area to land on, and without room the piece
        // returns to its start. With no occupied neighbour, up stays false and the piece does not
        // move.
        if (up) {
            if (isInsideArea(baseX2 + player[1] + dx * 16, baseY + player[2] + dy * 16)) {
                player[1] += dx * 16;
                player[2] += dy * 16;
            } else {
                player[1] = prevX;
                player[2] = prevY;
            }
        }
        // This is the same swap as in pushBox: the piece stays put and prev holds where the slide
        // ends.
        if (!(prevX == player[1] && prevY == player[2])) {
            short tx = prevX;
            prevX = player[1];
            player[1] = tx;
            short ty = prevY;
            prevY = player[2];
            player[2] = ty;
        }
    }

    public void clearSelection() {
        prevX = -1;
        prevY = -1;
        selectedIndex = -1;
    }

    void toggleBoxState(int i) {
        if (i == -1)
            return;
        // State 0 or 1 ends as 1, 2 flips to 3 and 3 flips back to 2, and any other value is left
        // alone.
        if (boxes[i][0] == 0 || boxes[i][0] == 1) {
            boxes[i][0] = 1;
        }
        else if (boxes[i][0] == 2 || boxes[i][0] == 3) {
            boxes[i][0] = (short) ((boxes[i][0] == 2) ? 3 : 2);
        }
    }

    public void paint(int canvas_X, int canvas_Y, int cameraOffsetY) {
        drawBackdrop(canvas_X, canvas_Y, cameraOffsetY);
        drawBoxes(canvas_X, canvas_Y, cameraOffsetY);
        drawPlayer(canvas_X, canvas_Y, cameraOffsetY);
        drawTargets(canvas_X, canvas_Y, cameraOffsetY);
        drawWalls(canvas_X, canvas_Y, cameraOffsetY);
        // The caption is not shown on screen 84.
        if (isPaused && screenState != 84) {
            game.drawCaption(canvas_X, canvas_Y, "顺利过关");
        }
    }

    public void drawBackdrop(int cameraX, int cameraY, int scale) {
        Painter.drawImage(284, cameraX, cameraY, 20, (byte) 0, scale);
    }

    public void drawBoxes(int cameraX, int cameraY, int scale) {
        if (boxes == null)
            return;
        for (int i = 0; i < boxes.length; i++) {
            int bx = boxes[i][1] + baseX2;
            int by = boxes[i][2] + baseY;
            short mode = boxes[i][0];
            // Modes 1 and 3 alternate source x between 16 and 32 every two frames, and modes 0 and
            // 2 use x 0. Modes 0 and 1 read source row 0, modes 2 and 3 row 24.
            int frame = (mode == 1 || mode == 3) ? ((GameMIDlet.frameCounter % 4) / 2 + 1) * 16 : 0;
            Painter.drawRegion(76, cameraX + bx, cameraY + by, frame, mode / 2 * 24, 16, 24, 36,
                    (byte) 0, scale + by + 30);
        }
    }

    public void drawPlayer(int cameraX, int cameraY, int scale) {
        if (player == null)
            return;
        // There are four frames 12 px apart (0, 12, 24, 36), each held for two ticks.
        int frame = (GameMIDlet.frameCounter % 8) / 2 * 12;
        Painter.drawRegion(73, cameraX + player[1] + baseX2 + 3, cameraY + player[2] + baseY - 3, frame, 0, 12, 37, 36,
                (byte) 0, scale + player[2] + baseY + 30);
    }

    public void drawTargets(int cameraX, int cameraY, int scale) {
        if (cells == null)
            return;
        for (int i = 0; i < cells.length; i++) {
            Painter.drawImage(231, cameraX + cells[i][0] + baseX2, cameraY + cells[i][1] + baseY, 36,
                    (byte) 0, scale + cells[i][1] + baseY + 30);
        }
    }

    public void drawWalls(int cameraX, int cameraY, int scale) {
        int rx = cameraX + baseX2 + colCount * 16;
        for (int i = 0; i < rowCount; i++) {
            int ry = baseY + i * 16 + 16;
            Painter.drawImage(231, cameraX + rx, cameraY + ry, 36,
                    (byte) 0, scale + ry + 30);
        }
    }

    /**
     * Y values mark a cell's bottom edge, so y runs from 15 to rowCount*16 and x from 0 to
     * colCount*16 - 16, both on top of the base and camera.
     */
    public boolean isInsideArea(int rx, int ry) {
        if (rx < baseX2 + WorldMap.cameraX || rx > baseX2 + WorldMap.cameraX + colCount * 16 - 16)
            return false;
        if (ry < baseY + WorldMap.cameraY + 16 - 1 || ry > baseY + WorldMap.cameraY + rowCount * 16)
            return false;
        return true;
    }

    public boolean isFree(int rx, int ry) {
        return (findBoxAtPoint(rx, ry) == -1)
                && (findPlayerAt(rx, ry) == -1)
                && (findTargetAt(rx, ry) == -1);
    }

    public int findBoxAtPoint(int rx, int ry) {
        if (boxes == null)
            return -1;
        for (int i = 0; i < boxes.length; i++) {
            int bx = boxes[i][1] + baseX2;
            int by = boxes[i][2] + baseY;
            // A point hits when x is in [left, left+16) and y lies strictly between bottom-16 and
            // bottom, because the stored y is the bottom edge.
            if (rx >= bx && rx < bx + 16 && ry < by && ry > by - 16)
                return i;
        }
        return -1;
    }

    public int findPlayerAt(int rx, int ry) {
        if (player == null)
            return -1;
        int px = player[1] + baseX2;
        int py = player[2] + baseY;
        if (rx >= px && rx < px + 16 && ry < py && ry > py - 16)
            return 0;
        return -1;
    }

    public int findTargetAt(int rx, int ry) {
        if (cells == null)
            return -1;
        for (int i = 0; i < cells.length; i++) {
            int tx = cells[i][0] + baseX2;
            int ty = cells[i][1] + baseY;
            // This returns 0 for any hit, not the entry index. findTargetIndex gives the index.
            if (rx >= tx && rx < tx + 16 && ry < ty && ry > ty - 16)
                return 0;
        }
        return -1;
    }

    /** ========= 工具方法 ========= **/
    boolean isCellFree(int dx, int dy) {
        int nx = player[1] + dx * 16;
        int ny = player[2] + dy * 16;
        if (findTargetIndex(nx, ny) != -1)
            return false;
        if (findBoxAt(-1, nx, ny) != -1)
            return false;
        return true;
    }

    boolean canBoxMove(int i, int dx, int dy) {
        int nx = boxes[i][1] + dx * 16;
        int ny = boxes[i][2] + dy * 16;
        return (findBoxAt(i, nx, ny) == -1) && !isPlayerAt(nx, ny) && (findTargetIndex(nx, ny) == -1);
    }

    int findBoxAt(int exclude, int rx, int ry) {
        for (int i = 0; i < boxes.length; i++) {
            if (exclude == i)
                continue;
            if (rx == boxes[i][1] && ry == boxes[i][2])
                return i;
        }
        return -1;
    }

    boolean isPlayerAt(int rx, int ry) {
        return (rx == player[1] && ry == player[2]);
    }

    int findTargetIndex(int rx, int ry) {
        if (cells == null)
            return -1;
        for (int i = 0; i < cells.length; i++)
            if (rx == cells[i][0] && ry == cells[i][1])
                return i;
        return -1;
    }

    public void clearLevel() {
        boxes = null;
        player = null;
        cells = null;
        isDragging = false;
        hasLevel = false;
    }

    public void centerView() {
        game.updateScene();
        // The +8 and -8 aim at the middle of the element's 16 px cell, whose y is its bottom edge.
        WorldMap.cameraX = GameData.worldMap.clampX(GameData.elements[GameData.currentElement].posX + 8);
        WorldMap.cameraY = GameData.worldMap.clampY(GameData.elements[GameData.currentElement].posY - 8);
    }

    public void armDrag() {
        // A slide starts only after movePlayer picked a piece and stored a target. prevX and prevY
        // both at -1 mean there is no target.
        if (selectedIndex != -1 && (prevX != -1 || prevY != -1)) {
            isDragging = true;
        }
    }

    public void handleGameKey(int keyCode) {
        // After a solve, any key leaves the puzzle.
        if (isPaused) {
            centerView();
            clearLevel();
            // This uses pendingRoute before advanceTutorial raises it. advanceTutorial needs
            // isPaused, which clearLevel leaves set. If more levels are left in the range, play
            // goes to screen 84, otherwise to 13.
            if (levelIndex > pendingRoute) {
                setScreen((byte) 84);
            } else {
                setScreen((byte) 13);
            }
            advanceTutorial();
            return;
        }

        ElementState e = GameData.elements[GameData.currentElement];
        e.applyAction(keyCode);

        switch (keyCode) {
            case -6:
            case -5:
            case 53:
                armDrag();
                break;
            case -7:
                setScreen((byte) 82);
                break;
        }
    }

    public void handleConfirmKey(int keyCode) {
        switch (keyCode) {
            case -1:
            case 50:
                cursorIndex2 = Math.max(0, cursorIndex2 - 1);
                break;
            case -2:
            case 56:
                cursorIndex2 = Math.min(1, cursorIndex2 + 1);
                break;
            case -5:
            case -6:
            case 53:
                if (cursorIndex2 == 0) {
                    // Skipping costs 5000 coins and counts as a solve. isPaused must be set before
                    // advanceTutorial, which returns early otherwise.
                    GameData.coins -= 5000;
                    drawCaption("#B失去#A5000两");
                    isPaused = true;
                    gameOver = true;
                    centerView();
                    clearLevel();
                    setScreen((byte) 84);
                    advanceTutorial();
                } else if (cursorIndex2 == 1) {
                    setScreen((byte) 82);
                }
                break;
        }
    }

    public void handleLevelKey(int keyCode) {
        switch (keyCode) {
            case -1:
            case 50:
                cursorIndex2 = Math.max(0, cursorIndex2 - 1);
                break;

            case -2:
            case 56:
                cursorIndex2 = Math.min(1, cursorIndex2 + 1);
                break;

            case -5:
            case -6:
            case 53:
                if (cursorIndex2 == 0) {
                    if (levelIndex > pendingRoute) {
                        setScreen((byte) 80);
                    } else {
                        setScreen((byte) 13);
                    }
                } else if (cursorIndex2 == 1) {
                    setScreen((byte) 13);
                }
                break;
        }
    }

    public void advanceTutorial() {
        if (!isPaused)
            return;
        // reward per level: {list kind, entry id}
        byte[][] routes = new byte[][] {{0, 0}, {6, 0}, {1, 36},
                {1, 26}, {1, 28}, {1, 30},
                {1, 23},
                {1, 24},
                {1, 25}, {5, 15}, {3, 6}, {5, 14},
                {6, 0}, {1, 22}, {3, 72},
                {5, 14}, {3, 37}, {5, 15},
                {5, 14},
                {5, 15},
                {1, 19},
                {6, 0}, {6, 0}, {5, 15},
                {5, 14},
                {5, 15},
                {5, 14},
                {3, 47}, {5, 15},
                {5, 14},
                {5, 15},
                {5, 14}, {6, 0}};
        byte action = routes[pendingRoute][0];
        byte index = routes[pendingRoute][1];
        switch (action) {
            case 1:
                GameData.addMessages(GameData.messages, GameData.messageTexts, index, 1, true);
                break;
            case 3:
                GameData.addMessages(GameData.items, GameData.itemTexts, index, 1, true);
                break;
            case 5:
                GameData.addMessages(GameData.hintList, GameData.hintTexts, index, 1, true);
                break;
        }
        // The ranges 2..11, 13..22 and 24..33 each have their own counter in progress, capped at
        // 9. A solve raises that counter and pendingRoute together, so the reward above belongs to
        // the level just solved.
        if (pendingRoute >= 2 && pendingRoute <= 11 && ResourceLoader.progress[0xB6] < 9) {
            ++ResourceLoader.progress[0xB6];
            pendingRoute += 1;
        } else if (pendingRoute <= 22 && pendingRoute >= 13 && ResourceLoader.progress[0xB7] < 9) {
            ResourceLoader.progress[0xB7] += 1;
            pendingRoute += 1;
        }

        if (pendingRoute >= 24 && pendingRoute <= 33 && ResourceLoader.progress[0xB8] < 9) {
            ResourceLoader.progress[0xB8] += 1;
            pendingRoute += 1;
        }

    }

    public void handleShopKey(int keyCode) {
        switch (keyCode) {
            case -1:
            case 50:
                cursorIndex2 = Math.max(0, cursorIndex2 - 1);
                break;
            case -2:
            case 56:
                // This menu has four options, so the cursor runs 0..3.
                cursorIndex2 = Math.min(3, cursorIndex2 + 1);
                break;
            case -7:
                setScreen((byte) 81);
                break;
            case -5:
            case -6:
            case 53:
                if (cursorIndex2 == 0) {
                    setScreen((byte) 81);
                } else if (cursorIndex2 == 1) {
                    clearLevel();
                    setScreen((byte) 80);
                } else if (cursorIndex2 == 2) {
                    // Only strictly more than 5000 coins opens the confirmation screen, so exactly
                    // 5000 does not.
                    if (GameData.coins > 5000) {
                        setScreen((byte) 83);
                        return;
                    }
                    // Below that amount, a nonzero purchaseInput entry for kind 1 shows the
                    // shortage, and otherwise item kind 3 is bought.
                    if (SmsPayment.purchaseInput[currentScreen.indexOfKind(1)] != 0) {
                        drawCaption("金钱不足5000");
                        return;
                    }
                    buyItem(3);
                } else {
                    centerView();
                    clearLevel();
                    setScreen((byte) 13);
                    isPaused = false;
                }
                break;
        }
    }

    public void routeKey(int keycode) {
        game.handleKey(keycode);
    }

    public static void usePair(int start, int end) {
        levelGroup = (byte) start;
        levelIndex = (byte) end;
        // Ranged pairs resume at start plus the saved counter, so start 2 with progress[0xB6] at 3
        // gives route 5.
        if (start == 2 && end == 11) {
            pendingRoute = ResourceLoader.progress[0xB6] + start;
        }
        if (start == 13 && end == 22) {
            pendingRoute = ResourceLoader.progress[0xB7] + start;
        }
        if (start == 24 && end == 33) {
            pendingRoute = ResourceLoader.progress[0xB8] + start;
        }
        // A single-level pair always uses its own route.
        if (end == start) {
            pendingRoute = start;
        }
        GameData.restoreElement(GameData.elements[GameData.currentElement].posX,
                GameData.elements[GameData.currentElement].posY,
                GameData.elements[GameData.currentElement].activeAnim,
                GameData.elements[GameData.currentElement].kind);
        setScreen((byte) 80);
    }

    static void buyItem(int variant) {
        currentScreen.selectIndex(currentScreen.indexOfKind(variant));
    }
}
