/*
 * Sends each request type, one connection per request, to a server running in this JVM on a free
 * port. It checks the reply and the rows the request leaves in the RAD database. start inserts a
 * group, an administrator, a teacher and two learners whose codes end in K, all with password
 * "pw". error() expects an ExceptionResponse and returns its message, so refusals are compared as
 * text. Tests that need the server to exit or to choose its port run it as a child process in a
 * temporary directory. They then read its RADServer.log.
 */
package org.torlanix.rad.server;

import static org.junit.jupiter.api.Assertions.*;
import static org.torlanix.rad.server.ServerTestSupport.*;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.torlanix.rad.admin.UpdateRequest;
import org.torlanix.rad.admin.UpdateResponse;
import org.torlanix.rad.common.*;
import org.torlanix.rad.learner.*;

/** Each request through a running server and the RAD database of rad.sql. */
class ServerTest {
	/**
	 * Up to nine digits of the nanosecond clock keep this run's codes apart from earlier runs in
	 * the shared database.
	 */
	static final String K = Long.toString(System.nanoTime() % 1000000000L);
	static final String ADMIN = "d" + K, TEACHER = "p" + K, LEARNER = "a" + K, PW = "pw";
	static int port, grupo, alumnoA, alumnoB;

	@BeforeAll
	static void start() throws Exception {
		grupo = sql("INSERT INTO grupo (nombre) VALUES (?)", "G" + K);
		sql("INSERT INTO usuario (tipo,codigo_a,contrasenya) VALUES ('Administrador',?,?)", ADMIN, PW);
		sql("INSERT INTO usuario (tipo,codigo_a,contrasenya) VALUES ('Profesor',?,?)", TEACHER, PW);
		// Only learner A has a group and a first name, which userData expects back.
		alumnoA = sql("INSERT INTO usuario (tipo,grupo,codigo_a,contrasenya,nombres) VALUES ('Alumno',?,?,?,'Ana')", grupo, LEARNER, PW);
		alumnoB = sql("INSERT INTO usuario (tipo,codigo_a,contrasenya) VALUES ('Alumno',?,?)", "b" + K, PW);
		port = freePort();
		// startServer returns once the server answers Hello.
		startServer(port);
	}

	static Message send(Message m) throws Exception {
		return ServerTestSupport.send(port, m);
	}

	/**
	 * Any reply other than an exception fails the test here.
	 */
	static String error(Message m) throws Exception {
		Message r = send(m);
		assertEquals(Message.EXCEPTION_RESPONSE, r.getType());
		return ((ExceptionResponse) r).getExceptionMessage();
	}

	@Test
	void listensOnFirstFreePortLogsAndStopsOnEnter() throws Exception {
		File dir = Files.createTempDirectory("rad").toFile();
		// p busy and p+1 free: picked again until both hold
		ServerSocket taken;
		int p;
		while (true) {
			taken = new ServerSocket(0);
			p = taken.getLocalPort();
			// The probe socket on p+1 is closed at once; if p+1 cannot be bound, p is released and
			// another pair tried.
			try (ServerSocket next = new ServerSocket(p + 1)) {
				break;
			} catch (Exception e) {
				taken.close();
			}
		}
		// taken stays bound while the child runs on range p..p+1, so p is busy and the server has
		// to move on to p+1.
		try (ServerSocket busy = taken) {
			Process server = java(dir, "org.torlanix.rad.server.Server", p, p + 1);
			try {
				waitHello(p + 1);
				OutputStream console = server.getOutputStream();
				// A newline on the child's standard input is the console stop command; the server
				// must then exit with status 0.
				console.write('\n');
				console.flush();
				assertTrue(server.waitFor(10, TimeUnit.SECONDS));
			} finally {
				server.destroy();
			}
			assertEquals(0, server.exitValue());
			String log = new String(Files.readAllBytes(new File(dir, "RADServer.log").toPath()));
			assertTrue(log.contains("Listening on port=" + (p + 1)) && log.contains("hello request... Respond hello response"), log);
		}
	}

	@Test
	void hello() throws Exception {
		// Counts database connections of the server's user; after 20 Hellos the count must fall
		// back to its earlier value within five seconds (50 checks, 100 ms apart).
		String open = "SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE USER=?";
		int before = Integer.parseInt(query(open, USER));
		for (int i = 0; i < 20; i++)
			assertEquals(Message.HELLO_RESPONSE, send(new HelloRequest()).getType());
		// each request's database connection is closed once it is answered
		for (int i = 0; i < 50 && Integer.parseInt(query(open, USER)) > before; i++)
			Thread.sleep(100);
		assertTrue(Integer.parseInt(query(open, USER)) <= before);
	}

	@Test
	void withoutDatabaseTheConnectionIsClosedUnanswered() throws Exception {
		int p = freePort();
		// A URL on a port just freed, where no MySQL listens, so the server cannot reach a
		// database; this overload does not wait for Hello.
		startServer(p, "jdbc:mysql://localhost:" + freePort() + "/RAD");
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			// A refused connection means the server is not listening yet, so it retries. End of
			// stream means it accepted the connection and closed it without a reply, which passes.
			// Any reply fails, and the whole loop is cut off after ten seconds.
			for (;;)
				try {
					ServerTestSupport.send(p, new HelloRequest());
					fail("answered");
				} catch (ConnectException e) {
					Thread.sleep(100);
				} catch (EOFException e) {
					return;
				}
		});
	}

	@Test
	void userData() throws Exception {
		String[] d = ((UserDataResponse) send(new UserDataRequest(LEARNER, PW))).getUserData();
		// The learner's row as inserted, in column order; columns left unset come back null.
		assertArrayEquals(new String[] { "" + alumnoA, "Alumno", "" + grupo, LEARNER, PW, null, null, "Ana", null, null }, d);
	}

	@Test
	void queryOfIntVarcharDatetimeAndBlob() throws Exception {
		// The byte array is bound as the blob of the scene.
		int e = sql("INSERT INTO escena (nombre,applet) VALUES (?,?)", "E" + K, new byte[] { 1, 2, 3 });
		int a = sql("INSERT INTO actividad (escena,inicio) VALUES (?,'2024-05-06 07:08:09')", e);
		SqlResult r = ((QueryResponse) send(new QueryRequest(LEARNER, PW,
				"SELECT a.id, e.nombre, a.inicio, e.applet FROM actividad a, escena e WHERE a.escena=e.id AND a.id=" + a))).getValues();
		assertEquals(1, r.size());
		SqlValueArray row = r.valueAt(0);
		// Expected type codes for the int, varchar, datetime and blob columns, in select order.
		int[] types = { SqlMetadata.INTEGER, SqlMetadata.VARCHAR, SqlMetadata.TIMESTAMP, SqlMetadata.LONGVARBINARY };
		for (int i = 0; i < 4; i++)
			assertEquals(types[i], row.getValue(i).getType());
		assertEquals("nombre", row.getMetadata(1).getName());
		assertEquals(a, row.getValue(0).getInt());
		assertEquals("E" + K, row.getValue(1).getString());
		// startsWith, since the datetime text may carry a fraction such as ".0".
		assertTrue(row.getValue(2).getString().startsWith("2024-05-06 07:08:09"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, row.getValue(3).getBytes());
		// an SQL error comes back as an ExceptionResponse
		assertTrue(error(new QueryRequest(LEARNER, PW, "SELECT nada FROM escena")).contains("nada"));
	}

	@Test
	void updateByAdministratorOnly() throws Exception {
		int e = sql("INSERT INTO escena (nombre) VALUES ('x')");
		// Values in the order of the ? marks: applet bytes, name, id.
		SqlValue[] v = { new SqlValue(SqlMetadata.LONGVARBINARY, new byte[] { 65, 66 }),
				new SqlValue(SqlMetadata.VARCHAR, "U" + K), new SqlValue(SqlMetadata.INTEGER, e) };
		String u = "UPDATE escena SET applet=?, nombre=? WHERE id=?";
		assertEquals("User not allowed error.", error(new UpdateRequest(LEARNER, PW, u, v)));
		// The refused update must leave the row unchanged.
		assertEquals("x", query("SELECT nombre FROM escena WHERE id=?", e));
		assertEquals(1, ((UpdateResponse) send(new UpdateRequest(ADMIN, PW, u, v))).getCount());
		// getString of the blob gives "AB" because bytes 65 and 66 are the ASCII codes of A and B.
		assertEquals("AB U" + K, query("SELECT applet, nombre FROM escena WHERE id=?", e));
	}

	@Test
	void closeServerByAdministratorOnly() throws Exception {
		File dir = Files.createTempDirectory("rad").toFile();
		int p = freePort();
		Process server = java(dir, "org.torlanix.rad.server.Server", p, p);
		try {
			waitHello(p);
			// The teacher is refused; only the administrator's request is answered and stops the
			// process.
			assertEquals(Message.EXCEPTION_RESPONSE, ServerTestSupport.send(p, new CloseServerRequest(TEACHER, PW)).getType());
			assertEquals(Message.CLOSESERVER_RESPONSE, ServerTestSupport.send(p, new CloseServerRequest(ADMIN, PW)).getType());
			assertTrue(server.waitFor(10, TimeUnit.SECONDS));
		} finally {
			server.destroy();
		}
		assertEquals(0, server.exitValue());
		String log = new String(Files.readAllBytes(new File(dir, "RADServer.log").toPath()));
		assertTrue(log.contains("User not allowed error.") && log.contains("Respond closeserver response"), log);
	}

	@Test
	void createSesionGrupo() throws Exception {
		// A values clause with the current time; the new row must end up with the id of the group
		// named "G"+K in its grupo column.
		String values = "(grupo,inicio,estado) VALUES (?,'" + SqlMetadata.getDateTimeString() + "',0)";
		assertEquals("User not allowed error.", error(new CreateSesionGrupoRequest(LEARNER, PW, values, "G" + K)));
		String[] id = ((CreateSesionGrupoResponse) send(new CreateSesionGrupoRequest(TEACHER, PW, values, "G" + K))).getInfo();
		// getInfo()[0] is the new session's id; the session must be open: estado 0 and no fin.
		assertEquals(grupo + " 0", query("SELECT grupo, estado FROM sesion_grupo WHERE id=? AND fin IS NULL", id[0]));
	}

	@Test
	void cerrarSesionGrupoClosesOpenGroupAndTeamSessions() throws Exception {
		int sg = sql("INSERT INTO sesion_grupo (grupo,inicio,estado) VALUES (?,NOW(),0)", grupo);
		int se = sql("INSERT INTO sesion_equipo (s_grupo,inicio,estado) VALUES (?,NOW(),0)", sg);
		// One row per session: the group session gives estado and whether fin is set; the team
		// session gives estado and a constant 0 so both halves have two columns.
		String states = "SELECT estado, fin IS NOT NULL FROM sesion_grupo WHERE id=? "
				+ "UNION ALL SELECT estado, 0 FROM sesion_equipo WHERE id=?";
		assertEquals("User not allowed error.", error(new CerrarSesionGrupoRequest(LEARNER, PW)));
		assertEquals("0 0,0 0", query(states, sg, se));
		assertEquals(Message.CLOSESESIONGRUPO_RESPONSE, send(new CerrarSesionGrupoRequest(TEACHER, PW)).getType());
		// After closing, both sessions have estado 1 and the group session has a fin.
		assertEquals("1 1,1 0", query(states, sg, se));
	}

	@Test
	void insertActivityFindsOrCreatesTheScene() throws Exception {
		int se = sql("INSERT INTO sesion_equipo (inicio,estado) VALUES (NOW(),0)");
		// The first two scenes are identical and the third differs. With a codebase unique to this
		// run, two scenes must exist, and the first two activities must share one.
		String[] applets = { "<applet A>", "<applet A>", "<applet B>" };
		String[] ids = new String[3];
		for (int i = 0; i < 3; i++)
			ids[i] = ((InsertActivityResponse) send(new InsertActivityRequest(LEARNER, PW, "" + se, "2024-01-02 03:04:05",
					"http://c" + K + "/", "f.html", "escena", applets[i], "ind", "est"))).getInfo()[0];
		String scene = "SELECT e.applet, e.infoind, e.infoest FROM actividad a, escena e "
				+ "WHERE a.escena=e.id AND a.s_equipo=? AND a.inicio='2024-01-02 03:04:05' AND a.id=?";
		assertEquals("<applet A> ind est", query(scene, se, ids[0]));
		assertEquals("2", query("SELECT COUNT(*) FROM escena WHERE codebase=?", "http://c" + K + "/"));
		assertEquals(query("SELECT escena FROM actividad WHERE id=?", ids[0]), query("SELECT escena FROM actividad WHERE id=?", ids[1]));
		assertEquals("<applet B> ind est", query(scene, se, ids[2]));
	}

	@Test
	void closeActivity() throws Exception {
		int a = sql("INSERT INTO actividad (inicio) VALUES (NOW())");
		// End time, nota 80, aciertos 4, errores 1; fin reads back with a ".0" fraction.
		send(new CloseActivityRequest(LEARNER, PW, "" + a, "2024-01-02 03:04:05", 80, 4, 1));
		assertEquals("2024-01-02 03:04:05.0 80 4 1", query("SELECT fin, nota, aciertos, errores FROM actividad WHERE id=?", a));
		// missing identifier
		assertEquals("Unable to retrieve object", error(new CloseActivityRequest(LEARNER, PW, "-1", "2024-01-02 03:04:05", 1, 1, 1)));
	}

	@Test
	void updateActivityWithParameters() throws Exception {
		int a = sql("INSERT INTO actividad (inicio) VALUES (NOW())");
		// The one-element pair has no value and is expected to leave no parameter row; only x and
		// y are stored.
		String[][] par = { { "x", "1" }, { "sin valor" }, { "y", "2" } };
		assertEquals(Message.UPDATEACTIVITY_RESPONSE, send(new UpdateActivityRequest(LEARNER, PW, "" + a, "clic", "suma", "12", "34", par)).getType());
		// ORDER BY parametro.id returns the parameters in the order they were sent.
		assertEquals("12 34 clic suma x 1,12 34 clic suma y 2", query("SELECT segundos, centesimas, tipo, nombre, identificador, valor "
				+ "FROM accion, parametro WHERE parametro.accion=accion.id AND actividad=? ORDER BY parametro.id", a));
	}

	@Test
	void closeSesionEquipo() throws Exception {
		int se = sql("INSERT INTO sesion_equipo (inicio,estado) VALUES (NOW(),0)");
		assertEquals(Message.CLOSESESIONEQUIPO_RESPONSE, send(new CloseSesionEquipoRequest(LEARNER, PW, "" + se)).getType());
		assertEquals("1", query("SELECT estado FROM sesion_equipo WHERE id=?", se));
	}

	@Test
	void createSesionEquipoWithTwoLearners() throws Exception {
		int sg = sql("INSERT INTO sesion_grupo (grupo,inicio,estado) VALUES (?,NOW(),0)", grupo);
		// getInfo gives the team session id, then one sesion_alumno id per learner in the order
		// sent.
		String[] id = ((CreateSesionEquipoResponse) send(new CreateSesionEquipoRequest(LEARNER, PW, "" + sg,
				new String[] { "" + alumnoA, "" + alumnoB }))).getInfo();
		assertEquals(3, id.length);
		assertEquals(sg + " 0", query("SELECT s_grupo, estado FROM sesion_equipo WHERE id=?", id[0]));
		assertEquals(id[1] + " " + alumnoA + "," + id[2] + " " + alumnoB,
				query("SELECT id, alumno FROM sesion_alumno WHERE s_equipo=? ORDER BY id", id[0]));
	}

	@Test
	void wrongPassword() throws Exception {
		assertEquals("Authentication error.", error(new UserDataRequest(LEARNER, "mal")));
	}

	@Test
	void usersOfNoKnownTipoAreRefused() throws Exception {
		// A tipo the server does not know and a missing tipo are both refused with the same
		// message as a wrong password.
		sql("INSERT INTO usuario (tipo,codigo_a,contrasenya) VALUES ('Invitado',?,?)", "i" + K, PW);
		sql("INSERT INTO usuario (codigo_a,contrasenya) VALUES (?,?)", "n" + K, PW);
		for (String user : new String[] { "i" + K, "n" + K })
			assertEquals("Authentication error.", error(new QueryRequest(user, PW, "SELECT id FROM grupo")));
	}

	@Test
	void requestsItCannotServe() throws Exception {
		// a reply sent as a request
		assertEquals("Fatal error, Unknown Request type: 14", error(new CerrarSesionGrupoResponse(TEACHER, PW)));
		// a class outside the application, java.lang and java.util is refused unread: the connection is closed
		// (an end of stream, or a reset when the rest of the request is left unread)
		assertThrows(IOException.class, () -> ServerTestSupport.send(port, new File("x")));
	}
}
