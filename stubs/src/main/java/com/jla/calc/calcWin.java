// Stands in for the calculator window (an outside library); exp4j evaluates the expressions.
package com.jla.calc;

import java.awt.*;
import java.awt.event.*;
import net.objecthunter.exp4j.ExpressionBuilder;

/**
 * Calculator window, shown by its constructor: Enter evaluates the expression of the text field.
 * Closing it only hides it.
 */
public class calcWin extends Frame implements ActionListener {
	private TextField expr = new TextField(30);
	private Label result = new Label("", Label.RIGHT);

	/** The two flags are the original window's options; this stand-in uses neither. */
	public calcWin(boolean a, boolean b) {
		super("Calculadora");
		add(expr, BorderLayout.NORTH);
		add(result, BorderLayout.SOUTH);
		expr.addActionListener(this);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				setVisible(false);
			}
		});
		pack();
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		try {
			double v = new ExpressionBuilder(expr.getText()).build().evaluate();
			result.setText(v == Math.rint(v) && Math.abs(v) < 1e15 ? "= " + (long) v : "= " + v);
		}
		catch (RuntimeException ex) {
			result.setText(ex.getMessage());
		}
		pack();
	}
}
