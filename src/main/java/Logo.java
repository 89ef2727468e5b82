/*
 * Shows a splash image centred on a white full-screen canvas. When run on a thread, it waits 20 ms
 * and then replaces itself on the same display with a new MenuCanvas.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Logo extends FullCanvas implements Runnable {
  Display disp;
  MIDlet midlet;
  int w, h;

  Image logo = null;

  public Logo (Display tmp_disp, MIDlet tmpmidlet) {
    disp = tmp_disp;
    midlet = tmpmidlet;
    w = getWidth ();
    h = getHeight ();

    // A failed image load is ignored, leaving logo null.
    try { logo  = Image.createImage("/icons/cellmedia.png"); } catch (Exception e) { }
  }

  public void paint (Graphics g) {
    g.setColor (0xffffff);
    g.fillRect (0,0,w,h);

    g.drawImage (logo, w/2,h/2,Graphics.VCENTER | Graphics.HCENTER);
  }

  public void run () {
    try  {
      Thread.sleep (20);
      disp.setCurrent (new MenuCanvas (disp, midlet));
    }
    catch (Exception e) { }
  }
}
