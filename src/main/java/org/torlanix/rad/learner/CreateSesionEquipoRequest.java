package org.torlanix.rad.learner;

import org.torlanix.rad.common.Message;

/**
 * Requests a team session for id_grupo with the listed id_alumno entries. Both are stored as
 * given; the array is not copied.
 */
public class CreateSesionEquipoRequest extends Message {
	// type of request
	/**
	 * Gets type
	 * @return type
	 */
	public int getType() {
		return Message.CREATESESIONEQUIPO_REQUEST;
	}

	// holder for fields
	private String   id_grupo;
	private String[] id_alumno;

	/**
	 * Creates a new instance
	 *
	 * @param login user's login
	 * @param password user's password
	 * @param id_grupo
	 * @param id_alumno
	 */
	public CreateSesionEquipoRequest(String login, String password, String id_grupo, String[] id_alumno) {
		super(login, password);

		this.id_grupo = id_grupo;
		this.id_alumno = id_alumno;
	}

	/**
	 * Accessor
	 * @return id_grupo
	 */
	public String   getID_grupo() {
		return this.id_grupo;
	}
	/**
	 * Accessor
	 * @return id_alumno
	 */
	public String[] getID_alumno() {
		return this.id_alumno;
	}


}
