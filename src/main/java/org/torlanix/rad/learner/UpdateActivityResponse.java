package org.torlanix.rad.learner;

import org.torlanix.rad.common.Message;

/**
 * Reply to an UpdateActivityRequest; it carries only the login and password.
 */
public class UpdateActivityResponse extends Message {
	// type of response
	/**
	 * Gets type
	 * @return type
	 */
	public int getType() {
		return Message.UPDATEACTIVITY_RESPONSE;
	}

	/**
	 * Creates a new instance of UpdateActivityResponse
	 *
	 * @param login user's login
	 * @param password user's password
	 */
	public UpdateActivityResponse(String login, String password) {
		super(login, password);
	}
}
