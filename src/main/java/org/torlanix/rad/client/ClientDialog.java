package org.torlanix.rad.client;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.torlanix.rad.common.ExceptionResponse;
import org.torlanix.rad.common.Message;
import org.torlanix.rad.common.QueryRequest;
import org.torlanix.rad.common.QueryResponse;
import org.torlanix.rad.common.SqlQueryTableModel;
import org.torlanix.rad.common.UserDataRequest;
import org.torlanix.rad.common.UserDataResponse;
import org.torlanix.rad.learner.CreateSesionEquipoRequest;
import org.torlanix.rad.learner.CreateSesionEquipoResponse;

/**
 * Modal dialogs of the client programs. Every request goes through the client; a failure or an
 * ExceptionResponse is shown to the user.
 */
public class ClientDialog {
	// user types, indexed as ServeOneRequest numbers them
	private static final String[] TIPOS = { "Administrador", "Profesor", "Alumno" };

	private Client client;

	/**
	 * Creates a new instance of ClientDialog
	 *
	 * @param client connected client
	 */
	public ClientDialog(Client client) {
		this.client = client;
	}

	/**
	 * Asks login and password and checks them against the server
	 *
	 * @param tipo user type required: 0 Administrador, 1 Profesor, 2 Alumno
	 * @return {login, password}, or null when cancelled or refused
	 */
	public String[] getUserLogin(int tipo) {
		JTextField login = new JTextField(15);
		JPasswordField password = new JPasswordField(15);
		JPanel p = new JPanel(new GridLayout(2, 2, 4, 4));
		p.add(new JLabel("Usuario"));
		p.add(login);
		p.add(new JLabel("Contrase\u00f1a"));
		p.add(password);
		if (!ask("Entrada de " + TIPOS[tipo], p, login))
			return null;

		String l = login.getText();
		String pwd = new String(password.getPassword());
		Message m = request(new UserDataRequest(l, pwd));
		if (m == null)
			return null;
		String[] data = ((UserDataResponse) m).getUserData();
		// data[1] is the user's tipo
		if (!TIPOS[tipo].equals(data[1])) {
			message("El usuario " + l + " no es " + TIPOS[tipo], JOptionPane.ERROR_MESSAGE);
			return null;
		}
		return new String[] { l, pwd };
	}

	/**
	 * Lets the user choose a group
	 *
	 * @param login user's login
	 * @param password user's password
	 * @return the group's nombre, or null
	 */
	public String getGrupo(String login, String password) {
		String[] s = choose("Grupo", login, password, "SELECT nombre FROM grupo", false);
		return s == null ? null : s[0];
	}

	/**
	 * Learner login, then an open group session and the team's learners are chosen and the
	 * team session is created
	 */
	public void getSesionEquipo() {
		String[] s = getUserLogin(2);
		if (s == null)
			return;
		String[] sesion = choose("Sesi\u00f3n de grupo", s[0], s[1],
				"SELECT sesion_grupo.id, grupo.nombre, sesion_grupo.inicio FROM sesion_grupo, grupo "
				+ "WHERE sesion_grupo.grupo=grupo.id AND sesion_grupo.estado=0", false);
		if (sesion == null)
			return;
		String[] alumnos = choose("Equipo", s[0], s[1],
				"SELECT id, codigo_a, nombres, apellido_p, apellido_m FROM usuario WHERE tipo='Alumno'", true);
		if (alumnos == null)
			return;
		Message m = request(new CreateSesionEquipoRequest(s[0], s[1], sesion[0], alumnos));
		if (m != null)
			message("Sesi\u00f3n de equipo creada: "
					+ String.join(", ", ((CreateSesionEquipoResponse) m).getInfo()), JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Shows the result of a query in a table to choose rows from
	 *
	 * @return the first column of the chosen rows, or null
	 */
	private String[] choose(String title, String login, String password, String query, boolean multiple) {
		Message m = request(new QueryRequest(login, password, query));
		if (m == null)
			return null;
		SqlQueryTableModel model = new SqlQueryTableModel();
		JTable table = new JTable(model);
		model.updateValues(((QueryResponse) m).getValues());
		model.fire();
		table.setSelectionMode(multiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
				: ListSelectionModel.SINGLE_SELECTION);
		JScrollPane sp = new JScrollPane(table);
		sp.setPreferredSize(new Dimension(450, 150));
		if (!ask(title, sp, table))
			return null;

		int[] rows = table.getSelectedRows();
		if (rows.length == 0)
			return null;
		String[] s = new String[rows.length];
		for (int i = 0; i < rows.length; i++)
			s[i] = String.valueOf(model.getValueAt(rows[i], 0));
		return s;
	}

	/**
	 * Modal Ok/Cancel dialog around content
	 *
	 * @return true when accepted
	 */
	private boolean ask(String title, JComponent content, final JComponent focus) {
		JOptionPane op = new JOptionPane(content, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION) {
			public void selectInitialValue() {
				// Ok stays the default button, the focus goes to the first field
				super.selectInitialValue();
				focus.requestFocusInWindow();
			}
		};
		JDialog d = op.createDialog(title);
		d.setVisible(true);
		d.dispose();
		return Integer.valueOf(JOptionPane.OK_OPTION).equals(op.getValue());
	}

	/**
	 * Sends a request; a failure or an ExceptionResponse is shown
	 *
	 * @return the reply, or null
	 */
	private Message request(Message m) {
		try {
			m = client.sendRequest(m);
		} catch (Exception e) {
			message(e.toString(), JOptionPane.ERROR_MESSAGE);
			return null;
		}
		if (m.getType() == Message.EXCEPTION_RESPONSE) {
			message(((ExceptionResponse) m).getExceptionMessage(), JOptionPane.ERROR_MESSAGE);
			return null;
		}
		return m;
	}

	private void message(String text, int type) {
		JOptionPane.showMessageDialog(null, text, "RAD", type);
	}
}
