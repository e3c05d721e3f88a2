package org.torlanix.rad.learner;

import org.torlanix.rad.common.Message;

/**
 * Closes the activity with the given id: its end date and its results are stored.
 */
public class CloseActivityRequest extends Message {
	// type of request
	/**
	 * Gets type
	 * @return type
	 */
	public int getType() {
		return Message.CLOSEACTIVITY_REQUEST;
	}

	// holder for fields
	private String id;
	private String date;
	private int    nota;
	private int    aciertos;
	private int    errores;

	/**
	 * Creates a new instance
	 *
	 * @param login user's login
	 * @param password user's password
	 * @param id id of the actividad
	 * @param date end date, "yyyy-MM-dd HH:mm:ss"
	 * @param nota
	 * @param aciertos
	 * @param errores
	 */
	public CloseActivityRequest(String login, String password, String id, String date, int nota, int aciertos, int errores) {
		super(login, password);

		this.id = id;
		this.date = date;
		this.nota = nota;
		this.aciertos = aciertos;
		this.errores = errores;
	}

	/**
	 * Accessor
	 * @return id
	 */
	public String getID() {
		return this.id;
	}
	/**
	 * Accessor
	 * @return date
	 */
	public String getDate() {
		return this.date;
	}
	/**
	 * Accessor
	 * @return nota
	 */
	public int    getNota() {
		return this.nota;
	}
	/**
	 * Accessor
	 * @return aciertos
	 */
	public int    getAciertos() {
		return this.aciertos;
	}
	/**
	 * Accessor
	 * @return errores
	 */
	public int    getErrores() {
		return this.errores;
	}
}
