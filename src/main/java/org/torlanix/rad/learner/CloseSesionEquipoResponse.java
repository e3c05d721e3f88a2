package org.torlanix.rad.learner;

import org.torlanix.rad.common.Message;

/**
 * Reply to a CloseSesionEquipoRequest; it carries only the login and password.
 */
public class CloseSesionEquipoResponse extends Message {
	// type of response
	/**
	 * Gets type
	 * @return type
	 */
	public int getType() {
		return Message.CLOSESESIONEQUIPO_RESPONSE;
	}

	/**
	 * Creates a new instance of CloseSesionEquipoResponse
	 *
	 * @param login user's login
	 * @param password user's password
	 */
	public CloseSesionEquipoResponse(String login, String password) {
		super(login, password);
	}
}
