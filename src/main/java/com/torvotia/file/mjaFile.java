package com.torvotia.file;

import com.torvotia.util.BasicStr;

import java.applet.Applet;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Lectura y escritura de archivos de texto (UTF-8).
 */
public class mjaFile {

	/** @return el texto del URL, o "" si no se puede leer.*/
	public static String readURL(URL u){
		try (InputStream in=u.openStream()){
			return new String(in.readAllBytes(),StandardCharsets.UTF_8);
		}catch(Exception e){
			return "";
		}
	}

	/**
	 * @param inWeb true: path es relativo al documento del applet; false: a su carpeta local.
	 * @return el texto del archivo, o "" si no existe.
	 */
	public static String readFile(Applet applet,boolean inWeb,String path){
		if (inWeb){
			try{
				return readURL(new URL(applet.getDocumentBase(),BasicStr.replace(path,File.separator,"/")));
			}catch(Exception e){
				return "";
			}
		}
		try{
			return new String(Files.readAllBytes(new File(BasicStr.DocPath(applet)+path).toPath()),StandardCharsets.UTF_8);
		}catch(Exception e){
			return "";
		}
	}

	/** guarda el texto, creando la carpeta si no existe.*/
	public static void save(String path,String text){
		try{
			File f=new File(path).getAbsoluteFile();
			f.getParentFile().mkdirs();
			Files.write(f.toPath(),text.getBytes(StandardCharsets.UTF_8));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
