/*
 * Turns a list of string maps into list rows, each with an HTML-decoded title, a plain description
 * and a remote image. The title and description share a bold font loaded from assets. The title
 * replays an animation each time its row is built. The image is fetched through one ImageLoader
 * per adapter, which is given the screen width.
 */
package com.meldeto;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevia.R;
import com.helpers.ImageLoader;
import com.helpers.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class RppHomeAdapter extends BaseAdapter {
	
	private Activity activity;
	/**
	 * Each map must hold TAG_ICON, TAG_NAME and TAG_DESCRIPTION; a missing key makes get return
	 * null, and the toString call on it then throws.
	 */
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	SharedPreferences localSP;
	
	public RppHomeAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi;
		
		localSP = activity.getSharedPreferences(Utils.SHAREP_APP, Activity.MODE_PRIVATE);
		String tipoimagen1 = localSP.getString(Utils.SHAREP_IMAGE_CACHE, Utils.SHAREP_IMAGE_CACHE_DEFAULT);
		
		HashMap<String, String> channel = data.get(position);
		  
		// The icon value becomes the image file name: an icon of news is requested as news.png
		// under the fixed assets address used below.
		String sImg =  channel.get(Utils.TAG_ICON).toString();
		
		vi = inflater.inflate(R.layout.home_list_row_i, null);

		ImageView thumb_image = (ImageView) vi.findViewById(R.id.imageView1);
		TextView sTitle        = (TextView) vi.findViewById( R.id.title);

		//Animación de Titulo
		Animation animation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.imganim);
		// Starting the animation here means rows that scroll back into view animate again.
		sTitle.startAnimation(animation);
		
		//se setea el titulo
		sTitle.setText(Html.fromHtml(channel.get(Utils.TAG_NAME).toString()));
		
		//Se cambia la fuente del titulo
		Typeface font = Typeface.createFromAsset(activity.getAssets(), "Quark-Bold.otf");

		sTitle.setTypeface(font);
 

		// set description
		String sDescription = channel.get(Utils.TAG_DESCRIPTION).toString();
		((TextView) vi.findViewById(R.id.section)).setText(sDescription);
		((TextView) vi.findViewById(R.id.section)).setTypeface(font);

		// Resolucion de la imagen
		
		int size = activity.getWindowManager().getDefaultDisplay().getWidth();

		// The third argument is the display width in pixels as reported by the default display.
		imageLoader.DisplayImage("http://www.streamchannel.example/app/assets/"+sImg+".png", thumb_image, size);
		
	
		return vi;
	}

	
}
