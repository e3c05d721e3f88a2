/*
 * Command-line tool that asks a running server to close the group session and then shut itself
 * down. main reads the host, port range and credentials from flags, and the constructor does all
 * the work. It first probes with executeHello, trying each port in the range until one answers
 * HELLO_RESPONSE, and stores that port in a field. It then uses sendRequest to send a
 * CerrarSesionGrupoRequest followed by a CloseServerRequest to that port, printing each outcome.
 * The probe must run first, because sendRequest connects only to the stored port.
 */
package org.torlanix.rad.server;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.torlanix.rad.common.ExceptionResponse;
import org.torlanix.rad.common.HelloRequest;
import org.torlanix.rad.common.Message;

public class ServerClose {
    private String host;
    private String login;
    private String password;
    private int initial_port;
    private int final_port;
    /**
     * Set by executeHello to the port that answered, and read by sendRequest. It stays 0 until a
     * probe succeeds.
     */
    private int port;

    public static void main(String[] args) {
    	String host = "";
        String initial_port = "8082";
        String final_port = "8082";
        String login = "RADServer";
        String password = "CLOSE_PASSWORD_PLACEHOLDER";
        
		if(args != null) {
		    // Each value flag uses the next argument and skips it. Unknown arguments are ignored.
		    for(int i=0; i < args.length; i++) {
    			if(args[i].equals("-HOST")) {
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
    			else if(args[i].equals("-LOGIN")) {
	   				login = args[i+1];
    		        i++;
     			}
    			else if(args[i].equals("-PASSWORD")) {
	   				password = args[i+1];
    		        i++;
     			}
		    }
		}
        
    	// The constructor runs the whole sequence and ends in System.exit, so it never returns.
    	new ServerClose(host,initial_port,final_port,login,password);
    }

    private ServerClose(String host,String initial_port,String final_port,String login,String password) {
        System.out.println("Server Close " + login);
        this.host = host;
        // A non-numeric port throws NumberFormatException here, which is not caught.
        this.initial_port = Integer.parseInt(initial_port);
        this.final_port = Integer.parseInt(final_port);
        this.login = login;
        this.password = password;
           
        // If no server answers the hello, nothing is sent.
        if (!isServerOn()) {
        	System.out.println("No server listening");
    	    
        }
    	else {
    		boolean ok = false;
    		try {
    			// Closing the group session comes first. If it fails, the failure is only printed
    			// and the close-server request is still sent.
    			ok = executeCerrarSesionGrupo();
    		} catch (Exception ex) {
    	        System.out.println(ex);
    	    }
    		
    		if(ok)
    			System.out.println("Cerrar Sesion Grupo executed");
    		else
    			System.out.println("Problem encountered on Cerrar Sesion Grupo execution");
    		
    		ok = false;
    		try {
    			ok = executeCloseServer();
    		} catch (Exception ex) {
    	        System.out.println(ex);
    	    }
    		
    		if(ok)
    			System.out.println("Close Server executed");
    		else
    			System.out.println("Problem encountered on Close Server execution");
    	}
    	// Exit status is 0 whether or not the requests succeeded.
    	System.exit(0);
    }
    

	/**
	 * Any exception from the probe counts as no server, including an unknown host or an exhausted
	 * port range.
	 */
	private boolean isServerOn() {
        try {
        	executeHello();
        } catch (Exception e) {
        	return false;
        }
    
        return true;
    }
    
    private void executeHello() throws Exception {

        InetAddress dir = null;
        Socket so = null;
        HelloRequest hr;
        Message m = null;

        hr = new HelloRequest();

        // get the ip address of the server
        try {
            // A null or empty host resolves to the loopback address.
            if (host == null || host.equals(""))  
            	dir = InetAddress.getByName(null);
            else
            	dir = InetAddress.getByName(host);

            System.out.println("InetAddress=" + dir);
        } catch (UnknownHostException e) {
            System.out.println("Unable to get localhost direction " + host);
            throw e;
        }
        
        // Each probe starts again at initial_port and leaves port on the first port that replied
        // with HELLO_RESPONSE.
        port = initial_port;

        boolean connected = false;
        while(!connected) {
            // establish socket to the server
            try {
		        // A refused connection moves on to the next port. At final_port the connect
		        // exception is rethrown.
		        so = new Socket(dir, port);
            } catch (IOException e) {
            	if (port == final_port) { 
                    System.out.println("No port available");
                    throw e;
                }
                port++;
                continue;
            }

            if (so == null)
                throw new Exception("Establishment of connection is impossible");

            try {
                // open streams
                ObjectOutputStream os = new ObjectOutputStream(so.getOutputStream());
	            os.flush();
			
                ObjectInputStream is = new ObjectInputStream(so.getInputStream());
                
                os.writeObject(hr);
                os.flush();
				    
                try {
                	// An unknown class closes the socket and ends the probe without trying further
                	// ports.
                	m = (Message) is.readObject();
                } catch (ClassNotFoundException e) {
                    System.out.println("Unknown Object received");
                    so.close();
                    throw e;
                }
                so.close();
                
                // A reply of any other type leaves connected false, so the next port is tried.
                // With range 8082 to 8083, a wrong reply on both ports ends in "No port
                // available".
                if (m.getType() == Message.HELLO_RESPONSE) 
                	connected = true;
            } catch (IOException e) {
                // An I/O failure during the exchange falls through to the next port. Only a failed
                // close stops the probe.
                try {
                    so.close();
                } catch (IOException ex) {
                    System.out.println("Socket not closed");
                    throw ex;
                }
            }
            if (connected == false) {
        	    if (port == final_port) { 
	                System.out.println("No port available");
	                throw new Exception("No port available");
	            }
        	    port++;
            }
        }
    }

    /**
     * Makes one connection to the stored port, sends one message and reads one reply. It returns
     * null on an unresolvable host, an I/O error or an unknown class, and throws only when the
     * socket could not be created.
     */
    private Message sendRequest(Message m) throws Exception {
        Message res = null;
        Socket so = null;
        InetAddress dir = null;

        // get the ip address
        try {
            if (host == null || host.equals(""))
                dir = InetAddress.getByName(null);
            else
                dir = InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            System.err.println("Unable to get localhost direction " + host);
            return null;
        }

        // establish socket to the server
        try {
            // No port search happens here. A server that moved since the probe makes this fail.
            so = new Socket(dir, port);
        } catch (IOException e) {
            System.out.println("Socket failed");
        }
        
        if (so == null)
            throw new Exception("Establishment of connection is impossible");

        ObjectOutputStream os = null;
        ObjectInputStream is = null;

        try {
            // open streams
            os = new ObjectOutputStream(so.getOutputStream());
            os.flush();
            is = new ObjectInputStream(so.getInputStream());

            os.writeObject(m);
            os.flush();
            try {
                res = (Message) is.readObject();
            } catch (ClassNotFoundException e) {
                System.err.println("Unknown Object received");
                e.printStackTrace();
                so.close();
                return null;
            }
            so.close();
            return res;
        } catch (IOException e) {
            try {
                so.close();
            } catch (IOException ex) {
                System.err.println("Socket not closed");
            }
            return null;
        }
    }

    
    private boolean executeCerrarSesionGrupo() throws Exception {
        Message m = sendRequest(new CerrarSesionGrupoRequest(login,password));
        // A null reply becomes an exception, which the constructor catches and prints.
        if (m == null)
            throw new Exception("Unreachable destination");

        if (m.getType() == Message.CLOSESESIONGRUPO_RESPONSE) 
        	return true;
        // The server's error message is rethrown. Any other unexpected type prints a message and
        // returns false.
        if (m.getType() == Message.EXCEPTION_RESPONSE)
        	throw new Exception(((ExceptionResponse)m).getExceptionMessage());
        
		System.out.println("Unexpected Response Type " + m.getType());
		
		
		return false;        
    }
    
    private boolean executeCloseServer() throws Exception {
        // Handled the same way as the group-session close, but success here is
        // CLOSESERVER_RESPONSE.
        Message m = sendRequest(new CloseServerRequest(login,password));
        if (m == null)
            throw new Exception("Unreachable destination");

        if (m.getType() == Message.CLOSESERVER_RESPONSE) 
        	return true;
        if (m.getType() == Message.EXCEPTION_RESPONSE)
        	throw new Exception(((ExceptionResponse)m).getExceptionMessage());
        
		System.out.println("Unexpected Response Type " + m.getType());

		return false;
    }
}
