package com.torvotia.algebra;

/**
 * Cómo dibuja el árbol algunos nodos.
 */
public class TreeNodeConfig {
	/** una división de dos enteros se dibuja como una sola hoja.*/
	public boolean fractionsAsNumbers=false;
	/** un menos delante de un número se dibuja como una sola hoja.*/
	public boolean negativeNumbersAsNumbers=false;
}
