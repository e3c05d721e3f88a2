package org.torlanix.rad.learner;

import org.torlanix.rad.common.Message;

/**
 * Success reply for a CreateSesionEquipoRequest. info[0] is the new sesion_equipo id and info[i]
 * the sesion_alumno id of the i-th learner of the request; the array is stored as given.
 */
public class CreateSesionEquipoResponse extends Message {
	// type of response
	/**
	 * Gets type
	 * @return type
	 */
	public int getType() {
		return Message.CREATESESIONEQUIPO_RESPONSE;
	}

	// holder for the new identifiers
	private String[] info;

	/**
	 * Creates a new instance of CreateSesionEquipoResponse
	 *
	 * @param login user's login
	 * @param password user's password
	 * @param info identifiers of the new sesion_equipo and sesion_alumno rows
	 */
	public CreateSesionEquipoResponse(String login, String password, String[] info) {
		super(login, password);

		this.info = info;
	}

	/**
	 * Accessor for info
	 * @return identifiers of the new sesion_equipo and sesion_alumno rows
	 */
	public String[] getInfo() {
		return this.info;
	}
}
