package org.torlanix.rad.server;

import org.torlanix.rad.common.Message;

/**
 * Success reply for session creation. info is stored as given; CrearSesionGrupo reads only the
 * type.
 */
public class CreateSesionGrupoResponse extends Message {
	// type of response
	/**
	 * Gets type
	 * @return type
	 */
	public int getType() {
		return Message.CREATESESIONGRUPO_RESPONSE;
	}

	// holder for query fields
	private String[] info;

	/**
	 * Creates a new instance of CreateSesionGrupoResponse
	 *
	 * @param login user's login
	 * @param password user's password
	 * @param info data with state information
	 */
	public CreateSesionGrupoResponse(String login, String password, String[] info) {
		super(login, password);

		this.info = info;
	}

	public String[] getInfo() {
		return this.info;
	}
}
