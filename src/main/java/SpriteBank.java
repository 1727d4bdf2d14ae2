import javax.microedition.lcdui.Image;

/**
 * The animated figures: per sprite its images, modules {image, sx, sy, w, h} and animations
 * (frames of {module, flip, ?, ?, dx, dy}); itemFrames maps a hero to its sprite.
 */
public class SpriteBank {
    static short[][] itemFrames = new short[0][];
    static Image[][] images = new Image[0][];
    static short[][][] modules = new short[0][][];
    static byte[][][][] animations = new byte[0][][][];
}
