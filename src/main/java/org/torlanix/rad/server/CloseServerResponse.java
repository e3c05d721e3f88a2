package org.torlanix.rad.server;

import org.torlanix.rad.common.Message;

/**
 * Acknowledges a CloseServerRequest; it carries only the login and password.
 */
public class CloseServerResponse extends Message {
	// type of response
	/**
	 * Gets type
	 * @return type
	 */
	public int getType() {
		return Message.CLOSESERVER_RESPONSE;
	}

	/**
	 * Creates a new instance of CloseServerResponse
	 *
	 * @param login user's login
	 * @param password user's password
	 */
	public CloseServerResponse(String login, String password) {
		super(login, password);
	}
}
