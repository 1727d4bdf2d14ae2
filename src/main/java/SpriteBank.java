import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The animated figures: per sprite its images, modules {image, sx, sy, w, h} and animations
 * (frames of {module, flip, ?, ?, dx, dy}); heroSprites maps a hero to its sprite.
 *
 * The game ships no figure art: each hero's sprite is one plain coloured block, 16 x 24.
 */
public class SpriteBank {
    static short[][] heroSprites = new short[0][];
    static Image[][] images = new Image[0][];
    static short[][][] modules = new short[0][][];
    static byte[][][][] animations = new byte[0][][][];

    /** Makes the placeholder sprites of count heroes. */
    static void load(int count) {
        heroSprites = new short[count][];
        images = new Image[count][];
        modules = new short[count][][];
        animations = new byte[count][][][];
        for (int i = 0; i < count; i++) {
            heroSprites[i] = new short[] { (short) i, (short) i };
            Image block = Image.createImage(16, 24);
            Graphics g = block.getGraphics();
            g.setColor(ElementState.COLORS[i % ElementState.COLORS.length]);
            g.fillRect(0, 0, 16, 24);
            g.setColor(0xFFFFFF);
            g.fillRect(5, 5, 6, 4);
            images[i] = new Image[] { block };
            modules[i] = new short[][] { { 0, 0, 0, 16, 24 } };
            animations[i] = new byte[][][] { { { 0, 1, 0, 0, 8, 24 } } };
        }
    }
}
