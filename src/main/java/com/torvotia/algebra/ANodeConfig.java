package com.torvotia.algebra;

import com.torvotia.lang.translator;
import com.torvotia.util.BasicStr;

import java.applet.Applet;

/**
 * Opciones de las operaciones sobre la fórmula, leídas de los parámetros del applet:<BR><PRE>
 *    mostrar_resultado="sí|no"        el menú de operaciones muestra el resultado.
 *    mostrar_regla="sí|no"            el menú de operaciones muestra el nombre de la regla.
 *    asociar_con_clic="sí|no"         un clic ya realiza la operación.
 *    asociar_con_doble_clic="sí|no"   el doble clic también asocia números.
 *    siguiente_ejercicio="#"          1: se avanza solo al acabar cada ejercicio.
 * </PRE>
 */
public class ANodeConfig {

	public boolean showResult;
	public boolean showRule;
	public boolean associateOnClick;
	public boolean associateOnDoubleClick;
	public int nextExercise;
	int decimals;

	public ANodeConfig(Applet applet, int decimals){
		showResult=translator.isTrue(applet.getParameter("mostrar_resultado"));
		showRule=translator.isTrue(applet.getParameter("mostrar_regla"));
		associateOnClick=translator.isTrue(applet.getParameter("asociar_con_clic"));
		associateOnDoubleClick=translator.isTrue(applet.getParameter("asociar_con_doble_clic"));
		nextExercise=BasicStr.parseInteger(applet.getParameter("siguiente_ejercicio"),0,0);
		this.decimals=decimals;
	}

	public void setDecimals(int decimals){this.decimals=decimals;}
}
