/*
 * Thread started by its own constructor that blocks on one line of standard input, then exits the
 * VM even if reading fails.
 */
package org.torlanix.rad.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

class Quiter extends Thread
{
  BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
  
  Quiter()
  {
    start();
  }
  
  public void run()
  {
    try {
      br.readLine();
    } catch(IOException exbr) {
      return;
    } finally {
      System.exit(0);
    }
  }
}
