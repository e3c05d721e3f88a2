package com.torvotia.gui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 * Ventanas de texto: preguntas, mensajes y textos largos.
 */
public class mjaText {
	private static Vector windows=new Vector();
	private static Frame hidden;

	/** cierra la ventana con un botón o con su marco, y recuerda el botón pulsado.*/
	private static class Closer extends WindowAdapter implements ActionListener {
		Window w;
		String pressed;
		Closer(Window w){
			this.w=w;
			w.addWindowListener(this);
		}
		public void actionPerformed(ActionEvent e){
			pressed=e.getActionCommand();
			w.dispose();
		}
		public void windowClosing(WindowEvent e){
			w.dispose();
		}
	}

	/** el marco que contiene a c, o uno oculto.*/
	private static Frame frameOf(Component c){
		while (c!=null && !(c instanceof Frame)) c=c.getParent();
		if (c!=null)return (Frame)c;
		if (hidden==null)hidden=new Frame();
		return hidden;
	}

	/** coloca el texto y los botones, y muestra la ventana.*/
	private static Closer show(Window w,String text,int rows,int cols,Font font,int caret,String[] buttons){
		Closer c=new Closer(w);
		TextArea ta=new TextArea(text,rows,cols,TextArea.SCROLLBARS_VERTICAL_ONLY);
		ta.setEditable(false);
		if (font!=null)ta.setFont(font);
		ta.setCaretPosition(caret);
		w.add(ta,BorderLayout.CENTER);
		Panel p=new Panel();
		for (int i=0;i<buttons.length;i++){
			Button b=new Button(buttons[i]);
			b.addActionListener(c);
			p.add(b);
		}
		if (buttons.length>0)w.add(p,BorderLayout.SOUTH);
		w.pack();
		w.setLocationRelativeTo(null);
		windows.addElement(w);
		w.setVisible(true);
		return c;
	}

	/** pregunta modal. @return true si se pulsó el botón yes.*/
	public static boolean ask(String title,int rows,int cols,String text,String yes,String no){
		Closer c=show(new Dialog(frameOf(null),title,true),text,rows,cols,null,0,new String[]{yes,no});
		return yes.equals(c.pressed);
	}

	/** un mensaje de sólo lectura con un botón para cerrarlo.*/
	public static void msg(Component parent,String title,int rows,int cols,boolean modal,String text,String button,Font font,int caretPosition){
		show(new Dialog(frameOf(parent),title,modal),text,rows,cols,font,caretPosition,new String[]{button});
	}

	/** un marco con el texto.*/
	public static void showPlainTextFrame(String title,String text){
		show(new Frame(title),text,30,80,null,0,new String[0]);
	}

	/** cierra las ventanas abiertas.*/
	public static void destroy(){
		for (int i=0;i<windows.size();i++) ((Window)windows.elementAt(i)).dispose();
		windows.removeAllElements();
		if (hidden!=null)hidden.dispose();
		hidden=null;
	}
}
