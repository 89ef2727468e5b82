/*
 * Decides at start-up whether the application may run, keyed on a scrambled device identifier. The
 * constructor scrambles the identifier with codeIMEI and then checks for a record store. If the
 * store exists, readRMS loads the stored code and identifier and both must match. If not,
 * requestForInstall sends a query read from a bundled resource to an HTTP server and maps the
 * reply line to an outcome; on success createRMS persists the code and identifier for later
 * starts. Any Result other than 1 destroys the MIDlet.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Interface {

  /**
   * Set when the bundled query resource cannot be read.
   */
  boolean              nokey = false;
  String               IMEI, rmsIMEI;
  int                  regCode;
  RecordStore          recordStore;
  String               query, response;
  /**
   * Result codes: 1 allowed, 2 stored data mismatch, 3 server refused, 4 server asked to retry; it
   * stays 0 when the request fails or its reply matches none of the expected lines.
   */
  int                  auth, Result= 0;
  boolean              Res;

  Interface(MIDlet midlet) {
    this.IMEI = detectSiemens();
    IMEI = codeIMEI (IMEI);
    if (Res = detectRMS()) {
      readRMS();
      // Both the scrambled identifier and the code must equal what createRMS wrote after a
      // successful request, so a record from another device or with another code gives 2.
      if ((this.IMEI.equals(rmsIMEI))&&(regCode==120282)) {
	Result=1;
      } else {
	// error with RMS or IMEI
	Result=2;
      }
      System.out.println(rmsIMEI);
    }
    else { // not installed yet: ask the server
      switch ( requestForInstall() ) {
	case 1: // correct!
	  Result=1;
	  createRMS(120282,IMEI);
	  break;
	case 2: // can't install
	  Result=3;
	  break;
	case 3: // we'll try later.
	  Result=4;
	  break;
      }
    }
    System.out.println("Result :" + Result);
    if (Result!=1)
    midlet.notifyDestroyed();
  }

// reads the Siemens IMEI property, with a fixed fallback

  public String detectSiemens () {
    String IMEI = System.getProperty("com.siemens.IMEI");
    // The fixed fallback still hands codeIMEI 15 digits when the property is absent.
    if (IMEI==null) IMEI = "123456789098765";
    return IMEI;
  }

  public boolean detectRMS() {
    boolean        OpenRecords=true;
    try {
      // Opening with create set to false throws when no store exists yet, which makes the method
      // return false; an existing store is closed again at once since only its existence is
      // tested.
      recordStore = RecordStore.openRecordStore( "YygmUygnBBhjs", false ); // Open recordstore
    }
    catch ( RecordStoreException ex )   {
      System.out.println(ex);
      ex.printStackTrace();
      OpenRecords=false;
    }
    if (OpenRecords) try {
      recordStore.closeRecordStore();
    } catch(RecordStoreException ex)   {
	System.out.println(ex);
	ex.printStackTrace();
    }
    return OpenRecords;
  }

  public void readQuery() {
    byte[] bytes = new byte[100];
    DataInputStream in =
    new DataInputStream (this.getClass().getResourceAsStream("/smile.png"));
    try {
      // Takes at most the first 100 bytes of the resource as the query; any exception while
      // reading sets nokey and leaves query unchanged.
      int len = in.read(bytes);
      query = new String(bytes,0,len);
    }
    catch (Exception ex) {
      nokey=true;
    }
  }

  int requestForInstall() {
    readQuery();
    HttpConnection        httpConn = null;
    InputStream           inputStream = null;
    String                link;
    int                   response=0;

    // The query text is appended to the request address without encoding.
    link = new String("http://wap.vendor.example/cgi-bin/inst.pl?" + this.query);
    System.out.println(link);
    try {
      httpConn = (HttpConnection) Connector.open(link);
      inputStream = httpConn.openInputStream();
      this.response = readLine(inputStream);
    }
    catch (Exception ex) {
      ex.toString();
      // This local int shadows the String field response, which holds the reply line; -1 marks a
      // failed connection or read and skips the comparisons below.
      response = -1;
      System.out.println(ex);
    }
    System.out.println(response);
    if (response!=-1) {
      // The reply must equal one of three exact lines, including the line terminator that readLine
      // keeps; any other reply returns 0.
      if (this.response.equals("Product auth 2132320398120938.\n")) response = 1;
      if (this.response.equals("Product auth 12390809102933.\n")) response = 2;
      if (this.response.equals("Product auth 128793872983792871982\n")) response = 3;
    }
    return response;
  }
  public  String readLine(InputStream is) {
    StringBuffer sb = new StringBuffer();
    try {
      int state = 0;
      boolean stop = false;
      while (!stop){
        int c = is.read();
        if (c==-1) break;
        // State 0 copies bytes until a carriage return, state 1 copies until a line feed and then
        // stops, so the result keeps both terminators: "OK\r\n" comes back as "OK\r\n", and a bare
        // line feed in state 0 does not end the line. End of stream returns what was read so far.
        switch (state) {
          case 1 :
            if (c==10) stop=true;
            sb.append ((char)c);
            break;
          case 0 :
            if (c==13) state=1;
            sb.append ((char)c);
            break;
        }
      }
    }
    catch (Exception e) {
      e.toString();
    }
    return sb.toString();
  }

  public void createRMS(int Code, String IMEI) {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      DataOutputStream    dataStream = new DataOutputStream (stream);
      byte[]              record;
      try {
	// Deleting first leaves the new store with a single record, which gets ID 1, the one readRMS
	// loads; when no store exists the delete throws and is only logged.
	RecordStore.deleteRecordStore("YygmUygnBBhjs");
      } catch ( RecordStoreException ex )    {
	System.out.println(ex);
	ex.printStackTrace();
      }
      try {
	recordStore = RecordStore.openRecordStore( "YygmUygnBBhjs", true );
      }
      catch ( RecordStoreException ex )   {
	System.out.println(ex);
	ex.printStackTrace();
      }
      try {
	// Record layout is an int followed by a modified UTF-8 string, the order readRMS reads them
	// back in.
	dataStream.writeInt(Code);
	dataStream.writeUTF(IMEI);
      }
      catch (IOException ex) {
	System.out.println(ex);
	ex.printStackTrace();
      }

      record = stream.toByteArray();
      try {
	recordStore.addRecord( record, 0, record.length );
	recordStore.closeRecordStore();
      }
      catch ( RecordStoreException ex )  {
	System.out.println(ex);
	ex.printStackTrace();
      }

    }

  public void readRMS() {
    try {
    recordStore = RecordStore.openRecordStore("YygmUygnBBhjs",false);
    // Record IDs in a record store start at 1, so this is the first record createRMS added.
    ByteArrayInputStream stream = new ByteArrayInputStream(recordStore.getRecord(1));
    DataInputStream       streamIn=new DataInputStream(stream);
    try {
      regCode=streamIn.readInt();
      rmsIMEI=streamIn.readUTF();
      System.out.println(IMEI + " = " + regCode);
    }
    catch (EOFException ex) {
      System.out.println(ex);
      ex.printStackTrace();
    }
  }
  catch (RecordStoreException ex)    {
    System.out.println(ex);
    ex.printStackTrace();
  }
catch (IOException ex)    {
          System.out.println(ex);
          ex.printStackTrace();
        }
  }
  // scrambles the digits by applying a fixed substitution five times
  public String codeIMEI (String IMEI) {
    byte[] imei = new String(IMEI).getBytes();
    for (int i=0; i<5; i++)
    for (int k=0; k<15; k++)
    switch (imei[k]) {
      case '0' : imei[k]='9';  break;
      case '1' : imei[k]='3';  break;
      case '2' : imei[k]='7';  break;
      case '3' : imei[k]='5';  break;
      case '4' : imei[k]='8';  break;
      case '5' : imei[k]='6';  break;
      case '6' : imei[k]='2';  break;
      case '7' : imei[k]='1';  break;
      case '8' : imei[k]='0';  break;
      case '9' : imei[k]='4';  break;
    }
    String str = new String(imei);
    System.out.println( str );
    return str;
//9 3 7 5 8 6 2 1 0 4
 }
}
