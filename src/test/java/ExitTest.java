/*
 * Starts the game, keeps this JVM alive past the MIDlet's end, selects menu row 6 and expects a
 * different current MIDlet.
 */
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The menu row Exit ends the MIDlet. */
public class ExitTest {
    @Test
    public void exitEndsTheMidlet() throws Exception {
        MenuCanvas mc = Emu.start();
        Emu.keepJvmOnExit();
        Emu.select(mc, 6);
        assertNotSame(Emu.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
