package com.torvotia.text;

import java.awt.Color;

/**
 * Color de trazo de una fórmula; el fondo es el del panel que la dibuja.
 */
public class TColors {

	public Color fg;

	public TColors(Color bg, Color fg){
		this.fg=fg;
	}
}
