package com.dorsatix.controlhoras.other;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorsatix.controlhoras.DAO.TareaDAO;

/**
 * Clase estatica donde encontraremos métodos para los formularios de los albaranes.
 */
public class UtilAlbaran {

	// Clase de utilidades: no se instancia
	private UtilAlbaran() {
	}

	/**
	 * 
	 * @param layout LinearLayout con los botones empaquetado donde están las
	 *        tareas.
	 * 
	 * @param tdao Objeto que accederá a la tabla Tarea de la base de datos.
	 * 
	 * @return un array con los Id de las tareas que están en los botones de la
	 *         aplicacion.
	 */
	public static long[] PreparaparaFirmarIdActuaciones(LinearLayout layout, TareaDAO tdao) {

		// Tengo los IDactuaciones
		// Total de hijos contenidos
		int max = layout.getChildCount();

		// One entry per row in layout. Each row must be a LinearLayout whose child 0 is a Button
		// holding a task name, or the cast throws.
		long[] idactuaciones = new long[max];

		// Recojemos el ID de las actuaciones.
		for (int i = 0; i < max; i++) {

			// El primer hijo es el botón de la tarea por eso cojemos el número
			// 0
			int posicionBoton = 0;

			// LinearLayout des empaquetado
			LinearLayout lila = (LinearLayout) layout.getChildAt(i);
			// Des empaquetar el botón
			Button boton = (Button) lila.getChildAt(posicionBoton);

			// Recogemos el texto contenido en el botón de la tarea
			String tarea = boton.getText().toString();
			// Obtener de la BDD la tarea por su nombre y sacar su id
			long idTarea = tdao.getByTipo(tarea).getId();
			// Introducimos el Id en el array correspondiente al id de la
			// acturación.
			idactuaciones[i] = idTarea;
		}

		return idactuaciones;
	}

	/**
	 * 
	 * @param layout LinearLayout con los botones empaquetado donde están las
	 *        cantidades de horas que se han dedicado en cada tarea.
	 * 
	 * @return devuelve el un array donde irán cada una de las cantidades de
	 *         horas que se han dedicado en cada tarea.
	 */
	public static float[] PreparaparaFirmarCantidades(LinearLayout layout) {
		// Tengo las Cantidades

		// Total de hijos contenidos
		int max = layout.getChildCount();

		// One entry per row in layout, as for the task ids.
		String[] textCantidades = new String[max];
		float[] cantidades = new float[max];

		// Recojemos las cantidades
		for (int i = 0; i < max; i++) {

			// Para poder acceder a la cantidad necesito des empaquetar lo que
			// está empaquetado
			// en el LinearLayout.
			// La cantidad es el segundo botón empaquetado.
			int posicionBoton = 1;
			LinearLayout lila = (LinearLayout) layout.getChildAt(i);
			Button boton = (Button) lila.getChildAt(posicionBoton);

			// Recogemos el texto contenido en el botón de la cantidad
			textCantidades[i] = boton.getText().toString();

			try {

				// Float.parseFloat accepts "2.5" but not "2,5". Anything it cannot parse,
				// including empty text, counts as 1.
				cantidades[i] = Float.parseFloat(textCantidades[i]);

			} catch (NumberFormatException ex) { // si no es un número se toma 1
				cantidades[i] = 1;
			}
		}

		return cantidades;
	}

	/**
	 * 
	 * @param layout LinearLayout donde aparecen las descripciones que hay
	 *        introducido en el formulario del albaran.
	 * 
	 * @return devuelve el un array donde irán cada una de las descripciones que
	 *         hay introducido en el formulario del albaran.
	 */
	public static String[] PreparaparaFirmarDescripcion(LinearLayout layout) {
		// Total de hijos contenidos
		int max = layout.getChildCount();

		// Each row must be a LinearLayout whose child 0 is an EditText. Empty fields give "",
		// never null.
		String[] descripcion = new String[max];

		// Recojemos las descripciones
		for (int i = 0; i < max; i++) {

			// El Es la zona donde se introducen la descripción es el primer
			// editText por eso cojemos el número 0
			int posicionEditText = 0;

			// LinearLayout des empaquetado
			LinearLayout lila = (LinearLayout) layout.getChildAt(i);
			// Des empaquetar la descripción
			EditText editText = (EditText) lila.getChildAt(posicionEditText);

			// Añadir descripcion al array
			descripcion[i] = editText.getText().toString();

		}

		return descripcion;
	}

	/**
	 * 
	 * @param layout LinearLayout donde aparecen las rutas de las imagenes que hay
	 *        introducido en el formulario del albaran.
	 * 
	 * @return devuelve el un array donde irán cada una de las rutas de las
	 *         imagenes que hay introducido en el formulario del albaran.
	 */
	public static String[] PreparaparaFirmarUri(LinearLayout layout) {

		// Total de hijos contenidos
		int max = layout.getChildCount();

		String[] uri = new String[max];

		// Recojemos las rutas de las fotografias seleccionadas.
		for (int i = 0; i < max; i++) {

			// El ID de la imagen es el segundo editText por eso cojemos el
			// número 1
			int posicionEditText = 1;

			// LinearLayout des empaquetado
			LinearLayout lila = (LinearLayout) layout.getChildAt(i);
			// Des empaquetar el ID de la imagen
			EditText editText = (EditText) lila.getChildAt(posicionEditText);

			// Añadir la ruta al array.
			uri[i] = editText.getText().toString();
		}

		return uri;
	}

	/**
	 * 
	 * @param layout LinearLayout donde aparecerán las rutas de las imagenes.
	 * @return un array del tamaño de los hijos del layout con la primera imagen
	 *         rellenada.
	 */
	public static Imagen[] PreparaparaFirmarImagenes(LinearLayout layout) {

		// Total de hijos contenidos
		int max = layout.getChildCount();

		// The array length equals the child count, but only index 0 is filled. The remaining slots
		// stay null and callers must handle that.
		Imagen[] imgs = new Imagen[max];

		// With no rows, this returns an empty array instead of throwing on getChildAt(0).
		if (max > 0) {
			// Recojemos la primera fotografia seleccionada.
			for (int i = 0; i <= 0; i++) {

				// La descripción de la imagen es el primer editText por eso
				// cojemos el número 0
				int posicionEditText = 0;

				// LinearLayout de empaquetado
				LinearLayout lila = (LinearLayout) layout.getChildAt(i);
				// Des empaquetar la descripcion de la imagen
				EditText edittextdesc = (EditText) lila.getChildAt(posicionEditText);
				// Des empaquetar el ID de la imagen
				EditText edittextid = (EditText) lila.getChildAt(1);

				// Añadir la imagen al array.
				imgs[0] = new Imagen(edittextdesc.getText().toString(), edittextid.getText().toString());

			}

		}

		return imgs;
	}

}
