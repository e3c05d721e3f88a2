/*
 * Builds SeriesConfig the way DescartesA does, and checks the results. It is built either from an
 * applet whose SERIE_00 parameter names an exercise file under a temporary document base, or
 * straight from a header and text. The tests cover the parsed instructions, guidance, modes,
 * exercises and random variable, and how randomize substitutes that variable into each step. They
 * also check that saving to a new file asks first, with the dialog answered from a background
 * thread, and that editing variables rewrites the file. A final test checks the grading counters.
 */
package com.torvotia.algebra;

import static org.junit.jupiter.api.Assertions.*;

import com.torvotia.parser.Node;
import com.torvotia.parser.Parser;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Series como las arma DescartesA (requiere pantalla: xvfb-run -a). */
class SeriesConfigTest {
	/**
	 * Instructions, a blank line, variable lines, a blank line, then the exercises; "2+*3" does
	 * not parse, so only two exercises are counted.
	 */
	static final String TEXT="Resuelve\n\nvariable a 2 9 0 n\n\n2+3·a | Multiplica | 2+[3·a] | Suma | [2+3·a] |\nx+a=[a+5] | Resta a | x=[a+5]-a | Opera | x=5 |\n2+*3 | no es ejercicio |\n";
	/**
	 * modos is quoted with double quotes while the other values use single quotes or none.
	 */
	static final String HEADER="guiado='s' modos=\"1,3\" bien_consecutivos=2 nota_para_avanzar='50' nota_para_retroceder='20' ejercicios='s1.txt'";
	@TempDir File doc;
	Parser parser=new Parser(null);

	/**
	 * The flag is static and shared with ParserTest, which turns it off and restores it, so it is
	 * set again before each test here.
	 */
	@BeforeEach void tutor(){Node.inAlgebraTutor=true;}

	Applet applet(String serie){
		Applet a=new Applet();
		a.setStub(new AppletStub(){
			public boolean isActive(){return true;}
			// The document base is the temporary folder, so the series finds its file in the
			// ejercicios folder there.
			public URL getDocumentBase(){try{return doc.toURI().toURL();}catch(Exception e){throw new RuntimeException(e);}}
			public URL getCodeBase(){return getDocumentBase();}
			// Only SERIE_00 has a value, so exactly one series is read.
			public String getParameter(String n){return n.equals("SERIE_00")?serie:null;}
			public AppletContext getAppletContext(){return null;}
			public void appletResize(int w,int h){}
		});
		return a;
	}

	SeriesConfig fromApplet(String file) throws Exception {
		new File(doc,"ejercicios").mkdirs();
		// s1.txt is rewritten with TEXT on every call, even when another file is requested.
		Files.writeString(new File(doc,"ejercicios/s1.txt").toPath(),TEXT);
		SeriesConfig[] s=SeriesConfig.readAllSeries(applet(HEADER.replace("s1.txt",file)),parser,2,false);
		assertEquals(1,s.length);
		return s[0];
	}

	@Test void seriesFromAppletParameterAndFile() throws Exception {
		SeriesConfig s=fromApplet("s1.txt");
		assertEquals("Resuelve",s.getInstructions());
		assertTrue(s.isGuided());
		assertEquals("1,3",s.getModos());
		assertEquals(2,s.countExercises());
		HashSet values=new HashSet();
		// Thirty draws check the range of a and the substituted steps; more than one distinct
		// value shows that randomize really draws.
		for (int i=0;i<30;i++){
			s.randomize();
			int a=(int)s.getRandomVar("a").getValue();
			assertTrue(2<=a && a<=9);
			values.add(a);
			// For a=4 the steps are "2+3*4", "2+12" and "14".
			assertArrayEquals(new String[]{"2+3*"+a,"2+"+3*a,""+(2+3*a)},s.getSExpressions(0));
			assertEquals("x+"+a+"="+(a+5),s.getSExpression(1,0));
		}
		assertTrue(values.size()>1);
		assertEquals("Multiplica",s.getExercise(0).getInstruction());
		assertArrayEquals(new String[]{"Resta a","Opera",""},s.getExplanations(1));
	}

	@Test void seriesFromHeaderAndText(){
		SeriesConfig[] s=SeriesConfig.readAllSeries(HEADER,TEXT,parser,2,true);
		assertEquals(1,s.length);
		assertEquals("s1.txt",s[0].getFileName());
		assertEquals(2,s[0].countExercises());
		assertEquals(3,s[0].getExercise(1).countSteps());
		assertFalse(s[0].saveContents());	//en la web no se guarda
	}

	/** pulsa el botón del diálogo de confirmación en cuanto aparece y su show() ya espera.*/
	void answer(String label){
		// Polls every 50 ms, up to 200 times; component 1 of the dialog holds the buttons.
		new Thread(()->{
			for (int t=0;t<200;t++){
				for (Window w:Window.getWindows())
					if (w instanceof Dialog && w.isShowing() && ((Dialog)w).getTitle().startsWith("Crear"))
						for (Component c:((java.awt.Container)w.getComponent(1)).getComponents())
							if (((Button)c).getLabel().equals(label)){
								// The pause gives the modal show() time to block saveContents on
								// the test thread, and the click is then sent on the event thread.
								try{Thread.sleep(200);}catch(InterruptedException e){}
								EventQueue.invokeLater(()->c.dispatchEvent(new ActionEvent(c,ActionEvent.ACTION_PERFORMED,label)));
								return;
							}
				try{Thread.sleep(50);}catch(InterruptedException e){}
			}
		}).start();
	}

	@Test void saveAsksForNewFileAndReadsBack() throws Exception {
		SeriesConfig s=fromApplet("s1.txt");
		s.setFileName("s2.txt");
		File f=new File(doc,"ejercicios/s2.txt");
		answer("No");
		// Answering No makes saveContents return false without creating the file.
		assertFalse(s.saveContents());
		assertFalse(f.exists());
		answer("Sí");
		assertTrue(s.saveContents());
		assertEquals(s.getContents(),Files.readString(f.toPath()));
		// Reading the series back through the applet from s2.txt gives the same contents that were
		// saved.
		assertEquals(s.getContents(),fromApplet("s2.txt").getContents());
		assertTrue(s.saveContents());	//ya existe: sin preguntar
	}

	@Test void resetAndDeleteRandomVariables() throws Exception {
		SeriesConfig s=fromApplet("s1.txt");
		File f=new File(doc,"ejercicios/s1.txt");
		// Adding b rewrites the file at once; the final boolean is written as s for true and n for
		// false, as the expected lines show.
		s.resetRandomVar("b",4,4,0,true);
		assertEquals(4,s.getRandomVar("b").getValue());
		assertTrue(Files.readString(f.toPath()).contains("variable a 2 9 0 n\nvariable b 4 4 0 s\n\n"));
		s.resetRandomVar("a",-3,-3,0,false);
		assertEquals(-3,s.getRandomVar("a").getValue());
		s.randomize();	//los ejercicios toman la variable redefinida
		assertEquals("2+3*(-3)",s.getSExpression(0,0));
		s.deleteRandomVar("b");
		assertFalse(s.isRandomVar("b"));
		String c=Files.readString(f.toPath());
		assertTrue(c.contains("variable a -3 -3 0 n\n\n") && !c.contains("variable b"));
	}

	@Test void grading(){
		SeriesConfig s=SeriesConfig.readAllSeries(HEADER,TEXT+"x=[a] | Listo |\n",parser,2,true)[0];
		ExerciseConfig[] e={s.getExercise(0),s.getExercise(1),s.getExercise(2)};
		assertEquals(0,s.getAverage());
		// Exercise 0 is done with two steps and no error; exercise 1 is done with one step and one
		// error, which averages 50.
		e[0].addStep();e[0].addStep();e[0].setDone();
		e[1].addStep();e[1].addError();e[1].setDone();
		assertEquals(1,s.countConsecutiveOks(0));
		assertEquals(0,s.countConsecutiveOks(1));
		assertEquals(0,s.countConsecutiveOks(2));	//aún sin hacer: el error de antes corta
		e[2].addStep();e[2].setDone();
		assertEquals(2,s.countExercisesOk());
		assertEquals(1,s.countConsecutiveOks(2));
		assertEquals(50,e[1].getAverage());
		// The averages 100, 50 and 100 give 250/3.
		assertEquals(250/3.0,s.getAverage(),1e-9);
		assertEquals(1,s.bienParaAvance());		//50% de 3
		s.reset();
		assertEquals(0,s.countExercisesOk());
	}
}
