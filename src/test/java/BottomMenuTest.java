/*
 * Tests the buttons of a BottomMenu applet started through AppletHost. Each test clicks a button
 * on the event thread, then checks the text it printed to standard output or the dialog it opened.
 * open builds the AppletHost arguments, click swaps in a buffer for System.out around the click,
 * and dialogText finds a visible dialog by its title and reads its text.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.io.*;
import javax.swing.*;
import org.junit.jupiter.api.Test;

/** Each button through the applet as AppletHost starts it (run under xvfb-run -a). */
class BottomMenuTest {

	static BottomMenu open(String... params) throws Exception {
		String[] a = new String[params.length + 3];
		// The applet name, width 420 and height 30 fill the first three slots, and the caller's
		// name=value parameters follow unchanged.
		a[0] = "BottomMenu"; a[1] = "420"; a[2] = "30";
		System.arraycopy(params, 0, a, 3, params.length);
		return (BottomMenu) AppletHost.open(a);
	}

	/** Clicks a button and returns what the page received. */
	static String click(BottomMenu m, int i) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// The text the page receives is captured from standard output. The finally block restores
		// System.out even if the click throws.
		System.setOut(new PrintStream(b, true, "UTF-8"));
		try {
			// invokeAndWait lets the click handler finish before the buffer is read.
			EventQueue.invokeAndWait(() -> m.buttons[i].doClick());
		}
		finally {
			System.setOut(out);
		}
		return b.toString("UTF-8");
	}

	static String dialogText(String title) throws Exception {
		for (Window w : Window.getWindows())
			if (w.isVisible() && w instanceof JDialog && title.equals(((JDialog) w).getTitle())) {
				// The dialog's first content component must be a scroll pane with a JTextPane
				// view, or the casts throw ClassCastException.
				JScrollPane s = (JScrollPane) ((JDialog) w).getContentPane().getComponent(0);
				javax.swing.text.Document d = ((JTextPane) s.getViewport().getView()).getDocument();
				return d.getText(0, d.getLength());
			}
		return null;
	}

	@Test
	void informationButtons() throws Exception {
		BottomMenu m = open("sugerencias=docs/sug.html");
		assertEquals("", click(m, 0));
		assertTrue(dialogText("Instrucciones").startsWith("Instrucciones:"));
		assertTrue(click(m, 2).contains("showDocument _self javascript:window.open('docs/sug.html','Sugerencias_didácticas',"));
		// The sugerencias click asks the page to open a window, so no dialog with that title
		// appears.
		assertNull(dialogText("Sugerencias_didácticas"));
	}

	@Test
	void ayudaAndCreditos() throws Exception {
		BottomMenu m = open("ayuda=si", "creditos=../c.html");
		assertTrue(click(m, BottomMenu.ayuda).contains("showDocument _self javascript:window.open('../c.html','ayuda','top=40,"));
		assertTrue(click(m, BottomMenu.creditos).contains("showDocument _self javascript:window.open('../c.html','creditos',"));
		m = open();
		// With no creditos parameter, the link falls back to ../creditos.html.
		assertTrue(click(m, BottomMenu.creditos).contains("javascript:window.open('../creditos.html','creditos',"));
	}

	@Test
	void herramientasAndCerrar() throws Exception {
		BottomMenu m = open();
		assertTrue(click(m, BottomMenu.herramientas).contains("showDocument _self javascript:parent.parent.mostrarBarra('si')"));
		m = open("level=3");
		assertTrue(click(m, BottomMenu.herramientas).contains("javascript:parent.parent.parent.mostrarBarra('si')"));
		assertTrue(click(m, BottomMenu.cerrar).contains("showDocument _self javascript:parent.parent.parent.cerrar()"));
	}

	@Test
	void backgroundAndHiddenButtons() throws Exception {
		BottomMenu m = open("background=FF0000", "propositos=no", "herramientas=no");
		assertEquals(Color.red, m.getContentPane().getBackground());
		// Indices 1 and 3 are the only ones expected to have no parent.
		boolean[] shown = {true, false, true, false, true, true, true};
		for (int i = 0; i < shown.length; i++)
			assertEquals(shown[i], m.buttons[i].getParent() != null, "button " + i);
		// ayuda=x still leaves the ayuda button attached.
		assertNotNull(open("ayuda=x").buttons[BottomMenu.ayuda].getParent());
	}
}
