package com.torvotia.text;

import java.awt.Color;

/**
 * Colores de fondo y de trazo de una fórmula.
 */
public class TColors {

	public Color bg;
	public Color fg;

	public TColors(Color bg, Color fg){
		this.bg=bg;
		this.fg=fg;
	}
}
