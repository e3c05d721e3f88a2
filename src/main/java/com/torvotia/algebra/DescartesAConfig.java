/*
 * Reads the applet's look-and-layout parameters, builds an applet tag from the current setup, and
 * acts as the editor window for the current series and a modal dialog for one exercise.
 * readDescartesACfg fills conf, which setConfig receives and toApplet writes back out. editSeries
 * sets sc, so the frame's buttons need it to have run first. actionPerformed serves both windows:
 * while the exercise dialog is showing, any event closes it, and the source decides whether the
 * edit was accepted.
 */
package com.torvotia.algebra;

import com.torvotia.util.BasicStr;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Configuración del applet DescartesA.<br>
 * Lee los parámetros de aspecto del applet, escribe la etiqueta applet con la configuración
 * actual y es la ventana de edición de la serie actual y de sus ejercicios.
 */
public class DescartesAConfig extends Frame implements ActionListener {
	/** parámetros que lee setConfig, en su orden.*/
	public static final String[] paramName={"controles","arbol","arbol_sensible","altura_paso","fuente","puntos","signo_por","parentesis","decimales"};
	/** valores cuando el parámetro no se da.*/
	private static final String[] paramDefault={"arriba","no","","3","Serif","25","punto","sí","2"};

	public static final Color scColor=new Color(0xc8d8f0);		//serie
	public static final Color seColor=new Color(0xd0ecd0);		//ejercicio
	public static final Color apColor=new Color(0xfffff0);		//explicación de un paso
	public static final Color scColorLight=new Color(0xeef4ff);
	public static final Color seColorLight=new Color(0xf0fff0);

	private DescartesA DA;
	/**
	 * One value per entry of paramName, at the same index, holding the value read or its default.
	 */
	private String[] conf=new String[paramName.length];
	private Dimension size=new Dimension(640,480);

	//editor de la serie
	private SeriesConfig sc;
	/**
	 * One Choice for each series attribute before ix_filename, indexed like SeriesConfig.attrName
	 * and attrOptions.
	 */
	Choice[] ch=new Choice[SeriesConfig.ix_filename];
	/**
	 * The index each Choice showed when the editor opened, so Apply updates only the attributes
	 * the user changed.
	 */
	private int[] sel=new int[ch.length];
	TextField tfFile=new TextField(20);
	private TextField tfInstr=new TextField(50);
	TextArea taExer=new TextArea(8,70);
	private TextArea taVar=new TextArea(3,70);
	private TextField tfVar=new TextField(4),tfMin=new TextField(4),tfMax=new TextField(4),tfDec=new TextField(2);
	private Checkbox cbCero=new Checkbox("admite 0");
	private Button bDefVar=new Button("Definir variable"),bDelVar=new Button("Borrar variable");
	Button bApply=new Button("Aplicar"),bClose=new Button("Cerrar");

	//editor de un ejercicio
	Dialog dlg;
	TextField tfExer;
	private Button bCancel;
	private boolean accepted;

	/**
	 * Closing a window only hides it; for the modal dialog, hiding lets editExercise continue, and
	 * it then disposes the dialog.
	 */
	private WindowAdapter closer=new WindowAdapter(){
		public void windowClosing(WindowEvent e){e.getWindow().setVisible(false);}
	};

	public DescartesAConfig(DescartesA DA){
		super("Editor de la serie");
		this.DA=DA;
		setLayout(new BorderLayout());
		Panel A=new Panel(new GridLayout(0,2));
		for (int i=0;i<ch.length;i++){
			ch[i]=new Choice();
			for (int j=0;j<SeriesConfig.attrOptions[i].length;j++) ch[i].add(SeriesConfig.attrOptions[i][j]);
			A.add(new Label(SeriesConfig.attrName[i]));
			A.add(ch[i]);
		}
		A.add(new Label(SeriesConfig.attrName[SeriesConfig.ix_filename]));
		A.add(tfFile);
		A.add(new Label("instrucciones"));
		A.add(tfInstr);
		A.add(new Label("ejercicios: expresión | explicación | ..."));
		add("North",A);
		add("Center",taExer);
		Panel V=new Panel(new FlowLayout(FlowLayout.LEFT));
		V.add(new Label("variable"));V.add(tfVar);
		V.add(new Label("mín"));V.add(tfMin);
		V.add(new Label("máx"));V.add(tfMax);
		V.add(new Label("decimales"));V.add(tfDec);
		V.add(cbCero);V.add(bDefVar);V.add(bDelVar);
		Panel B=new Panel();
		B.add(bApply);B.add(bClose);
		Panel S=new Panel(new BorderLayout());
		S.add("North",V);
		S.add("Center",taVar);
		S.add("South",B);
		add("South",S);
		taVar.setEditable(false);
		bDefVar.addActionListener(this);
		bDelVar.addActionListener(this);
		bApply.addActionListener(this);
		bClose.addActionListener(this);
		addWindowListener(closer);
	}

	/** lee los parámetros de configuración del applet y se los aplica.*/
	public void readDescartesACfg(){
		for (int i=0;i<paramName.length;i++){
			conf[i]=DA.getParameter(paramName[i]);
			// A missing or empty parameter takes the default at the same index, so paramName and
			// paramDefault must stay aligned.
			if (!BasicStr.hasContent(conf[i])) conf[i]=paramDefault[i];
		}
		DA.setConfig(conf);
	}

	public Dimension proposedDimension(){return size;}

	/** el tamaño propuesto es el que tiene el applet.*/
	public void updateSize(){
		// A zero width, as before the applet is laid out, keeps the previous size, which starts at
		// 640x480.
		if (DA.getSize().width>0) size=DA.getSize();
	}

	/** la etiqueta applet con ese tamaño, la configuración y las series actuales.*/
	public String toApplet(Dimension d){
		if (d==null) d=size;
		// The size goes into the tag by replacing the text width=640 height=480 in the default
		// configuration.
		String s="<applet "+BasicStr.replace(DescartesA.getDefaultConfig(DA.getCodeBase().toString()),
				"width=640 height=480","width="+d.width+" height="+d.height);
		for (int i=0;i<paramName.length;i++)
			s+="<param name=\""+paramName[i]+"\" value=\""+conf[i]+"\">\n";
		for (int i=0;i<DA.serie.length;i++)
			s+="<param name=\"SERIE_"+BasicStr.IntegerToString(i,2)+"\" value=\""+DA.serie[i].getHeader()+"\">\n";
		return s+"</applet>";
	}

	/** abre el editor de la serie actual.*/
	public void editSeries(){
		// With no current series there is nothing to edit and the window stays closed.
		if (DA.ser_num>=DA.serie.length) return;
		sc=DA.serie[DA.ser_num];
		for (int i=0;i<ch.length;i++){
			// Guided maps to item 1 and not guided to item 0. The mode is 1-based, so mode 2
			// selects item 1. Any other attribute selects its matching option text, the last match
			// if several, or item 0 if none matches.
			if (i==SeriesConfig.ix_guided) sel[i]=sc.isGuided() ? 1 : 0;
			else if (i==SeriesConfig.ix_mode) sel[i]=sc.getMode(0)-1;
			else{
				sel[i]=0;
				for (int j=0;j<SeriesConfig.attrOptions[i].length;j++)
					if (SeriesConfig.attrOptions[i][j].equals(sc.attrValue[i])) sel[i]=j;
			}
			ch[i].select(sel[i]);
		}
		tfFile.setText(sc.getFileName());
		tfInstr.setText(sc.getInstructions());
		String s="";
		for (int i=0;i<sc.countExercises();i++) s+=sc.getExercise(i).toString()+"\n";
		taExer.setText(s);
		taVar.setText(sc.getRandomVariablesStr());
		setTitle("Serie "+(DA.ser_num+1)+": "+sc.getFileName());
		pack();
		setVisible(true);
		toFront();
	}

	/** edita el ejercicio exer de la serie ser.
	 * @return true si se aceptó el cambio (y se guardó la serie).
	 */
	public boolean editExercise(int ser,int exer){
		SeriesConfig s=DA.serie[ser];
		// The dialog is modal, so setVisible(true) below blocks until actionPerformed or the
		// closer hides it.
		dlg=new Dialog(this,"Ejercicio "+(exer+1)+" de la serie "+(ser+1),true);
		tfExer=new TextField(s.getExercise(exer).toString(),80);
		Button bOk=new Button("Aceptar");
		bCancel=new Button("Cancelar");
		Panel B=new Panel();
		B.add(bOk);B.add(bCancel);
		dlg.add("Center",tfExer);
		dlg.add("South",B);
		tfExer.addActionListener(this);
		bOk.addActionListener(this);
		bCancel.addActionListener(this);
		dlg.addWindowListener(closer);
		dlg.pack();
		dlg.setLocationRelativeTo(DA);
		// Reset before showing, so closing the dialog from its window counts as cancelling.
		accepted=false;
		dlg.setVisible(true);
		dlg.dispose();
		if (!accepted) return false;
		// Only the first exercise read is used. If the line's first expression cannot be read,
		// nothing is stored, and the exercise keeps its old value.
		ExerciseConfig[] e=readExercises(s,tfExer.getText()+"\n");
		if (e.length==0) return false;
		s.exercise[exer]=e[0];
		s.resetContent();
		return true;
	}

	/** los ejercicios de unas líneas; la línea vacía de delante cierra unas instrucciones vacías.*/
	private ExerciseConfig[] readExercises(SeriesConfig s,String lines){
		// Without the added empty line, every line up to the first empty one would be skipped as
		// instructions, dropping the exercises.
		return ExerciseConfig.readExercises(s.getRandomVector(),s.parser,"\n"+lines,DA.decimales);
	}

	public void actionPerformed(ActionEvent e){
		Object src=e.getSource();
		// This branch comes first, because while the modal dialog shows, events come from OK,
		// Cancel or Enter in its field; Enter counts as accepting.
		if (dlg!=null && dlg.isVisible()){
			accepted=(src!=bCancel);
			dlg.setVisible(false);
		}
		else if (src==bClose) setVisible(false);
		else if (src==bDefVar || src==bDelVar){
			String name=tfVar.getText().trim();
			// An empty variable name does nothing; otherwise the variable is deleted or redefined,
			// and the list is refreshed.
			if (!BasicStr.hasContent(name)) return;
			if (src==bDelVar) sc.deleteRandomVar(name);
			else sc.resetRandomVar(name,BasicStr.parseDouble(tfMin.getText(),1,1),BasicStr.parseDouble(tfMax.getText(),9,9),
						BasicStr.parseInteger(tfDec.getText(),0,0),cbCero.getState());
			taVar.setText(sc.getRandomVariablesStr());
		}
		else if (src==bApply){
			// Only Choices whose selection differs from the one recorded in editSeries are sent to
			// updateAttribute.
			for (int i=0;i<ch.length;i++)
				if (ch[i].getSelectedIndex()!=sel[i]) sc.updateAttribute(i,ch[i].getSelectedItem());
			sc.setFileName(tfFile.getText().trim());
			sc.setInstructions(tfInstr.getText());
			// Every exercise of the series is replaced by those read from the text area, and the
			// series then restarts at its first exercise.
			sc.exercise=readExercises(sc,taExer.getText());
			sc.applyConfig(false);
			sc.resetContent();
			setVisible(false);
			DA.start(DA.ser_num,0);
		}
	}

	public void destroy(){
		// The dialog may never have been created if no exercise was edited.
		if (dlg!=null) dlg.dispose();
		sc=null;
	}
}
