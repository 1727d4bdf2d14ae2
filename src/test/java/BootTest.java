import static org.junit.Assert.*;

import org.junit.Test;

/** The MIDlet starts, loads its data, asks for sound and reaches the title menu. */
public class BootTest extends GameHarness {
    @Test
    public void bootReachesTitleWithSoundOn() throws Exception {
        toTitle(SOFT1);
        assertEquals(50, Config.volume);
        assertNotNull(GameCanvas.currentScreen);
        assertEquals(5, SmsPayment.remaining.length);
        assertTrue(canvas.creditLines.length >= 3);
        assertNotNull(GameCanvas.recordStore);
    }
}
