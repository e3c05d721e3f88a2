package com.torvotia.algebra;

import com.torvotia.parser.Parser;
import com.torvotia.text.Formula;
import com.torvotia.text.TFont;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Ventanitas que piden algo al alumno en un punto de la pantalla: elegir una operación,
 * volver a escribir una parte, o ver una fórmula (se cierra con un clic).
 */
public class UserSelection extends Dialog implements ActionListener, ItemListener {

	private int choice=-1;
	private String text;
	private TextField tf;
	private Button ok;
	private Formula F;

	private UserSelection(String title, boolean modal, int x, int y){
		super(DescartesA.EF,title,modal);
		setLocation(x,y);
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){dispose();}
		});
	}

	/** menú de opciones; devuelve la elegida, o -1 si se cancela.*/
	public static int choose(String title, String[] items, int x, int y){
		UserSelection D=new UserSelection(title,true,x,y);
		List L=new List(Math.min(items.length,8));
		for (int i=0;i<items.length;i++) L.add(items[i]);
		L.setFont(new Font("Serif",Font.PLAIN,18));
		L.addItemListener(D);
		D.add("Center",L);
		D.addButton("Cancelar");
		D.pack();
		D.setVisible(true);
		return D.choice;
	}

	/** pide un texto, empezando por s; devuelve el escrito, o null si se cancela.*/
	public static String ask(String title, String s){
		UserSelection D=new UserSelection(title,true,DescartesA.EF.getX()+100,DescartesA.EF.getY()+100);
		D.tf=new TextField(s,30);
		D.tf.setFont(new Font("Serif",Font.PLAIN,18));
		D.tf.addActionListener(D);
		D.add("Center",D.tf);
		D.ok=D.addButton("Aceptar");
		D.addButton("Cancelar");
		D.pack();
		D.setVisible(true);
		return D.text;
	}

	/** muestra la fórmula de A en (x,y); un clic la cierra.*/
	public static void showFormula(Parser p, ANode A, int x, int y){
		final UserSelection D=new UserSelection("",false,x,y);
		D.setUndecorated(true);
		D.setBackground(new Color(0xffffcc));
		D.F=A.getNode().toFormula(p,true,"·",false,true);
		D.F.setFonts(new TFont(new Font("Serif",Font.PLAIN,25)));
		D.F.setTopAndBottomMargin(10);
		Dimension d=D.F.getSize();
		D.setSize(d.width+30,d.height);
		D.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){D.dispose();}
		});
		D.setVisible(true);
	}

	private Button addButton(String label){
		Button b=new Button(label);
		b.addActionListener(this);
		Panel P=new Panel();
		if (getComponentCount()>1) P=(Panel)getComponent(1);
		else add("South",P);
		P.add(b);
		return b;
	}

	public void paint(Graphics g){
		if (F!=null){
			g.setColor(Color.gray);
			g.drawRect(0,0,getSize().width-1,getSize().height-1);
			F.paint(g,15,0,null,null);
		}
	}

	public void itemStateChanged(ItemEvent e){
		if (e.getStateChange()==ItemEvent.SELECTED){
			choice=((Integer)e.getItem()).intValue();
			dispose();
		}
	}

	public void actionPerformed(ActionEvent e){
		if (e.getSource()==tf || e.getSource()==ok) text=tf.getText();
		dispose();
	}
}
