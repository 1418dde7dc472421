package com.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Constantes de la app (preferencias y claves del JSON) y utilidades de red y formato.
 */
public class Utils {

	// Archivo de preferencias compartidas de la app
	public static final String SHAREP_APP = "qualevia_prefs";

	// Cache del JSON de canales por seccion y su fecha
	public static final String SHAREP_STRING_NOTICIAS = "json_noticias_";
	/**
	 * The section number is appended to both keys: section 3 is stored under "json_noticias_3" and
	 * "json_noticias_install_3".
	 */
	public static final String SHAREP_STRING_NOTICIAS_INSTALL = "json_noticias_install_";
	// Cache del JSON de radios y su fecha
	public static final String SHAREP_STRING_RADIOS = "json_radios";
	/**
	 * The date is written with formatter below.
	 */
	public static final String SHAREP_STRING_RADIOS_INSTALL = "json_radios_install";
	// Direccion del streaming de TV y su fecha
	public static final String SHAREP_STRING_STREAMTV = "stream_tv";
	public static final String SHAREP_STRING_STREAMTV_INSTALL = "stream_tv_install";

	// Frecuencia de actualizacion en milisegundos; "-1" es nunca
	public static final String SHAREP_TIMER_UPDNEWS = "timer_updnews";
	/**
	 * Kept as a string because it is read and written as a string; 3600000 ms is one hour.
	 */
	public static final String SHAREP_TIMER_UPDNEWS_DEFAULT = "3600000";
	public static final String SHAREP_CONFIG_UPDDAILY = "config_upddaily";
	public static final boolean SHAREP_CONFIG_UPDDAILY_DEFAULT = false;
	public static final String SHAREP_PERIOD_HOUR = "period_hour";
	/**
	 * Hour and minute of the daily update, 08:00 unless changed.
	 */
	public static final int SHAREP_PERIOD_HOUR_DEFAULT = 8;
	public static final String SHAREP_PERIOD_MIN = "period_min";
	public static final int SHAREP_PERIOD_MIN_DEFAULT = 0;
	public static final String SHAREP_IMAGE_CACHE = "image_cache";
	public static final String SHAREP_IMAGE_CACHE_DEFAULT = "1";
	// Tamaño de texto: lo guardado se suma al tamaño base
	public static final String SHAREP_CONFIG_SIZE = "config_size";
	/**
	 * The base size in sp: a stored 4 shows menu text at 18 + 4 = 22 sp.
	 */
	public static final int SHAREP_CONFIG_SIZE_DEFAULT = 18;
	public static final String SHAREP_CONFIG_NOTIFICACIONES = "config_notificaciones";
	public static final boolean SHAREP_CONFIG_NOTIFICACIONES_DEFAULT = true;

	// Claves de cada canal
	public static final String TAG_NAME = "name";
	public static final String TAG_DESCRIPTION = "description";
	public static final String TAG_URL = "url";
	public static final String TAG_ICON = "icon";

	public static final String URL_FEED_RADIOS = "https://www.streamhost.example/app/radios.json";
	// Vigencia del JSON de radios en milisegundos
	public static final long TIME_SECTION_REFRESH = 3600000;

	/**
	 * Every stored cache date uses this pattern, so a date written here must parse back with it.
	 */
	public static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	public static String formatHourMinute(int hour, int minute) {
		// (7, 5) gives "07:05".
		return String.format(Locale.US, "%02d:%02d", hour, minute);
	}

	/** The body of a GET on url, or "" when the fetch fails. */
	public static String getContentUrl(String url) {
		// Callers cannot tell a failed fetch from an empty body: both give "".
		try {
			return new String(fetch(url), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Gives up after 15 s without a connection, or 15 s without data while reading.
	 */
	static byte[] fetch(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			// Runs whether the read ended or threw.
			connection.disconnect();
		}
	}

	public static boolean checkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no active network, which counts as offline.
		NetworkInfo network = cm.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}
}
