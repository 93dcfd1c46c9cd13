/*
 * Shows, for a date range passed in the intent as the millisecond extras cIni and cFin, the
 * albaran totals grouped per client, both as a list and as a bar chart in the list header.
 * onCreate reads the range, starts the loader and sets up the header and adapter. The loader's
 * background step runs the adapter's SQL query, and onLoadFinished fills the chart arrays from
 * that cursor before handing it to the adapter. A scroll listener shows an overlay window with the
 * first letter of the top visible client, hidden three seconds after the last scroll.
 */
package com.dorsatix.controlhoras.stadistics;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsatix.controlhoras.AlbaranesSQLiteHelper;
import com.dorsatix.controlhoras.R;
import com.dorsatix.controlhoras.model.Obj_Albaran;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

@SuppressLint({ "ValidFragment", "SimpleDateFormat" })
public class StdHorasPorCliente extends ListActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	// Only id this activity answers in onCreateLoader; any other id yields null.
	private static final int STADISTICS_LOADER = 0;

	// The loader's unique id. Loader ids are specific to the Activity or
	// Fragment in
	// which they reside.

	private MyCursorAdapter mAdapter;

	// Start and end of the reported range; generateCursor formats both as yyyyMMdd, so only their
	// date part reaches the query.
	private Calendar cIni, cFin;
	
	private ScrollFirstLetterViewer scrollViewer;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		cIni = Calendar.getInstance();
		cFin = Calendar.getInstance();
		
		// En la barra sale la flecha para retroceder
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// getLong returns 0 for a missing key, which would set that end of the range to the epoch.
		Bundle extras = getIntent().getExtras();
		cIni.setTimeInMillis(extras.getLong("cIni"));
		cFin.setTimeInMillis(extras.getLong("cFin"));		

		// El ID de este loader es el 0
		getLoaderManager().initLoader(STADISTICS_LOADER, null, this);
		
		// Creando la grafica 
		 View vc = getLayoutInflater().inflate(R.layout.test_header_grafica, null);
		 // The header holding chart1 is added before setListAdapter, the order ListView requires
		 // on older platform versions; appareanceGraph later finds the chart through findViewById
		 // because the header belongs to the activity's views.
		 getListView().addHeaderView(vc);
				
		// autoRequery is false, so new data arrives only through the loader and changeCursor.
		mAdapter = new MyCursorAdapter(this, false);
		setListAdapter(mAdapter);	
		
		// Built after the adapter, since onScroll reads mAdapter; its constructor also registers
		// it as the list's scroll listener.
		scrollViewer = new ScrollFirstLetterViewer(this);

				

	}

	// Both arrays come in the same cursor order, so index i pairs a client with its total, and i
	// is also the x index of its BarEntry.
	private void initGraph(float[] arreglo_horas, String[] arreglo_clientes) {

		ArrayList<String> ejeX = new ArrayList<String>();
		// Each y value is the total divided by 60, so a total of 150 becomes a bar of 2.5, which
		// MyValueFormatter turns back into 150 for its label.
		ArrayList<BarEntry> ejeY = new ArrayList<BarEntry>();

		// Para cada cliente
		for (int i = 0; i < arreglo_horas.length; i++) {

			// Almacenando en el eje de las X los nombres de los clientes en la
			// posición i
			ejeX.add(arreglo_clientes[i]);
			// Almacenando en el eje de las Y el numero de horas del cliente
			// correspondiente
			ejeY.add(new BarEntry(arreglo_horas[i] / 60, i));
		}

		BarDataSet dataset = new BarDataSet(ejeY, "Data Set");

		dataset.setColors(ColorTemplate.VORDIPLOM_COLORS);

		dataset.setDrawValues(true);

		dataset.setValueFormatter(new MyValueFormatter());

		BarChart chart = appareanceGraph(dataset);

		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(dataset);

		BarData data = new BarData(ejeX, dataSets);

		chart.setData(data);

		chart.invalidate();

	}

	// Configures the header chart and fixes both axis maxima to a whole number that splits into 5,
	// 4 or 3 equal label steps.
	private BarChart appareanceGraph(BarDataSet dataset) {

		BarChart mChart = (BarChart) findViewById(R.id.chart1);

		mChart.setDescription("");
		mChart.setMaxVisibleValueCount(60);

		mChart.setPinchZoom(false);

		mChart.setDrawBarShadow(false);
		mChart.setDrawGridBackground(false);
		mChart.setDrawValueAboveBar(false);

		XAxis xl_a = mChart.getXAxis();
		xl_a.setPosition(XAxis.XAxisPosition.BOTTOM);
		xl_a.setSpaceBetweenLabels(0);
		xl_a.setDrawGridLines(false);

		YAxis yl_a = mChart.getAxisLeft();
		yl_a.setDrawGridLines(false);
		yl_a.setValueFormatter(new MyValueFormatter());

		YAxis yl_d = mChart.getAxisRight();
		yl_d.setDrawLabels(false);

		mChart.animateY(2500);

		Legend mChartLegend = mChart.getLegend();
		mChartLegend.setEnabled(false);

		// Formateando el eje de las Y para que el 0 no aparezca seguido de
		// decimales

		// if Y max not int, apply +1
		float ymax = dataset.getYMax();
		// Rounds the tallest bar up: 7.3 becomes 8, while an exact 7 stays 7.
		int ymaxint = (int) ymax;

		if (ymaxint != ymax)
			ymaxint++;

		int numLabelsInY = 0;

		// Raises the maximum until it divides by 5, 4 or 3, tested in that order: 7 fails all
		// three and becomes 8, giving 4 labels; 10 gives 5; 0 gives 5 at once. Any three
		// consecutive integers hold a multiple of 3, so at most two increments happen.
		while (numLabelsInY == 0) {
			if (ymaxint % 5 == 0)
				numLabelsInY = 5;
			else if (ymaxint % 4 == 0)
				numLabelsInY = 4;
			else if (ymaxint % 3 == 0)
				numLabelsInY = 3;
			else
				ymaxint++;
		}

		// The same maximum and label count go to both axes so the hidden right axis matches the
		// left one.
		mChart.getAxisLeft().setAxisMaxValue(ymaxint);
		mChart.getAxisRight().setAxisMaxValue(ymaxint);

		mChart.getAxisLeft().setLabelCount(numLabelsInY);
		mChart.getAxisRight().setLabelCount(numLabelsInY);

		return mChart;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		if (id != STADISTICS_LOADER)
			return null;

		// The loader has no content URI; all of its work is the overridden loadInBackground.
		return new CursorLoader(this, null, null, null, null, null) {

			@Override
			public Cursor loadInBackground() {
				// Runs off the main thread and reads cIni and cFin through the adapter's query, so
				// both must be set before loading starts, as onCreate does.
				return mAdapter.generateCursor();
			}
		};

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		// The chart is drawn only when at least one client row exists; an empty cursor leaves it
		// untouched but still reaches the adapter.
		if ((data.moveToFirst())) {

			float arreglo_horas[] = new float[data.getCount()];
			String arreglo_clientes[] = new String[data.getCount()];

			// Columns are found by the aliases from generateCursor; total is read as a double and
			// narrowed to float.
			int clienteIndex = data.getColumnIndex("cliente");
			int horasIndex = data.getColumnIndex("total");

			int i = 0;
			do {

				arreglo_horas[i] = (float) data.getDouble(horasIndex);
				arreglo_clientes[i] = data.getString(clienteIndex);
				i++;

			} while (data.moveToNext());

			initGraph(arreglo_horas, arreglo_clientes);
		}

		
		// changeCursor closes the previous cursor; leaving this one past its last row is harmless
		// because the adapter moves it to each row it binds.
		mAdapter.changeCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's cursor once the loader's data may no longer be used.
		mAdapter.changeCursor(null);

	}

	@SuppressWarnings("deprecation")
	private class MyCursorAdapter extends CursorAdapter {

		private LayoutInflater minflater;
		private int layoutRsrc;
		private Context ctx;

		@SuppressWarnings("deprecation")
		public MyCursorAdapter(Context context, boolean autoRequery) {
			super(context, null, autoRequery);
			minflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layoutRsrc = R.layout.listado_abaran;

			this.ctx = context;
		}

		// Rellenara el cursor con las horas por cliente de la tabla albaran
		public Cursor generateCursor() {

			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);

			// Aliasing id_cliente to _id gives CursorAdapter the id column it requires; this
			// column order fixes the indexes 1 to 3 read in bindView and onScroll.
			String SELECT_COLum = "id_cliente as "+BaseColumns._ID+
					", cliente, " +
					"count(*) as num_albaranes, sum(total_horas) as total";
			String SELECT_TABLE = "albaran";
			String SELECT_GROUP = "id_cliente, cliente";
			// Largest total first, so the chart and the list both run from the client with most
			// time down.
			String SELECT_ORDER = "sum(total_horas) DESC ";

			// fecha is compared against the two yyyyMMdd strings, inclusive at both ends.
			String SELECT_WHERE = "fecha" + " BETWEEN" + " '"
					+ sdf.format(cIni.getTime()) + "' AND '" + sdf.format(cFin.getTime()) + "'";

			// Volver a leer la BDD para cargarle los datos actualizados
			AlbaranesSQLiteHelper dbHelper = new AlbaranesSQLiteHelper(ctx);
			SQLiteDatabase db = dbHelper.getReadableDatabase();

			String query = "SELECT " + SELECT_COLum + " FROM " + SELECT_TABLE + " WHERE " + SELECT_WHERE + "GROUP BY "
					+ SELECT_GROUP + " ORDER BY " + SELECT_ORDER;

			// The open cursor goes back to the loader, which delivers it to onLoadFinished.
			Cursor cursor = db.rawQuery(query, null);

			return cursor;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = minflater.inflate(layoutRsrc, parent, false);

			ViewHolder holder = new ViewHolder();
			holder.text1 = (TextView) view.findViewById(android.R.id.text1);
			holder.text2 = (TextView) view.findViewById(android.R.id.text2);

			view.setTag(holder);
			return view;

		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Indexes follow the SELECT list: 1 cliente, 2 num_albaranes, 3 total; total is read
			// as an int and formatted as a duration.
			String cliente = cursor.getString(1);

			// Pintar total horas con formato.
			Integer totalAlbaranes = cursor.getInt(2);

			Integer total = cursor.getInt(3);

			String totalCadena = Obj_Albaran.duracionToText(total);

			// Localice and update the views.
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.text1.setText(cliente);
			holder.text2.setText(getString(R.string.list_albaran__reciente_total, totalAlbaranes, totalCadena));

		}

		private class ViewHolder {
			TextView text1;
			TextView text2;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		scrollViewer.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		scrollViewer.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		scrollViewer.onDestroy();
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			
			return true;
		default:

			return super.onOptionsItemSelected(item);
		}
	}	
	
	private class ScrollFirstLetterViewer implements AbsListView.OnScrollListener {

		private boolean mReady;

		private TextView mDialogText;

		private boolean mShowing;

		private WindowManager mWindowManager;

		/**
		 * Starts as char 0 so the first client scrolled to counts as a new letter.
		 */
		private char mPrevLetter = (char) 0;

		/**
		 * One shared Runnable lets removeCallbacks cancel the pending hide before a new one is
		 * posted.
		 */
		private RemoveWindow mRemoveWindow = new RemoveWindow();

		private Handler mHandler = new Handler();

		public ScrollFirstLetterViewer(ListActivity lista) {
			ListView mList = lista.getListView();

			// Scucha el movimiento que se vaya haciendo en la lista.
			mList.setOnScrollListener(this);
			// Necesario para tener acceso a las propiedades de la ventana.
			// (Windows manager)

			mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			// Instancia el texto que va a reflejar la primera letra.
			mDialogText = (TextView) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.listadoclientes, null);
			// se oculta en primera instancia
			mDialogText.setVisibility(View.INVISIBLE);

			// Adding the overlay window is posted to run after the current main-thread work;
			// mReady stays false until then, so onScroll does nothing before the window exists.
			mHandler.post(new Runnable() {

				@SuppressWarnings("deprecation")
				public void run() {
					// Hasta este momento no estamos preparados para el scroll
					mReady = true;

					// Se declaran las propiedades de la ventana de la primera
					// letra: sin foco ni eventos táctiles y translúcida.
					WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
							WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
									| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
							PixelFormat.TRANSLUCENT);

					// The window is neither focusable nor touchable, so taps and keys still reach
					// the list underneath.
					mWindowManager.addView(mDialogText, lp);
				}
			});
		}
		
		public void onResume() {
			mReady = true;
		}

		/**
		 * Hides the overlay and stops updates while paused; the window itself stays added until
		 * onDestroy.
		 */
		public void onPause() {
			removeWindow();
			mReady = false;
		}

		/**
		 * Only place the overlay window is removed from the WindowManager.
		 */
		public void onDestroy() {
			mWindowManager.removeView(mDialogText);
			mReady = false;
		}

		private void removeWindow() {
			if (mShowing) {
				mShowing = false;
				mDialogText.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (mReady) {

				// Se obtiene la primera letra del elemento seleccionado (la cabecera no es un cliente)
				int position = firstVisibleItem - ((ListView) view).getHeaderViewsCount();
				// Subtracting the header count maps list positions to adapter rows; with the one
				// chart header, firstVisibleItem 0 gives -1 and is skipped.
				if (position >= 0 && position < mAdapter.getCount()) {
					Cursor cursor = (Cursor) mAdapter.getItem(position);
					String name = cursor.getString(1);
					char firstLetter = ' ';
					// An empty client name shows a space.
					if (name.length() > 0) {
						firstLetter = name.charAt(0);
					}

					// The overlay is made visible only when hidden and the letter differs from the
					// last one, while its text is updated on every scroll event.
					if (!mShowing && firstLetter != mPrevLetter) {
						mShowing = true;
						mDialogText.setVisibility(View.VISIBLE);
					}

					mDialogText.setText(((Character) firstLetter).toString());
					// Each scroll cancels the pending hide and posts a new one, so the letter
					// disappears 3000 ms after the last scroll event.
					mHandler.removeCallbacks(mRemoveWindow);
					mHandler.postDelayed(mRemoveWindow, 3000);
					mPrevLetter = firstLetter;
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		public final class RemoveWindow implements Runnable {
			public void run() {
				removeWindow();
			}
		}
	}
	
	// Class to display the values of the Bar Chart
			
		public class MyValueFormatter implements ValueFormatter {
					
					@Override
					public String getFormattedValue(float value) {	
						
						// Turns a bar value in hours back into whole minutes for duracionToText,
						// e.g. 2.5 gives 150 and 0.01 rounds to 1.
						int minutes = Math.round(value * 60);	        
						String value_formated =  Obj_Albaran.duracionToText(minutes);
						return value_formated;
						
					}
				
			}

}
