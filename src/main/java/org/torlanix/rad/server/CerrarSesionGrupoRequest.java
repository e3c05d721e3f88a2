package org.torlanix.rad.server;

import org.torlanix.rad.common.Message;

/**
 * Carries only credentials; no group id travels with this request.
 */
public class CerrarSesionGrupoRequest extends Message {
	// type of request
	/**
	 * Gets type
	 * @return type
	 */
	public int getType() {
		return Message.CLOSESESIONGRUPO_REQUEST;
	}

	/**
	 * Creates a new instance
	 *
	 * @param login user's login
	 * @param password user's password
	 */
	public CerrarSesionGrupoRequest(String login, String password) {
		super(login, password);
	}
}
