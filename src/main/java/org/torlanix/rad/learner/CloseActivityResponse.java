package org.torlanix.rad.learner;

import org.torlanix.rad.common.Message;

/**
 * Reply to a CloseActivityRequest; it carries only the login and password.
 */
public class CloseActivityResponse extends Message {
	// type of response
	/**
	 * Gets type
	 * @return type
	 */
	public int getType() {
		return Message.CLOSEACTIVITY_RESPONSE;
	}

	/**
	 * Creates a new instance of CloseActivityResponse
	 *
	 * @param login user's login
	 * @param password user's password
	 */
	public CloseActivityResponse(String login, String password) {
		super(login, password);
	}
}
