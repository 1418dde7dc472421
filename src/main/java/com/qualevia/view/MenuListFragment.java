/*
 * Builds a side menu fragment. onCreateView inflates the layout, sets the title font, creates a
 * dialog and opens the app preferences, then starts a background thread. That thread fills
 * sampleItems with seven fixed entries and posts returnRes to the UI thread, which binds them to a
 * MenuAdapter and hides the progress bar. A tap finds its entry by comparing the tag with the
 * localized strings. It then either builds a replacement fragment for switchFragment to pass to
 * the host activity, or starts an email, share or settings activity itself.
 */
package com.qualevia.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldeto.MenuAdapter;
import com.qualevia.PlayRadioActivity;
import com.qualevia.R;
import com.qualevia.RppMenuSettings;
import com.qualevia.RppSectionsHomeActivity;
import com.helpers.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuListFragment extends Fragment {

	/**
	 * Filled by the worker thread before returnRes is posted and read by the click listener by
	 * position, so entry order is also routing order.
	 */
	ArrayList<SampleItem> sampleItems;
	ListView list;
	ProgressBar progressBar1;
	MenuAdapter adapter;
	LinearLayout theLayout;
	AlertDialog alertDialog;
	String sjsonshared;
	SharedPreferences save;
	ArrayList<HashMap<String, String>> contactList;
	String cmtvt_json;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Set layout
		theLayout = (LinearLayout) inflater.inflate(R.layout.menu_listview, container, false);
		list = (ListView) theLayout.findViewById(R.id.list);

		TextView sTitle = (TextView) theLayout.findViewById(R.id.title);

		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Quark-Light.otf");
		sTitle.setTypeface(font);

		progressBar1 = (ProgressBar) theLayout.findViewById(R.id.progressBar1);

		alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		save = getActivity().getSharedPreferences(Utils.SHAREP_APP, Context.MODE_PRIVATE);

		// The item list is built off the UI thread; returnRes is posted back because views may
		// only be changed on the UI thread.
		Thread thread = new Thread(null, runReadAndParseJSON, "newThread2");
		thread.start();

		return theLayout;

	}

	private Runnable runReadAndParseJSON = new Runnable() {

		public void run() {
			try {
				sampleItems = new ArrayList<SampleItem>();
				// Each tag is the localized menu text itself, and onItemClick routes by matching
				// these same strings. Only the settings entry (index 5) has nivel "1".
				sampleItems.add(new SampleItem(getString(R.string.menu_canales), R.drawable.menu_radio, "2", "2"));
				sampleItems.add(new SampleItem(getString(R.string.menu_sobrenosotros), R.drawable.menu_radio, "2", "2"));
				sampleItems.add(new SampleItem(getString(R.string.menu_acercade), R.drawable.menu_radio, "2", "2"));
				sampleItems.add(new SampleItem(getString(R.string.menu_compartir), R.drawable.menu_radio, "2", "2"));
				sampleItems.add(new SampleItem(getString(R.string.menu_contactenos), R.drawable.menu_radio, "2", "2"));
				sampleItems.add(new SampleItem(getString(R.string.menu_ajustes), R.drawable.menu_radio, "1", "2"));
				sampleItems.add(new SampleItem(getString(R.string.menu_actualizar), R.drawable.menu_radio, "2", "2"));

				// getActivity() returns null once the fragment is detached. Any exception in this
				// block is discarded, and then returnRes is never posted and the progress bar
				// stays visible.
				getActivity().runOnUiThread(returnRes);

			} catch (Exception e) {

			}

		}

	};
	private Runnable returnRes = new Runnable() {

		public void run() {

			// Looked up again from theLayout, the view inflated in onCreateView, so the list that
			// gets bound belongs to that view.
			list = (ListView) theLayout.findViewById(R.id.list);
			adapter = new MenuAdapter(getActivity(), sampleItems, cmtvt_json);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					Fragment newContent = null;

					// position indexes sampleItems directly, so the list passed to the adapter
					// must keep the same order.
					SampleItem sItem = sampleItems.get(position);
					// Branches are tested in order and the first tag that matches wins.
					if (sItem.tag.equals(getString(R.string.menu_canales))) {

						newContent = new RppSectionsFragment();

					} else if (sItem.tag.equals(getString(R.string.menu_sobrenosotros))) {

						newContent = new SobreNosotros();
						
					} else if (sItem.tag.equals(getString(R.string.menu_acercade))) {

						newContent = new AcercaDeLaApp();
						
					} else if (sItem.tag.equals(getString(R.string.menu_contactenos))) {

						// Email and share start their own activities and leave newContent null, so
						// the check after the chain skips switchFragment.
						newContent = null;

						TelephonyManager tm = ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE));
						String countryCode = tm.getNetworkCountryIso();
						// Raw pixel size of the default display, used only in the device summary
						// text below.
						int scrWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
						int scrHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();

						// The body is written as HTML and turned into styled text by Html.fromHtml
						// when it is put in EXTRA_TEXT. The user types comments after the trailing
						// "Comentarios:" line.
						String deviceInfo = "<br /> <strong>Datos del Smartphone:</strong> <br /> " + "<strong>SDK:</strong> " + Build.VERSION.SDK_INT + "<br />" + "<strong>VERSION:</strong> "
								+ Build.VERSION.RELEASE + "<br />" + "<strong>MANUFACTURER:</strong> " + Build.MANUFACTURER + "<br />" + "<strong>MODEL:</strong> " + Build.MODEL + "<br />"
								+ "<strong>DENSITY:</strong> " + getActivity().getResources().getDisplayMetrics().density + "<br />" + "<strong>RESOLUTION:</strong> " + scrWidth + "x" + scrHeight
								+ "<br />" + "<strong>COUNTRY CODE:</strong> " + countryCode+"<br /><br />Comentarios:<br />";

						Log.d("info",deviceInfo);

						// EMAIL

						try {
							Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

							String[] aEmailList = { getActivity().getString(R.string.app_email_contact) };

							emailIntent.setType("plain/text");

							emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getActivity().getString(R.string.str_contact_subject));

							emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);

							emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(deviceInfo));
							
							// The chooser lets the user pick a mail app. Any exception from the
							// steps above is logged and the menu stays as it is.
							getActivity().startActivity(
									Intent.createChooser(emailIntent, getActivity().getString(R.string.str_contact_title)));

						} catch (Exception e) {
							Log.e("email", "chooseEmail() failed to start activity.", e);
						}

					}else if (sItem.tag.equals(getString(R.string.menu_compartir))) {
						newContent = null;

						try {
							Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);

							sharingIntent.setType("text/plain");

							sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,getString(R.string.str_compartir_subject));

							sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
									getString(R.string.str_compartir_text));
							
							getActivity().startActivity(
									Intent.createChooser(sharingIntent, getString(R.string.str_compartir_title)));

						} catch (Exception e) {
							Log.e("email", "chooseEmail() failed to start activity.", e);
						}

					}else if (sItem.tag.equals(getString(R.string.menu_ajustes))) {
						// Settings opens an activity directly, and newContent stays null.
						startActivity(new Intent(getActivity(), RppMenuSettings.class));
					}else if (sItem.tag.equals(getString(R.string.menu_actualizar))) {
						// A new instance built with no arguments, so its onCreate uses section "3"
						// and title "Portada", the same as the channels entry.
						newContent = new RppSectionsFragment();
					}
					
					// Null means the tap was already handled above or matched no tag.
					if (newContent != null)
						switchFragment(newContent);

				}
			});

			// Hidden only after the adapter and listener are in place.
			progressBar1.setVisibility(View.GONE);
		}

	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Does nothing when the fragment is detached or when the host is neither
	 * RppSectionsHomeActivity nor PlayRadioActivity. Both of those receive the fragment through
	 * their own switchContent.
	 */
	private void switchFragment(Fragment fragment) {
		Log.w("switchFragment", "123");
		if (getActivity() != null) {
			if (getActivity() instanceof RppSectionsHomeActivity) {
				RppSectionsHomeActivity fca = (RppSectionsHomeActivity) getActivity();
				fca.switchContent(fragment);
			} else if (getActivity() instanceof PlayRadioActivity) {
				PlayRadioActivity fca = (PlayRadioActivity) getActivity();
				fca.switchContent(fragment);
			}
		}
	}

	/**
	 * tag is both the shown label and the routing key, and nivel chooses the row layout in
	 * SampleAdapter.
	 */
	public class SampleItem {
		public String tag;
		public int icon;
		public String nivel;
		public String id;

		public SampleItem(String tag, int icon, String nivel, String id) {
			this.tag = tag;
			this.icon = icon;
			this.nivel = nivel;
			this.id = id;
		}
	}

	public class SampleAdapter extends ArrayAdapter<SampleItem> {

		/**
		 * Resource id 0 is passed because getView inflates every row itself.
		 */
		public SampleAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view;

			// nivel "1" is checked before position. For example, index 5 (settings) gets
			// R.layout.row with no icon set, and index 1 reaches the final branch and gets row2,
			// as index 0 does. Each call inflates a new view and does not reuse convertView.
			if (getItem(position).nivel.equals("1")) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.row, null);
			} else if (position == 0) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.row2, null);
				ImageView thumb_image = (ImageView) view.findViewById(R.id.row_icon);
				thumb_image.setImageResource(getItem(position).icon);
				
			} else if (position == 2) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.row_tv, null);
				ImageView thumb_image = (ImageView) view.findViewById(R.id.row_icon);
				thumb_image.setImageResource(getItem(position).icon);
				
			} else if (position == 3) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.row_radio, null);
				ImageView thumb_image = (ImageView) view.findViewById(R.id.row_icon);
				thumb_image.setImageResource(getItem(position).icon);
				
			} else if (position == 4) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.row_eventos, null);
				ImageView thumb_image = (ImageView) view.findViewById(R.id.row_icon);
				thumb_image.setImageResource(getItem(position).icon);
			} else {
				view = LayoutInflater.from(getContext()).inflate(R.layout.row2, null);
				ImageView thumb_image = (ImageView) view.findViewById(R.id.row_icon);
				thumb_image.setImageResource(getItem(position).icon);
			}

			// Every layout chosen above must contain R.id.row_title, or findViewById returns null
			// here.
			TextView title = (TextView) view.findViewById(R.id.row_title);
			title.setText(getItem(position).tag);

			return view;
		}
	}
}
