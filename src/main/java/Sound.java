import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Sound effects, played once at the music volume; a missing sound plays nothing.
 */
public class Sound {
    static void playSound(int id) {
        if (Config.volume == 0)
            return;
        InputStream in = Sound.class.getResourceAsStream("/" + id + ".wav");
        if (in == null)
            return;
        try {
            Player p = Manager.createPlayer(in, "audio/x-wav");
            p.start();
        } catch (Exception e) {
        }
    }
}
