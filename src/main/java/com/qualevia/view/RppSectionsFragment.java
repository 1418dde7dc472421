package com.qualevia.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldeto.RppHomeAdapter;
import com.qualevia.PlayRadioActivity;
import com.qualevia.VideoPlayerVivoActivity;
import com.qualevia.R;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.helpers.JSONParser;
import com.helpers.Utils;

import eu.erikw.PullToRefreshListView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel list with pull-to-refresh; the JSON is cached in shared preferences per section id and
 * fetched again when missing or older than the configured interval.
 */
public class RppSectionsFragment extends Fragment implements View.OnTouchListener {

	public static final String ARG_OBJECT = "object";
	Activity activity;
	View rootView;
	ProgressBar progressBar1;
	PullToRefreshListView list;
	RppHomeAdapter adapter;
	JSONParser jParser;
	ArrayList<HashMap<String, String>> channelList;
	String sjson;
	String sectionId;
	String sectionTitle;
	SharedPreferences save;
	/**
	 * Toggled between the worker and UI threads: 0 makes returnRes start a second, refreshing
	 * load; 1 means a load has run and the next expired check may fetch again.
	 */
	public int flagRefresh = 0;
	private boolean isDestroy = false;
	RelativeLayout idLayoutBanner;
	public static RppSectionsFragment newInstance(String sid, String stitle) {

		RppSectionsFragment f = new RppSectionsFragment();

		Bundle args = new Bundle();

		args.putString("sid", sid);

		args.putString("stitle", stitle);

		f.setArguments(args);

		return f;
	}

	public RppSectionsFragment() {
		// The instance is kept across configuration changes, so fields such as channelList and
		// flagRefresh outlive the view.
		setRetainInstance(true);
	}

	@Override
	public void onDestroy() {
		isDestroy = true;
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("sid", sectionId);
		outState.putString("stitle", sectionTitle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		// Without arguments the fragment falls back to section "3" titled "Portada".
		sectionId = getArguments() != null ? getArguments().getString("sid") : "3";
		sectionTitle = getArguments() != null ? getArguments().getString("stitle") : "Portada";

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A retained fragment comes back in each new activity without onCreate running again.
		activity = getActivity();
		View v = inflater.inflate(R.layout.titleview, null);
		((TextView) v.findViewById(R.id.title)).setText(R.string.app_name);
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Quark-Light.otf");
		((TextView) v.findViewById(R.id.title)).setTypeface(font);
		getActivity().getActionBar().setCustomView(v);

		// Saved state overrides the arguments so the same section is restored.
		if (savedInstanceState != null) {
			sectionId = savedInstanceState.getString("sid");
			sectionTitle = savedInstanceState.getString("stitle");
		}

		save = getActivity().getSharedPreferences(Utils.SHAREP_APP, Context.MODE_PRIVATE);

		return inflater.inflate(R.layout.home_sections_listview, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rootView = view;

		list = (PullToRefreshListView) view.findViewById(R.id.list);
		progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);

		view.setOnTouchListener(this);
		list.setOnTouchListener(this);

		// Loading starts only once the view exists, because returnRes reads rootView and
		// progressBar1.
		Thread thread = new Thread(null, runReadAndParseJSON, "newThread");
		thread.start();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Log.d("onActivityCreated", sectionId);
	}

	private Runnable runReadAndParseJSON = new Runnable() {

		public void run() {
			String sjsonshared = null;
			// The "banner" section skips loading and goes straight to binding, so returnRes sees
			// whatever channelList already holds, which may be null.
			if(sectionId.equals("banner")){
				activity.runOnUiThread(returnRes);
			}else{
			sjsonshared = save.getString(Utils.SHAREP_STRING_NOTICIAS + sectionId, null);

			String noticiasDate = save.getString(Utils.SHAREP_STRING_NOTICIAS_INSTALL + sectionId, null);
			String timerNoticias = save.getString(Utils.SHAREP_TIMER_UPDNEWS, Utils.SHAREP_TIMER_UPDNEWS_DEFAULT);

			if (Utils.checkConnection(activity.getApplicationContext()) == true) {
				// Strings under 20 characters are taken as a failed or empty fetch and replaced.
				if (noticiasDate == null || sjsonshared == null || sjsonshared.length() < 20) {
					Log.w("actualizacion", "primera vez");
					Log.d("Actualizando", "https://www.streamhost.example/app/channels.json");
					sjsonshared = Utils.getContentUrl("https://www.streamhost.example/app/channels.json");
					Date now = new Date();

					String dateString = Utils.formatter.format(now);

					SharedPreferences.Editor editor = save.edit();
					editor.putString(Utils.SHAREP_STRING_NOTICIAS + sectionId, sjsonshared);
					editor.putString(Utils.SHAREP_STRING_NOTICIAS_INSTALL + sectionId, dateString);
					editor.commit();

					flagRefresh = 1;

				} else {

					// An interval of "-1" turns off expiry; cached data is used until it is
					// cleared.
					if (timerNoticias.equals("-1")) {
						// no se actualiza
					} else {
						Date before = null;
						try {
							before = Utils.formatter.parse(noticiasDate);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						Date now = new Date();

						// Calculate time difference in milliseconds
						long milisegundos = now.getTime() - before.getTime();
						int timerRefresh = Integer.parseInt(timerNoticias);

						if (milisegundos >= timerRefresh) {
							// ya vencio

							Log.w("actualizacion", "vencio");

							// An expired cache is fetched again only after an earlier pass has set
							// flagRefresh; otherwise the old JSON is shown first.
							if (flagRefresh > 0) {
								String sjsonNuevo = Utils.getContentUrl("https://www.streamhost.example/app/channels.json");
								String dateString = Utils.formatter.format(now);

								// A reply of 20 characters or fewer is neither stored nor shown, so
								// the previous cache, its date and its rows stay.
								if (sjsonNuevo.length() > 20) {
									sjsonshared = sjsonNuevo;
									Log.w("json correcto", sjsonshared);

									SharedPreferences.Editor editor = save.edit();
									editor.putString(Utils.SHAREP_STRING_NOTICIAS + sectionId, sjsonshared);
									editor.putString(Utils.SHAREP_STRING_NOTICIAS_INSTALL + sectionId, dateString);
									editor.commit();

								}
							}

						} else {
							Log.w("actualizacion", "todavia");
							flagRefresh = 1;
						}

					}

				}
			}

			// Runs with the cached string when offline; a null string yields an empty list.
			fillChannelList(sjsonshared);
			}

		}

	};
	private Runnable returnRes = new Runnable() {

		public void run() {

			progressBar1.setVisibility(View.GONE);

			// Connectivity is checked again here so the user is told even when cached data is
			// shown.
			if (Utils.checkConnection(activity.getApplicationContext()) == false) {
				Toast.makeText(activity, R.string.msg_checkinternet, Toast.LENGTH_LONG).show();
			}

			// Getting a reference to PullToRefreshListView of the layout
			list = (PullToRefreshListView) rootView.findViewById(R.id.list);

			// Set a listener to be invoked when the list should be refreshed.
			list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// rellamado de datos JSON

					if (Utils.checkConnection(activity.getApplicationContext()) == true) {
						SharedPreferences.Editor editor = save.edit();
						// Storing null clears the cached JSON, so the reload started below takes
						// the first-fetch branch and downloads again.
						editor.putString(Utils.SHAREP_STRING_NOTICIAS + sectionId, null);
						editor.commit();
					} else {
						Toast.makeText(activity, R.string.msg_checkinternet, Toast.LENGTH_LONG).show();
					}

					Thread thread = new Thread(null, runReadAndParseJSON, "newThread");
					thread.start();

				}
			});

			// now update the contents of the ListView once all processing is
			// complete
			// A refresh rebuilds channelList on its own thread, so taps read the rows shown here.
			final ArrayList<HashMap<String, String>> filas = channelList;
			adapter = new RppHomeAdapter(activity, filas);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					HashMap o = filas.get(position);

					String url = o.get(Utils.TAG_URL).toString();
					String title = o.get(Utils.TAG_NAME).toString();
					// Only entries whose icon is exactly "bethelradio" open the radio player;
					// every other icon opens VideoPlayerVivoActivity.
					if (!o.get(Utils.TAG_ICON).toString().equals("bethelradio")) {
						Intent intent = new Intent(getActivity(), VideoPlayerVivoActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("title", title);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(), PlayRadioActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("title", title);
						startActivity(intent);
					}
				}
			});

			// signal that refresh is now complete
			list.onRefreshComplete();
			if (Utils.checkConnection(activity.getApplicationContext()) == true) {
				// After the first load from cache, a second load is started in the background with
				// the refresh indicator on; that pass sets flagRefresh back to 0 here, which ends
				// the chain.
				if (flagRefresh == 0) {
					Log.d("refrescando", "-<");
					list.setRefreshing();
					flagRefresh = 1;

					Thread thread = new Thread(null, runReadAndParseJSON, "newThread");
					thread.start();

				} else {
					flagRefresh = 0;
				}
			}
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		Log.d("eventTouch", "+");

		return false;
	}

	/**
	 * Rebuilds channelList from the JSON "radios" array; a missing key stops parsing, leaving the
	 * entries read so far, and the UI is still updated.
	 */
	public void fillChannelList(String sjsonshared) {

		channelList = new ArrayList<HashMap<String, String>>();

		try {
			if (sjsonshared != null) {

				try {
					JSONObject jsonobj = new JSONObject(sjsonshared);
					// Getting JSON Array
					JSONArray jsonArray = jsonobj.getJSONArray("radios");

					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject jsonObject = (JSONObject) jsonArray.get(i);

						HashMap<String, String> map = new HashMap<String, String>();

						map.put(Utils.TAG_NAME, jsonObject.getString("name"));
						map.put(Utils.TAG_DESCRIPTION, jsonObject.getString("description"));
						map.put(Utils.TAG_URL, jsonObject.getString("url"));
						map.put(Utils.TAG_ICON, jsonObject.getString("icon"));

						channelList.add(map);
					}
				} catch (JSONException je) {
					je.printStackTrace();
				}

			}
			// Skipped after onDestroy. The activity field is used because getActivity() is null
			// while the retained fragment is between activities.
			if (!isDestroy)
				activity.runOnUiThread(returnRes);

		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JsonIOException e) {
			e.printStackTrace();
		}

	}

}
