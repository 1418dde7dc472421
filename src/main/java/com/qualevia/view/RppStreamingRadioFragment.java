/*
 * Plays a radio stream through a bound MediaPlayerService and shows a play/stop button and a
 * music-volume slider for it. onCreateView binds to the service and starts a background thread
 * that keeps a cached radio feed in shared preferences up to date. That thread then posts
 * returnRes to the UI thread to set up the slider. The buttons need both the bound service and the
 * slider, so returnRes and onServiceConnected each call initializeButtons, and whichever runs
 * second does the work. A phone listener swaps the button image during calls, and onDestroyView
 * removes the listener and unbinds.
 */
package com.qualevia.view;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qualevia.MediaPlayerService;
import com.qualevia.R;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.helpers.IMediaPlayerServiceClient;
import com.helpers.StatefulMediaPlayer;
import com.helpers.Utils;

import java.text.ParseException;
import java.util.Date;

public class RppStreamingRadioFragment extends Fragment implements IMediaPlayerServiceClient{
	
	private Fragment mContent;
	/**
	 * Stream address passed to the service; it stays empty after the no-argument constructor until
	 * onCreateView restores it from saved state.
	 */
	private String mStreamUrl="";
	Context context; 
	private StatefulMediaPlayer mMediaPlayer;
	private AudioManager audioManager;
	private int isplaying = 1;
	RelativeLayout theLayout;
	String streamradio;
	String titleradio;
	ProgressDialog mSpinner;
	int idradio;
	int maxVolume;
	int curVolume;
	ImageButton startPlayerBtn;
	private ImageView imgView;
	private SeekBar sb;
	SharedPreferences save;
	
	public RppStreamingRadioFragment(){
		this("");
	}
	
	/**
	 * Retaining the instance keeps this object, and with it mStreamUrl, when the activity is
	 * re-created, instead of building a new fragment.
	 */
	public RppStreamingRadioFragment(String url){
		this.mStreamUrl = url; 		
		this.setRetainInstance(true);
	}
	
	 @Override
	 public void onStart() {
	         super.onStart();
	  }
	 
	 @Override
	 public void onStop() {
	     super.onStop();		     
	 }
	 
	 @Override
	 public void onDestroyView() {
		 // Undoes the two registrations made in onCreateView, so neither the call listener nor
		 // mConnection outlives the view.
		 tm.listen(listener, PhoneStateListener.LISTEN_NONE);
		 getActivity().unbindService(mConnection);
		 super.onDestroyView();
	 }
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
		      Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		View v=inflater.inflate(R.layout.titleview, null);
		TextView title= (TextView)v.findViewById(R.id.title);	
		 title.setText(R.string.app_name);		 
	    Typeface font = Typeface.createFromAsset(this.getActivity().getAssets(), "Quark-Light.otf");
	    title.setTypeface(font);		    
	    this.getActivity().getActionBar().setCustomView(v);	
		    
		
		
	    // A URL saved under the key written by onSaveInstanceState replaces the one given to the
	    // constructor.
	    if (savedInstanceState != null) {
            mStreamUrl = savedInstanceState.getString("mColorRes");
	    }
	    // Kept until returnRes sets it as the activity title.
	    titleradio = getActivity().getIntent().getStringExtra("title");
            
		theLayout =(RelativeLayout) inflater.inflate(R.layout.envivo_radio,container, false);			
		startPlayerBtn = (ImageButton) theLayout.findViewById(R.id.startPlayerBtn);		
		// Register for Phone state
	    startPlayerBtn.setBackgroundResource(0);
		// The manager is kept in tm so onDestroyView can unregister this same listener.
		tm = (TelephonyManager) this.getActivity().getSystemService(Context.TELEPHONY_SERVICE);  
		tm.listen(listener, android.telephony.PhoneStateListener.LISTEN_CALL_STATE);
		save = this.getActivity().getSharedPreferences(Utils.SHAREP_APP, Context.MODE_PRIVATE);
		// The application context outlives this fragment; playAudio starts the service through it.
		context = this.getActivity().getApplicationContext();				
		bindToService();		
		mSpinner = new ProgressDialog(this.getActivity());
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    mSpinner.setMessage("Cargando...");
		// The feed is fetched off the UI thread; its results reach the views only through
		// runOnUiThread in the runnable.
		Thread thread = new Thread(null, runReadAndParseJSON, "newThread2");
		thread.start();
		return theLayout;
	 }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);	    
	    // Stored under the same key that onCreateView reads back.
	    outState.putString("mColorRes", mStreamUrl);
		Log.d("saveInstance","true");
	}
	
	
	/**
	 * Sends a start request identified only by its action, with the URL in the "url" extra.
	 */
	private void playAudio(String url) throws Exception
	{    	
		Intent servicio= new Intent();
		servicio.putExtra("url", url);
		servicio.setAction("StreamingRadioPlay");
		context.startService(servicio);		
	}
	
	/**
	 * Fetches the feed and stores it with the current formatted date when no feed is cached, the
	 * cached text is shorter than 20 characters, or no date is stored. It fetches again when the
	 * stored date is at least one refresh period old. Any exception thrown in this block,
	 * including one caused by a date that cannot be parsed, ends the run silently without posting
	 * returnRes.
	 */
	private Runnable runReadAndParseJSON = new Runnable() {
		public void run() {
			try {
				String sjsonshared = save.getString(Utils.SHAREP_STRING_RADIOS, null);
				 String installDate=save.getString(Utils.SHAREP_STRING_RADIOS_INSTALL, null);
				 Date fechaActual = new Date();
				 String fechaActualStr = Utils.formatter.format(fechaActual);
				 if(installDate !=null && sjsonshared!=null && sjsonshared.length()>=20 ){			 		  
				  //Obtengo 2 fechas para comparar si ya expiro el archivo JSON de Radios.
					  Date installDateDate = null;   
					  try {				
						  //obtengo la fecha de Instalacion guardada
						  installDateDate = Utils.formatter.parse(installDate);
					  } catch (ParseException e) {					
						e.printStackTrace();
					  }		  		  
					  // Milliseconds elapsed since the stored date.
					  long diference= fechaActual.getTime() - installDateDate.getTime();
					  // Integer division: a difference below one TIME_SECTION_REFRESH gives 0 and
					  // keeps the cache, 1.5 periods gives 1 and triggers a refetch, and a stored
					  // date in the future gives zero or less and also keeps it.
					  if ( (diference/Utils.TIME_SECTION_REFRESH) >0){							  
							  //reintento obtener el JSON porque el mismo ha expirado
							  String sjson = Utils.getContentUrl(Utils.URL_FEED_RADIOS);
							  Editor editor = save.edit();
							  // The refetched feed replaces the cached one under the same key.
							  editor.putString(Utils.SHAREP_STRING_RADIOS, sjson);
							  // The date is reset only when a fetch happens, so the next period
							  // counts from this refetch.
							  editor.putString(Utils.SHAREP_STRING_RADIOS_INSTALL, fechaActualStr);
							  editor.commit();
						  
					 }			     
				 } else {
					    //si entro aqui es la primera vez que ejecuto la APP
					    String sjson = Utils.getContentUrl(Utils.URL_FEED_RADIOS);
					    Editor editor = save.edit();
						editor.putString(Utils.SHAREP_STRING_RADIOS, sjson);
				        editor.putString(Utils.SHAREP_STRING_RADIOS_INSTALL, fechaActualStr);
				        editor.commit();
				 }
				// streamradio comes from mStreamUrl, the constructor argument or its saved copy,
				// not from the fetched feed.
				try {															
						streamradio=mStreamUrl;					  					
					  	// getActivity() returns null once the fragment is detached; the resulting
					  	// exception is caught by the outer catch, so returnRes is skipped.
					  	getActivity().runOnUiThread(returnRes);		
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (JsonIOException e) {
					e.printStackTrace();
				}
			} catch (Exception e2) {												
			}
		}		
	};
	
	
	/**
	 * Runs on the UI thread after the feed step: sets the title, then gives the slider the music
	 * stream's maximum volume as its range and the current volume as its position.
	 */
	private Runnable returnRes = new Runnable() {
		public void run() {
					getActivity().setTitle(titleradio);						
					audioManager =(AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
					maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);					
					sb=(SeekBar)theLayout.findViewById(R.id.SeekBar01);
					sb.setMax(maxVolume);
					sb.setProgress(curVolume);
					sb.setOnSeekBarChangeListener
					(
				        new SeekBar.OnSeekBarChangeListener()
				        { 
								   public void onStartTrackingTouch(SeekBar seekBar) 
								   {
								   }
								          		 
								   public void onStopTrackingTouch(SeekBar seekBar)
								   {
								   }
								          		 
								   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
								   {			    	   
									   // Runs for user drags and for setProgress calls alike,
									   // since fromUser is not checked; the calls from onKeyUp
									   // write back the level just read.
									   audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
								   }
				        }
					);														    
					mSpinner.dismiss();
					// If the binding has not completed yet, onServiceConnected starts the buttons.
					if (mService != null) initializeButtons();
		}
	};

	/**
	 * Fragment has no key callbacks, so this runs only when the hosting activity forwards key-up
	 * events. For either volume key it copies the current music volume into the slider and returns
	 * false; any other key returns true.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		 boolean err = false;
		    // audioManager and sb are set only in returnRes; a key pressed before that is left to
		    // the activity.
		    if (sb == null) return true;
		    switch(keyCode)
		    {
		       case KeyEvent.KEYCODE_VOLUME_DOWN: 
		    	   curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);		    	   
		    	   sb.setProgress(curVolume);
		       break;
		       case KeyEvent.KEYCODE_VOLUME_UP:
		    	   curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);		    	   
		    	   sb.setProgress(curVolume);
		       break;
		       default: 
		          err = true;
		       break;
		    }
	  return err;
	}
	
	//estadotelefono
	 TelephonyManager tm;
	 /**
	  * Only switches the button image to play while the phone rings or is off hook; playback is
	  * left to the service. No case handles CALL_STATE_IDLE, so the image stays as set after the
	  * call.
	  */
	 PhoneStateListener listener = new PhoneStateListener() {
		 
		 public void onCallStateChanged(int state, String incomingNumber) 
		 {
			 // show the play image while the phone rings or a call is active
		   	 switch (state) 
		     {
				case TelephonyManager.CALL_STATE_RINGING:
					if (isplaying == 1){
						startPlayerBtn.setImageResource(R.drawable.play);
					}
				break;
		        
				case TelephonyManager.CALL_STATE_OFFHOOK:
				if (isplaying == 1){
					startPlayerBtn.setImageResource(R.drawable.play);
				}
				break;
		     }
		 }
	 };
	 
	 /**
	  * Hands this fragment to the service as its client and keeps the service for the button
	  * handlers.
	  */
	 private ServiceConnection mConnection = new ServiceConnection() {

		 @Override
		 public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
			 Log.d("MainActivity", "service connected");
			 // this gets called when the service is started & bound. the IBinder instance is returned by the service in the service's OnBind() method.
			 MediaPlayerService.MediaPlayerBinder binder = (MediaPlayerService.MediaPlayerBinder) serviceBinder;
			 // this just returns an instance of the service so that we can communicate with it.
			 mService = binder.getService();
			 mService.setClient(RppStreamingRadioFragment.this);
			 mBound = true;// we are now connected to the service
			 // The feed may have loaded first; its returnRes then left the buttons to this callback.
			 if (sb != null && mMediaPlayer == null) initializeButtons();
		 } 

		 @Override
		 public void onServiceDisconnected(ComponentName arg0) {									
			 // mService is kept after a disconnect; only the flag records the loss.
			 mBound = false;
		 }

	 };
	 
	
	/**
	 * When no running service matches the fixed class name, the service is started before binding.
	 * A started service is not stopped by the unbindService call in onDestroyView.
	 */
	public void bindToService() {
		Intent intent = new Intent(getActivity(), MediaPlayerService.class);
		intent.setAction("accc");
		Log.w("bindToService", "start");
		if(MediaPlayerServiceRunning()){
			getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}else{
			getActivity().startService(intent);// IMPORTANT: startService INVOKES ONCREATE ONLY ONCE
			getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * Shows the stop image and starts playback at once unless the player is already started. A
	 * stopped, created or empty player is initialized with streamradio, a prepared or paused one
	 * is resumed, and any other state is left as it is. Both callers check mService first.
	 */
	private void initializeButtons() {
		mMediaPlayer = mService.getMediaPlayer();			
		
		if (mMediaPlayer.isStarted()) {
			startPlayerBtn.setImageResource(R.drawable.stop);
		} else {
			startPlayerBtn.setImageResource(R.drawable.stop);
			if (mMediaPlayer.isStopped() || mMediaPlayer.isCreated() || mMediaPlayer.isEmpty() ) {
				mService.initializePlayer(streamradio);				
			}else if (mMediaPlayer.isPrepared() || mMediaPlayer.isPaused()){
				mService.startMediaPlayer();
			}
		}
		
		// Reads the player from the service again on each click and applies the same rules as
		// above, except that a started player is stopped and the image changes to play.
		startPlayerBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {	
				Log.w("playbutton", "PLAY");
				mMediaPlayer = mService.getMediaPlayer();				
				// this will toggle the button between play and stop images.
				// depending on what the MediaPlayer is currently doing
				// the result of the toggle will always be opposite to the MediaPlayer's current state.
				if (mMediaPlayer.isStarted()) {
					mService.stopMediaPlayer();
					startPlayerBtn.setImageResource(R.drawable.play);
				} else {
					startPlayerBtn.setImageResource(R.drawable.stop);
					if (mMediaPlayer.isStopped() || mMediaPlayer.isCreated() || mMediaPlayer.isEmpty() ) {
						mService.initializePlayer(streamradio);
					}else if (mMediaPlayer.isPrepared() || mMediaPlayer.isPaused()){
						mService.startMediaPlayer();
					}
				}				
			}			
		});			
	}				
	
	/**
	 * Client callbacks registered through setClient; all three are empty, so the button image is
	 * set only by initializeButtons and its click listener.
	 */
	@Override
	public void onInitializePlayerStart(String message) {
										
	}

	@Override
	public void onInitializePlayerSuccess() {
										
	}
	
	@Override
	public void onError() {
										
	}
	
	/**
	 * Scans every running service (Integer.MAX_VALUE lifts the cap on the list) for a class name
	 * equal to the fixed string; an empty list gives false.
	 */
	private boolean MediaPlayerServiceRunning() {
		ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if ("com.rpp.noticias.tv.MediaPlayerService".equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	private static final int HELLO_ID = 1;
	NotificationManager mNotificationManager;
	Notification notification;

	
	/**
	 * Null until onServiceConnected; returnRes checks it before setting up the buttons.
	 */
	private MediaPlayerService mService;
	private boolean mBound; // whether the service is currently bound
}
