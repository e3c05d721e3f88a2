package org.torlanix.rad.server;

import org.torlanix.rad.common.Message;

/**
 * Asks the server to shut down and carries only the credentials, nothing else.
 */
public class CloseServerRequest extends Message {
	// type of request
	public int getType() {
		return Message.CLOSESERVER_REQUEST;
	}


	/**
	 * Creates a new instance of CloseServerRequest
	 *
	 * @param login user's login
	 * @param password user's password
	 */
	public CloseServerRequest(String login, String password) {
		super(login, password);
	}
}
