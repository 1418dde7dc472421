/*
 * Plays a live video stream full screen on a SurfaceView, with play and stop buttons and a control
 * bar that each touch shows or hides. onCreate builds the views, shows a progress dialog, stops
 * any running SvPlayer service and starts a worker thread. That thread picks the stream URL from
 * the intent or shared preferences, then hands off to the UI thread, which builds a MediaPlayer
 * that prepares asynchronously. The player and the surface can be ready in either order, so
 * readyToPlay and the surface callback attach the display. Completion, a streaming error or
 * onPause all finish the activity, and onDestroy releases the player.
 */
package com.qualevia;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.helpers.Utils;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class VideoPlayerVivoActivity extends Activity implements
OnCompletionListener, OnErrorListener, OnInfoListener,
OnPreparedListener, OnSeekCompleteListener, OnVideoSizeChangedListener,
OnBufferingUpdateListener, OnSeekBarChangeListener,SurfaceHolder.Callback
{

	/**
	 * Current player; replaced on each InstanciaVideo call and set to null by Liberamp or
	 * onCompletion, so callers check for null.
	 */
	MediaPlayer vivomp;
	SurfaceHolder vivosfh;
	SurfaceView vivosfv;

	ImageView btnstop,btnplay;
	LinearLayout barra2;

	TextView textotitulo;
	TextView buffer;
	TextView contador ;
	int conteo=0,horas=0;
	Integer latidovivo =0;
	Integer mascara=0;
	int minutos=0;
	/**
	 * Only compared with 0 in onBufferingUpdate: while it is 0, the progress dialog also shows the
	 * buffering percentage. The play button sets it back to 0.
	 */
	Integer pantalla=0;


	public static final String LOGTAG = "PLAYER VIVO";
	/**
	 * Set to true once the surface exists; InstanciaVideo only attaches the display when it is
	 * true.
	 */
	boolean readyToPlay=false;

	/**
	 * Stream URL chosen by runReadStreamUrl; InstanciaVideo strips its line breaks before use.
	 */
	String path,programa;
	/**
	 * 1 while the control bar barra2 is visible and 0 while it is hidden; each touch on the
	 * surface flips it.
	 */
	int visor=1;
	SharedPreferences mFBPrefs;
	/**
	 * Loading dialog from onCreate; the play button replaces it with a new one.
	 */
	private ProgressDialog cajadialogo;	


	int segundos;
	//Obtiene la URL del streaming del canal elegido, o la guardada si es la misma
	private Runnable runReadStreamUrl = new Runnable() {
		public void run() {

			// Preferences are read on the worker thread, so the disk access stays off the UI
			// thread.
			mFBPrefs=getSharedPreferences(Utils.SHAREP_APP, MODE_PRIVATE);

			String cmtvt_streamtv = mFBPrefs.getString(Utils.SHAREP_STRING_STREAMTV, null);
			String cmtvt_streamtv_install = mFBPrefs.getString(Utils.SHAREP_STRING_STREAMTV_INSTALL, null);
			Date fechaahora = new Date();
			// Today's date, formatted by Utils.formatter, is saved as the install date when a new
			// URL is stored.
			String cmtvt_date=Utils.formatter.format(fechaahora);
			
			getWindowManager().getDefaultDisplay().getWidth();
			getWindowManager().getDefaultDisplay().getHeight();
			
			// The tapped channel's URL is taken when no URL or install date is stored, when the
			// stored URL is shorter than 10 characters, or when it is another channel's; the URL
			// and today's date are then saved together.
			String url = getIntent().getStringExtra("url");
			// Example: if a URL and a date are stored and the stored URL equals the intent's "url"
			// extra, the else branch reuses the stored URL.
			if(cmtvt_streamtv_install==null||cmtvt_streamtv == null||cmtvt_streamtv.length()<10||!cmtvt_streamtv.equals(url))
			{
				path = url;
				SharedPreferences.Editor ed = mFBPrefs.edit();
				ed.putString(Utils.SHAREP_STRING_STREAMTV, path);
				ed.putString(Utils.SHAREP_STRING_STREAMTV_INSTALL, cmtvt_date);
				ed.commit();
			}	
			else
			{
				// A stored date that cannot be parsed only prints a stack trace; the stored URL is
				// still used.
				try
				{
				Date fecha_ultimo_install;
				fecha_ultimo_install = Utils.formatter.parse(cmtvt_streamtv_install);
						
				@SuppressWarnings("unused")
				long lastinstall = fecha_ultimo_install.getTime();
				}catch (ParseException e) {
						e.printStackTrace();
				}
				path=cmtvt_streamtv;
			}
			// InstanciaVideo creates the player and touches views, so it runs on the UI thread.
			runOnUiThread(returnRes);}};

			private Runnable returnRes = new Runnable() {
				public void run()  
				{
					InstanciaVideo();
				}
			};

			@Override
			public void onStart()
			{
				super.onStart();
			}



			@Override
			public void onStop()
			{
				super.onStop();
			}





			@Override
			public void onCreate(Bundle savedInstanceState)
			{

				// Theme, title removal and full-screen flags are applied before setContentView,
				// which the window features require.
				setTheme(R.style.DetailTheme);

				requestWindowFeature(Window.FEATURE_NO_TITLE);

				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);

				super.onCreate(savedInstanceState);

				// HONEYCOMB and later get videovivo; older versions get videovivo2.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					setContentView(R.layout.videovivo);
				}
				else{
					setContentView(R.layout.videovivo2);
				}
				cajadialogo = new ProgressDialog(this);
				cajadialogo.setMessage("Cargando video...");
				// The first load cannot be cancelled; the play button's dialog can.
				cajadialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);cajadialogo.setCancelable(false);cajadialogo.show();

				// Each running service is matched by class name, and any SvPlayer instance is
				// stopped before this screen plays.
				ActivityManager manager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
				List<RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);

				for (int i = 0; i < services.size(); i++) 
				{
					if (services.size()>0) {
						ActivityManager.RunningServiceInfo serviceInfo = services.get(i);
						ComponentName serviceName = serviceInfo.service;
						if (serviceName.getClassName().equals(SvPlayer.class.getName())) {			
							Intent intentstop = new Intent();
							intentstop.setComponent(serviceInfo.service);
							stopService(intentstop);
						}}}

				try {
					buffer=(TextView)this.findViewById(R.id.buffer);
					btnstop=(ImageView)this.findViewById(R.id.btnpause);btnplay=(ImageView)this.findViewById(R.id.btnplay);
					buffer.setText("Cargando video...");				
					barra2=(LinearLayout)this.findViewById(R.id.barra2);

					vivosfv = (SurfaceView)this.findViewById(R.id.surface);
					// Returning false leaves the touch event unconsumed.
					vivosfv.setOnTouchListener(new View.OnTouchListener() {   
						public boolean onTouch(View v, MotionEvent event){
							if (visor==1) {Log.d("touch", "videoview");visor=0;barra2.setVisibility(View.GONE);}
							else{visor=1;barra2.setVisibility(View.VISIBLE);}
							return false;
						}});


					vivosfh = vivosfv.getHolder();
					vivosfh.addCallback(this);
					// Play resets latidovivo and pantalla, swaps the buttons and builds a fresh
					// player from the current path; any exception from the extra prepareAsync is
					// ignored.
					btnplay.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							latidovivo=0;
							btnplay.setVisibility(View.INVISIBLE);btnstop.setVisibility(View.VISIBLE);cajadialogo= ProgressDialog.show(VideoPlayerVivoActivity.this, "", "Cargando video...", true);	
							buffer.setText("Cargando video...");
							cajadialogo.setCancelable(true);
							pantalla=0;
							InstanciaVideo();
							vivomp.setDisplay(vivosfh);

							try {
								vivomp.prepareAsync();
							} 
							catch (Exception e) {		


							}	}});
					// Stop releases the player through Liberamp but keeps the activity open, so
					// play can start again.
					btnstop.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							btnstop.setVisibility(View.INVISIBLE);btnplay.setVisibility(View.VISIBLE);Liberamp(); 	}	});

					// The URL is read off the UI thread; returnRes brings the result back to start
					// playback.
					Thread thread = new Thread(null, runReadStreamUrl, "newThread");
					thread.start();
				} 		
				catch (Exception e) {

					e.printStackTrace();
				}



			}




			/**
			 * Registers this activity for every player callback and prepares asynchronously;
			 * onPrepared starts playback. The path must be set first.
			 */
			private void InstanciaVideo() {

				try {
					vivomp = new MediaPlayer();
					vivomp.setScreenOnWhilePlaying(true);
					vivomp.setOnCompletionListener(this);
					vivomp.setOnErrorListener(this);
					vivomp.setOnInfoListener(this);
					vivomp.setOnPreparedListener(this);
					vivomp.setOnBufferingUpdateListener(this);
					vivomp.setOnSeekCompleteListener(this);
					vivomp.setOnVideoSizeChangedListener(this);
					vivomp.setAudioStreamType(AudioManager.STREAM_MUSIC);
					// Example: a path ending in "\n" loses that character before it is passed to
					// setDataSource.
					path = path.replaceAll("[\n\r]", "");
					Log.d("pathh",path);
					vivomp.setDataSource(path);
					// Until the surface exists the display is left for surfaceCreated to set.
					if (readyToPlay) vivomp.setDisplay(vivosfh);
					vivomp.prepareAsync();


				}	
				catch (Exception e) {
					// If setup fails, the data source is set again; a second failure is reported
					// as a streaming error, which closes the screen.
					try {
						vivomp.setDataSource(path);
					} 
					catch (Exception e1) {
						onError(vivomp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
					}
				}



			}	
			/**
			 * Stops the player if it is playing and releases it in any state, so a paused or
			 * still-preparing player does not outlive the screen.
			 */
			private void Liberamp() 
			{
				if (vivomp != null) {
					if (vivomp.isPlaying()==true) {
						vivomp.stop();}
					vivomp.release();vivomp = null;
				}
			}

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				Log.d("buffer","cargando");
				try {

					if (pantalla==0) {
						cajadialogo.setMessage("Cargando video..."+percent+"%");buffer.setText("Cargando video..."+percent+"%");
						if (percent==100) {
							cajadialogo.dismiss();Log.d("buffer","cargando");
							buffer.setText("Reproduciendo");
						}}	
					else
					{buffer.setText("Cargando video..."+percent+"%");}

				} catch (Exception e) {

					e.printStackTrace();
				}
			}




			@Override
			public void onCompletion(MediaPlayer mp) {

				try {
					// The player is released here and vivomp cleared, so Liberamp leaves it alone.
					mp.release();vivomp = null;finish();} catch (Exception e) {

						e.printStackTrace();
					}
			}

			/**
			 * The player is released after super.onDestroy, and the dialog is dismissed because
			 * the activity window is closing.
			 */
			@Override
			protected void onDestroy() {

				finish();
				Log.d(LOGTAG, "onDestroy empieza");     	    
				super.onDestroy();

				try {
					Liberamp();
					cajadialogo.dismiss();
				} catch (Exception e) {

					e.printStackTrace();
				}  	          
			}

			/**
			 * Shows the streaming error and closes the screen. When the player reports the error
			 * itself, returning false also makes it call onCompletion, which releases it.
			 */
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) 
			{

				Toast.makeText(this, R.string.msg_error_streaming, Toast.LENGTH_LONG).show();

				try {finish();} 
				catch (Exception e) {e.printStackTrace();}
				return false;
			}

			/**
			 * Only logs the info code and extra; returning false marks the info as not handled.
			 */
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {

				try {Log.v(LOGTAG, "Media Info, Media Info Bad Interleaving "+extra);	        		  
				if (what==MediaPlayer.MEDIA_INFO_NOT_SEEKABLE) {
					Log.v(LOGTAG, "Media Info, Media Info Not Seekable "+extra);

				}} catch (Exception e) {

					e.printStackTrace();
				}

				if (what == MediaPlayer.MEDIA_INFO_UNKNOWN) {
					Log.v(LOGTAG, "Media Info, Media Info Unknown "+extra);
				} else if (what == MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING) {
					Log.v(LOGTAG, "MediaInfo, Media Info Video Track Lagging "+extra);            	
				}else if (what == MediaPlayer.MEDIA_INFO_METADATA_UPDATE) {
					Log.v(LOGTAG, "MediaInfo, Media Info Metadata Update "+extra);            	
				}  

				return false;
			}

			/**
			 * Leaving the screen finishes it, so playback is never resumed after a pause.
			 */
			@Override
			protected void onPause() {

				super.onPause();
				finish();
				Log.d("pause","onPause");
			}


			/**
			 * If start throws IllegalStateException, the exception is swallowed before dismiss
			 * runs, so the dialog stays up.
			 */
			@Override
			public void onPrepared(MediaPlayer mp) {		

				try 
				{	
					mp.start();
					cajadialogo.dismiss();
				} 

				catch (IllegalStateException e) {
				}


			}

			/**
			 * The seek bar, seek-complete and video-size callbacks are required by the implemented
			 * interfaces and do nothing.
			 */
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}

			@Override
			public void onSeekComplete(MediaPlayer mp) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height) {

			}

			/**
			 * Whichever of surface and player is ready second attaches the display: here if the
			 * player already exists, otherwise in InstanciaVideo through readyToPlay.
			 */
			@Override
			public void surfaceCreated(SurfaceHolder holder) {

				try {
					Log.d("surfaceCreated", "true");
					readyToPlay=true;
					if (vivomp != null) vivomp.setDisplay(holder);

				}
				catch (Exception e) {finish();}

			}

			/**
			 * Nothing is done on destruction; readyToPlay stays true.
			 */
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {

			}





		}
