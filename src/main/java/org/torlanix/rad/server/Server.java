/*
 * Runs the request server: main takes defaults for the database driver, URL, user, password and
 * port range, lets command-line flags override some of them, sends output to a log through
 * SaveOutput, builds a Server and a Quiter, and then calls startProcessing. startProcessing binds
 * the first free port in the range and loops forever, accepting clients. For each client it opens
 * a new DatabaseConnection and hands the socket and connection to a ServeOneRequest worker thread.
 * With -GRUPO, run also calls CrearSesionGrupo.crear on a second thread, in parallel with the
 * accept loop.
 */
package org.torlanix.rad.server;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class Server implements Runnable {
    /**
     * Settings are kept as text: the two ports are parsed only in startProcessing, and all six
     * values are passed unchanged to each DatabaseConnection.
     */
    String db_driver;
    String db_host;
    String db_user;
    String db_password;
    String db_initial_port;
    String db_final_port;

    public static void main(String[] args) {
        try {
            // A failure to start logging is only printed, and the server still starts.
            SaveOutput.start("RADServer.log");
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        System.out.println();
        System.out.println("RAD Server version Beta 1 070114");
        
        String driver = "org.gjt.mm.mysql.Driver";
        String host = "jdbc:mysql://localhost/RAD";
        String user = "RADServer";
        String password = "DB_PASSWORD_PLACEHOLDER";
        String initial_port = "8082";
        String final_port = "8082";
        boolean grupo = false;
        
		if(args != null) {
		    // Each value flag uses the next argument and skips it by incrementing i. -GRUPO takes
		    // no value, and unknown arguments are ignored. User and password have no flag.
		    for(int i=0; i < args.length; i++) {
    			if(args[i].equals("-DRIVER")) {
    				driver = args[i+1];
    				i++;
    			}
    			else if(args[i].equals("-HOST")) {
	   				host = args[i+1];
    				i++;
    			}
    			else if(args[i].equals("-INITIAL_PORT")) {
	   				initial_port = args[i+1];
    				i++;
    			}
    			else if(args[i].equals("-FINAL_PORT")) {
	   				final_port = args[i+1];
    				i++;
    			}
    			else if(args[i].equals("-GRUPO")) {
    				grupo = true;
    			}
		    }
		}
		
		Server s = new Server(driver,host,user,password,initial_port,final_port);
		new Quiter();
		
		// The group thread runs alongside startProcessing, which blocks this thread for as long as
		// the server runs.
		if(grupo) {
		    Thread t = new Thread(s);
		    t.start();
		}
		
        try {
            s.startProcessing();
        } catch (IOException ex) {
            System.err.println(ex);
            ex.printStackTrace();
        }
    }

    public void run() {
        try {
            // The half-second pause runs while main goes on into startProcessing. An interrupt
            // skips the crear call.
            Thread.sleep(500);
            CrearSesionGrupo.crear(false);
        } catch (InterruptedException e) {
        }
    }
    
    Server(String driver,String host,String user,String password,String initial_port,String final_port) {
        db_driver = driver;
        db_host = host;
        db_user = user;
        db_password = password;
        db_initial_port = initial_port;
        db_final_port = final_port;
    }

    public static String getMemoryString() {
        Runtime rt = Runtime.getRuntime();
        // Both figures are in KiB: with 64 MiB total and 16 MiB free this gives "49152 / 65536".
        long total = rt.totalMemory() / 1024;
        long used = (rt.totalMemory() - rt.freeMemory()) / 1024;
        return used + " / " + total;
    }

    void startProcessing() throws IOException {
        Socket s;
        // A non-numeric port throws NumberFormatException, which is unchecked and so not caught by
        // main's IOException handler.
        int port = Integer.parseInt(db_initial_port);
        int final_port = Integer.parseInt(db_final_port);

        // establish socket
        // use next free port greater than default
        ServerSocket ss = null;
        
		boolean connected = false;
	    // With ports 8082 to 8084, if 8082 and 8083 are busy it binds 8084. If 8084 is busy as
	    // well, the bind exception is rethrown.
	    while(!connected) {

	        try {
	        	ss = new ServerSocket(port);
	            System.out.println("Listening on port=" + port + "\n");
	            connected = true;
	        } catch (IOException e) {
	        	if (port == final_port) {
                    System.out.println("No port available");
                    throw e;
                }
	        	port++;
	        }
	    }
        
        try {
        	while (true) {
                System.out.println(getMemoryString() + "   threads:" + Thread.activeCount());
                s = ss.accept();
                System.out.print("Accept ");
                try {
                    // create database connection
                    DatabaseConnection db = new DatabaseConnection(db_driver, db_host, db_user, db_password, db_initial_port, db_final_port);
                    if (db.driverIsLoaded() && db.isConnected()) {
                        ServeOneRequest clientRequestAction = new ServeOneRequest(this, db, s);
                        Thread worker = new Thread(clientRequestAction);
                        worker.start();
                    } else {
                        // If the driver is not loaded or there is no connection, the client is
                        // closed without any reply.
                        s.close();
                    }
                } catch (IOException e) {
                    // The client is dropped, and the loop goes back to accept.
                    s.close();
                    System.out.println("Failure, connection closed.\n");
                }
            }
        } finally {
            // This is reached only when accept or close throws, since the loop never breaks.
            ss.close();
        }
    }

    void shutdown() {
        // Output capture is stopped before the JVM terminates.
        SaveOutput.stop();
        System.exit(0);
    }
}
