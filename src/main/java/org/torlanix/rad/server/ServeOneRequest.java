package org.torlanix.rad.server;

import java.io.EOFException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OptionalDataException;
import java.net.Socket;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.torlanix.rad.admin.UpdateRequest;
import org.torlanix.rad.admin.UpdateResponse;
import org.torlanix.rad.common.ExceptionResponse;
import org.torlanix.rad.common.HelloResponse;
import org.torlanix.rad.common.Message;
import org.torlanix.rad.common.QueryRequest;
import org.torlanix.rad.common.QueryResponse;
import org.torlanix.rad.common.SqlMetadata;
import org.torlanix.rad.common.SqlResult;
import org.torlanix.rad.common.SqlValue;
import org.torlanix.rad.common.SqlValueArray;
import org.torlanix.rad.common.UserDataResponse;
import org.torlanix.rad.learner.CloseActivityRequest;
import org.torlanix.rad.learner.CloseActivityResponse;
import org.torlanix.rad.learner.CloseSesionEquipoRequest;
import org.torlanix.rad.learner.CloseSesionEquipoResponse;
import org.torlanix.rad.learner.CreateSesionEquipoRequest;
import org.torlanix.rad.learner.CreateSesionEquipoResponse;
import org.torlanix.rad.learner.InsertActivityRequest;
import org.torlanix.rad.learner.InsertActivityResponse;
import org.torlanix.rad.learner.UpdateActivityRequest;
import org.torlanix.rad.learner.UpdateActivityResponse;

class ServeOneRequest implements Runnable {
	/**
	 * Variable de instancia <code>dbc</code>, es un objeto del tipo
	 * DatabaseConnection.
	 */
	DatabaseConnection dbc;

	private static final int admin = 0;

	private static final int teacher = 1;

	private static final int learner = 2;

	private Server server;

	private Socket socket;

	private ObjectInputStream in;

	private ObjectOutputStream out;

	/**
	 * Constructor del objeto ServeOneRequest.
	 * 
	 * @param server
	 *            <code>Server</code>.
	 * @param dbc
	 *            <code>DatabaseConnection</code>.
	 * @param socket
	 *            <code>Socket</code>.
	 * @exception IOException
	 *                When StreamIO fails.
	 */
	ServeOneRequest(Server server, DatabaseConnection dbc, Socket socket) throws IOException {
		this.server = server;
		this.dbc = dbc;
		this.socket = socket;
		out = new ObjectOutputStream(this.socket.getOutputStream());
		in = new ObjectInputStream(this.socket.getInputStream()) {
			protected Class resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				if (!isAcceptedClass(desc.getName())) {
					throw new InvalidClassException(desc.getName(),
							"Unexpected class in request");
				}
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * Indica si una clase puede aparecer en un mensaje recibido: clases de la
	 * aplicacion, de java.lang, de java.util y sus arrays.
	 */
	private static boolean isAcceptedClass(String name) {
		int dims = 0;
		while (dims < name.length() && name.charAt(dims) == '[') {
			dims++;
		}
		if (dims > 0) {
			String element = name.substring(dims);
			if (element.length() == 1) {
				return true;
			}
			if (!element.startsWith("L") || !element.endsWith(";")) {
				return false;
			}
			name = element.substring(1, element.length() - 1);
		}
		if (name.startsWith("org.torlanix.rad.")) {
			return true;
		}
		int dot = name.lastIndexOf('.');
		String pkg = dot < 0 ? "" : name.substring(0, dot);
		return pkg.equals("java.lang") || pkg.equals("java.util");
	}

	/*
	 * Lee un mensaje del socket, lo procesa, envia la respuesta y cierra el
	 * socket. Si la respuesta es CLOSESERVER_RESPONSE se detiene el servidor.
	 */
	public void run() {
		Message ret = null;
		try {
			Message request = (Message) in.readObject();
			System.out.print(request.getMessageName() + "...");

			ret = processRequest(request);

			System.out.print(" Respond " + ret.getMessageName());
			out.writeObject(ret);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (EOFException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			dbc.finalize();
			try {
				socket.close();
				System.out.println(".");
			} catch (IOException e) {
				System.err.println("Socket not closed");
			}
		}
		if (ret != null && ret.getType() == Message.CLOSESERVER_RESPONSE) {
			server.shutdown();
		}
	}

	/**
	 * Metodo getUserType<p>
	 * Obtiene el tipo de usuario que se encuentra en la base de datos con los
	 * campos de usuario y password especificados.
	 * 
	 * @param user:
	 *            nombre de usuario
	 * @param password:
	 *            contrasena del usuario
	 * @return enumerador del tipo de usuario
	 */
	private int getUserType(String user, String password) {
		int usertype = -1;

		/*
		 * Si la conexion se realizó bien, obtenemos información del usuario en
		 * el cual estamos interesados
		 */
		System.out.println("Connected: " + dbc.isConnected());
		if (dbc.isConnected()) {
			try {
				String strLogin = "SELECT tipo FROM usuario WHERE codigo_a=? AND contrasenya=?";
				PreparedStatement stmtLogin = dbc.getConnection().prepareStatement(strLogin);
				stmtLogin.setString(1, user);
				stmtLogin.setString(2, password);
				ResultSet rsLogin = stmtLogin.executeQuery();
				if (rsLogin.next()) {
					String stype = rsLogin.getString("tipo");
					System.out.println("stype=" + stype);
					if (stype != null) {

						if (stype.equals("Alumno")) {
							usertype = learner;
						} else if (stype.equals("Profesor")) {
							usertype = teacher;
						} else if (stype.equals("Administrador")) {
							usertype = admin;
						}

					} else {
						usertype = -1;
					}

				}
				rsLogin.close();
				stmtLogin.close();
			} catch (SQLException e) {
				System.out.println(e);
				usertype = -1;
			}
		}

		return usertype;
	}

	/**
	 * Metodo processRequest<p>
	 * Recibe el <code>Message</code> de respuesta de acuerdo a cada tipo de
	 * mensaje que le envian
	 * @param request: <code>Message</code> que -se le envia al servidor
	 * @return msgResponse: <code>Message</code> con la respuesta
	 */
	private Message processRequest(Message request) {
		Message msgResponse = null;
		String strDebugInfo = "";

		try {
			if (dbc.isConnected()) {
				if (request.getType() == Message.HELLO_REQUEST) {
					msgResponse = new HelloResponse();
				} else {
					// Autenticación del usuario
					int usertype = getUserType(request.login, request.password);
					if (usertype >= 0) {
						/*
						 * Ramas de acuerdo al tipo de mensaje las clases
						 * correspondientes:
						 * Mensajes primarios:
						 * 		
						 * 		Query
						 * 		Update
						 * 		CloseServer
						 * 		CerrarSesionGrupo
						 * 		CloseSesionEquipo
						 * Mensajes para consultas auxiliares
						 * 
						 * 		UserData
						 * Mensajes para creación de objetos
						 * 		CreateSesionGrupo
						 * 		CreateSesionEquipo
						 * 		InsertActivity
						 * Mensajes para actualización de objetos previamente 
						 *  existentes
						 * 		CloseActivity
						 * 		UpdateActivity
						 */
						
						if (request.getType() == Message.USERDATA_REQUEST) {
							msgResponse = new UserDataResponse(request.login,
									request.password, getPublicUserData(
											request.login, request.password));
						} else if (request.getType() == Message.QUERY_REQUEST) {
							SqlResult sqlResult = executeQuery(((QueryRequest) request)
									.getQuery());
							msgResponse = new QueryResponse(request.login,
									request.password, sqlResult);

						} else if (request.getType() == Message.UPDATE_REQUEST) {
							if (usertype == admin) {
								int count = executeUpdate(((UpdateRequest) request)
										.getUpdateString(),
										((UpdateRequest) request).getValues());
								/*
								 * La respuesta de un mensaje tipo
								 * UPDATE_REQUEST es un mensaje tipo
								 * UPDATE_RESPONSE
								 */
								msgResponse = new UpdateResponse(
										request.login, request.password, count);
							} else {
								strDebugInfo = "User not allowed error.";
							}
						} else if (request.getType() == Message.CLOSESERVER_REQUEST) {
							if (usertype == admin) {
								msgResponse = new CloseServerResponse(
										request.login, request.password);
							} else {
								strDebugInfo = "User not allowed error.";
							}
						} else if ((request.getType() == Message.CREATESESIONGRUPO_REQUEST
								|| request.getType() == Message.CLOSESESIONGRUPO_REQUEST)
								&& usertype == learner) { // Sesiones de grupo: no alumnos
							strDebugInfo = "User not allowed error.";
						} else if (request.getType() == Message.CREATESESIONGRUPO_REQUEST) { // Guardar:
																// Iniciar
																// Sesion
																// de
																// Grupo
							String szInsert = ((CreateSesionGrupoRequest) request)
									.getInsertString();
							String szGrupo = ((CreateSesionGrupoRequest) request)
									.getGrupo();
							String[] id_sesion_grupo_array = executeCreateSesionGrupo(
									request.login, request.password, szInsert,
									szGrupo);

							/*
							 * La respuesta de un mensaje tipo
							 * CREATE_SESION_GRUPO_REQUEST es un mensaje tipo
							 * CREATE_SESION_GRUPO_RESPONSE
							 */
							if (id_sesion_grupo_array != null
									&& !id_sesion_grupo_array[0].equals("")) {
								msgResponse = new CreateSesionGrupoResponse(
										request.login, request.password,
										id_sesion_grupo_array);
							} else {
								msgResponse = new ExceptionResponse(
										request.login, request.password,
										"Error of the assignation of the identifier");
							}
						} else if (request.getType() == Message.CLOSESESIONGRUPO_REQUEST) { // Guardar:
																// Cerrar
																// Sesion
																// Grupo
							executeCloseSesionGrupo(request.login,
									request.password);

							msgResponse = new CerrarSesionGrupoResponse(request.login,
									request.password);
						} else if (request.getType() == Message.INSERTACTIVITY_REQUEST) { // Guardar:
																// Iniciar
																// Recurso
																// de
																// aprendizaje
							InsertActivityRequest iaq = (InsertActivityRequest) request;
							String[] id_actividad_array = executeInsertActivity(
									request.login, request.password,
									iaq.getId_sesion_equipo(), iaq.getDate(),
									iaq.getCodebase(), iaq.getFilePath(),
									iaq.getName(), iaq.getAppletCode(),
									iaq.getInfoind(), iaq.getInfoest());
							/*
							 * La respuesta de un mensaje tipo
							 * INSERT_ACTIVITY_REQUEST es un mensaje tipo
							 * INSERT_ACTIVITY_RESPONSE
							 */
							if (id_actividad_array != null
									&& !id_actividad_array[0].equals("")) {
								msgResponse = new InsertActivityResponse(
										request.login, request.password,
										id_actividad_array);
							} else {
								msgResponse = new ExceptionResponse(
										request.login,
										request.password,
										"Error of the assignation of the identifier");
							}
						} else if (request.getType() == Message.CLOSEACTIVITY_REQUEST) { // Guardar:
																// Cerrar
																// Recurso
																// de
																// aprendizaje
							CloseActivityRequest car = (CloseActivityRequest) request;
							executeCloseActivity(car.getID(), car.getDate(),
									car.getNota(), car.getAciertos(),
									car.getErrores());
							/*
							 * La respuesta de un mensaje tipo
							 * CLOSE_ACTIVITY_REQUEST es un mensaje tipo
							 * CLOSE_ACTIVITY_RESPONSE
							 */
							msgResponse = new CloseActivityResponse(
									request.login, request.password);
						} else if (request.getType() == Message.UPDATEACTIVITY_REQUEST) {
							UpdateActivityRequest uar = (UpdateActivityRequest) request;
							this.executeUpdateActivity(uar.getID(),
									uar.getTipo(), uar.getName(),
									uar.getSeconds(), uar.getCentiseconds(),
									uar.getParametros());
							/*
							 * La respuesta de un mensaje tipo
							 * UPDATE_ACTIVITY_REQUEST es un mensaje tipo
							 * UPDATE_ACTIVITY_RESPONSE
							 */
							msgResponse = new UpdateActivityResponse(
									request.login, request.password);
						} else if (request.getType() == Message.CLOSESESIONEQUIPO_REQUEST) {
							CloseSesionEquipoRequest cser = (CloseSesionEquipoRequest) request;
							this.executeCloseSesionEquipo(request.login, request.password, cser.getID());
							msgResponse = new CloseSesionEquipoResponse(request.login,
									request.password);
						} else if (request.getType() == Message.CREATESESIONEQUIPO_REQUEST) {
							CreateSesionEquipoRequest cser = (CreateSesionEquipoRequest) request;
							
							String[] id_sesion_equipo_array = executeCreateSesionEquipo(
									request.login, request.password,
									cser.getID_grupo(), cser.getID_alumno());

							/*
							 * La respuesta de un mensaje tipo
							 * CREATE_SESION_EQUIPO_REQUEST es un mensaje tipo
							 * CREATE_SESION_EQUIPO_RESPONSE
							 */
							if (id_sesion_equipo_array != null
									&& !id_sesion_equipo_array[0].equals("")) {
								msgResponse = new CreateSesionEquipoResponse(
										request.login, request.password,
										id_sesion_equipo_array);
							} else {
								msgResponse = new ExceptionResponse(
										request.login, request.password,
										"Error of the assignation of the identifier");
							}
						} else {
							strDebugInfo = "Fatal error, Unknown Request type: "
									+ request.getType();
							System.err.println(strDebugInfo);
						}
					} else {
						strDebugInfo = "Authentication error.";
					}
				}
			} else {
				strDebugInfo = "Connection to database failed.";
			}
		} catch (Exception e) {
			msgResponse = null;
			e.printStackTrace();
			strDebugInfo = e.getMessage();
		}

		// Sin respuesta: se devuelve un ExceptionResponse con el error
		if (msgResponse == null) {
			msgResponse = new ExceptionResponse(request.login,
					request.password, strDebugInfo);
			System.out.println(strDebugInfo);
		}

		return msgResponse;
	}

	/**
	 * Metodo getID
	 * 
	 * Recibe cadena de conexion para encontrar el elmento que <code>column<code>
	 * sea igual a <code>value<code>
	 * Parameters: String tabla, String columna, String value
	 * Return: String id 
	 */
	private String getID(String tabla, String columna, String value) {
		String id = null;
		try {
			String strSQL;
			strSQL = "SELECT id FROM " + tabla + " WHERE " + columna + "=?";
			PreparedStatement stmt = dbc.getConnection().prepareStatement(strSQL);
			stmt.setString(1, value);
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				id = rs.getString(1);
			}
			rs.close();
			stmt.close();
		} catch (SQLException e) {
			id = null;
		}
		return id;
	}

	/**
	 * Metodo getPublicUserData
	 * 
	 * Recibe cadena de conexion para obtener los datos basicos del
	 * usuario <code>useridentity<code>
	 * Parameters: String useridentity, String password
	 * Return: String[] data 
	 */
	private String[] getPublicUserData(String useridentity, String password) throws Exception {
		String[] data = new String[0];
		try {
			/* Obtiene la cuenta de usuario */
			String strLogin;
			strLogin = "SELECT * FROM usuario WHERE codigo_a=? AND contrasenya=?";
			PreparedStatement stmtLogin = dbc.getConnection().prepareStatement(strLogin);
			stmtLogin.setString(1, useridentity);
			stmtLogin.setString(2, password);
			ResultSet rsLogin = stmtLogin.executeQuery();
			if (rsLogin.next()) {
				data = new String[10];
				data[0] = rsLogin.getString("id");
				data[1] = rsLogin.getString("tipo");
				data[2] = String.valueOf(rsLogin.getInt("grupo"));
				data[3] = rsLogin.getString("codigo_a");
				data[4] = rsLogin.getString("contrasenya");
				data[5] = rsLogin.getString("apellido_p");
				data[6] = rsLogin.getString("apellido_m");
				data[7] = rsLogin.getString("nombres");
				data[8] = rsLogin.getString("alias");
				data[9] = rsLogin.getString("correo_e");
			}
			rsLogin.close();
			stmtLogin.close();
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println(" ERROR ");
			throw new Exception(e.getMessage());
		}

		return data;
	}

	/**
	 * Metodo executeQuery
	 * 
	 * Recibe una cadena de consulta (<code>sqlQuery</code>) desde la conexion establecida
	 * Esta cadena se ejecuta (<code>stmt.executeQuery</code>) y se obtienen los
	 * <code>result</code> del query
	 * Parameters: String sqlQuery
	 * Return: SqlResult sqlResult
	 */
	private SqlResult executeQuery(String sqlQuery) throws Exception {
		SqlResult sqlResult = new SqlResult();
		try {
			Statement stmt = dbc.getConnection().createStatement();
			ResultSet rs = stmt.executeQuery(sqlQuery);

			/* Obtiene metadatos */
			ResultSetMetaData rsmd = rs.getMetaData();

			/* Obtiene Metadata de cada columna */
			int numberOfColumns = rsmd.getColumnCount();
			SqlMetadata[] sqlMetadata = new SqlMetadata[numberOfColumns];
			for (int i = 1; i <= numberOfColumns; i++) {
				int t = SqlMetadata.getSqlMetadataType(rsmd.getColumnType(i));
				sqlMetadata[i - 1] = new SqlMetadata(t, rsmd.getColumnName(i));
			}

			/* Obtiene el set de valores */
			while (rs.next()) {
				SqlValue[] values = new SqlValue[numberOfColumns];
				for (int i = 1; i <= numberOfColumns; i++) {
					switch (sqlMetadata[i - 1].getType()) {
					case Types.LONGVARBINARY:
						values[i - 1] = new SqlValue(sqlMetadata[i - 1]
								.getType(), rs.getBytes(i));
						break;
					case Types.INTEGER:
						values[i - 1] = new SqlValue(sqlMetadata[i - 1]
								.getType(), rs.getInt(i));
						break;
					case Types.VARCHAR:
						values[i - 1] = new SqlValue(sqlMetadata[i - 1]
								.getType(), rs.getString(i));
						break;
					case Types.DATE:
						values[i - 1] = new SqlValue(sqlMetadata[i - 1]
								.getType(), rs.getString(i));
						break;
					case Types.TIME:
						values[i - 1] = new SqlValue(sqlMetadata[i - 1]
								.getType(), rs.getString(i));
						break;
					case Types.TIMESTAMP:
						values[i - 1] = new SqlValue(sqlMetadata[i - 1]
								.getType(), rs.getString(i));
						break;
					}
				}
				sqlResult.addValue(new SqlValueArray(sqlMetadata, values));
			}
			rs.close();
			stmt.close();
		} catch (SQLException e) {
			System.err.println(e);
			throw new Exception(e.getMessage());
		}
		return sqlResult;
	}

	/**
	 * Metodo executeUpdate
	 * 
	 * Recibe una cadena de SQL y un arreglo de valores para almacenar datos
	 * Parameters: String sqlUpdate, SqlValue[] values
	 * Return: int count 
	 */
	private int executeUpdate(String sqlUpdate, SqlValue[] values)
			throws Exception {
		int count = -1;
		try {
			PreparedStatement ps = dbc.getConnection().prepareStatement(
					sqlUpdate);
			if (values != null) {
				for (int i = 0; i < values.length; i++) {
					switch (values[i].getType()) {
					case Types.LONGVARBINARY:
						ps.setBytes(i + 1, values[i].getBytes());
						break;
					case Types.INTEGER:
						ps.setInt(i + 1, values[i].getInt());
						break;
					case Types.VARCHAR:
						ps.setString(i + 1, values[i].getString());
						break;
					case Types.DATE:
						ps.setString(i + 1, values[i].getString());
						break;
					case Types.TIME:
						ps.setString(i + 1, values[i].getString());
						break;
					case Types.TIMESTAMP:
						ps.setString(i + 1, values[i].getString());
						break;
					}
				}
			}
			count = ps.executeUpdate();
			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
			System.err.println(e);
			throw new Exception(e.getMessage());
		}
		return count;
	}

	/**
	 * Metodo executeCreateSesionGrupo
	 * 
	 * Realiza el Insert para añadir una nueva sesion de grupo abierta, con la fecha del
	 * servidor; el texto <code>sqlCreateSesionGrupo</code> del cliente no entra en el SQL
	 * 
	 * Parameters: String login, String password, String sqlCreateSesionGrupo, String szGrupo
	 * Return: String[] id_sesion_grupo_array 
	 * (obtenido con: SELECT LAST_INSERT_ID())
	 */
	private String[] executeCreateSesionGrupo(String login, String password,
			String sqlCreateSesionGrupo, String szGrupo) throws Exception {
		String str_id_grupo = getID("grupo", "nombre", szGrupo);
		try {
			String szQuery = "INSERT INTO sesion_grupo "
					+ "(grupo,inicio,estado) VALUES (?,?,0)";
			PreparedStatement ps = dbc.getConnection().prepareStatement(
					szQuery);
			ps.setString(1, str_id_grupo);
			ps.setString(2, SqlMetadata.getDateTimeString());
			ps.executeUpdate();
			ps.close();

			/* Obtiene ultimo campo autoincrement */
			Statement stmt = dbc.getConnection().createStatement();
			ResultSet rs = stmt.executeQuery("SELECT LAST_INSERT_ID()");
			String id;
			if (rs.next()) {
				id = rs.getString(1); // Unico campo
			} else {
				throw new Exception("Unable to retrieve identifier");
			}
			rs.close();
			stmt.close();

			String[] id_sesion_grupo_array = new String[1];
			id_sesion_grupo_array[0] = id;
			System.out.println("Register " + id + " inserted");
			return id_sesion_grupo_array;
		} catch (SQLException e) {
			e.printStackTrace();
			System.err.println(e);
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Metodo executeCreateSesionEquipo
	 * 
	 * Recibe una cadena de texto (<code>id_grupo</code>)donde se almacenan los
	 * registros para cada alumno y realiza un INSERT para el nuevo registro
	 * 
	 * Parameters: String useridentity, String password, String id_grupo, String[] id_alumno
	 * Return: String[] id_sesion_equipo_array 
	 * (obtenidas con: SELECT LAST_INSERT_ID())
	 */
	private String[] executeCreateSesionEquipo(String login, String password,
			String id_grupo, String[] id_alumnos) throws Exception {
		System.out.println("creando sesi\u00f3n de equipo");
		try {
			String now = SqlMetadata.getDateTimeString();

			String szQuery;
			szQuery = "INSERT INTO sesion_equipo " + "(s_grupo,inicio,estado) "
					+ "VALUES (?,?,0)";
			PreparedStatement ps = dbc.getConnection().prepareStatement(
					szQuery);
			ps.setString(1, id_grupo);
			ps.setString(2, now);
			ps.executeUpdate();
			ps.close();

			/* Obtiene ultimo campo autoincrement */
			Statement stmt = dbc.getConnection().createStatement();
			ResultSet rs = stmt.executeQuery("SELECT LAST_INSERT_ID()");
			String id;
			if (rs.next()) {
				id = rs.getString(1); // Unico campo
			} else {
				throw new Exception("Unable to retrieve identifier");
			}
			rs.close();
			stmt.close();

			int len = 1;
			if(id_alumnos != null)
				len += id_alumnos.length;
			
			String[] id_sesion_equipo_array = new String[len];
			id_sesion_equipo_array[0] = id;
			
			System.out.println("Register sesion_equipo " + id + " inserted");

			if(id_alumnos != null){
				for(int i = 0; i < id_alumnos.length; i++){
					szQuery = "INSERT INTO sesion_alumno " + "(s_equipo,alumno) " + "VALUES (?,?)";
					ps = dbc.getConnection().prepareStatement(szQuery);
					ps.setString(1, id);
					ps.setString(2, id_alumnos[i]);
					ps.executeUpdate();
					ps.close();

					/* Obtiene ultimo campo autoincrement */
					stmt = dbc.getConnection().createStatement();
					rs = stmt.executeQuery("SELECT LAST_INSERT_ID()");
					if (rs.next()) {
						id_sesion_equipo_array[i+1] = rs.getString(1); // Unico campo
					} else {
						throw new Exception("Unable to retrieve identifier");
					}
					rs.close();
					stmt.close();
					System.out.println("Register sesion_alumno " + id_sesion_equipo_array[i+1] + " inserted");
				}
			}
			return id_sesion_equipo_array;
		} catch (SQLException e) {
			e.printStackTrace();
			System.err.println(e);
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Metodo executeCloseSesionGrupo
	 * 
	 * Cierra todas las sesiones de equipo y de grupo abiertas, registrando
	 * la fecha de fin de la sesion de grupo
	 * 
	 * Parameters: String useridentity, String password
	 * Return: - 
	 */
	private void executeCloseSesionGrupo(String login, String password)
			throws Exception {
		try {

			String szQueryEquipo = "UPDATE sesion_equipo SET estado=1 WHERE estado=0";
			PreparedStatement psEquipo = dbc.getConnection().prepareStatement(
					szQueryEquipo);
			psEquipo.executeUpdate();
			psEquipo.close();
			
			
			String now = SqlMetadata.getDateTimeString();

			String szQuery;
			szQuery = "UPDATE sesion_grupo " + "SET estado=1, fin='" + now + "' "
					+ "WHERE estado=0";
			PreparedStatement ps = dbc.getConnection().prepareStatement(
					szQuery);
			
			ps.executeUpdate();
			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
			System.err.println(e);
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Metodo executeInsertActivity
	 * 
	 * Recibe parametros para la creacion de una nueva actividad donde se valida 
	 * primero el ID de la escena a la que corresponde el registro (creandola si no
	 * existe) y despues se ingresan los valores para la actividad
	 * 
	 * Parameters: (nombre usuario, password, id_sesion_equipo, fecha de inicio, srcUrl,srcTitle,moduleName, 
	 * appletCode, infoIndEncoded, infoEstEncoded)
	 * Return: String[] id_actividad_array 
	 * (obtenidas con: SELECT LAST_INSERT_ID())
	 */
	private String[] executeInsertActivity(String login, String password,
			String id_sesion_equipo, String initDate, String srcUrl,
			String srcTitle, String moduleName, String appletCode,
			String infoIndEncoded, String infoEstEncoded) throws Exception {
		String id_usuario = getID("usuario", "codigo_a", login);
		String id_escena = null;
		if (id_usuario != null ) {
			try {
				String selectEscenaSQL;
				String insertActivitySQL;

				ResultSet rs_id_actividad_select;
				PreparedStatement stmt_escena_select;

				// 1. Encuentra el id de la escena deseada
				selectEscenaSQL = "SELECT * " + "FROM escena "
						+ "WHERE codebase=? " +
						"AND archivo=? " + "AND nombre=?";

				stmt_escena_select = dbc.getConnection()
						.prepareStatement(selectEscenaSQL);
				stmt_escena_select.setString(1, srcUrl);
				stmt_escena_select.setString(2, srcTitle);
				stmt_escena_select.setString(3, moduleName);
				rs_id_actividad_select = stmt_escena_select.executeQuery();

				// Verifica la existencia de la escena
				while (rs_id_actividad_select.next()) {
					if (new String(rs_id_actividad_select.getBytes("applet"))
							.equals(appletCode)) {
						id_escena = rs_id_actividad_select.getString("id");
						break;
					}
				}
				rs_id_actividad_select.close();
				stmt_escena_select.close();

				// 2. En caso de no existir la escena, se crea
				if (id_escena == null) {

					insertActivitySQL = "INSERT INTO escena "
							+ "(codebase,archivo,nombre,applet,infoind,infoest) "
							+ "VALUES (?,?,?,?,?,?)";
					PreparedStatement ps = dbc.getConnection()
							.prepareStatement(insertActivitySQL);
					ps.setString(1, srcUrl); // codebase
					ps.setString(2, srcTitle); // archivo
					ps.setString(3, moduleName); // nombre
					ps.setBytes(4, appletCode.getBytes()); // applet
					ps.setBytes(5, infoIndEncoded.getBytes()); // infoind
					ps.setBytes(6, infoEstEncoded.getBytes()); // infoest
					ps.executeUpdate();
					ps.close();

					/* Obtiene ultimo campo autoincrement */
					Statement stmt = dbc.getConnection().createStatement();
					rs_id_actividad_select = stmt
							.executeQuery("SELECT LAST_INSERT_ID()");
					if (rs_id_actividad_select.next()) {
						id_escena = rs_id_actividad_select.getString(1); // Unico
						// campo
					} else {
						throw new Exception("Unable to retrieve identifier");
					}
					rs_id_actividad_select.close();
					stmt.close();
				}

				// 3. Inserta la actividad de la sesion de equipo sobre la escena
				insertActivitySQL = "INSERT INTO actividad "
						+ "(s_equipo,escena,inicio) " + "VALUES (?,?,?)";
				PreparedStatement ps = dbc.getConnection().prepareStatement(
						insertActivitySQL);
				ps.setString(1, id_sesion_equipo);
				ps.setString(2, id_escena);
				ps.setString(3, initDate);
				ps.executeUpdate();
				ps.close();

				/* Obtiene ultimo campo autoincrement */
				Statement stmt = dbc.getConnection().createStatement();
				rs_id_actividad_select = stmt
						.executeQuery("SELECT LAST_INSERT_ID()");
				String id_actividad_as;
				if (rs_id_actividad_select.next()) {
					id_actividad_as = rs_id_actividad_select.getString(1); // Unico
					// campo
					// id_actividad
				} else {
					throw new Exception("Unable to retrieve identifier");
				}
				rs_id_actividad_select.close();
				stmt.close();

				String[] id_actividad_array = new String[1];
				id_actividad_array[0] = id_actividad_as;
				System.out.println("Register " + id_actividad_as + " inserted");
				return id_actividad_array;
			} catch (SQLException e) {
				e.printStackTrace();
				System.err.println(e);
				throw new Exception(e.getMessage());
			}
		} else {
			String strDebugInfo = "";
			if (id_usuario == null) {
				strDebugInfo += " useird is null ";
			}
			System.err.println(strDebugInfo);
			throw new Exception(strDebugInfo);
		}
	}

	/**
	 * Metodo executeCloseActivity
	 * 
	 * Se recibe el identificador y informacion de la actividad que se actualizara.
	 * Esta informacion es almacenada en la base de datos del servidor.
	 * 
	 * Parameters: String id, String date, int nota, int aciertos, int errores 
	 * Return: -
	 */
	private void executeCloseActivity(String id, String date, int nota,
			int aciertos, int errores) throws Exception {
		try {
			String selectActivitySQL;
			String updateActivitySQL;

			ResultSet rs_actividad;
			PreparedStatement statement;

			// 1. Encuentra el id de la actividad deseada
			selectActivitySQL = "SELECT * " + "FROM actividad "
					+ "WHERE id=?";

			statement = dbc.getConnection().prepareStatement(selectActivitySQL);
			statement.setString(1, id);
			rs_actividad = statement.executeQuery();

			// 2. Actualiza datos de la actividad
			if (rs_actividad.next()) {
				rs_actividad.close();
				statement.close();
				updateActivitySQL = "UPDATE actividad " + "SET fin=?,"
						+ "nota=?,aciertos=?,errores=? " + "WHERE id=?";
				PreparedStatement ps = dbc.getConnection().prepareStatement(
						updateActivitySQL);
				ps.setString(1, date);
				ps.setInt(2, nota);
				ps.setInt(3, aciertos);
				ps.setInt(4, errores);
				ps.setString(5, id);
				ps.executeUpdate();
				ps.close();
			} else {
				throw new Exception("Unable to retrieve object");
			}
		} catch (SQLException e) {
			e.printStackTrace();
			System.err.println(e);
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Metodo executeUpdateActivity
	 * 
	 * Se recibe informacion de una accion de la actividad para ser registrada y se
	 * añaden sus parametros
	 * 
	 * Parameters: String id, String tipo, String name, String seconds, String centiseconds, String[][] parametros 
	 * Return: -
	 */
	private void executeUpdateActivity(String id, String tipo, String name,
			String seconds, String centiseconds, String[][] parametros)
			throws Exception {
		try {

			// 1. Inserta un registro en la base de datos
			String szInsertAction = "INSERT INTO accion "
					+ "(actividad,segundos,centesimas,tipo,nombre) "
					+ "VALUES (?,?,?,?,?)";

			PreparedStatement ps = dbc.getConnection().prepareStatement(
					szInsertAction);
			ps.setString(1, id);
			ps.setString(2, seconds);
			ps.setString(3, centiseconds);
			ps.setString(4, tipo);
			ps.setString(5, name);
			ps.executeUpdate();
			ps.close();

			/* Obtiene ultimo campo autoincrement */
			Statement stmt = dbc.getConnection().createStatement();
			ResultSet rs = stmt.executeQuery("SELECT LAST_INSERT_ID()");
			String str_id_accion;

			if (rs.next()) {
				str_id_accion = rs.getString(1); // Unico campo
			} else {
				throw new Exception("Unable to retrieve identifier");
			}
			rs.close();
			stmt.close();

			// 2. Inserta parametros de la accion si es que los incluye
			if (parametros != null) {
				for (int i = 0; i < parametros.length; i++) {
					if (parametros[i] != null && parametros[i].length == 2) {
						String szInsertParam = "INSERT INTO parametro "
								+ "(accion,identificador,valor) "
								+ "VALUES (?,?,?)";
						ps = dbc.getConnection().prepareStatement(szInsertParam);
						ps.setString(1, str_id_accion);
						ps.setString(2, parametros[i][0]);
						ps.setString(3, parametros[i][1]);
						ps.executeUpdate();
						ps.close();
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			System.err.println(e);
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Metodo executeCloseSesionEquipo
	 * 
	 * Se actualiza el campo de estado de la sesion de equipo, para cerrar la sesion
	 * 
	 * Parameters: String useridentity, String password, String id 
	 * Return: -
	 */
	private void executeCloseSesionEquipo(String login, String password, String id) throws Exception {
		try {
			String szInsert = "UPDATE sesion_equipo "
				+ "SET estado=1 "
				+ "WHERE id=?";
			PreparedStatement ps = dbc.getConnection().prepareStatement(szInsert);
			ps.setString(1, id);
			ps.executeUpdate();
			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
			System.err.println(e);
			throw new Exception(e.getMessage());
		}
	}

}
