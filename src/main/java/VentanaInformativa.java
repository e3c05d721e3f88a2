import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * Ventana emergente que contiene el texto de un archivo RTF, o una página HTML.
 */
class VentanaInformativa extends JDialog implements ActionListener {
/**
 * Texto del archivo RTF o de la página HTML.
 */
   private JTextPane area;
/**
 * Constructor.
 * @param  applet    Applet padre.
 * @param  popUpF    Frame emergente.
 * @param  title     Título de la ventana.
 * @param  infoSource Dirección en Internet del archivo .html o .rtf.
 */
   VentanaInformativa(Applet applet, JFrame popUpF, String title, String infoSource) {
      super(popUpF, title);
      getContentPane().setLayout(new BorderLayout());
      area = new JTextPane();
      area.setEditable(false);
      JScrollPane scrollPane = new JScrollPane(area);
      getContentPane().add(scrollPane, BorderLayout.CENTER);
      JPanel flow = new JPanel(new FlowLayout());
      JButton cerrar = new JButton("Cerrar");
      cerrar.addActionListener(this);
      flow.add(cerrar);
      getContentPane().add(flow, BorderLayout.PAGE_END);
      pack();
      setInfoSource(applet, infoSource);
   }

/**
 * Determina qué archivo RTF o página HTML debe leerse.
 */
   void setInfoSource(Applet applet, String source) {
	  // Only %20 is decoded first. An empty source, or "no" in any case, leaves the pane empty.
	  String infoSource = replaceSpaceCode(source);
      if (infoSource == null || infoSource.length() == 0 || infoSource.equalsIgnoreCase("no"))
         return;
      try {
         // Any failure, including a failed read, retries relative to the code base.
         URL url = new URL(applet.getDocumentBase(), infoSource);
         setURL(url);
      }
      catch (Exception ex1) {
         try {
            URL url = new URL(applet.getCodeBase(), infoSource);
            setURL(url);
         }
         catch (Exception ex2) {
            if (! "no".equalsIgnoreCase( infoSource) )
               System.out.println(infoSource + " not found");
         }
      }
   }
   
   /**
    * Reemplaza codigos %20 por un espacio en una cadena (convenci&oacute;n de las URL).
    * @param source La cadena original.
    * @return El string que se determina al aplicar la sustituci&oacute;n correspondiente.
    */
 String replaceSpaceCode(String source){
	   String s = new String (source) ;
       int pos;
       // For example, "mis%20docs/a.rtf" becomes "mis docs/a.rtf". Other escapes stay as they are.
       while ( ( pos= s.indexOf("%20"))>=0 ) {
      	   s = s.substring(0, pos) + " " + s.substring( pos+3 , s.length() );
       }
       return s;
     }




/**
 * Buscar el archivo de Internet y leer su contenido.
 */
   void setURL(URL url) throws Exception {
      String infoSource = url.toExternalForm();
      // Only the extension decides the format. Anything that is not .html or .htm is read as RTF.
      boolean isHTML = infoSource.toLowerCase().endsWith(".html")||
      infoSource.toLowerCase().endsWith(".htm");
      if ( isHTML ) {
         area.setEditorKit(new HTMLEditorKit());
         area.setDocument(area.getStyledDocument());
         area.setPage(url);
      }
      else {
         area.setEditorKit(new RTFEditorKit());
         area.setDocument(area.getStyledDocument());
         // The whole stream is inserted at offset 0 of the fresh document.
         try (InputStream in = url.openStream()) {
            area.getEditorKit().read(in, area.getDocument(), 0);
         }
      }
  }
/**
 * Manejador de eventos del botón "Cerrar".
 */
   public void actionPerformed(ActionEvent event) {
      // The dialog is only hidden, so the button can show it again with its text kept.
      setVisible(false);
   }
}
