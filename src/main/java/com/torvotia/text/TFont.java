package com.torvotia.text;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

/**
 * Tipo de letra con el que se dibuja una fórmula.
 */
public class TFont {

	private Font font;
	private static final BufferedImage img=new BufferedImage(1,1,BufferedImage.TYPE_INT_RGB);

	public TFont(Font font){
		this.font=font;
	}

	public Font getFont(){return font;}

	/** métricas del tipo, aunque todavía no haya nada en pantalla.*/
	public FontMetrics getFontMetrics(){
		return img.getGraphics().getFontMetrics(font);
	}
}
