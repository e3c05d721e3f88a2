package org.torlanix.rad.server;

import org.torlanix.rad.common.Message;

/**
 * Reply to a CerrarSesionGrupoRequest; it carries only the login and password.
 */
public class CerrarSesionGrupoResponse extends Message {
	// type of response
	/**
	 * Gets type
	 * @return type
	 */
	public int getType() {
		return Message.CLOSESESIONGRUPO_RESPONSE;
	}

	/**
	 * Creates a new instance of CerrarSesionGrupoResponse
	 *
	 * @param login user's login
	 * @param password user's password
	 */
	public CerrarSesionGrupoResponse(String login, String password) {
		super(login, password);
	}
}
