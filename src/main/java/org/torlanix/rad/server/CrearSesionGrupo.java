/*
 * Creates a group session. A learner client connects on port 8082, a ClientDialog asks for login
 * and password and then the group, and a CreateSesionGrupoRequest carrying an insert fragment
 * stamped with the current time is sent over a fresh socket to the local host. A
 * CREATESESIONGRUPO_RESPONSE counts as success, an ExceptionResponse becomes an exception, and the
 * outcome is printed either way.
 */
package org.torlanix.rad.server;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.torlanix.rad.client.ClientDialog;
import org.torlanix.rad.client.learner.LearnerClient;
import org.torlanix.rad.common.ExceptionResponse;
import org.torlanix.rad.common.Message;
import org.torlanix.rad.common.SqlMetadata;

public class CrearSesionGrupo {

	public static void main(String[] argv) {
		crear(true);
	}

	/**
	 * 
	 * @param exit whether to exit the VM when done
	 */
	public static void crear(boolean exit) {
		// Passing false for exit lets a caller keep the VM running after the attempt; main passes
		// true.
		LearnerClient rc = null;
		ClientDialog dialog = null;
		String url = "";
		int startPort = 8082;
		int endPort = 8082;

		try {
			
			rc = new LearnerClient("", url, startPort, endPort);

			rc.connect();
			if(rc.isConnected()) {
				if (dialog == null)
					dialog = new ClientDialog(rc);
				// s[0] is used as the login and s[1] as the password; a null or shorter array
				// skips the request without any message.
				String s[] = dialog.getUserLogin(1);
				if(s != null && s.length >= 2) {
					rc.setLog(System.out);
					String grupo = dialog.getGrupo(s[0], s[1]);
					if(grupo != null) {
						boolean b = false;
						try {
							String timestamp = SqlMetadata.getDateTimeString();
							try {
							   // The timestamp has the form yyyy-MM-dd HH:mm:ss and is written
							   // into the text, while the ? stays in place and grupo travels as a
							   // separate field of the request.
							   String str = "(grupo,inicio,estado) VALUES (?,'" + timestamp + "',0)";
							   b = executeCreateSesionGrupo(s[0], s[1], str, grupo);
							} catch(Exception e) {
							   e.printStackTrace();
							}
						} catch(Exception e) {
							System.out.println(e);

						}
						// b stays false when executeCreateSesionGrupo throws, because the inner
						// catch only prints the trace, so each failure ends in the same message.
						if(b)
						   System.out.println("Sesi\u00f3n creada");
						else
						   System.out.println("Problemas para crear sesi\u00f3n");
					} else {
						System.out.println("Problemas para crear sesi\u00f3n");
					}
				}
			} else {
				System.out.println("RAD not connected");
				if (dialog != null) {
					dialog = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (dialog != null) {
				dialog = null;
			}
		}
		if(exit) {
			System.exit(0);
		}
	}

	private static boolean executeCreateSesionGrupo(String username, String password,
					  	String str, String grupo) throws Exception {
		Message res = sendRequest(new CreateSesionGrupoRequest(username, 
					password, str, grupo));

		if (res == null)
		   throw new Exception("Unreachable destination");

		// A null reply has already been turned into an exception; any other response type is
		// reported and gives false.
		if (res.getType() == Message.CREATESESIONGRUPO_RESPONSE) {
		   return true;
		} else if (res.getType() == Message.EXCEPTION_RESPONSE) {
		   throw new Exception(((ExceptionResponse) res).getExceptionMessage());
		} else
		   System.out.println("Unexpected Response Type");

		   return false;
	}

	/**
	 * Sends a request to the local server and waits for the answer
	 *
	 * @param request request to be sent
	 * @return response, or null on communication failure
	 * @throws Exception
	 */
	private static Message sendRequest(Message request) throws Exception {
		// host is empty, so InetAddress.getByName(null) resolves the loopback address and the
		// request goes to the local machine on port 8082.
		ObjectInputStream in = null;
		ObjectOutputStream out = null;
		Message res = null;
		Socket s = null;
		String host = "";
		int port = 8082;
		
		InetAddress ia;
                try {
                        if (host == null || host.equals(""))
                                ia = InetAddress.getByName(null);
                        else
                                ia = InetAddress.getByName(host);
                } catch(UnknownHostException uhe) {
                        System.err.println("Unable to get localhost direction " + host);
                        return res;
                }
                
                try {
                        s = new Socket(ia, port);
                } catch(IOException e) {
                        System.out.println("Socket failed");
                }

		if (s == null)
			throw new Exception("Establishment of connection is impossible");

		try {
			out = new ObjectOutputStream(s.getOutputStream());
			// flush the stream header before opening the input stream
			out.flush();
			in = new ObjectInputStream(s.getInputStream());
			// Only classes from org.torlanix.rad, java.lang and java.util may be read from the reply;
			// everything else is rejected.
			in.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
					"org.torlanix.rad.**;java.lang.*;java.util.*;!*"));

			out.writeObject(request);
			out.flush();

			try {
				// A reply that is not a Message raises ClassCastException, which is not caught
				// here and reaches the caller; a class the filter rejects surfaces as an
				// IOException and yields null.
				res = (Message) in.readObject();
			} catch(ClassNotFoundException cnfe) {
				System.err.println("Unknown Object received");
				cnfe.printStackTrace();
				
				if(s != null && !s.isClosed()) {
					s.close();
					s = null;
				}
				
				return null;
			}
			if(s != null && !s.isClosed())
				s.close();
			return res;
		} catch (IOException ex) {
			try {
				s.close();
			} catch (IOException e) {
				System.err.println("Socket not closed");
			}

			return null;
		}
	}

}
