package org.torlanix.rad.learner;

import org.torlanix.rad.common.Message;

/**
 * Asks the server to close the team session with the given id (its estado becomes 1).
 */
public class CloseSesionEquipoRequest extends Message {
	// type of request
	/**
	 * Gets type
	 * @return type
	 */
	public int getType() {
		return Message.CLOSESESIONEQUIPO_REQUEST;
	}

	// holder for fields
	private String id;

	/**
	 * Creates a new instance
	 *
	 * @param login user's login
	 * @param password user's password
	 * @param id id of the sesion_equipo
	 */
	public CloseSesionEquipoRequest(String login, String password, String id) {
		super(login, password);

		this.id = id;
	}

	/**
	 * Accessor
	 * @return id
	 */
	public String getID() {
		return this.id;
	}
}
