package org.torlanix.rad.server;

import org.torlanix.rad.common.Message;

/**
 * Carries the VALUES part of an insert, with one ? for grupo, plus the grupo value itself, as
 * built in CrearSesionGrupo.
 */
public class CreateSesionGrupoRequest extends Message {
	// type of request
	/**
	 * Gets type
	 * @return type
	 */
	public int getType() {
		return Message.CREATESESIONGRUPO_REQUEST;
	}

	// holder for query fields
	private String insertStr;
	private String grupo;

	/**
	 * Creates a new instance of CreateSesionGrupoRequest
	 *
	 * @param login user's login
	 * @param password user's password
	 * @param insertStr sql insert statement
	 * @param grupo
	 */
	public CreateSesionGrupoRequest(String login, String password, String insertStr, String grupo) {
		super(login, password);

		this.insertStr = insertStr;
		this.grupo = grupo;
	}

	public String getInsertString() {
		return this.insertStr;
	}
	
	public String getGrupo() {
		return this.grupo;
	}

}
