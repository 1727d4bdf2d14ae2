import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The sound settings: the music volume (0..100) and the music that plays, through MMAPI. The game
 * ships no sound files, so a missing track plays nothing.
 */
public class Config {
    static byte volume = 50;
    static Player player;
    static int musicId = -1;

    /** Keeps the volume, clamped to 0..100, and applies it to the music that plays. */
    void setVolume(int v) {
        volume = (byte) Math.max(0, Math.min(100, v));
        applyVolume();
    }

    private static void applyVolume() {
        if (player == null)
            return;
        VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
        if (vc != null)
            vc.setLevel(volume);
    }

    /** Plays music id, looping loops times (-1 for ever); nothing when the volume is 0 or the track is missing. */
    void playMusic(int id, int loops) {
        stop();
        musicId = id;
        if (volume == 0)
            return;
        InputStream in = Config.class.getResourceAsStream("/" + id + ".mid");
        if (in == null)
            return;
        try {
            player = Manager.createPlayer(in, "audio/midi");
            player.realize();
            player.setLoopCount(loops);
            applyVolume();
            player.start();
        } catch (Exception e) {
            player = null;
        }
    }

    private static void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    /** The phone hid the game: the music pauses. */
    static void suspend() {
        try {
            if (player != null)
                player.stop();
        } catch (Exception e) {
        }
    }

    /** Another screen (the SMS dialog) takes over: the music pauses as well. */
    static void interrupt() {
        suspend();
    }

    static void resume() {
        try {
            if (player != null && volume > 0)
                player.start();
        } catch (Exception e) {
        }
    }
}
