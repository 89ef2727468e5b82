/*
 * A text box where the player types a name after a high score. Ok copies the text to Tics.name and
 * sets rcrdok, which Tics.overreact polls on its own thread and clears after saving.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class Record extends TextBox implements CommandListener {
    Command ok=new Command("Ok",Command.SCREEN,1);
    volatile boolean rcrdok=false;
    Tics tc;
    
    public Record(Tics tc) {
        super("Record! Input your name:",null,20,TextField.ANY);
        this.tc=tc;
        addCommand(ok);
        setCommandListener(this);
    }
    
    public void commandAction(Command cm,Displayable dis) {
        if (cm==ok) {
            tc.name=getString();
            rcrdok=true;
        }
    }
}
