import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A depth-sorted draw queue. The draw methods do not paint anything; they append an entry with
 * its parameters and layer. The canvas sorts drawOrder by depth and calls render for each entry,
 * then sets queueSize back to 0. Queued coordinates are world coordinates: render subtracts the
 * camera (WorldMap.cameraX, cameraY), so with the camera at 0 they are screen coordinates. The
 * class also caches the game's images, which are loaded from "/" + id + ".png".
 */
public final class Painter
{
    public static final int SCREEN_WIDTH = 240;
    public static final int SCREEN_HEIGHT = 320;
    static final byte E_TEXT = 0;
    static final byte E_OUTLINE_TEXT = 1;
    static final byte E_RECT = 2;
    static final byte E_ROUND_RECT = 3;
    static final byte E_ARC = 4;
    static final byte E_PANEL = 5;
    static final byte E_REGION = 6;
    static final byte E_CLIP = 7;
    /** Ints stored per entry: eight parameters, then the clip x, y, width and height. */
    static final int STRIDE = 12;
    static final int CLIP = 8;
    static final int HORIZONTAL = Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT;
    static final int VERTICAL = Graphics.TOP | Graphics.VCENTER | Graphics.BOTTOM | Graphics.BASELINE;

    public static int queueSize;
    public static int[] drawOrder = new int[512];
    public static int[] depth = new int[512];
    static byte[] kinds = new byte[512];
    static int[] params = new int[512 * STRIDE];
    static Object[] objects = new Object[512];
    /** The clip stored with new entries. A width of -1 means the whole screen. */
    static int clipX;
    static int clipY;
    static int clipW = -1;
    static int clipH = -1;
    public static short fontId;
    static Image[] images = new Image[2000];
    static Image blank;
    static int[] rowBuffer = new int[SCREEN_WIDTH];
    static Image[] panelRows = new Image[8];
    static int[] panelColors = new int[8];
    static int nextPanelRow;
    static Font smallFont;
    static Font mediumFont;

    private Painter()
    {
    }

    /**
     * Appends an entry and returns where its parameters start in params. The first entry of a frame resets the clip to the
     * whole screen, so a clip set during one frame does not leak into the next.
     */
    static int add(byte kind, Object obj, int layer)
    {
        if(queueSize == 0)
            clipW = clipH = -1;
        if(queueSize >= kinds.length)
            grow();
        int e = queueSize++;
        kinds[e] = kind;
        objects[e] = obj;
        depth[e] = layer;
        drawOrder[e] = e;
        int p = e * STRIDE;
        for(int i = 0; i < CLIP; i++)
            params[p + i] = 0;
        params[p + CLIP] = clipX;
        params[p + CLIP + 1] = clipY;
        params[p + CLIP + 2] = clipW;
        params[p + CLIP + 3] = clipH;
        return p;
    }

    static void grow()
    {
        int n = kinds.length * 2;
        int[] order = new int[n];
        System.arraycopy(drawOrder, 0, order, 0, queueSize);
        drawOrder = order;
        int[] d = new int[n];
        System.arraycopy(depth, 0, d, 0, queueSize);
        depth = d;
        byte[] k = new byte[n];
        System.arraycopy(kinds, 0, k, 0, queueSize);
        kinds = k;
        int[] p = new int[n * STRIDE];
        System.arraycopy(params, 0, p, 0, queueSize * STRIDE);
        params = p;
        Object[] o = new Object[n];
        System.arraycopy(objects, 0, o, 0, queueSize);
        objects = o;
    }

    static void set(int p, int a, int b, int c, int d, int e, int f, int g, int h)
    {
        params[p] = a;
        params[p + 1] = b;
        params[p + 2] = c;
        params[p + 3] = d;
        params[p + 4] = e;
        params[p + 5] = f;
        params[p + 6] = g;
        params[p + 7] = h;
    }

    /** Kind 5 uses the medium system font; every other kind uses the small one. */
    static Font fontFor(int kind)
    {
        if(kind == 5)
        {
            if(mediumFont == null)
                mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            return mediumFont;
        }
        if(smallFont == null)
            smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        return smallFont;
    }

    public static void drawText(byte kind, String s, int x, int y, int anchor, int color, int layer)
    {
        if(s == null)
            return;
        set(add(E_TEXT, s, layer), x, y, anchor, color & 0xFFFFFF, kind, 0, 0, 0);
    }

    /** The text is drawn in outlineColor one pixel left, right, above and below, then in color. */
    public static void drawOutlinedText(byte kind, String s, int x, int y, int anchor, int outlineColor, int color, int layer)
    {
        if(s == null)
            return;
        set(add(E_OUTLINE_TEXT, s, layer), x, y, anchor, color & 0xFFFFFF, kind, outlineColor & 0xFFFFFF, 0, 0);
    }

    /** The text uses the given clip rectangle instead of the current one. */
    public static void drawClippedText(byte kind, String s, int x, int y, int clipX, int clipY, int clipW, int clipH, int anchor, int color, int layer)
    {
        if(s == null)
            return;
        int p = add(E_TEXT, s, layer);
        set(p, x, y, anchor, color & 0xFFFFFF, kind, 0, 0, 0);
        params[p + CLIP] = clipX;
        params[p + CLIP + 1] = clipY;
        params[p + CLIP + 2] = Math.max(clipW, 0);
        params[p + CLIP + 3] = Math.max(clipH, 0);
    }

    /** Moves x left by the box width for RIGHT, or half of it for HCENTER. */
    static int anchorX(int x, int w, int anchor)
    {
        if((anchor & Graphics.HCENTER) != 0)
            return x - w / 2;
        if((anchor & Graphics.RIGHT) != 0)
            return x - w;
        return x;
    }

    /** Moves y up by the box height for BOTTOM, or half of it for VCENTER. */
    static int anchorY(int y, int h, int anchor)
    {
        if((anchor & Graphics.VCENTER) != 0)
            return y - h / 2;
        if((anchor & Graphics.BOTTOM) != 0)
            return y - h;
        return y;
    }

    public static void drawRect(byte kind, int x, int y, int w, int h, boolean fill, int anchor, int color, int layer)
    {
        set(add(E_RECT, null, layer), anchorX(x, w, anchor), anchorY(y, h, anchor), w, h, fill ? 1 : 0, color & 0xFFFFFF, 0, 0);
    }

    /**
     * Kind 2 is an arc with start angle a and arc angle b. Every other kind is a rounded
     * rectangle with arc width a and arc height b.
     */
    public static void drawShape(byte kind, int x, int y, int w, int h, int a, int b, boolean fill, int anchor, int color, int layer)
    {
        int p = add(kind == 2 ? E_ARC : E_ROUND_RECT, null, layer);
        set(p, anchorX(x, w, anchor), anchorY(y, h, anchor), w, h, a, b, fill ? 1 : 0, color & 0xFFFFFF);
    }

    /** A translucent rectangle; the top byte of argb is its alpha. */
    public static void fillPanel(int x, int y, int w, int h, int argb, int layer)
    {
        if(w <= 0 || h <= 0)
            return;
        set(add(E_PANEL, null, layer), x, y, w, h, argb, 0, 0, 0);
    }

    public static void drawImage(int id, int x, int y, int anchor, byte transform, int layer)
    {
        Image img = getImage(id);
        queueRegion(img, x, y, 0, 0, img.getWidth(), img.getHeight(), anchor, transform, layer);
    }

    public static void drawRegion(int id, int x, int y, int sx, int sy, int w, int h, int anchor, byte transform, int layer)
    {
        queueRegion(getImage(id), x, y, sx, sy, w, h, anchor, transform, layer);
    }

    /** rect holds the source x, y, width and height. */
    public static void drawSubImage(int id, int x, int y, int[] rect, int anchor, byte transform, int layer)
    {
        if(rect == null || rect.length < 4)
            return;
        queueRegion(getImage(id), x, y, rect[0], rect[1], rect[2], rect[3], anchor, transform, layer);
    }

    public static void drawSubImage(int id, int x, int y, byte[] rect, int anchor, byte transform, int layer)
    {
        if(rect == null || rect.length < 4)
            return;
        queueRegion(getImage(id), x, y, rect[0], rect[1], rect[2], rect[3], anchor, transform, layer);
    }

    static void queueRegion(Image img, int x, int y, int sx, int sy, int w, int h, int anchor, int transform, int layer)
    {
        if(img == null || img == blank)
            return;
        set(add(E_REGION, img, layer), x, y, sx, sy, w, h, anchor, transform);
    }

    /** Draws a region onto g at once instead of queueing it. */
    public static void drawRegionTo(Graphics g, int id, int x, int y, int sx, int sy, int w, int h, int anchor, int transform)
    {
        paintRegion(g, getImage(id), sx, sy, w, h, transform, x, y, anchor);
    }

    /**
     * Queues the digits of |value| from the digit sheet, where digit d is the region at
     * (d * digitW, srcY). The anchor applies to the box holding every digit; without a vertical
     * bit it counts as TOP.
     */
    public static void drawNumber(int value, int sheet, int srcY, int x, int y, int digitW, int digitH, int gap, int anchor, int layer)
    {
        String digits = Long.toString(Math.abs((long) value));
        int n = digits.length();
        int left = anchorX(x, n * digitW + (n - 1) * gap, anchor);
        int top = anchorY(y, digitH, anchor);
        Image img = getImage(sheet);
        for(int i = 0; i < n; i++)
        {
            int d = digits.charAt(i) - '0';
            queueRegion(img, left + i * (digitW + gap), top, d * digitW, srcY, digitW, digitH, Graphics.TOP | Graphics.LEFT, 0, layer);
        }
    }

    /** The number of decimal digits of |value|; 0 has one digit. */
    public static int digitCount(int value)
    {
        return Long.toString(Math.abs((long) value)).length();
    }

    /**
     * Entries queued after this call, up to the end of the frame, are clipped to the rectangle.
     * A clip entry that draws nothing is queued first, so the rectangle is not dropped by the
     * reset that happens when the first entry of a frame is added.
     */
    public static void setClip(int x, int y, int w, int h, int layer)
    {
        add(E_CLIP, null, layer);
        clipX = x;
        clipY = y;
        clipW = Math.max(w, 0);
        clipH = Math.max(h, 0);
    }

    /**
     * Queues module number module of a sprite. modules[module] holds the image index, source x,
     * source y, width and height. The frame number is not used for drawing.
     */
    public static void drawFrame(short frame, Image[] images, short[][] modules, int x, int y, byte module, boolean flip, int layer)
    {
        int m = module & 0xFF;
        if(images == null || modules == null || m >= modules.length)
            return;
        short[] mod = modules[m];
        if(mod == null || mod.length < 5 || mod[0] < 0 || mod[0] >= images.length)
            return;
        queueRegion(images[mod[0]], x, y, mod[1], mod[2], mod[3], mod[4], Graphics.TOP | Graphics.LEFT, flip ? 2 : 0, layer);
    }

    /** Draws one queued entry. The clip is reset to the whole screen afterwards. */
    public static void render(Graphics g, int entry)
    {
        if(entry < 0 || entry >= kinds.length)
            return;
        int p = entry * STRIDE;
        int ox = WorldMap.cameraX;
        int oy = WorldMap.cameraY;
        if(params[p + CLIP + 2] < 0)
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        else
            g.setClip(params[p + CLIP] - ox, params[p + CLIP + 1] - oy, params[p + CLIP + 2], params[p + CLIP + 3]);
        int x = params[p] - ox;
        int y = params[p + 1] - oy;
        switch(kinds[entry])
        {
        case E_TEXT:
            paintText(g, (String) objects[entry], x, y, params[p + 2], params[p + 3], params[p + 4]);
            break;

        case E_OUTLINE_TEXT:
            String s = (String) objects[entry];
            int outline = params[p + 5];
            paintText(g, s, x - 1, y, params[p + 2], outline, params[p + 4]);
            paintText(g, s, x + 1, y, params[p + 2], outline, params[p + 4]);
            paintText(g, s, x, y - 1, params[p + 2], outline, params[p + 4]);
            paintText(g, s, x, y + 1, params[p + 2], outline, params[p + 4]);
            paintText(g, s, x, y, params[p + 2], params[p + 3], params[p + 4]);
            break;

        case E_RECT:
            g.setColor(params[p + 5]);
            if(params[p + 4] != 0)
                g.fillRect(x, y, params[p + 2], params[p + 3]);
            else
                g.drawRect(x, y, params[p + 2], params[p + 3]);
            break;

        case E_ROUND_RECT:
            g.setColor(params[p + 7]);
            if(params[p + 6] != 0)
                g.fillRoundRect(x, y, params[p + 2], params[p + 3], params[p + 4], params[p + 5]);
            else
                g.drawRoundRect(x, y, params[p + 2], params[p + 3], params[p + 4], params[p + 5]);
            break;

        case E_ARC:
            g.setColor(params[p + 7]);
            if(params[p + 6] != 0)
                g.fillArc(x, y, params[p + 2], params[p + 3], params[p + 4], params[p + 5]);
            else
                g.drawArc(x, y, params[p + 2], params[p + 3], params[p + 4], params[p + 5]);
            break;

        case E_PANEL:
            paintPanel(g, x, y, params[p + 2], params[p + 3], params[p + 4]);
            break;

        case E_REGION:
            paintRegion(g, (Image) objects[entry], params[p + 2], params[p + 3], params[p + 4], params[p + 5], params[p + 7], x, y, params[p + 6]);
            break;

        default:
            break;
        }
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    /** MIDP text cannot be anchored at VCENTER, so it becomes TOP with y raised by half the font height. */
    static void paintText(Graphics g, String s, int x, int y, int anchor, int color, int kind)
    {
        Font font = fontFor(kind);
        if((anchor & Graphics.VCENTER) != 0)
        {
            anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
            y -= font.getHeight() / 2;
        }
        if((anchor & HORIZONTAL) == 0)
            anchor |= Graphics.LEFT;
        if((anchor & VERTICAL) == 0)
            anchor |= Graphics.TOP;
        g.setFont(font);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Draws the panel as a translucent one-pixel-high image repeated on every visible row.
     * drawRGB is not used because MicroEmulator copies its pixels without blending them.
     */
    static void paintPanel(Graphics g, int x, int y, int w, int h, int argb)
    {
        if(w <= 0 || h <= 0)
            return;
        Image row = panelRow(w, argb);
        int from = Math.max(y, g.getClipY());
        int to = Math.min(y + h, g.getClipY() + g.getClipHeight());
        for(int i = from; i < to; i++)
            g.drawImage(row, x, i, Graphics.TOP | Graphics.LEFT);
    }

    /** Returns a w x 1 image filled with argb, kept in a small cache of recent rows. */
    static Image panelRow(int w, int argb)
    {
        for(int i = 0; i < panelRows.length; i++)
        {
            if(panelRows[i] != null && panelColors[i] == argb && panelRows[i].getWidth() == w)
                return panelRows[i];
        }
        if(rowBuffer.length < w)
            rowBuffer = new int[w];
        for(int i = 0; i < w; i++)
            rowBuffer[i] = argb;
        int slot = nextPanelRow;
        nextPanelRow = (nextPanelRow + 1) % panelRows.length;
        panelRows[slot] = Image.createRGBImage(rowBuffer, w, 1, true);
        panelColors[slot] = argb;
        return panelRows[slot];
    }

    /**
     * Draws a region of img with a Sprite transform. The source rectangle is cut down to the
     * image, and a missing image or an empty rectangle draws nothing.
     */
    static void paintRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor)
    {
        if(img == null || img == blank)
            return;
        if(sx < 0)
        {
            w += sx;
            sx = 0;
        }
        if(sy < 0)
        {
            h += sy;
            sy = 0;
        }
        w = Math.min(w, img.getWidth() - sx);
        h = Math.min(h, img.getHeight() - sy);
        if(w <= 0 || h <= 0)
            return;
        if(transform < 0 || transform > 7)
            transform = 0;
        if((anchor & Graphics.BASELINE) != 0)
            anchor = (anchor & ~Graphics.BASELINE) | Graphics.BOTTOM;
        if((anchor & HORIZONTAL) == 0)
            anchor |= Graphics.LEFT;
        if((anchor & VERTICAL) == 0)
            anchor |= Graphics.TOP;
        try
        {
            g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
        }
        catch(IllegalArgumentException e)
        {
        }
    }

    /** Returns the cached image; a missing image gives a shared, transparent 1x1 placeholder. */
    public static Image getImage(int id)
    {
        if(id < 0)
            return placeholder();
        ensureCache(id);
        if(images[id] == null)
            images[id] = loadImage("/" + id + ".png");
        return images[id];
    }

    /** Grows the cache array so that id is a valid index. */
    static void ensureCache(int id)
    {
        if(id < images.length)
            return;
        Image[] bigger = new Image[id + 100];
        System.arraycopy(images, 0, bigger, 0, images.length);
        images = bigger;
    }

    static Image placeholder()
    {
        if(blank == null)
            blank = Image.createRGBImage(new int[1], 1, 1, true);
        return blank;
    }

    static Image loadImage(String path)
    {
        try
        {
            return Image.createImage(path);
        }
        catch(Exception e)
        {
            return placeholder();
        }
    }

    public static void loadImages(int[] ids)
    {
        for(int i = 0; ids != null && i < ids.length; i++)
            getImage(ids[i]);
    }

    /** Drops the given ids from the cache; an empty array drops every cached image. */
    public static void releaseImages(int[] ids)
    {
        if(ids == null)
            return;
        if(ids.length == 0)
        {
            for(int i = 0; i < images.length; i++)
                images[i] = null;
            return;
        }
        for(int i = 0; i < ids.length; i++)
            releaseImage(ids[i]);
    }

    public static void releaseImage(int id)
    {
        if(id >= 0 && id < images.length)
            images[id] = null;
    }

    /** Caches "/" + names[i] + ".png" under id 500 * layerNo + i; layer 3 therefore starts at 1500. */
    public static void loadTileImages(String[] names, int layerNo)
    {
        if(names == null)
            return;
        int base = 500 * layerNo;
        if(base < 0)
            return;
        ensureCache(base + names.length);
        for(int i = 0; i < names.length; i++)
            images[base + i] = names[i] == null ? placeholder() : loadImage("/" + names[i] + ".png");
    }

    /** Reads a whole resource, or returns null when it is missing or cannot be read. */
    public static byte[] readResource(String path)
    {
        InputStream in = Painter.class.getResourceAsStream(path);
        if(in == null)
            return null;
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while((n = in.read(buf)) != -1)
                out.write(buf, 0, n);
            return out.toByteArray();
        }
        catch(IOException e)
        {
            return null;
        }
        finally
        {
            try
            {
                in.close();
            }
            catch(IOException e)
            {
            }
        }
    }

    /** True when bit number bit of value is set, counting from 0 at the least significant bit. */
    public static boolean testBit(short value, byte bit)
    {
        return (value & (1 << bit)) != 0;
    }

    public static void selectFont(short id)
    {
        fontId = id;
    }
}
