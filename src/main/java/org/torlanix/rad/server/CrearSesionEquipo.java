/*
 * Starts a learner client on port 8082 with argv[0] as its first argument and, once connected,
 * opens a ClientDialog to run getSesionEquipo; otherwise it prints "RAD no conectado".
 */
package org.torlanix.rad.server;

import org.torlanix.rad.client.Client;
import org.torlanix.rad.client.ClientDialog;
import org.torlanix.rad.client.learner.LearnerClient;

public class CrearSesionEquipo {

	/**
	 * @param argv argv[0] is passed as the first argument of the client
	 */
	public static void main(String[] argv) {
		Client rc = null;
		ClientDialog dialog = null;
		String url = "";
		int startPort = 8082;
		int endPort = 8082;

		try {
			rc = new LearnerClient(argv[0], url, startPort, endPort);
		
			rc.connect();
			if(rc.isConnected()) {
				if (dialog == null)
					dialog = new ClientDialog(rc);
				dialog.getSesionEquipo();

			} else {
				System.out.println("RAD no conectado");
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
		// Reached after success, after a failed connection, or after any caught exception, such as
		// a missing argv[0].
		System.exit(0);
	}


}
