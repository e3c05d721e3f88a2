package org.torlanix.rad.learner;

import org.torlanix.rad.common.Message;

/**
 * Records one action of the activity with the given id, at seconds and centiseconds from its
 * start. Each entry of parametros is {identificador, valor}; entries of another length are
 * skipped by the server. The array is not copied.
 */
public class UpdateActivityRequest extends Message {
	// type of request
	/**
	 * Gets type
	 * @return type
	 */
	public int getType() {
		return Message.UPDATEACTIVITY_REQUEST;
	}

	// holder for fields
	private String     id;
	private String     tipo;
	private String     name;
	private String     seconds;
	private String     centiseconds;
	private String[][] parametros;

	/**
	 * Creates a new instance
	 *
	 * @param login user's login
	 * @param password user's password
	 * @param id id of the actividad
	 * @param tipo action type
	 * @param name action name
	 * @param seconds
	 * @param centiseconds
	 * @param parametros pairs {identificador, valor}, or null
	 */
	public UpdateActivityRequest(String login, String password, String id, String tipo, String name, String seconds, String centiseconds, String[][] parametros) {
		super(login, password);

		this.id = id;
		this.tipo = tipo;
		this.name = name;
		this.seconds = seconds;
		this.centiseconds = centiseconds;
		this.parametros = parametros;
	}

	/**
	 * Accessor
	 * @return id
	 */
	public String     getID() {
		return this.id;
	}
	/**
	 * Accessor
	 * @return tipo
	 */
	public String     getTipo() {
		return this.tipo;
	}
	/**
	 * Accessor
	 * @return name
	 */
	public String     getName() {
		return this.name;
	}
	/**
	 * Accessor
	 * @return seconds
	 */
	public String     getSeconds() {
		return this.seconds;
	}
	/**
	 * Accessor
	 * @return centiseconds
	 */
	public String     getCentiseconds() {
		return this.centiseconds;
	}
	/**
	 * Accessor
	 * @return parametros
	 */
	public String[][] getParametros() {
		return this.parametros;
	}
}
