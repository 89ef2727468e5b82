/*
 * Runs the licence check with no licence record, routing its HTTP request to a local socket that
 * reads one request line and closes without answering. The test then checks the outcome: Result is
 * not 1, the request asked for inst.pl?, the MIDlet has ended, and no record store under the
 * licence name was created.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The licence check, with no licence record and no /smile.png. The HTTP proxy is a socket
 * on this machine that takes the request and closes without an answer, so the server is never
 * reached.
 */
public class LicenceTest {
    @Test
    public void licenceCheckAsksThenRefusesAndEndsTheMidlet() throws Exception {
        Emu.start();
        // This must run before the check, because the refusal ends the MIDlet and the emulator
        // would otherwise end the JVM.
        Emu.keepJvmOnExit();
        assertNull(Tetris.class.getResourceAsStream("/smile.png"));
        String[] request = new String[1];
        // Port 0 lets the system pick a free port, and a backlog of 1 is enough for the single
        // request.
        ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + proxy.getLocalPort());
        new Thread(() -> {
            // Closing both sockets after one line leaves the client with no response. On any
            // failure the exception text goes into request[0], so the assertion message shows it.
            try (ServerSocket p = proxy; Socket s = p.accept()) {
                request[0] = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
            } catch (Exception e) {
                request[0] = e.toString();
            }
        }).start();
        // Constructing Interface runs the check, and the assertions below read its outcome right
        // after.
        Interface licence = new Interface(Emu.midlet);
        assertNotEquals(1, licence.Result);
        assertTrue("asked: " + request[0], request[0].contains("inst.pl?"));
        assertNotSame(Emu.midlet, MIDletBridge.getCurrentMIDlet());
        // listRecordStores returns null when the MIDlet owns no record store, which is why the
        // null check comes first.
        String[] stores = RecordStore.listRecordStores();
        assertFalse(stores != null && Arrays.asList(stores).contains("YygmUygnBBhjs"));
    }
}
