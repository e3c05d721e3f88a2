/*
 * Runs DescartesA as the page hosts it, through DescartesAAppletTest.descartes with the temporary
 * folder as the document base, and drives its exercises with events on its components. Three
 * exercise files are written once for all tests. To act on a part of the formula, its pixel column
 * is found by scanning the main formula's nodeAt and shifting by AEditorCanvas.x0. Clicks, drags,
 * typed steps and button presses are then sent on the event thread. Results are read from the step
 * vector VSN, the current exercise's error count, the labels and any modal message. Each test
 * closes the frame hosting its applet.
 */
package com.torvotia.algebra;

import static org.junit.jupiter.api.Assertions.*;
import static com.torvotia.algebra.DescartesAAppletTest.edt;
import static com.torvotia.algebra.DescartesAAppletTest.sync;

import com.torvotia.parser.Node;

import java.awt.*;
import java.awt.event.*;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** Los trabajos de DescartesA, alojado por AppletHost como lo aloja la página: eventos en sus componentes. */
class DescartesATest {
	static final int B1=InputEvent.BUTTON1_MASK, B3=InputEvent.BUTTON3_MASK;
	@TempDir static Path dir;
	static String userDir;
	DescartesA a;

	@BeforeAll static void files() throws Exception {
		userDir=System.getProperty("user.dir");
		System.setProperty("user.dir",dir.toString());
		Files.createDirectories(dir.resolve("ejercicios"));
		// m.txt has three exercises: an arithmetic one, a distribution and an equation where a
		// term moves across.
		w("m.txt","Opera.\n\n3+4·2 | Multiplica | 3+8 | Suma | 11 |\n2·(3+4) | Distribuye | 2·3+2·4 | Multiplica | 6+2·4 |\nx+3=7 | Pasa el 3 | x=7-3 | Resta | x=4 |\n");
		// k.txt declares variable a with its line, then exercises whose bracketed parts are
		// evaluated with that variable.
		w("k.txt","Escribe.\n\nvariable a 2 9 0 n\n\n5+a·2 | Multiplica | 5+[a·2] | Suma | [5+a·2] |\n(x+1)·(x+2) | Distribuye | x·(x+2)+1·(x+2) |\n");
		// c.txt has two one-step sums, both giving 5.
		w("c.txt","Suma.\n\n2+3 | Suma | 5 |\n4+1 | Suma | 5 |\n");
	}
	@AfterAll static void back(){System.setProperty("user.dir",userDir);}
	static void w(String n, String s) throws Exception {Files.writeString(dir.resolve("ejercicios/"+n),s);}

	/** DescartesA abierto por AppletHost, con la carpeta temporal como documento. */
	void open(String... p) throws Exception {a=DescartesAAppletTest.descartes(p);}
	/**
	 * For example, mode("m.txt",'s',2) is "guiado='s' modos='2' ejercicios='m.txt'".
	 */
	String mode(String file, char guided, int mode){return "guiado='"+guided+"' modos='"+mode+"' ejercicios='"+file+"'";}
	/**
	 * The name is built as SERIE_0 followed by n, so only series 0 to 9 can be written this way.
	 */
	String serie(int n, String file, char guided, int mode){return "SERIE_0"+n+"="+mode(file,guided,mode);}

	@AfterEach void close() throws Exception {
		// The applet's parent is the host frame, and WINDOW_CLOSING on it ends the run.
		Window f=(Window)a.getParent();
		edt(()->f.dispatchEvent(new WindowEvent(f,WindowEvent.WINDOW_CLOSING)));
	}

	static void mouse(Component c, int id, int x, int y, int mods, int n){
		c.dispatchEvent(new MouseEvent(c,id,System.currentTimeMillis(),mods,x,y,n,false));
	}
	/** n clics seguidos en x (n=2: doble clic). */
	static void click(Component c, int x, int mods, int n) throws Exception {
		// The whole sequence runs in one event-thread task, and each click i sends press, release
		// and clicked at mid-height with click count i.
		edt(()->{
			for (int i=1;i<=n;i++)
				for (int id:new int[]{MouseEvent.MOUSE_PRESSED,MouseEvent.MOUSE_RELEASED,MouseEvent.MOUSE_CLICKED})
					mouse(c,id,x,c.getHeight()/2,mods,i);
		});
	}
	/** la parte de la fórmula actual por el camino de hijos. */
	Node part(int... path){
		Node n=a.FEC.getMainFormula().getNode();
		for (int i:path) n=n.getChild(i);
		return n;
	}
	/** x en el canvas donde está la parte n. */
	int x(Node n){
		// Scans the first 600 pixels of the formula and adds AEditorCanvas.x0 to turn a formula
		// position into a canvas position; the error message names the expression that was not
		// found.
		for (int x=0;x<600;x++) if (a.FEC.getMainFormula().nodeAt(x)==n) return x+AEditorCanvas.x0;
		throw new AssertionError(n.toExpression(true));
	}
	void dbl(Node n) throws Exception {click(a.FEC,x(n),B1,2);}
	String last(){return ((StepConfig)a.VSN.lastElement()).getSExpression();}
	/**
	 * The exercise currently shown: series ser_num, exercise exer_num.
	 */
	ExerciseConfig ex(){return a.serie[a.ser_num].getExercise(a.exer_num);}
	void press(Button b) throws Exception {edt(()->b.dispatchEvent(new ActionEvent(b,ActionEvent.ACTION_PERFORMED,"")));}
	/** escribe s en el paso editable y pulsa Intro; si sale un mensaje modal, no se espera. */
	void type(String s, boolean modal) throws Exception {
		// The first component of the editable step EFEC is its text field.
		TextField t=(TextField)a.EFEC.getComponent(0);
		Runnable r=()->{t.setText(s); t.dispatchEvent(new ActionEvent(t,ActionEvent.ACTION_PERFORMED,s));};
		// When a modal message is expected, the entry is queued so that the test thread stays free
		// for message() to find and close the dialog.
		if (modal) EventQueue.invokeLater(r);
		else edt(r);
	}
	/** el texto del mensaje modal que sale, que se cierra cuando su show() ya espera. */
	static String message() throws Exception {
		// Polls for about 10 s, reads the TextArea at component 0, waits 200 ms, disposes the
		// dialog and then flushes the queue.
		for (int i=0;i<100;i++,Thread.sleep(100))
			for (Window w:Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && ((Dialog)w).isModal()){
					String s=((TextArea)((Container)w).getComponent(0)).getText();
					Thread.sleep(200);
					edt(w::dispose);
					sync();
					return s;
				}
		throw new AssertionError("no message");
	}

	@Test void mode1AnimatesTheModelSteps() throws Exception {
		// In mode 1 the three model steps are loaded at once, and the third is hidden until the
		// animation marks the exercise done; the loop waits up to 10 s.
		open(serie(0,"m.txt",'n',1));
		assertEquals(3,a.VSN.size());
		assertFalse(((Component)a.VEC.elementAt(2)).isVisible());
		for (int i=0;i<100 && !ex().isDone();i++) Thread.sleep(100);
		assertTrue(ex().isDone());
		assertTrue(((Component)a.VEC.elementAt(2)).isVisible());
	}

	@Test void mode1AutomaticAdvanceAnimatesEachExercise() throws Exception {
		open(serie(0,"m.txt",'n',1),"siguiente_ejercicio=1");
		// Waits up to 20 s for the advance to the second exercise and for that exercise's
		// animation to finish.
		for (int i=0;i<200 && !(a.exer_num==1 && ex().isDone());i++) Thread.sleep(100);
		// sN equal to the number of steps means every step of the second exercise was shown.
		assertEquals(a.VSN.size(),a.sN);						// el segundo se animó antes de darse por hecho
		assertTrue(message().contains("Felicidades"));
	}

	@Test void exerciseLabelCountsEachMode() throws Exception {
		// With modes 3 and 4 over the two exercises of c.txt, the label counts 2×2 = 4 exercises.
		open("SERIE_00=guiado='s' modos='3,4' ejercicios='c.txt'");
		edt(()->a.doAction("nextExercise",""));
		assertTrue(a.lbl_exerinfo.getText().contains("Ejercicio 3 de 4"));
	}

	@Test void mode2ClicksAndDragsOperate() throws Exception {
		open(serie(0,"m.txt",'s',2),serie(1,"m.txt",'n',2));
		// Child 1 of 3+4*2 is 4*2, so the double click performs it and matches the model step 3+8.
		dbl(part(1));
		assertEquals("3+8",last());
		press(a.b_nextE);
		// Child 1 of 2·(3+4) is the parenthesis, and its child 0 is the sum inside.
		dbl(part(1,0));								// 3+4: no es el paso del modelo
		assertEquals(1,ex().getErrors());
		assertEquals(1,a.VSN.size());
		dbl(part());									// el producto, que no se ve: distribuye
		assertEquals("2*3+2*4",last());
		press(a.b_nextE);
		int x=x(part(0,1));
		// Pressing on the 3 of x+3=7 and releasing 60 pixels to the right drags the term across
		// the equals sign.
		edt(()->{mouse(a.FEC,MouseEvent.MOUSE_PRESSED,x,20,B1,1); mouse(a.FEC,MouseEvent.MOUSE_RELEASED,x+60,20,B1,1);});
		assertEquals("x=7-3",last());
		press(a.b_nextS);
		press(a.b_nextE);
		// Series 2 is unguided, so adding 3+4 is accepted even though the model distributes first.
		dbl(part(1,0));								// libre: vale
		assertEquals("2*(7)",last());
		// Closed here because a is about to be replaced, and the @AfterEach method closes only the
		// last one.
		close();
		open(serie(0,"m.txt",'s',2),"asociar_con_clic=sí");
		// With asociar_con_clic, a single click performs the operation.
		click(a.FEC,x(part(1)),B1,1);
		assertEquals("3+8",a.FEC.getMainFormula().toExpresion(true));
		assertEquals("8",a.FEC.getFormula().toExpresion(true));		// el resultado queda elegido
		assertEquals(1,a.VSN.size());
	}

	@Test void mode3ClickThenType() throws Exception {
		open(serie(0,"k.txt",'s',3),serie(1,"k.txt",'n',3));
		click(a.FEC,x(part(1)),B1,1);
		// Typing the model's step 1 after selecting the part adds a second step.
		type(a.serie[0].getSExpression(0,1),false);
		assertEquals(2,a.VSN.size());
		press(a.b_nextS);
		click(a.FEC,x(part(1)),B1,1);
		// Series 2 is unguided, yet a wrong value still counts as an error.
		type("5",false);
		assertEquals(1,ex().getErrors());
		type(a.serie[1].getSExpression(0,1),false);
		assertEquals(2,a.VSN.size());
		press(a.b_nextE);
		click(a.FEC,x(part()),B1,1);					// el producto da dos operaciones: lo escrito se mira una vez
		type("1",false);
		assertEquals(1,ex().getErrors());
	}

	@Test void mode4TypedStepIsChecked() throws Exception {
		open(serie(0,"k.txt",'s',4),serie(1,"k.txt",'n',4));
		// Mode 4 needs no click: the typed step alone is checked.
		type("1+1",false);
		assertEquals(1,ex().getErrors());
		type(a.serie[0].getSExpression(0,1),false);
		assertEquals(2,a.VSN.size());
		press(a.b_nextS);
		// In the unguided series a wrong entry opens a modal message showing the ≠ sign before the
		// typed value.
		type("1",true);
		assertTrue(message().contains("≠  1"));
		type(a.serie[1].getSExpression(0,1),false);
		assertEquals(2,a.VSN.size());
	}

	@Test void undoRedo() throws Exception {
		open(serie(0,"m.txt",'s',2));
		dbl(part(1));
		// Undo drops the step count to 0 and hides step 1; redo restores both.
		press(a.b_undo);
		assertEquals(0,a.sN);
		assertFalse(((Component)a.VEC.elementAt(1)).isVisible());
		press(a.b_redo);
		assertEquals(1,a.sN);
		assertTrue(((Component)a.VEC.elementAt(1)).isVisible());
	}

	@Test void navigation() throws Exception {
		open(serie(0,"m.txt",'s',2),serie(1,"m.txt",'n',2));
		dbl(part(1));
		// Repeating the exercise discards the step done, leaving only the starting expression.
		press(a.b_repeatE);
		assertEquals(1,a.VSN.size());
		press(a.b_nextE);
		assertTrue(a.lbl_exerinfo.getText().contains("Ejercicio 2 de 3"));
		press(a.b_prevE);
		assertEquals(0,a.exer_num);
		press(a.b_nextS);
		assertEquals(1,a.ser_num);
		press(a.b_nextE);
		press(a.b_repeatS);
		assertEquals(0,a.exer_num);
		press(a.b_prevS);
		assertEquals(0,a.ser_num);
	}

	@Test void progressAndAutomaticAdvance() throws Exception {
		// c.txt needs one double click per exercise, and siguiente_ejercicio=1 turns on the
		// automatic advance.
		open(serie(0,"c.txt",'s',2),serie(1,"m.txt",'s',2),"siguiente_ejercicio=1");
		assertTrue(a.lbl_sereval.getText().contains("Nota = 0%"));
		dbl(part());
		assertTrue(message().contains("Serie 1 aprobada con 100%"));
		// Polls for up to 5 s until the series label shows the second series.
		for (int i=0;i<50 && !a.lbl_serinfo.getText().contains("Serie 2 de 2");i++) Thread.sleep(100);
		assertEquals(1,a.ser_num);
	}

	@Test void hintAndNextStepOnTheExplanation() throws Exception {
		open(serie(0,"m.txt",'s',2));
		// VIN element 0 is the explanation line of the first step.
		Component le=(Component)a.VIN.elementAt(0);
		click(le,10,B1,1);
		Window hint=null;
		for (Window w:Window.getWindows()) if (w instanceof UserSelection && w.isShowing()) hint=w;
		assertNotNull(hint);
		click(hint,10,B1,1);
		assertFalse(hint.isShowing());
		// A right click on the explanation performs the model step, and the hint and that step
		// together leave 2 errors.
		click(le,10,B3,1);
		assertEquals("3+8",last());
		assertEquals(2,ex().getErrors());
	}

	@Test void treeIsLitAndSensitive() throws Exception {
		// The tree is on the left and clicks on it act on the formula.
		open(serie(0,"m.txt",'s',2),"arbol=izquierda","arbol_sensible=sí");
		Node mul=part(1);
		click(a.FEC,x(mul),B1,1);
		// A click on the formula lights the same node in the tree as Ns.
		assertSame(mul,a.TC.Ns);
		int i=a.TC.nodes.indexOf(mul);
		edt(()->mouse(a.TC,MouseEvent.MOUSE_CLICKED,a.TC.nx[i],a.TC.ny[i],B1,1));
		assertEquals("3+8",last());
		press(a.b_nextE);								// 2·(3+4): distribuir no se hace como un doble clic con el árbol
		// Painted again so that nx and ny hold the positions of the new exercise's tree; index 0
		// is its root.
		edt(()->{a.TC.paint(a.TC.getGraphics()); mouse(a.TC,MouseEvent.MOUSE_CLICKED,a.TC.nx[0],a.TC.ny[0],B1,1);});
		assertEquals(1,a.VSN.size());
	}
}
