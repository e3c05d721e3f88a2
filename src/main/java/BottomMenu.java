/*
 * Builds a horizontal bar of image buttons for a hosting web page and turns clicks into JavaScript
 * run in that page through the applet context. init reads the level and background parameters and
 * loads seven images from /images. It wraps the first three images in MenuButton instances that
 * show documents, and makes the last four plain buttons handled by actionPerformed here. Applet
 * parameters named after each image decide which buttons appear and which document each opens.
 * level_str, built in init, prefixes the page functions called by the tools and close buttons.
 */
import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;

public class BottomMenu extends JApplet implements ActionListener {

   /**
    * Index-aligned with defaultValue, imageName and buttons; only the first three titles end up on
    * visible buttons.
    */
   final static String[] title = { "Instrucciones", "Propósitos", "Sugerencias_didácticas", "", "", "", "" };

   /**
    * Fallback document per button when its applet parameter is absent or empty; a value ending in
    * .rtf makes MenuButton show it in a dialog instead of a browser window.
    */
   final static String[] defaultValue = { "docs/instrucciones.rtf", "docs/proposito.rtf", "docs/sugerenciasDidacticas.rtf", "", "", "", "" };

   /**
    * Each name is both the image file read as /images/<name>.png and the applet parameter
    * consulted for that button.
    */
   final static String[] imageName = { "instrucciones", "propositos", "sugerencias", "ayuda", "creditos", "herramientas", "cerrar" };

   JButton[] buttons = new JButton[imageName.length];

   /**
    * Indices of the four buttons whose clicks this class handles itself.
    */
   final static int ayuda = 3, creditos = 4, herramientas = 5, cerrar = 6;

   /**
    * Chain of parent references put before page function names; the default reaches two frames up.
    */
   private String level_str = "parent.parent.";

   private Color background = Color.black;



   public void init() {
      // A level of "2" gives "parent.parent.", while zero or a negative number gives an empty
      // prefix. A missing parameter keeps the default.
      String level_par = getParameter("level");
      if (level_par != null) {
         try {
            int level = Integer.parseInt(level_par);
            level_str = "";
            while (level > 0) {
               level_str = level_str + "parent.";
               level--;
            }
         }
         catch (NumberFormatException nfe) {
            // A non-numeric level falls back to a single parent hop.
            level_str = "parent.";
         }
      }
      String background_str = getParameter("background");
      if (background_str != null) {
         try {
            // Read as hexadecimal RGB, so "FF0000" gives red; an unparsable value keeps black.
            int b = Integer.parseInt(background_str, 16);
            background = new Color(b);
         }
         catch (NumberFormatException nfe) {}
      }
      setBackground(background);
      Image[] img = new Image[imageName.length];
      MediaTracker mediaTracker = new MediaTracker(this);
      for (int i = 0; i < imageName.length; ++i) {
         try {
            img[i] = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/images/" + imageName[i] + ".png"));
            mediaTracker.addImage(img[i], i);
            // Blocks until this image finishes loading, so every icon is ready before the buttons
            // are built.
            mediaTracker.waitForID(i);
         }
         catch (Exception e) {
            // A failed image is only reported, and the loop goes on to the next one.
            e.printStackTrace();
         }
      }
      for (int i = 0; i < imageName.length; ++i) {
         // getValue lets each button's applet parameter override its default document.
         buttons[i] = new MenuButton(this, title[i], img[i], getValue(imageName[i], defaultValue[i]));
         buttons[i].setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      }
      // Replaces the MenuButtons just built at indices 3 to 6 with plain image buttons, so their
      // clicks go to actionPerformed below.
      buttons[ayuda] = new JButton(new ImageIcon(img[ayuda]));
      buttons[ayuda].setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      buttons[creditos] = new JButton(new ImageIcon(img[creditos]));
      buttons[creditos].setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      buttons[herramientas] = new JButton(new ImageIcon(img[herramientas]));
      buttons[herramientas].setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      buttons[cerrar] = new JButton(new ImageIcon(img[cerrar]));
      buttons[cerrar].setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      Container contentPane = getContentPane();
      contentPane.setBackground(background);
      // Zero gaps, so the Canvas spacers added below are the only space between buttons.
      contentPane.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      boolean hayBoton = false;
      boolean primerChiquito = true;
      for (int i = 0; i < imageName.length; ++i) {
         boolean poner = true;
         // The first three buttons are hidden only by an explicit "no", while help is shown only
         // when its parameter is non-empty.
         if (i < herramientas&&"no".equals(getParameter(imageName[i])))
            poner = false;
         if (i==ayuda &&
        		 (getParameter(imageName[i])==null || getParameter(imageName[i]).length()==0 ))
        	 poner=false;
         // Tools and close are always shown, whatever the earlier checks decided.
         if (i>=herramientas)
        	 poner=true;
         if (poner) {
            // No spacer goes before the first button added, because hayBoton is still false at
            // that point.
            if (i > 0 && hayBoton) {
               Canvas spacer = new Canvas();
               int dx = 3;
               // The first visible button from help onwards gets a 45-pixel gap, and the others
               // get 3. If help is hidden, credits is the one that takes the 45.
               if ( i>=ayuda && primerChiquito ) {
            	   dx = 45; 
               }
               spacer.setSize(dx, 22);
               spacer.setBackground(background);
               contentPane.add(spacer);
            }
            buttons[i].setBackground(background);
            buttons[i].setMargin(new Insets(0, 0, 0, 0));
            buttons[i].setBorder(null);
            buttons[i].setBorderPainted(false);
            // Only these buttons need this listener, since MenuButton instances listen to
            // themselves.
            if (i >= ayuda) { // Ayuda y posteriores:
               buttons[i].addActionListener(this);
               primerChiquito = false;
            }           
            contentPane.add(buttons[i]);
            hayBoton = true;
         }
      }
   }

   /**
    * Treats an empty parameter the same as a missing one.
    */
   public String getValue(String paramName, String paramDefault) {
      String value = getParameter(paramName);
      if (value == null || value.length() == 0)
         value = paramDefault;
      return value;
   }



   public void actionPerformed(ActionEvent e) {
	   if ( e.getSource() == buttons[creditos] || e.getSource() == buttons[ayuda]  ) {
		   Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		   Point location = getLocationOnScreen();
		   final int winHeight = 520, winWidth = 710, spacing = 5, header = 40;
		   // Credits opens 5 px right of the applet, while help is centred. On a 1280-wide screen
		   // that gives (1280-710)/2 = 285.
		   int x = e.getSource() == buttons[creditos] ? (location.x+spacing) : (screenSize.width-winWidth)/2;
		   if ( (x+winWidth) > screenSize.width )
			   x = screenSize.width-winWidth;
		   // Credits opens just above the applet and help 40 px from the top. Both coordinates are
		   // then clamped to the screen.
		   int y = e.getSource() == buttons[creditos] ? (location.y-winHeight) : header;
		   if ( y < 0 )
			   y = 0;
		   if ( x < 0 )
			   x =0;
		   String windowsName = e.getSource() == buttons[creditos] ? "creditos":"ayuda";
		   String doc =  "../"+windowsName+".html";
		   // A non-empty creditos parameter replaces the document for both branches.
		   String creditos_doc = getParameter("creditos");
		   if ( creditos_doc != null && creditos_doc.length()>0 )
			   doc = creditos_doc;
		   // The window is opened at 700x490. void(0) keeps the javascript: URL from replacing the
		   // current page with a result.
		   String cmd = "window.open('"+doc+"','"+windowsName+"','top="+y+",left="+x+",width="+(winWidth-10)+
		                ",height="+(winHeight-30)+
		                ",toolbar=0"+
		                ",menubar=0"+
		                ",scrollbars=1"+
		                ",resizable=1"+
		                ",location=0,status=0');void(0);";
		   JavaScriptCall(this,cmd);
	   }
	   else	   if ( e.getSource() == buttons[herramientas]) {
		    // The prefix reaches the frame that defines mostrarBarra and cerrar.
		    JavaScriptCall(this,level_str+"mostrarBarra('si')");
		}
	   else	   if ( e.getSource() == buttons[cerrar]) {
		    JavaScriptCall(this,level_str+"cerrar()");
		}
   }

	/**
	 * Permite realizar una llamada a JavaScript
	 * @param jsCommand El comando JavaScript que se ejecuta
	 */
   public static void JavaScriptCall(Applet applet, String jsCommand) {
   	try {
   		// Runs the command by loading a javascript: URL into the applet's own frame. A malformed
   		// URL is printed, and nothing runs.
   		URL url = new URL("javascript:"+jsCommand);
   		System.out
   			.println(url.toExternalForm());
   		applet.getAppletContext().showDocument(url, "_self");
   	}catch (MalformedURLException mue) {
   		System.out.println(mue);
   			}

   }
}
