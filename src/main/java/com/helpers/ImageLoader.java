package com.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Carga imagenes de la red fuera del hilo de la interfaz y las guarda en memoria, para que una
 * fila que se vuelve a mostrar no las descargue otra vez.
 */
public class ImageLoader {

	/**
	 * Both are static, so every ImageLoader shares one cache and at most three downloads at a
	 * time. Keyed by url only: the first size decoded for a url is what later calls get.
	 */
	private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler;

	public ImageLoader(Context context) {
		// Decoding runs on the pool threads; this handler brings the bitmap back to the main
		// thread.
		handler = new Handler(context.getMainLooper());
	}

	/** Shows the image at url in imageView, scaled down to about size pixels wide. */
	public void DisplayImage(final String url, final ImageView imageView, final int size) {
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = decode(url, size);
				if (bitmap == null) {
					return;
				}
				cache.put(url, bitmap);
				handler.post(new Runnable() {
					public void run() {
						imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private static Bitmap decode(String url, int size) {
		byte[] data;
		try {
			data = Utils.fetch(url);
		} catch (IOException e) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// Reads only the width and height. An unreadable image leaves outWidth at -1, so the loop
		// below is skipped and the final decode returns null.
		BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// Halves while the result stays at least size wide: width 1000 and size 200 give 2, then
		// 4, then stop, so the bitmap is 250 pixels wide.
		while (bounds.outWidth / (options.inSampleSize * 2) >= size) {
			options.inSampleSize *= 2;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
