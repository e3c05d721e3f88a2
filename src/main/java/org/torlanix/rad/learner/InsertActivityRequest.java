package org.torlanix.rad.learner;

import org.torlanix.rad.common.Message;

/**
 * Starts an activity of the team session id_sesion_equipo on a scene. The scene is found by
 * codebase, filePath, name and appletCode, and is created with infoind and infoest when absent.
 */
public class InsertActivityRequest extends Message {
	// type of request
	/**
	 * Gets type
	 * @return type
	 */
	public int getType() {
		return Message.INSERTACTIVITY_REQUEST;
	}

	// holder for fields
	private String id_sesion_equipo;
	private String date;
	private String codebase;
	private String filePath;
	private String name;
	private String appletCode;
	private String infoind;
	private String infoest;

	/**
	 * Creates a new instance
	 *
	 * @param login user's login
	 * @param password user's password
	 * @param id_sesion_equipo
	 * @param date start date, "yyyy-MM-dd HH:mm:ss"
	 * @param codebase scene code base
	 * @param filePath scene file
	 * @param name scene name
	 * @param appletCode applet tag of the scene
	 * @param infoind encoded individual information
	 * @param infoest encoded structure information
	 */
	public InsertActivityRequest(String login, String password, String id_sesion_equipo, String date, String codebase, String filePath, String name, String appletCode, String infoind, String infoest) {
		super(login, password);

		this.id_sesion_equipo = id_sesion_equipo;
		this.date = date;
		this.codebase = codebase;
		this.filePath = filePath;
		this.name = name;
		this.appletCode = appletCode;
		this.infoind = infoind;
		this.infoest = infoest;
	}

	/**
	 * Accessor
	 * @return id_sesion_equipo
	 */
	public String getId_sesion_equipo() {
		return this.id_sesion_equipo;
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
	 * @return codebase
	 */
	public String getCodebase() {
		return this.codebase;
	}
	/**
	 * Accessor
	 * @return filePath
	 */
	public String getFilePath() {
		return this.filePath;
	}
	/**
	 * Accessor
	 * @return name
	 */
	public String getName() {
		return this.name;
	}
	/**
	 * Accessor
	 * @return appletCode
	 */
	public String getAppletCode() {
		return this.appletCode;
	}
	/**
	 * Accessor
	 * @return infoind
	 */
	public String getInfoind() {
		return this.infoind;
	}
	/**
	 * Accessor
	 * @return infoest
	 */
	public String getInfoest() {
		return this.infoest;
	}
}
