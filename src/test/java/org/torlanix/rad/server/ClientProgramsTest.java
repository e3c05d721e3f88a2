/*
 * Drives the RAD client programs end to end against the RAD database, as a user would through
 * their Swing dialogs. setUp inserts a group, a teacher and two learners whose codes end in the
 * run key K, then starts a server in this JVM on port 8082. Each test runs a program or a
 * ClientDialog call on its own thread, because it blocks in modal dialogs. The test thread
 * meanwhile fills those dialogs with dialog, login, choose and message, then checks printed
 * output, messages and database rows. ServerClose ends with System.exit, so it and its server run
 * as separate processes on another port.
 */
package org.torlanix.rad.server;

import static org.junit.jupiter.api.Assertions.*;
import static org.torlanix.rad.server.ServerTestSupport.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.torlanix.rad.client.Client;
import org.torlanix.rad.client.ClientDialog;
import org.torlanix.rad.client.learner.LearnerClient;

/**
 * ServerClose, CrearSesionGrupo and CrearSesionEquipo against the RAD database of rad.sql; dialogs are
 * driven as a user would (Xvfb).
 */
class ClientProgramsTest {
	/**
	 * Milliseconds mod 10^8 gives at most eight digits, e.g. 1700000012345 gives "12345"; appended
	 * to every code and name so that rows from different runs in the shared database stay apart.
	 */
	static final String K = Long.toString(System.currentTimeMillis() % 100000000);
	static int grupo, alumnoA, alumnoB;

	@BeforeAll
	static void setUp() throws Exception {
		// sql returns the generated id, so grupo, alumnoA and alumnoB are row ids that later
		// queries filter on.
		grupo = sql("INSERT INTO grupo (nombre) VALUES (?)", "G" + K);
		sql("INSERT INTO usuario (tipo,codigo_a,contrasenya) VALUES ('Profesor',?,'tp')", "p" + K);
		alumnoA = sql("INSERT INTO usuario (tipo,codigo_a,contrasenya) VALUES ('Alumno',?,'ta')", "a" + K);
		alumnoB = sql("INSERT INTO usuario (tipo,codigo_a,contrasenya) VALUES ('Alumno',?,'tb')", "b" + K);
		// CrearSesionGrupo and CrearSesionEquipo look for the server on port 8082
		startServer(8082);
	}

	@Test
	void crearSesionGrupo() throws Exception {
		// Counted before and compared after, because other tests of this class also insert open
		// sessions for the same group; only the increase of exactly one is checked.
		String q = "SELECT COUNT(*) FROM sesion_grupo WHERE grupo=? AND estado=0 AND fin IS NULL";
		int n = Integer.parseInt(query(q, grupo));
		PrintStream old = System.out;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		// System.out is swapped for the whole JVM, so the in-process server's output lands in the
		// buffer too; the finally block restores it even when a dialog step fails.
		System.setOut(new PrintStream(bo, true));
		try {
			Thread t = new Thread(() -> CrearSesionGrupo.crear(false));
			t.start();
			login("Entrada de Profesor", "p" + K, "tp");
			// Column 0 of the group table holds the group name, so this selects the group created
			// in setUp.
			choose("Grupo", 0, "G" + K);
			// Bounded join: a program that never returns leaves the assertions to fail instead of
			// hanging the test.
			t.join(10000);
		} finally {
			System.setOut(old);
		}
		assertTrue(bo.toString().contains("Sesi\u00f3n creada"));
		assertEquals("" + (n + 1), query(q, grupo));
	}

	@Test
	void loginRefusesWrongPasswordAndWrongTipo() throws Exception {
		Client rc = new LearnerClient("", "", 8082, 8082);
		rc.connect();
		ClientDialog d = new ClientDialog(rc);
		// Each case is login, password and expected message: a wrong password, then a correct
		// password of a learner in the dialog titled Entrada de Profesor.
		String[][] cases = { { "p" + K, "mal", "Authentication error." }, { "a" + K, "ta", "El usuario a" + K + " no es Profesor" } };
		for (String[] c : cases) {
			// A FutureTask lets the test read what getUserLogin returns once its dialogs are gone;
			// a refused login is expected to return null.
			FutureTask<String[]> f = new FutureTask<>(() -> d.getUserLogin(1));
			new Thread(f).start();
			login("Entrada de Profesor", c[0], c[1]);
			// message() reads and dismisses the error dialog before f.get() waits for the result.
			assertEquals(c[2], message());
			assertNull(f.get());
		}
	}

	@Test
	void crearSesionEquipo() throws Exception {
		// An open group session for the group; its id is the value picked in column 0 of the
		// Sesión de grupo table.
		int sg = sql("INSERT INTO sesion_grupo (grupo,inicio,estado) VALUES (?,NOW(),0)", grupo);
		File log = File.createTempFile("equipo", ".log");
		// as CrearSesionEquipo.main joins them
		Client rc = new LearnerClient(log.getPath(), "", 8082, 8082);
		rc.connect();
		assertTrue(rc.isConnected());
		Thread t = new Thread(() -> new ClientDialog(rc).getSesionEquipo());
		t.start();
		login("Entrada de Alumno", "a" + K, "ta");
		choose("Sesi\u00f3n de grupo", 0, "" + sg);
		// Column 1 of the team table holds learner codes; both rows are selected, so the team has
		// the two learners.
		choose("Equipo", 1, "a" + K, "b" + K);
		assertTrue(message().startsWith("Sesi\u00f3n de equipo creada: "));
		t.join(10000);
		// One sesion_alumno row per learner in any team session of sg, ordered by learner id and
		// joined by ',', e.g. "17,18".
		assertEquals(alumnoA + "," + alumnoB, query("SELECT alumno FROM sesion_alumno, sesion_equipo "
				+ "WHERE s_equipo=sesion_equipo.id AND s_grupo=? ORDER BY alumno", sg));
		// The log file was given to the client, so it must record the user data and create request
		// and the create response.
		String s = new String(Files.readAllBytes(log.toPath()));
		assertTrue(s.contains("> user data request") && s.contains("> create sesion equipo request")
				&& s.contains("< create sesion equipo response"), s);
		log.delete();
	}

	@Test
	void serverCloseClosesSessionsAndStopsServer() throws Exception {
		int sg = sql("INSERT INTO sesion_grupo (grupo,inicio,estado) VALUES (?,NOW(),0)", grupo);
		int se = sql("INSERT INTO sesion_equipo (s_grupo,inicio,estado) VALUES (?,NOW(),0)", sg);
		// both programs end with System.exit: they run as their own processes, on another port
		File dir = Files.createTempDirectory("rad").toFile();
		// A fresh port keeps the child server apart from the in-process one on 8082.
		int p = freePort();
		Process server = java(dir, "org.torlanix.rad.server.Server", p, p);
		try {
			waitHello(p);
			String out = serverClose(dir, p);
			assertTrue(out.contains("Cerrar Sesion Grupo executed") && out.contains("Close Server executed"), out);
			// The server must exit by itself within ten seconds once ServerClose asked it to;
			// destroy only cleans up when it does not.
			assertTrue(server.waitFor(10, java.util.concurrent.TimeUnit.SECONDS));
		} finally {
			server.destroy();
		}
		// Both sessions must have estado 1 and the group session a fin, so the union yields "1,1".
		assertEquals("1,1", query("SELECT estado FROM sesion_grupo WHERE id=? AND fin IS NOT NULL "
				+ "UNION ALL SELECT estado FROM sesion_equipo WHERE id=?", sg, se));
		// Run again with the server gone, ServerClose must report that nothing listens.
		assertTrue(serverClose(dir, p).contains("No server listening"));
	}

	/** what ServerClose prints */
	static String serverClose(File dir, int port) throws Exception {
		String c = "org.torlanix.rad.server.ServerClose";
		// java() redirects the process's output to dir/<class>.txt; waiting for the exit makes
		// sure the file is complete before it is read.
		java(dir, c, port, port).waitFor();
		return new String(Files.readAllBytes(new File(dir, c + ".txt").toPath()));
	}

	/** the showing dialog with that title, waited for; a modal dialog closed before its show() has
	 * entered its event loop would leave the caller waiting forever, so it is given time to get there */
	static JDialog dialog(String title) throws Exception {
		// 200 tries 50 ms apart give a dialog about ten seconds to appear before the test fails.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
					Thread.sleep(200);
					return (JDialog) w;
				}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog " + title);
	}

	/**
	 * Depth-first, in component order, so get(0) on the result is the first match met in that
	 * walk; nested containers are searched too.
	 */
	static <T> List<T> find(Container c, Class<T> k, List<T> l) {
		for (Component x : c.getComponents()) {
			if (k.isInstance(x))
				l.add(k.cast(x));
			if (x instanceof Container)
				find((Container) x, k, l);
		}
		return l;
	}

	/** presses Ok, the first button with a text (a scroll bar's arrows have none) */
	static void ok(JDialog d) {
		for (JButton b : find(d, JButton.class, new ArrayList<>()))
			if (!b.getText().isEmpty()) {
				b.doClick();
				return;
			}
	}

	/**
	 * JPasswordField extends JTextField, so the first two fields found are the login and the
	 * password fields.
	 */
	static void login(String title, String l, String p) throws Exception {
		JDialog d = dialog(title);
		// Components are changed and Ok is pressed on the event dispatch thread; invokeAndWait
		// returns once that has run.
		SwingUtilities.invokeAndWait(() -> {
			List<JTextField> f = find(d, JTextField.class, new ArrayList<>());
			f.get(0).setText(l);
			f.get(1).setText(p);
			ok(d);
		});
	}

	/** selects the rows whose column col holds the values, then Ok */
	static void choose(String title, int col, String... values) throws Exception {
		JDialog d = dialog(title);
		SwingUtilities.invokeAndWait(() -> {
			JTable t = find(d, JTable.class, new ArrayList<>()).get(0);
			// Every row matching any value is added to the selection; String.valueOf lets numeric
			// ids match their text, and a value with no row is skipped.
			for (String v : values)
				for (int r = 0; r < t.getRowCount(); r++)
					if (v.equals(String.valueOf(t.getValueAt(r, col))))
						t.addRowSelectionInterval(r, r);
			ok(d);
		});
	}

	/** text of the message dialog, closed */
	static String message() throws Exception {
		// Message dialogs of the client carry the title RAD.
		JDialog d = dialog("RAD");
		// A one-element array lets the event-thread lambda hand the message back.
		String[] s = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			s[0] = String.valueOf(find(d, JOptionPane.class, new ArrayList<>()).get(0).getMessage());
			ok(d);
		});
		return s[0];
	}
}
