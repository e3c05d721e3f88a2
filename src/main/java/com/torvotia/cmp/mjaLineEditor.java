package com.torvotia.cmp;

import java.awt.Canvas;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Un texto de una o más líneas dentro de un rectángulo.<br>
 * Sólo se usa de lectura: muestra el texto, partido en líneas al ancho cuando se ajusta.
 */
public class mjaLineEditor extends Canvas {

	private String text="";
	private int align=0;		// 0 izquierda, 1 centro, 2 derecha
	private int adjust=0;		// 1: partir las líneas al ancho
	private int ix=0,iy=0;		// punto inicial del texto

	/**
	 * Sólo se usa de lectura y con texto: editable, decimals, numeric y value no cambian nada.
	 */
	public mjaLineEditor(int w, int h, int fontSize, boolean editable, int decimals, boolean numeric, double value){
		setFont(new Font("SansSerif",Font.PLAIN,fontSize));
		setSize(w,h);
	}

	public void setText(String s){
		text=(s==null)?"":s;
		repaint();
	}

	public void setAlignment(int a){align=a;}
	public void setAdjust(int a){adjust=a;}
	public void setInitialPoint(int x, int y){ix=x; iy=y;}

	/** las líneas del texto; con ajuste, partidas por palabras al ancho w.*/
	Vector lines(FontMetrics fm, int w){
		Vector v=new Vector();
		StringTokenizer st=new StringTokenizer(text,"\n",true);
		String prev="\n";
		while (st.hasMoreTokens()){
			String par=st.nextToken();
			if (par.equals("\n")){
				if (prev.equals("\n")) v.addElement("");
				prev=par;
				continue;
			}
			prev=par;
			if (adjust==0){
				v.addElement(par);
				continue;
			}
			String l="";
			StringTokenizer ws=new StringTokenizer(par," ");
			while (ws.hasMoreTokens()){
				String w1=ws.nextToken();
				String t=(l.length()==0)?w1:l+" "+w1;
				if (l.length()>0 && fm.stringWidth(t)>w){
					v.addElement(l);
					l=w1;
				}
				else l=t;
			}
			v.addElement(l);
		}
		return v;
	}

	public void paint(Graphics g){
		g.setFont(getFont());
		FontMetrics fm=g.getFontMetrics();
		int w=getSize().width-2*ix;
		Vector v=lines(fm,w);
		int y=iy+fm.getAscent();
		for (int i=0;i<v.size();i++){
			String l=(String)v.elementAt(i);
			int x=ix;
			if (align==1) x=ix+(w-fm.stringWidth(l))/2;
			else if (align==2) x=ix+w-fm.stringWidth(l);
			g.drawString(l,x,y);
			y+=fm.getHeight();
		}
	}
}
