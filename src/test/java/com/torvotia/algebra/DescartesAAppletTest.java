/*
 * Opens DescartesA inside AppletHost at 640x480 with the given parameters, with user.dir pointing
 * at a temporary folder that holds the exercise files. AppletHost is loaded by reflection, and its
 * open method returns the applet it hosts. Tests send mouse and action events on the event
 * dispatch thread, poll for windows the applet opens, and read the applet's fields to check the
 * outcome. After each test, every showing frame whose first component is an applet is closed,
 * which also covers a second hosted applet.
 */
package com.torvotia.algebra;

import static org.junit.jupiter.api.Assertions.*;

import com.jla.nippe.LMSApplet;
import com.torvotia.parser.Node;

import java.applet.Applet;
import java.awt.*;
import java.awt.event.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** DescartesA abierto por AppletHost, con la carpeta temporal como documento. */
public class DescartesAAppletTest {
	/**
	 * Masks for the left (B1) and right (B3) mouse buttons, carried in the modifiers of the
	 * synthetic mouse events.
	 */
	static final int B1=InputEvent.BUTTON1_MASK, B3=InputEvent.BUTTON3_MASK;
	/**
	 * S0 is a guided series in mode 2 that reads s0.txt; S1 is unguided, in mode 3, and reads
	 * s1.txt.
	 */
	static final String S0="SERIE_00=guiado='s' modos='2' ejercicios='s0.txt'", S1="SERIE_01=guiado='n' modos='3' ejercicios='s1.txt'";
	@TempDir static Path dir;
	/**
	 * Holds the previous user.dir so back() can restore it after all tests.
	 */
	static String userDir;
	DescartesA a;

	/** el otro applet de la página, que da el ejercicio y la serie. */
	public static class Nippe extends LMSApplet {
		public String getInfo(String key, String value){return "ej".equals(key) ? "5+3*2 | Multiplica | 5+6 | Suma | 11 " : "guiado='s' modos='2'";}
		public void doAction(String action, String info){}
	}

	@BeforeAll static void files() throws Exception {
		userDir=System.getProperty("user.dir");
		// Set before any applet opens, so the later reads of the exercise files resolve under the
		// temporary folder, where the assertions on saved contents look for them.
		System.setProperty("user.dir",dir.toString());
		Files.createDirectories(dir.resolve("ejercicios"));
		// Each file holds the instructions, a blank line, then one exercise per line with
		// expression, explanation, next expression and so on, separated by "|".
		Files.writeString(dir.resolve("ejercicios/s0.txt"),"Calcula.\n\n2+3·4 | Multiplica | 2+12 | Suma | 14 |\n(5-2)·3 | Resta | 3·3 | Multiplica | 9 |\n");
		Files.writeString(dir.resolve("ejercicios/s1.txt"),"Divide.\n\n10/3 | Divide | [10/3] |\n8/4 | Divide | 2 |\n");
	}
	@AfterAll static void back(){System.setProperty("user.dir",userDir);}

	static Applet host(String... p) throws Exception {
		// The String[] is cast to Object so that reflection passes it as the single argument of
		// open instead of spreading it as varargs.
		Applet x=(Applet)Class.forName("AppletHost").getMethod("open",String[].class).invoke(null,(Object)p);
		// Lets events queued while the applet was opening run before the caller inspects it.
		sync();
		return x;
	}
	/** DescartesA de 640x480 abierto por AppletHost con esos parámetros. */
	static DescartesA descartes(String... p) throws Exception {
		// The argument layout is the class name, width, height and then the applet parameters.
		String[] s=new String[p.length+3];
		s[0]="com.torvotia.algebra.DescartesA"; s[1]="640"; s[2]="480";
		System.arraycopy(p,0,s,3,p.length);
		return (DescartesA)host(s);
	}
	void open(String... p) throws Exception {a=descartes(p);}
	@AfterEach void close() throws Exception {
		// Sent on the event thread as WINDOW_CLOSING, so each host frame runs its own close
		// handling.
		for (Window w:Window.getWindows())
			if (w instanceof Frame && w.isShowing() && ((Frame)w).getComponentCount()>0 && ((Frame)w).getComponent(0) instanceof Applet)
				edt(()->w.dispatchEvent(new WindowEvent(w,WindowEvent.WINDOW_CLOSING)));
	}

	/**
	 * An empty invokeAndWait returns only after every event queued before it has run.
	 */
	static void sync() throws Exception {EventQueue.invokeAndWait(()->{});}
	static void edt(Runnable r) throws Exception {EventQueue.invokeAndWait(r);}
	static void click(Component c, int mods, int n){
		// Each event carries click count i, so n=2 delivers a single click followed by a double
		// click.
		for (int i=1;i<=n;i++) c.dispatchEvent(new MouseEvent(c,MouseEvent.MOUSE_CLICKED,System.currentTimeMillis(),mods,20,5,i,false));
	}
	/**
	 * The action command is the button's label, or empty for any other component.
	 */
	static void press(Component b){b.dispatchEvent(new ActionEvent(b,ActionEvent.ACTION_PERFORMED,b instanceof Button ? ((Button)b).getLabel() : ""));}
	/** espera una ventana visible que cumpla w, y a que el show() de un diálogo modal espere. */
	static Window window(Predicate<Window> w) throws Exception {
		// Polls up to 100 times at 100 ms intervals (about 10 s), then sleeps 200 ms before
		// returning.
		for (int i=0;i<100;i++,Thread.sleep(100))
			for (Window x:Window.getWindows()) if (x.isShowing() && w.test(x)) {Thread.sleep(200); return x;}
		throw new AssertionError("no window");
	}
	static void until(java.util.function.BooleanSupplier b) throws Exception {
		// Uses the same polling as window(), and the final assertTrue reports a timeout as a
		// failure.
		for (int i=0;i<100 && !b.getAsBoolean();i++) Thread.sleep(100);
		assertTrue(b.getAsBoolean());
	}
	static Component find(Container c, Class<?> k){
		for (Component x:c.getComponents()){
			if (k.isInstance(x)) return x;
			// Depth-first search that returns the first match found in a nested container.
			if (x instanceof Container && find((Container)x,k)!=null) return find((Container)x,k);
		}
		return null;
	}

	@Test void twoSeriesAndEachConfigSlot() throws Exception {
		// Sets one value for each configuration parameter the applet reads, so that every field
		// asserted below can be checked.
		open(S0,S1,"controles=abajo","arbol=derecha","arbol_sensible=sí","altura_paso=5","fuente=Monospaced","puntos=30",
				"signo_por=aspas siempre","parentesis=no","decimales=3");
		assertEquals(2,a.serie.length);
		assertTrue(a.lbl_serinfo.getText().contains("Serie 1 de 2  Calcula."));
		assertTrue(a.lbl_exerinfo.getText().contains("Ejercicio 1 de 2  Multiplica"));
		assertEquals("2+3*4",a.FEC.getMainFormula().toExpresion(true));
		// With controles=abajo, the panel holding the series label sits in the BorderLayout SOUTH
		// slot.
		assertSame(a.lbl_serinfo.getParent().getParent(),((BorderLayout)a.getLayout()).getLayoutComponent(BorderLayout.SOUTH));
		assertSame(a.TC,a.GP.getComponent(1));
		assertEquals(4.0,a.H_step);
		assertEquals(new Font("Monospaced",Font.PLAIN,30),a.getFont());
		assertEquals("×",a.por_str);
		assertTrue(a.por_siempre);
		assertFalse(a.parenthesis_always);
		// TC is painted first so that its nodes, nx and ny hold positions for the click below.
		edt(()->a.TC.paint(a.TC.getGraphics()));
		int i=0;
		while (((Node)a.TC.nodes.elementAt(i)).getSymb()!=Node.MUL) i++;
		int k=i;
		// Clicking the product in the sensitive tree performs it, which adds the step 2+12.
		edt(()->a.TC.dispatchEvent(new MouseEvent(a.TC,MouseEvent.MOUSE_CLICKED,0,B1,a.TC.nx[k],a.TC.ny[k],1,false)));
		assertEquals("2+12",((StepConfig)a.VSN.lastElement()).getSExpression());
		edt(()->press(a.b_nextS));
		// decimals=3 makes the bracketed 10/3 in s1.txt evaluate to 3.333.
		assertEquals("3.333",a.serie[1].getSExpression(0,1));
	}

	@Test void helpOnTheSeriesLabel() throws Exception {
		open(S0,S1);
		// A right click on the series label opens the help frame.
		edt(()->click(a.lbl_serinfo,B3,1));
		Window w=window(x->x instanceof Frame && ((Frame)x).getTitle().startsWith("Ayuda del Manipulador"));
		assertTrue(((TextArea)find((Container)w,TextArea.class)).getText().contains("MODOS"));
	}

	@Test void calculatorOnTheExerciseLabel() throws Exception {
		open(S0,S1);
		// A right click on the exercise label opens the calculator frame.
		edt(()->click(a.lbl_exerinfo,B3,1));
		Container c=(Container)window(x->x instanceof Frame && "Calculadora".equals(((Frame)x).getTitle()));
		TextField t=(TextField)find(c,TextField.class);
		// An ACTION_PERFORMED event on the TextField is what Enter produces, so the calculator
		// evaluates 2*(3+4) = 14.
		edt(()->{t.setText("2*(3+4)"); press(t);});
		assertEquals("= 14",((Label)find(c,Label.class)).getText());
	}

	@Test void seriesAndExerciseEditorsSaveTheFile() throws Exception {
		open(S0,S1);
		DescartesAConfig c=a.DAC;
		// A double click on the series label shows the DescartesAConfig editor.
		edt(()->click(a.lbl_serinfo,B1,2));
		assertTrue(c.isShowing());
		edt(()->{
			// Choosing "clic y escribir" sets the mode to 3, as the following assertions show.
			c.ch[SeriesConfig.ix_mode].select("clic y escribir");
			c.taExer.setText("2+3*4 | Multiplica | 2+12 | Suma | 14 |\n(7-2)*3 | Resta | 5*3 | Multiplica | 15 |\n");
			press(c.bApply);
		});
		assertEquals(3,a.mode);
		assertTrue(a.lbl_serinfo.getText().contains("(clic y escribir,guiado)"));
		assertTrue(Files.readString(dir.resolve("ejercicios/s0.txt")).contains("(7-2)*3 "));

		// Queued with invokeLater, so the test thread is not held while the exercise dialog opens;
		// until() then polls for the dialog.
		EventQueue.invokeLater(()->click(a.lbl_exerinfo,B1,2));
		until(()->c.dlg!=null && c.dlg.isShowing());
		// The edited line replaces the current exercise, so both the formula shown and the start
		// of s0.txt change.
		edt(()->{c.tfExer.setText("3+4*5 | Multiplica | 3+20 | Suma | 23 |"); press(c.tfExer);});
		until(()->"3+4*5".equals(a.FEC.getMainFormula().toExpresion(true)));
		assertTrue(Files.readString(dir.resolve("ejercicios/s0.txt")).startsWith("Calcula.\n\n3+4*5 "));

		edt(()->click(a.lbl_serinfo,B1,2));
		// Applying a file name that does not exist yet opens a dialog titled "Crear" followed by
		// that name, asking whether to create it.
		EventQueue.invokeLater(()->{c.tfFile.setText("nuevo.txt"); press(c.bApply);});
		Window ask=window(x->x instanceof Dialog && "Crearnuevo.txt".equals(((Dialog)x).getTitle()));
		// Component 1 of the dialog is its button panel, and the first button there leads to the
		// file being created, which the check below waits for.
		Panel p=(Panel)((Container)ask).getComponent(1);
		edt(()->press(p.getComponent(0)));
		until(()->Files.exists(dir.resolve("ejercicios/nuevo.txt")));
		assertTrue(a.serie[0].getHeader().contains("ejercicios='nuevo.txt'"));
	}

	@Test void actionsFromTheLmsAndSetExercise() throws Exception {
		// The Nippe applet is hosted first under the name nippe, so conectar_con_Nippe=nippe can
		// find it.
		host(Nippe.class.getName(),"10","10","name=nippe");
		open(S0,S1,"conectar_con_Nippe=nippe");
		// el último nextSeries vuelve a la primera serie, la que setExercise cambia
		String[] act={"nextExercise","siguiente","prevSeries","anterior","prevExercise","nextSeries","nextExercise","restart","refresh","nextSeries"};
		// at[i] is the expected pair {ser_num, exer_num} after act[i] runs, starting from series
		// 0, exercise 0.
		int[][] at={{0,1},{1,0},{0,0},{0,1},{0,0},{1,0},{1,1},{1,0},{1,0},{0,0}};
		for (int i=0;i<act.length;i++){
			String x=act[i];
			edt(()->a.doAction(x,""));
			assertArrayEquals(at[i],new int[]{a.ser_num,a.exer_num},x);
		}
		// "ej cfg" supplies the keys for getInfo: "ej" gives the exercise line and "cfg" gives the
		// guided series header, which replaces all series with one.
		edt(()->a.doAction("setExercise","ej cfg"));
		assertEquals(1,a.serie.length);
		assertEquals("5+3*2",a.FEC.getMainFormula().toExpresion(true));
		assertTrue(a.FEC.getWidth()>0);								// a la vista
		// Step index 2 of the exercise is the final result, 11.
		assertEquals("11",a.serie[0].getSExpression(0,2));
		assertTrue(a.serie[0].isGuided());
	}

	@Test void appletTag() throws Exception {
		open(S0,S1,"puntos=30");
		String t=a.toAppletString();
		assertTrue(t.startsWith("<applet code=\"DescartesA.class\""));
		assertTrue(t.contains("width=640 height=480>"));
		// Every name in DescartesAConfig.paramName must appear as a param tag with a value.
		for (String p:DescartesAConfig.paramName) assertTrue(t.contains("<param name=\""+p+"\" value=\""),p);
		assertTrue(t.contains("<param name=\"puntos\" value=\"30\">"));
		assertTrue(t.contains("<param name=\"SERIE_00\" value=\""+a.serie[0].getHeader()+"\">"));
		assertTrue(t.contains("<param name=\"SERIE_01\" value=\"guiado='n' modos='3' "));
		assertTrue(t.endsWith("</applet>"));
	}
}
