/*
 * Keeps a high-score entry in the record store named "Score", opening and closing the store inside
 * each method. Each record holds a UTF name followed by two ints, level and score. getScore loads
 * a record into HSname, HSlevel and HSscore and remembers its id, and setScore overwrites that id.
 * Every method catches and ignores its exceptions.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;

import javax.microedition.rms.RecordStore;

public class Score {
    RecordStore score=null;
    String HSname="unknown";
    int HSlevel=1,id=0,HSscore=0;
    
    public void addScore(String name,int level,int scor) {
        try {
            score = RecordStore.openRecordStore("Score",true);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeUTF(name);
            dos.writeInt(level);
            dos.writeInt(scor);
            byte[] sfile = bos.toByteArray();
            score.addRecord(sfile,0,sfile.length);
            score.closeRecordStore();
        }catch (Exception err) {}
    }
    
    public void getScore() {
        try {
            score = RecordStore.openRecordStore("Score",true);
            // Takes the id of the first record the enumeration yields; setScore later overwrites
            // this same id.
            id=score.enumerateRecords(null,null,true).nextRecordId();
            ByteArrayInputStream bis=new ByteArrayInputStream(score.getRecord(id));
            DataInputStream dis= new DataInputStream(bis);
            try {
                HSname=dis.readUTF();
                HSlevel=dis.readInt();
                HSscore=dis.readInt();
            }catch (EOFException err) {}
            score.closeRecordStore();
        }catch (Exception err) {}
    }

    /**
     * Returns 0 when the store cannot be opened.
     */
    public int getSize() {
        int k=0;
        try {
            score = RecordStore.openRecordStore("Score",true);
            k=score.getNumRecords();
            score.closeRecordStore();
        }catch (Exception err) {}
        return k;
    }
    
    public void setScore(String name,int level,int scor) {
        try {
            // Called first so that id names the record to replace; setRecord then rewrites it in
            // place, leaving the record count unchanged.
            getScore();
            score = RecordStore.openRecordStore("Score",true);
            score.enumerateRecords(null,null,true);
            ByteArrayOutputStream bos= new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeUTF(name);
            dos.writeInt(level);
            dos.writeInt(scor);
            byte[] sfile = bos.toByteArray();
            score.setRecord(id,sfile,0,sfile.length);
            score.closeRecordStore();
        }catch (Exception err) {}
    }
   
}
