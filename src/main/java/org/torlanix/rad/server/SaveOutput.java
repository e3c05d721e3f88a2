/*
 * Copies everything printed to System.out and System.err into a log file. start saves the current
 * streams, opens the file for appending with a header, and installs SaveOutput wrappers whose
 * writes go first to the shared log and then to the wrapped stream; stop restores the saved
 * streams and closes the log.
 */
package org.torlanix.rad.server;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;

public class SaveOutput extends PrintStream 
{
  static PrintStream logfile;
  static PrintStream oldStdout;
  static PrintStream oldStderr;
  
  public SaveOutput(OutputStream ostream) 
  {
    super(ostream);
  }
  
  public static void start(String filename) throws IOException
  {
    //Copy reference to old io streams
    oldStdout = System.out;
    oldStderr = System.err;
    //Create log file
    logfile = new PrintStream(new BufferedOutputStream(new FileOutputStream(filename, true)), true);
    
    Date dd = new Date();
    logfile.println("#\n#\n# " + dd.toString() + "\n#\n");
    
    //Set ouput streams
    System.setOut(new SaveOutput(System.out));
    System.setErr(new SaveOutput(System.err));
  }
  
  public static void stop()
  {
    System.setOut(oldStdout);
    System.setErr(oldStderr);
    
    try {
      logfile.close();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
    
  
  /**
   * A failure on the log only marks this stream with setError; the byte is still written to the
   * original stream.
   */
  public void write(int b)  
  {
    try {
      logfile.write(b);
    } catch(Exception e) {
      // There is not much we can do here.
      e.printStackTrace();
      setError();
    }
    
    super.write(b);
  }
    
  public void write(byte[] buf,int off,int len) 
  {
    try {
      logfile.write(buf, off, len);
    } catch(Exception e) {
      // There is not much we can do here.
      e.printStackTrace();
      setError();
    }

    super.write(buf, off, len);
  }
}
