import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends Canvas {



    public static int fontHeight = fontNormal.getHeight();

    /**
     * Layouts treat this width of one CJK glyph as a fixed advance for every character.
     */
    public static int charWidth = fontNormal.stringWidth("猪");
    public static final byte MODE_ROSTER = (byte)48;
    protected static final byte stateHelp = (byte)3;
    protected static final byte MENU_TOP = (byte)6;
    protected static final byte ICON_BOOTS = (byte)23;
    protected static final byte ICON_RING = (byte)35;
    protected static final byte MENU_ENTER = (byte)40;
    protected static final byte ICON_SCROLL = (byte)69;
    protected static final byte ICON_POTION = (byte)70;

    static byte screenState = -4;

    GameData game;
    Config config = new Config();
    String[] optionItems = {"帮助说明", "菜单背景", "游戏音乐", "存档", "返回主菜单"};
    /**
     * colorIndex selects one of these fills for every panel, so it must stay within 0..3.
     */
    static int[] panelColors = {-1431594921, -1436116583, -1436116634, -1432774247};
    static int colorIndex = 0;
    int scrollOffset2;
    byte pageRows = 6;
    public static final byte DEFAULT_MODE = 0;
    String[] textLines;
    static int tickCount;
    static String[] messages;
    static char[][] textBuffer = new char[2][];
    public static boolean paused2 = false;
    public static byte phase;
    public static Vector textQueue = new Vector();
    /**
     * paintText and its line-count maths use the literal 11, not this constant, so any change must
     * be made in both places.
     */
    public static final int LINE_CHARS = 11;
    static int drawnCount;
    byte level;
    byte moveCount;
    int selectedRow;
    static char[][] footerText = new char[2][];
    byte[] archiveIds;
    int visibleRows;
    static int listRows = 6;
    static int logRow = 0;
    static int logOffset = 0;

    private void drawReturnPrompt(int var1, int var2) {
        drawBackground(Camera.cameraX, Camera.cameraY);
        Painter.drawText((byte)4, "是否返回主界面", var1 + 50 + 70, var2 + 148 + 12, 33, 0, 2);
        drawFooter(Camera.cameraX, Camera.cameraY, 2);
    }

    // Splits text into characters and their colour codes; "#x" sets the colour code for the following characters.
    public static void parseColoredText(String var0, char[][] var1) {
        int var2;
        int var3;
        int var4;
        int var5;
        char var6;
        int var8;
        // On null input, var1 is left exactly as it was, so the caller keeps drawing its previous
        // text.
        if (var0 == null) {
            System.out.println("getChangeString null");
        } else {
            var2 = var0.length();
           int var9 = var2;

            for(var3 = 0; var3 < var2; ++var3) {
                var6 = var0.charAt(var3);
                if (var6 == '#') {
                    // Each "#" and the code character after it are not drawn, so both arrays are
                    // two shorter per "#". For example, "ab#Bcd" (6 chars) gives arrays of length
                    // 4.
                    var9 += -2;
                }
            }

            var1[0] = new char[var9];
            var1[1] = new char[var9];

            var5 = 0;
            // Each character takes the colour code most recently set by a "#x" pair, or 'A' (65)
            // before any such pair. For example, "ab#Bcd" gives the characters a,b,c,d with codes
            // A,A,B,B.
            var8 = 65;

            for(var4 = 0; var4 < var2; ++var4) {
                var6 = var0.charAt(var4);
                if (var6 == '#') {
                    ++var4;
                    var8 = var0.charAt(var4);
                } else {
                    var1[0][var5] = var6;
                    var1[1][var5] = (char)var8;
                    ++var5;
                }
            }

        }
    }

    /**
     * Only one message shows at a time. Messages that arrive while one is showing wait in
     * textQueue in arrival order, and paintText starts them one by one.
     */
    public static void queueText(String var0) {
        if (!paused2) {
            phase = 0;
            parseColoredText(var0, textBuffer);
            paused2 = true;
        } else {
            textQueue.addElement(var0);
        }
    }


    public void paintText(Graphics var1) {
        if (textBuffer == null) {
            return;
        }

        int var2 = textBuffer[0].length;
        // Number of 11-character lines, rounded up. For example, 25 characters gives 3 lines and a
        // box height of 4 + 3*20 = 64.
        int var3 = var2 / 11 + (var2 % 11 == 0 ? 0 : 1);
        int var4 = 4 + 20 * var3;
        // horizontal slide offset for each animation phase
        int[] var5 ={ 120, 60, 30, 0, -30, -60, -120, -240  } ;
        int var6 = Camera.cameraX;
        int var7 = Camera.cameraY + 160;
        // A multi-line box centres the full 11-character width about x=120. A single line centres
        // on its own width.
        int var8 = var6 + (120 - charWidth * (var3 > 1 ? 11 : var2) / 2);
        int var9 = var7 - var4 / 2 + 12 - fontHeight / 2;

        drawFrameCorners(Camera.cameraX+var5[phase],var7 - var4/2-11,240,9999,0);
        Painter.fillRect(Camera.cameraX+var5[phase],var7 - var4/2, 240, var4,panelColors[colorIndex] , 9999);
        drawFrameCorners(Camera.cameraX+var5[phase],var7 - var4/2+var4,240,9999,1);
        for(int var10 = 0; var10 < var3; ++var10) {
            for(int var11 = 0; var10 * 11 + var11 < var2 && var11 < 11; ++var11) {

                // The same glyph is drawn twice, first in colour 0 one pixel lower as a shadow,
                // then in its own colour on top.
                Painter.drawText((byte)4, textBuffer[0][var10 * 11 + var11] + "",
                var8 + var11 * charWidth+var5[phase], var9 + var10 * 20+1, 20, 0, 9999);
                Painter.drawText((byte)4, textBuffer[0][var10 * 11 + var11] + "",
                        var8 + var11 * charWidth+var5[phase], var9 + var10 * 20, 20,brightColorForChar(textBuffer[1][var10 * 11 + var11]), 9999);
            }
        }
        // Increments stop at 3, so the box holds centred there. It only continues to slide out
        // once phase is set above 3.
        if(phase!=3){
            phase++;

        }
        // This must run in the same frame as the increment to 8, because the next draw would index
        // var5[8] out of range. The oldest queued message then starts at phase 0.
        if(phase==var5.length){
            flushDialog();
            paused2 = false;
            if(textQueue.size()>0){
                String str=(String) textQueue.elementAt(0);
                textQueue.removeElementAt(0);
                phase = 0;
                parseColoredText(str, textBuffer);
                paused2 = true;
            }
        }



    }

    private void paintSprites(Graphics var1) {
        sortSprites();
        drawnCount = Painter.queueSize;

        for(int var3 = 0; var3 < Painter.queueSize; ++var3) {
            Painter.render(var1, Painter.drawOrder[var3]);
        }


        // The queue is emptied after rendering, so every frame must queue its sprites again.
        // drawnCount keeps the size of the frame just drawn.
        Painter.queueSize = 0;
    }

    private void sortSprites() {
        // This is an insertion sort of drawOrder by ascending depth, so lower depths are rendered
        // first and end up underneath. Because the comparison is strict, equal depths keep the
        // order they were queued in.
        for(int var2 = 1; var2 < Painter.queueSize; ++var2) {
            if (Painter.depth[Painter.drawOrder[var2]] < Painter.depth[Painter.drawOrder[var2 - 1]]) {
                int var1 = Painter.drawOrder[var2];
                int var3 = var2 - 1;

                do {
                    Painter.drawOrder[var3 + 1] = Painter.drawOrder[var3];
                } while(--var3 >= 0 && Painter.depth[var1] < Painter.depth[Painter.drawOrder[var3]]);

                Painter.drawOrder[var3 + 1] = var1;
            }
        }

    }

    public void showNotify() {
        // The current state is remembered in level before switching to 9. State 9 is excluded so a
        // second notify cannot overwrite level with 9. States at or below 0 and state 110 are
        // never redirected.
        if (screenState > 0 && screenState != 9 && screenState != 110) {
            Config.suspend();
            level = (byte) screenState;
            screenState = (byte) 9;
        }

        // State 110 is not redirected to 9; it calls Config.interrupt instead.
        if (screenState == 110) {
            Config.interrupt();
        }

        repaint();
    }

    public void hideNotify() {
         if (screenState > 0 && screenState != 9 && screenState != 110) {
            Config.suspend();
            level = (byte) screenState;
            screenState = (byte) 9;
        }

        if (screenState == 110) {

            Config.interrupt();
        }

        repaint();
    }

    void pickRandomOption() {
        int var1;
        int var6 = GameData.randomInt(3);
        switch (var6) {
            case 0:
                  var1 = GameData.randomInt(GameData.items.length-1);
                // Excluded indices are replaced with 0, so they are never given by this roll and
                // index 0 gets their chance instead. Cases 1–3 follow the same rule.
                if( var1==32 ){ var1 =0;}
                GameData.addToBag(GameData.itemSlots,GameData.items,var1,1,true);
                break;
            case 1:
                var1 = GameData.randomInt(GameData.equipment.length-1);
                if( var1==46||var1==45||var1==44 ){ var1 =0;}
                GameData.addEquipment(var1, true,true);
                break;
            case 2:

                  var1 = GameData.randomInt(GameData.materials.length-1);
                if( var1==76  ){ var1 =0;}
                GameData.addToBag(GameData.materialSlots,GameData.materials,var1,1,true);

                break;
            case 3:

                  var1 = GameData.randomInt(GameData.treasures.length-1);
                if( var1==7||var1==20 ){ var1 =0;}
                GameData.addToBag(GameData.treasureSlots,GameData.treasures,var1,1,true);

                break;
        }
    }
    void startRandomGame() {
        World.reset();
        int var3 = GameData.randomInt(1);
        // The roll picks one of two fixed start positions, either (528, 400) or (400, 176).
        GameData.startAt(var3 == 0 ? 528 : 400, var3 == 0 ? 400 : 176, 3, true);
        GameData.changeState(0);
    }
    void drawTabIcon2(int var1, int var2, int var3,int var9) {
        Painter.drawRegion(277, var2 , var3 , 0, 14 * var1, 55, 14, 20, (byte)0, var9);
    }
    void paintItemPanel(
            int var1,
            int var2,
            int var9
    ){
        drawBackground(Camera.cameraX,Camera.cameraY);
        var1+=0;
        var2+=0;
        drawTabIcon(var1+2,var2+8,2,var9);
        Painter.drawImage(403,var1+92,var2+10,20, (byte)0,var9);
        int boxRect[][]={{0,0,32,17},{0,17,32,15},{32,0,32,17},{32,17,32,15}};
        // The clip is chosen by moveCount, so the active tab and the inactive one use different
        // regions of image 404.
        Painter.drawClip(404,var1+92+60,var2+10,boxRect[moveCount==0?0:1],20, (byte)0,var9);
        Painter.drawClip(404,var1+92+60+45,var2+10,boxRect[moveCount==0?3:2],20, (byte)0,var9);
        if(this.moveCount==0) Painter.drawRegion(255,var1+92+60+32,var2+10+2,0, 0, 8, 11, 20, (byte)1,var9);
        if(this.moveCount==1) Painter.drawRegion(255,var1+92+60+32+4,var2+10+2,0, 0, 8, 11, 20, (byte)0,var9);
        int barHeight=4;
    Painter.drawBox((byte)1,var1+15*2+0,var2+8+17,240,barHeight,true,20,0x000000,var9-1);
        drawTabIcon2(0,var1+32+2,var2+43,var9);
        drawFramedPanel(var1+0,var2+8+50,240,visibleRows,var9,true,true);

        // List rows are 25 px apart with a 22 px highlight. Row text adds (22 - fontHeight)/2 so
        // that it sits vertically centred in the highlight.
        Painter.drawBox((byte)1,var1+0,var2+8+50+11+selectedRow*25,240,22,true,20,0xffffcc,var9);
        Painter.drawBox((byte)1,var1+0,var2+8+50+12+selectedRow*25,240,20,true,20,0xcccc99,var9);
        Painter.drawImage(278,var1+0+17,var2+8+50+12+selectedRow*25,20, (byte)0,var9);
        Painter.fillRect(var1,var2+167+50+8,240,100,panelColors[colorIndex],var9-1);
      
        switch(moveCount){
            case 0:
                if(archiveIds!=null) {
                    for(int var3 = 0; var3 < visibleRows; ++var3) {
                        if (var3+scrollOffset2 < archiveIds.length) {
                            char[][] var5 = new char[2][];
                            parseColoredText(ItemTables.texts[archiveIds[var3+scrollOffset2]][0], var5);

                            for(int var63 = 0; var63 < var5[0].length; ++var63) {
                                Painter.drawText((byte) 4, var5[0][var63]+"",
                                var1+34+ var63 * charWidth, var2+8+50+ 11 + (22  - fontHeight) / 2 + var3 * 25, 20,
                                brightColorForChar(var5[1][var63]), var9);
                            }
                        }
                    }
                    // The scroll bar receives the absolute index (selectedRow + scrollOffset2),
                    // not the row's position on screen.
                    drawScrollBar(var1+240-8,var2+8+50+10,visibleRows*25-2,visibleRows,archiveIds.length,selectedRow+scrollOffset2,var9);

                }
                if(archiveIds!=null) {
                    // The footer wraps every 220/charWidth characters, treating every glyph as the
                    // same width as charWidth.
                    int var6 = 220 / charWidth;
                    for(int var62 = 0; var62 < footerText[0].length; ++var62) {
                        Painter.drawText((byte)4,footerText[0][var62]+"",
                                var1+10 + (var62 % var6) * charWidth, var2+8+167+50+ (var62 / var6) * fontHeight, 20,colorForChar(footerText[1][var62]), var9);
                    }
                }
            break;
            case 1:
                if(Archive.saveList.size()>0) {
                    for(int var3 = 0; var3 < visibleRows; ++var3) {
                        if (var3+scrollOffset2 < Archive.saveList.size()) {
                            Painter.drawText((byte)4, Archive.saveRows[var3+scrollOffset2][0],
                            var1+34, var2+8+50+ 11 + (22  - fontHeight) / 2 + var3 * 25, 20,
                            (selectedRow==var3)?0xffffff:0, var9);
                            Painter.drawText((byte)4,Archive.saveRows[var3+scrollOffset2][2]+Archive.saveRows[var3+scrollOffset2][3],var1+240-30, var2+8+50+ 11 + (22  - fontHeight) / 2 + var3 * 25, 24,(selectedRow==var3)?0xffffff:0,var9);

                        }
                    }
                    drawScrollBar(var1+240-8,var2+8+50+10,visibleRows*25-2,visibleRows,Archive.saveList.size(),selectedRow+scrollOffset2,var9);

                    int var6 = 220 / charWidth;
                    for(int var32 = 0; var32 < footerText[0].length; ++var32) {
                        Painter.drawText((byte)4,footerText[0][var32]+"",
                        var1+10 + (var32 % var6) * charWidth, var2+8+167+50+ (var32 / var6) * fontHeight, 20,colorForChar(footerText[1][var32]), var9);
                    }
                }

            break;
        }
        drawFooter(var1,var2,var9);

    }

    public static void drawShadowedText(String text, int x, int y, int anchor, int textColor, int shadowColor, int layer) {
        // Draw shadow/outline by drawing offset copies in the shadow color
        Painter.drawText((byte)4, text, x + 1, y + 1, anchor, shadowColor, layer); // right-down
        Painter.drawText((byte)4, text, x - 1, y + 1, anchor, shadowColor, layer); // left-down
        Painter.drawText((byte)4, text, x + 1, y - 1, anchor, shadowColor, layer); // right-up
        Painter.drawText((byte)4, text, x - 1, y - 1, anchor, shadowColor, layer); // left-up

        // Finally, draw the text itself
        Painter.drawText((byte)4, text, x, y, anchor, textColor, layer);
    }
    void paintMemberPanel(
            int var1,
            int var2,
            int var9
    ){

        drawBackground(Camera.cameraX,Camera.cameraY);
        var1+=0;
        var2+=0;
        drawTabIcon(var1+2,var2+8,4,var9);
        int barHeight=4;
        Painter.drawBox((byte)1,var1+15*2+0,var2+8+17,240,barHeight,true,20,0x000000,var9-1);
        drawTabIcon2(0,var1+32+2,var2+43,var9);
        drawTabIcon2(1,var1+172,var2+43,var9);
        drawFramedPanel(var1+0,var2+8+50,240,visibleRows,var9,true,true);

        if(Archive.questTexts!=null) {
            Painter.drawBox((byte) 1, var1 + 0, var2 + 8 + 50 + 11 + logRow * 25, 240, 22, true, 20, 0xffffcc, var9);
            Painter.drawBox((byte) 1, var1 + 0, var2 + 8 + 50 + 12 + logRow * 25, 240, 20, true, 20, 0xcccc99, var9);
            Painter.drawImage(278, var1 + 0 + 17, var2 + 8 + 50 + 12 + logRow * 25, 20, (byte)0, var9);


            for (int var3 = 0; var3 < listRows; ++var3) {
                if (var3 + logOffset < Archive.questTexts.length) {
                    Painter.drawText((byte)4, Archive.questTexts[var3 + logOffset][0],
                            var1 + 34, var2 + 8 + 50 + 11 + (22 - fontHeight) / 2 + var3 * 25, 20,
                            (logRow == var3) ? 0xffffff : 0, var9);
                    byte diff=Archive.questData[var3 + logOffset][5] ;
                    // Quest types 1 and 4 count as one level harder. After this bump diff must
                    // stay within 0..6, the range of levels and levelColor.
                    if(Archive.questData[var3 + logOffset][0]==1||Archive.questData[var3 + logOffset][0]==4) diff++;
                    String[] levels={"轻轻松松","比较简单","稍有挑战","有点难度","困难重重","历尽艰险","九死一生"};
                    int[] levelColor={0x19D002, 0x85C2E9, 0x007CD2, 0x007CD2, 0xFF6767, 0xFE0000, 0xFE0000};
                    Painter.drawText((byte)4, levels[diff],
                            var1 + 240 - 8 - 12,var2 + 8 + 50 + 11 + (22 - fontHeight) / 2 + var3 * 25, 24,levelColor[diff], var9);
                }
            }
            drawScrollBar(var1+240-8,var2+8+50+10,listRows*25-2,listRows,Archive.questTexts.length,logRow+logOffset,var9);

        }

        Painter.fillRect(var1,var2+167+50+8,240,100,panelColors[colorIndex],var9-1);
        drawShadowedText("报酬",var1+12,var2+230,20,0xffffff, 0, var9);
        byte id=Archive.questData[logRow+logOffset][8 ];
        // id indexes this three-entry array, so it must be 0, 1 or 2.
        String[] types={"银两","道具","装备"};
         drawShadowedText(types[id],var1+12+45,var2+230, 20,0xffffff, 0, var9);
        int value=Archive.questData[logRow+logOffset][9 ];
        // A type-0 reward (silver) is stored in units of 100. Types 1 and 2 store an index into
        // items or equipment instead.
        if(id==0)value*=100;
        String str="";
        switch(id){
            case 1:
                str=GameData.items[  value].name;

                break;
            case 2:
                str=GameData.equipment[  value].name;

                break;
            default:
                str=value+"";
        }
        drawShadowedText(str,var1+12+85,var2+230, 20,0xffffff, 0, var9);
        drawShadowedText("声望",var1+12+45,var2+250,20, 0xffffff, 0, var9);
       drawShadowedText(Archive.questData[logRow+logOffset][7]+"",var1+12+85,var2+250,20, 0xffffff, 0, var9);
        drawFooter(var1,var2,var9);
    }


    public void paintDetailPanel(
            int var1,
            int var2,
            int var9
    ){
        drawBackground(Camera.cameraX,Camera.cameraY);
        var1+=0;
        var2+=0;
        drawTabIcon(var1+2,var2+8,2,var9);
        int boxHeight=47;
        drawFrameCorners(var1,var2+35,240,var9,0);
        drawFrameCorners(var1,var2+320-boxHeight,240,var9,1);
        Painter.fillRect(var1,var2+35+11,240,320-boxHeight-46,panelColors[colorIndex],var9);
        drawButtonImage(var1+3,var2+35+11+4,1,var9);
        int stringLength = Archive.questTexts[logRow+logOffset][0].length();
        Painter.drawText((byte)4, Archive.questTexts[logRow+logOffset][0],
                var1 + (240 - stringLength * charWidth) / 2,
                var2 + 52, 20, 0x710100 ,var9);
        if (Archive.questData!=null){
            int var6 = 160 / charWidth;
            for(int var3 = 0; var3 < footerText[0].length; ++var3) {
                Painter.drawText((byte)4,footerText[0][var3]+"",
                var1+20+20 + (var3 % var6) * charWidth, var2+ 82 + (var3 / var6) * fontHeight, 20,brightColorForChar(footerText[1][var3]), var9);
            }
        }

        drawFooter(var1,var2,var9);

    }
    public void deleteSaveStore() {


        try {
            // Any failure, such as the store not existing, is printed and ignored.
            RecordStore.deleteRecordStore("sg_sntmj");
        } catch (Exception var3) {
            var3.printStackTrace();
        }

    }

    static RecordStore recordStore;

    private static void openRecordStore() {
        try {
            // The store is created if it is missing. If opening fails, the exception is swallowed
            // and recordStore keeps its previous value.
            recordStore = RecordStore.openRecordStore("sg_qunxia", true);
        }catch(Exception ex){}
    }

    /**
     * RMS counts opens, so the store really closes only after one close for every open.
     */
    private static void closeRecordStore() {
        try {
            recordStore.closeRecordStore();
        }catch(Exception ex){}
    }


    public void ensureRecords() {
        openRecordStore();
        try {
            // A new store numbers its records from 1, so adding three records makes the payment
            // data record 3. writeSaveData and readSaveData both depend on that ID.
            if (recordStore.getNumRecords() < 1) {
                byte[] null4 = new byte[] {0,0,0};
                recordStore.addRecord(null4, 0, null4.length);
                recordStore.addRecord(null4, 0, null4.length);
                recordStore.addRecord(SmsPayment.data, 0, SmsPayment.data.length);
                recordStore.closeRecordStore();
            }
        } catch (Exception e4) {
        }
    }


    public static void writeSaveData() {
        openRecordStore();
        ByteArrayOutputStream outputStream= new ByteArrayOutputStream();
        DataOutputStream dataOutputStream=new DataOutputStream(outputStream);
        try {
            dataOutputStream.write(SmsPayment.data);
            byte data[] = outputStream.toByteArray();
            // If record 3 does not exist, the data is appended instead of overwriting it.
            recordStore.setRecord(3, data, 0, data.length);
            outputStream.close();
            dataOutputStream.close();
        } catch (InvalidRecordIDException e) {
            try {
            recordStore.addRecord(SmsPayment.data, 0, SmsPayment.data.length);
            } catch (RecordStoreException e1) {
                System.out.println("writeSmsDB addRecord error!");
            }
        } catch (Exception e6) {

        } finally {
            closeRecordStore();
        }
    }

    public void readSaveData() {
        openRecordStore();

        try {
            byte data[] = recordStore.getRecord(3);
            DataInputStream dinputStream = new DataInputStream(new ByteArrayInputStream(data));
            // The data is read into the existing array in place. If the record is shorter, the
            // bytes it does not cover keep their current values.
            dinputStream.read(SmsPayment.data);
            dinputStream.close();
        } catch (InvalidRecordIDException e) {
            // If record 3 is missing, the current in-memory data is stored as a new record.
            try {
                recordStore.addRecord(SmsPayment.data, 0, SmsPayment.data.length);
            } catch (RecordStoreException e1) {
                System.out.println("readSmsDB addRecord error!");
            }
        } catch (Exception e8) {

        } finally {
            closeRecordStore();
        }
    }
    public void idleUpdate(){
    }


    void fillSlot(int index) {
        byte[] slot = slotData[index];
        // Slot layout is [chapter, section, stage, lead actor level], with the play time kept
        // separately in recordScores at the same index.
        slot[0] = game.chapter;
        slot = slotData[index];
        slot[1] = game.section;
        slot = slotData[index];
        slot[2] = game.stage;
        slot = slotData[index];
        slot[3] = GameData.actors[ game.actorIndex(0)].level;
        recordScores[index] = GameData.playTime;
    }

    static byte[][] slotData = new byte[slotCount][4];

    static short[] recordScores = new short[slotCount];



    static boolean gameOver = false;


    public short[][] toShortMatrix(Vector var1) {
        int var2 = var1.size();
        if (var2 == 0) {
            // An empty vector returns null, not an empty array, so callers must check for it.
            // Every element must be a short[], or the cast throws.
            return null;
        } else {
            short[][] var3 = new short[var2][];

            for(int var4 = 0; var4 < var2; ++var4) {
                var3[var4] = (short[])var1.elementAt(var4);
            }

            return var3;
        }
    }

    public byte[][] toByteMatrix(Vector var1) {
        int var2 = var1.size();
        if (var2 == 0) {
            return null;
        } else {
            byte[][] var3 = new byte[var2][];

            for(int var4 = 0; var4 < var2; ++var4) {
                // The rows are the same array objects held by the vector, so writing through the
                // returned matrix also changes them.
                var3[var4] = (byte[])var1.elementAt(var4);
            }

            return var3;
        }
    }
}
