/*
 * Builds one row per MenuListFragment.SampleItem and picks one of two row layouts from the item's
 * nivel value. Each title gets a light font from the app's assets. Its size comes from the app's
 * preferences file, under the same key the settings screen writes, so a new size shows on the next
 * redraw.
 */
package com.meldeto;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualevia.R;
import com.qualevia.view.MenuListFragment;
import com.helpers.ImageLoader;
import com.helpers.Utils;

import java.util.ArrayList;

/**
* Adaptador personalizado para cada Item del menu lateral
* 
*/
public class MenuAdapter extends BaseAdapter {
	
	private Activity activity;
	private ArrayList<MenuListFragment.SampleItem> data;
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader; 
	
	public MenuAdapter(Activity a, ArrayList<MenuListFragment.SampleItem> d, String xid) {
		activity = a;
		data = d;
		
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
		
		MenuListFragment.SampleItem sItem = data.get(position);
		
		//Se busca el tipo de layout a usar dependiendo de si es padre o hijo
		if(sItem.nivel.toString().equals("1")){
			// Only a nivel whose string form is exactly "1" gets the row layout; any other value,
			// such as "2" or "01", gets row2.
			vi = LayoutInflater.from(activity).inflate( R.layout.row, null);
		}else{
			vi = LayoutInflater.from(activity).inflate( R.layout.row2, null);
		}

		TextView sTitle = (TextView) vi.findViewById( R.id.row_title);
		sTitle.setText(sItem.tag);
		Typeface font = Typeface.createFromAsset(activity.getAssets(), "Quark-Light.otf");
		sTitle.setTypeface(font);
		
	    SharedPreferences save = activity.getSharedPreferences(Utils.SHAREP_APP, Activity.MODE_PRIVATE);
	    // A missing key gives an offset of 0, so the title uses the plain default; a stored 2
	    // makes it two units larger.
	    int tsizeMore = save.getInt(Utils.SHAREP_CONFIG_SIZE, 0);
	    sTitle.setTextSize(Utils.SHAREP_CONFIG_SIZE_DEFAULT+tsizeMore);
		
		return vi;
	}

	
}
