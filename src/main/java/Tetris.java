/*
 * Starts the MIDlet by showing the Logo screen and running it as a Runnable on a new thread;
 * pausing and destroying do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Tetris extends MIDlet {
    Display display;
    Thread run;

    public Tetris() {
        display=Display.getDisplay(this);
    }
    
    public void startApp() {
        
        Logo log=new Logo(display,this);
        display.setCurrent(log);
        run=new Thread(log);
        run.start();
       
    }

    public void pauseApp() {}

    public void destroyApp(boolean destr) {}
}
