/*
 * Reads semicolon-separated text into a list of model objects, then stores those objects through
 * subclass hooks while keeping an error log and counters. Each import entry point opens a reader
 * and hands it to pImportCSV. pImportCSV pulls one logical record at a time from getFullLine and
 * checks its column count. It then exposes the record through vCurrentValues while the subclass's
 * convertRowFromCSV2Object calls the typed read helpers. Any message added to eLog during an
 * import makes that import return null, and insertToDB then walks the returned list through
 * insertObject2DB, updating the counters.
 */
package com.dorsatix.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.dorsatix.controlhoras.R;
import com.dorsatix.controlhoras.model.modelObjectBasic;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

//---------------------------------------------------------------------------
public abstract class ParserCSV<T extends modelObjectBasic> {
	/**
	 * Minimum field count a record needs; a shorter record fails doCheckNumColumns and makes the
	 * import return null.
	 */
	protected long _numColumnasObligatorias = 0;
	protected long _numColumnasOpcionales = 0;
	/**
	 * When true, the first record goes to readHeader instead of convertRowFromCSV2Object.
	 */
	protected boolean _hasHeader = true;
	/**
	 * Gates only the column check on the header record; data records are checked whatever this
	 * holds.
	 */
	protected boolean _checkColumns = true;

	/**
	 * insertToDB resets these two but never increments them; being protected, subclass code can.
	 */
	protected long numRegEditados = 0;
	protected long numRegInsertados = 0;
	private long numRegErroneous = 0;
	private long numRegTotal = 0;
	/**
	 * Counts the items for which insertObject2DB returned true.
	 */
	private long numRegTratados = 0;

	/**
	 * An empty value means the imports use the platform default charset; otherwise both the Uri
	 * and the File imports read with it.
	 */
	private String inEncoding = "";

	public ParserCSV(long n_col, long n_col_opc) {
		_numColumnasObligatorias = n_col;
		_numColumnasOpcionales = n_col_opc;
	}

	public ParserCSV(long n_col, long n_col_opc, String inputEncoding) {
		this(n_col, n_col_opc);
		inEncoding = inputEncoding;
	}

	public boolean hasHeader(){return _hasHeader;}
	public void setHasHeader(boolean hasHeader){_hasHeader = hasHeader;}
	public boolean getCheckColumns(){return _checkColumns;}
	public void setCheckColumns(boolean bCheckColumns){_checkColumns = bCheckColumns;}

	public long getNumRegTotal(){return numRegTotal;}
	public long getNumRegTratados(){return numRegTratados;}
	public long getNumRegInsertados(){return numRegInsertados;}
	public long getNumRegEditados(){return numRegEditados;}
	public long getNumRegErroneous(){return numRegErroneous;}

	/**
	 * Reads the final entry of the list, so it throws IndexOutOfBoundsException unless hasErrors()
	 * is true.
	 */
	public String getLastError(){return eLog.getLast();}
	public String getAllErrors(){return eLog.toString();}
	public long getNumErrors(){return eLog.size();}
	public boolean hasErrors(){return eLog.hasErrors();}
	/**
	 * Ordered list of messages shared by the imports, the read helpers and insertToDB; each import
	 * and insertToDB clear it first.
	 */
	class ErrorLog{
		private ArrayList<String> vErrores;

		public ErrorLog(){
			vErrores = new ArrayList<String>();
		}
		public void clear(){
			vErrores.clear();
		}
		public void add(String errorMessage){
			vErrores.add(errorMessage);
		}
		public boolean hasErrors(){
			return !vErrores.isEmpty();
		}
		public int size(){
			return vErrores.size();
		}
		public String get(int idx){
			return vErrores.get(idx);
		}
		public String getLast(){
			return vErrores.get(vErrores.size()-1);
		}
		/**
		 * Joins messages with CRLF and adds nothing after the last one, so [a, b] becomes a, CRLF,
		 * b.
		 */
		public String toString(){
			StringBuilder sb = new StringBuilder();
			for(int i=0;i<vErrores.size();i++){
				if(i>0) sb.append("\r\n");
				sb.append(vErrores.get(i));
			}
			return sb.toString();
		}
	}
	protected  ErrorLog eLog = new ErrorLog();

	/**
	 * Returns the index of the first exact, case-sensitive match in the array, or -1 when there is
	 * none.
	 */
	protected int getIndexOf(String valor, String[] vCabeceras){
		for(int i=0;i<vCabeceras.length;i++){
			if(vCabeceras[i].equals(valor))
				return i;
		}
		return -1;
	}

	//---------------------------------------------------------------------------
	private String separadorCampos = ";";
	private String delimitadorCadena = "\"";
	/**
	 * Record counter set by pImportCSV. It counts logical records rather than physical lines, and
	 * error messages print currentRow+1.
	 */
	private int currentRow = 0;

	// Simple helper class for parsing CSV
	private class FieldCSV{
		/**
		 * Set when a quoted field has no closing delimiter in the text buffered so far, which
		 * tells getFullLine to append the next physical line and parse again.
		 */
		public boolean needMoreLines = false;
		public boolean delimitedField = false;
		private boolean readed = false;
		private String content = "";

		public FieldCSV() {}
		/**
		 * The true form marks a field as already read with empty content, used when nothing is
		 * left in the buffer.
		 */
		public FieldCSV(boolean fin) {
			if(fin){
				readed = true;
				content = "";
			}
		}

		public boolean getReaded(){return this.readed;}
		public String getValue(){return content;}

		public void extractSimpleValue(int len,StringBuilder sb){
			this.content = sb.substring(0, len);
			this.delimitedField = false;
			this.readed = true;
			sb.delete(0, len);
		}

		/**
		 * len is the index just past the closing delimiter. For the buffer "ab";c len is 4:
		 * dropping the opening quote leaves ab";c, content takes 4-2=2 chars (ab), and deleting 3
		 * more chars leaves ;c, so the caller sees the separator next.
		 */
		public void extractDelimitedValue(int len, StringBuilder sb){
			// El campo viene delimitado
			sb.delete(0,1);
			this.content = sb.substring(0,len-1-1);
			this.delimitedField = true;
			this.readed = true;
			// Sustituciones DELIMITADOR
			this.content = this.content.replace("\\"+delimitadorCadena,delimitadorCadena);
			this.content = this.content.replace(delimitadorCadena+delimitadorCadena,delimitadorCadena);
			sb.delete(0,len-1);
		}
	}

	/**
	 * Takes the text up to the first separator, or the whole buffer when there is none, and
	 * removes it; the separator itself stays for getFullLine to consume.
	 */
	private FieldCSV getSimpleField(StringBuilder sb){
		FieldCSV	res = new FieldCSV();
		int idx_1ra = sb.indexOf(separadorCampos);	// Primera ocurrencia Separador de campo
		res.extractSimpleValue((idx_1ra!=-1)?idx_1ra:sb.length(),sb);
		return res;
	}

	/**
	 * Scans from index 1, past the opening delimiter, for a closing one that is neither preceded
	 * by a backslash nor the start of a doubled pair. For "a""b" the quote at 2 begins a pair, so
	 * the scan resumes at 4 and the quote at 5 closes the field. If no closing delimiter is found,
	 * the buffer is left untouched and needMoreLines is set.
	 */
	private FieldCSV getDelimitedField(StringBuilder sb){
		FieldCSV	res = new FieldCSV();
		boolean salir = false;
		int i=1;
		while(!salir){
			int idx_cierre = sb.indexOf(delimitadorCadena,i);	// Cierre
			int idx_esc =    sb.indexOf("\\"+delimitadorCadena,i);	// Cierre escapado
			int idx_esc_dup =sb.indexOf(delimitadorCadena+delimitadorCadena,i); // Cierre duplicado
			if(idx_cierre==-1){
				// FIN de linea observado sin encontrar cierre
				salir = true;
			}else{
				if(idx_esc==(idx_cierre-1))	{	// Caso escapado completo
					i = idx_cierre +1;
				}else
				if(idx_esc_dup==idx_cierre)	{	// Caso duplicado
					i = idx_cierre + 2;
				}else{
					// Caso no escapado ni duplicado
					res.extractDelimitedValue(idx_cierre+1,sb);
					return res;
				}
			}
			// A skip can land at or past the end, e.g. "a"" jumps to 4 in a 4-char buffer; the
			// field is then treated as still open.
			if(i>=sb.length()){
				// Nos hemos salido del rango
				salir = true;
			}
		}
		// Sin cierre en la linea actual: el campo continua en la siguiente
		res.needMoreLines = true;
		return res;
	}

	/**
	 * Dispatches on the first character: an empty buffer gives an empty finished field, a leading
	 * delimiter gives a quoted field, and anything else gives a plain one.
	 */
	public FieldCSV getNextField(StringBuilder sb){
		// Caso Campo Vacío
		if(sb.length()==0){
			return new FieldCSV(true);
		}
		if(sb.charAt(0)==delimitadorCadena.charAt(0)){
			return getDelimitedField(sb);
		}else{
			// El campo no va delimitado
			return getSimpleField(sb);
		}
	}

	/**
	 * Builds one logical record, which may span several physical lines, and returns null at end of
	 * input. An open quoted field stops the inner loop with that field still in the buffer. The
	 * outer loop then appends CRLF and the next line and parses again from that field, keeping the
	 * fields already taken. Empty lines before a record are skipped, because nothing is appended
	 * for them.
	 */
	private String[] getFullLine(BufferedReader br,boolean chequear_bom) throws IOException{
		int npass=0;
		ArrayList<String> v = new ArrayList<String>();
		Log.w("parserCSV", "+ getFullLine (Begin)");
		boolean end_of_line = false;
		StringBuilder sb = new StringBuilder();
		String cadena;
		while (!end_of_line) {
			cadena = br.readLine();
			if(cadena==null)
				return null;	//Fin de fichero
			Log.w("parserCSV", " + readLine");
			//Si es la primera linea comprobar BOM
			if(chequear_bom)
				if(!cadena.isEmpty() && cadena.charAt(0)==(char)0xFEFF)
					cadena = cadena.substring(1);
			//Si es la primera pasada no debemos colocar el salto de linea
			if(sb.length()!=0) sb.append("\r\n");
			// The BOM (U+FEFF) is stripped above only for the first record. CRLF is inserted only
			// when a continuation line is joined, so the CRLF ends up inside the quoted value.
			sb.append(cadena);
			cadena = sb.toString();
			Log.w("parserCSV", " + Cadena: \""+cadena+"\"");
			if(cadena.length()==0){
				end_of_line = false;
				Log.w("parserCSV", " + Avance automatico de linea (Linea vacía)");
			}else
			{
				FieldCSV	fLeido = getNextField(sb);
				// Stops when the buffer is used up or a field needs another line. A closing
				// delimiter must be followed by the separator or the end of the line; otherwise
				// fLeido is not replaced and the same value is added again on each pass.
				while(!end_of_line && !fLeido.needMoreLines){
					cadena = fLeido.getValue();
					v.add(cadena);
					Log.w("parserCSV", "  + field: '"+cadena+"'");
					// Control de que no quede infinito
					if(npass++>=200){
						Log.w("parserCSV", " PROBLEMA!!! APARENTE LECTURA INFINITA!!!");
						throw new IOException("Se ha ido de las manos!!!");
					}
					if(sb.length()==0){
						end_of_line = true;
					}else{
						// Because the separator is removed before the next parse, a trailing
						// separator yields an empty final field: a;b; gives a, b and an empty
						// string.
						if(sb.charAt(0)==separadorCampos.charAt(0)){
							// Separar y continuar leyendo
							sb.delete(0,1);
							fLeido = getNextField(sb);
						}
					}
				}
			}
		}
		String[] res = new String[v.size()];
		v.toArray(res);
		return res;
	}

	//---------------------------------------------------------------------------
	// Versiones en las que hay un parametro de tipo File
	//---------------------------------------------------------------------------
	public ArrayList<T> importCSV(File fichero){
		Log.v("importarCSV", "in importarCSV()");
		eLog.clear();
		if(!fichero.exists()){
			eLog.add("File Not Exists: "+fichero.getAbsolutePath());
			return null;
		}

		BufferedReader br;
		try{br = new BufferedReader(inEncoding.isEmpty() ? new FileReader(fichero) : new InputStreamReader(new FileInputStream(fichero), Charset.forName(inEncoding)));
		}catch(FileNotFoundException e){
			e.printStackTrace();
			eLog.add("File Not Found: "+fichero.getAbsolutePath());
			return null;
		}

		return pImportCSV(br);
	}

	public ArrayList<T> importCSV(String path){
		Log.v("importarCSV", "in importarCSV()");
		eLog.clear();

		return importCSV(new File(path));
	}

	public ArrayList<T> importCSV(String path, String filename){
		Log.v("importarCSV", "in importarCSV()");
		eLog.clear();

		return importCSV(new File(path,filename));
	}

	/**
	 * Opens the content through the content resolver, and its messages use string resources; on an
	 * unsupported encoding the stream is closed before null is returned.
	 */
	public ArrayList<T> importCSV(Context ctx, Uri uri){
		Log.v("importarCSV", "in importarCSV()");
		eLog.clear();
		BufferedReader br;
		InputStream in = null;
		try{
			in = ctx.getContentResolver().openInputStream(uri);
			final InputStreamReader inStream = inEncoding.isEmpty() ?
					new InputStreamReader(in) :
					new InputStreamReader(in,inEncoding);
			br = new BufferedReader(inStream);
		}catch(FileNotFoundException e){
			e.printStackTrace();
			eLog.add(ctx.getString(R.string.FileNotFound,uri));
			return null;
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
			eLog.add(ctx.getString(R.string.UnsupportedEncoding,inEncoding,e.getMessage()));
			try{in.close();}catch(IOException ex){ex.printStackTrace();}
			return null;
		}

		return pImportCSV(br);
	}


	/**
	 * The first record is the header when _hasHeader is set, and every later record becomes an
	 * object. A record with too few columns is skipped, but its message stays in eLog, and that
	 * message, like any read-helper message, turns the whole result into null. Any exception,
	 * including the 200-field guard, logs errReadingFile and returns null.
	 */
	private ArrayList<T> pImportCSV(BufferedReader br){
		ArrayList<T> res = new ArrayList<T>();
		try{
			String[] vCampos;
			currentRow = 0;	// Linea actualmente siendo leida
			//generalmente sera el numero de fila mas 1 por la cabecera
			boolean chequear_bom = true;
			while((vCampos = getFullLine(br,chequear_bom))!=null){
				chequear_bom = false;		//Solo chequear la primera linea
				T objVago;
				// Caso Header
				if((currentRow==0)&&_hasHeader){
					if(_checkColumns) {
						Log.v("doCheckNumColumns [header]", "previo");
						if (!doCheckNumColumns(vCampos, true)) return null;
						Log.v("doCheckNumColumns [header]", "ok");
					}
					Log.v("leerCabecera", "previo");
					boolean retval = readHeader(vCampos);
					Log.v("leerCabecera", "Cabecera leida");
					if(!retval) return null;
					Log.v("leerCabecera", "Cabecera correcta");
				}
				// Caso Registro
				if((currentRow != 0) || (!_hasHeader)){
					Log.v("leerFila", "check columns");
					if(doCheckNumColumns(vCampos, false)){
						Log.v("leerFila", "previo a lectura linea");
						// The read helpers see only this array, so they are meaningful only while
						// convertRowFromCSV2Object runs for this record.
						vCurrentValues = vCampos;
						objVago = convertRowFromCSV2Object();
						Log.v("leerFila", "linea interpretada");
						res.add(objVago);
					}
				}
				// Siguiente linea
				currentRow++;
			}
			br.close();
			Log.v("importarCSV", "Buffer cerrado");
		}catch(Exception e){
			e.printStackTrace();
			Log.e("Exception",String.valueOf(e.getMessage()));
			eLog.add(String.format(errReadingFile, e.getMessage()));
			return null;
		}finally{
			// Also closes the reader when the header fails or a row throws.
			try{br.close();}catch(IOException e){e.printStackTrace();}
		}
		Log.v("importarCSV", "out importarCSV");
		if(eLog.hasErrors()) return null;
		return res;
	}

	/**
	 * Stores each object through insertObject2DB, numbering failures from 1 in messages and
	 * counting them in numRegErroneous. An empty list returns true because ok keeps its initial
	 * value; an exception logs errUnexpected and returns false.
	 */
	public boolean insertToDB(ArrayList<T> data,Context ctx) throws IOException{
		Log.v("insertarBD","in insertarBD()");
		numRegTotal = data.size();
		numRegTratados = numRegInsertados = numRegEditados = numRegErroneous = 0;
		eLog.clear();
		Log.v("insertarBD", "Estadisticas inicializadas");
		boolean res = false;
		try{
			boolean ok = true;
			int	i=0;
			for(T obj : data){
				Log.v("pre-insert","Insercion de item en BD");
				ok = insertObject2DB(obj,ctx);
				i++;
				if(!ok){
					eLog.add(ctx.getString(R.string.error_guardando_registro_xxx,i));
					numRegErroneous ++;
				}else{
					numRegTratados ++;
					Log.v("post-insert","Insercion de item en BD (Ok)");
				}
			}
			// Resultado de la ultima insercion
			res = ok;
		}catch(Exception e){
			Log.v("Exception (insertarBD)",String.valueOf(e.getMessage()));
			eLog.add(String.format(errUnexpected, e.getMessage()));
		}
		Log.v("insertarBD", "out insertarBD");
		return res;
	}


	/**** FUNCIONES de interfaz CON EL PROGRAMADOR ****/
	protected abstract boolean insertObject2DB(T obj,Context ctx);
	/**
	 * Called once per data record that passed the column check; builds the object through the read
	 * helpers.
	 */
	protected abstract T convertRowFromCSV2Object();

	/**** FUNCIONES de interfaz CON EL PROGRAMADOR ****/
	private String[] vCurrentValues;
	protected int readLength(){return vCurrentValues.length;}
	/**
	 * Each helper checks only the upper bound. A missing column logs errNumCols4Line and returns a
	 * neutral value, and that message still makes the import return null.
	 */
	protected String readStr(int idx_col){
		// Comprobacion funcional
		if(idx_col>=vCurrentValues.length){
			eLog.add(String.format(errNumCols4Line, currentRow+1, _numColumnasObligatorias));
			return "";
		}else{
			return vCurrentValues[idx_col];
		}
	}
	protected boolean readBool(int idx_col){
		if(idx_col>=vCurrentValues.length){
			eLog.add(String.format(errNumCols4Line, currentRow+1, _numColumnasObligatorias));
			return false;
		}else{
			String cadena = vCurrentValues[idx_col];
			int tmp=0;
			try{
				tmp = Integer.parseInt(cadena);
			}catch(NumberFormatException e){
				eLog.add(String.format(errTypeBoolean, currentRow+1,idx_col+1));
				return false;
			}
			// Only the integer 1 is true; 0, 2 or -1 all give false without an error.
			return (tmp==1);
		}
	}
	protected int readInt(int idx_col){
		// Comprobacion funcional
		if(idx_col>=vCurrentValues.length){
			eLog.add(String.format(errNumCols4Line, currentRow+1, _numColumnasObligatorias));
			return 0;
		}else{
			String cadena = vCurrentValues[idx_col];
			int tmp=0;
			try{
				tmp = Integer.parseInt(cadena);
			}catch(NumberFormatException e){
				eLog.add(String.format(errTypeInteger, currentRow+1,idx_col+1));
				return 0;
			}
			return tmp;
		}
	}
	protected long readLong(int idx_col){
		// Comprobacion funcional
		if(idx_col>=vCurrentValues.length){
			eLog.add(String.format(errNumCols4Line, currentRow+1, _numColumnasObligatorias));
			return 0;
		}else{
			String cadena = vCurrentValues[idx_col];
			long tmp=0;
			try{
				tmp = Long.parseLong(cadena);
			}catch(NumberFormatException e){
				eLog.add(String.format(errTypeLong, currentRow+1,idx_col+1));
				return 0;
			}
			return tmp;
		}
	}
	protected float readFloat(int idx_col){
		// Comprobacion funcional
		if(idx_col>=vCurrentValues.length){
			eLog.add(String.format(errNumCols4Line, currentRow+1, _numColumnasObligatorias));
			return 0.0f;
		}else{
			String cadena = vCurrentValues[idx_col];
			float tmp=0;
			try{
				tmp = Float.parseFloat(cadena);
			}catch(NumberFormatException e){
				eLog.add(String.format(errTypeFloat, currentRow+1,idx_col+1));
				return 0;
			}
			return tmp;
		}
	}
	protected double readDouble(int idx_col){
		// Comprobacion funcional
		if(idx_col>=vCurrentValues.length){
			eLog.add(String.format(errNumCols4Line, currentRow+1, _numColumnasObligatorias));
			return 0.0f;
		}else{
			String cadena = vCurrentValues[idx_col];
			double tmp=0;
			try{
				tmp = Double.parseDouble(cadena);
			}catch(NumberFormatException e){
				eLog.add(String.format(errTypeDouble, currentRow+1,idx_col+1));
				return 0;
			}
			return tmp;
		}
	}
	/**
	 * A missing column counts as empty but still logs an error.
	 */
	protected boolean readIsEmpty(int idx_col){
		if(idx_col>=vCurrentValues.length){
			eLog.add(String.format(errNumCols4Line, currentRow+1, _numColumnasObligatorias));
			return true;
		}else{
			String cadena = vCurrentValues[idx_col];
			return  cadena.isEmpty();
		}
	}

	/**
	 * By default any header is accepted; an override receives the header fields, and returning
	 * false ends the import with null.
	 */
	protected boolean readHeader(String[] vCurrentValues) {return true;}
	/**
	 * Only the minimum is enforced, so extra fields are accepted. The flag selects the header
	 * message, which carries no line number.
	 */
	private boolean doCheckNumColumns(String[] vCurrentValues,boolean hasHeader){
		if(vCurrentValues.length<_numColumnasObligatorias){
			if(hasHeader)
				eLog.add(String.format(errHeaderColumns, vCurrentValues.length,_numColumnasObligatorias));
			else
				eLog.add(String.format(errLineColumns, currentRow+1,vCurrentValues.length,_numColumnasObligatorias));
			return false;
		}
		return true;
	}


	//---------------------------------------------------------------------------
	// Mensajes de error, para internacionalizar
	//---------------------------------------------------------------------------
	private String	errNumCols4Line =	"Line %d must have %d columns or more";
	private String	errTypeBoolean = 	"Line %d, field %d must be a boolean value (0 or 1)";
	private String	errTypeInteger = 	"Line %d, field %d must be an integer value";
	private String	errTypeLong = 		"Line %d, field %d must be a long value";
	private String	errTypeFloat = 		"Line %d, field %d must be a float value";
	private String	errTypeDouble = 	"Line %d, field %d must be a double value";
	private String	errReadingFile = 	"Exception reading CSV: %s";
	private String	errUnexpected = 	"Error inesperado: %s";
	private String	errHeaderColumns = 	"Header check columns failed: Not enough columns [%d < %d]";
	private String	errLineColumns = 	"Line %d: not enough columns [%d < %d]";
	/**
	 * Replaces the built-in messages with localized resources. Call it before importing so later
	 * messages use them; the resources need the same placeholders in the same order.
	 */
	public void fixErrorMessages(Context ctx){
		errNumCols4Line =	ctx.getString(R.string.e_csv_numcols4line);
		errTypeBoolean = 	ctx.getString(R.string.e_csv_type_boolean);
		errTypeInteger = 	ctx.getString(R.string.e_csv_type_integer);
		errTypeLong = 		ctx.getString(R.string.e_csv_type_long);
		errTypeFloat = 	    ctx.getString(R.string.e_csv_type_float);
		errTypeDouble = 	ctx.getString(R.string.e_csv_type_double);
		errReadingFile = 	ctx.getString(R.string.e_csv_reading_file);
		errUnexpected = 	ctx.getString(R.string.e_csv_unexpected);
		errHeaderColumns = 	ctx.getString(R.string.e_csv_header_columns);
		errLineColumns = 	ctx.getString(R.string.e_csv_line_columns);
	}

}
