package com.qualevia;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

/**
 *  Clase para trabajar un Reproductor de Notificación de audio
 */
public class SvPlayer extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener{
	private MediaPlayer mediaPlayer;
	private String url;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
 
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
 
	@Override
	public void onDestroy() {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			super.onDestroy();
	}
 
    public void onStart(Intent intent, int startid) {
    		Log.i("notif", "direction " + intent.getStringExtra("url"));
    		
            // An intent without a "url" extra throws NullPointerException here. The value "STOP"
            // ends the service, and onDestroy then releases the player.
            if (intent.getStringExtra("url").equals("STOP")) {
            	Log.i("notif", "direction " + intent.getStringExtra("url"));
            	stopSelf();
            }else{
		   		 this.url = intent.getExtras().getString("url");
		   		 
	   			 try{
					    // Each start releases the previous player and creates a new one; onDestroy
					    // stops and releases the latest.
					    if (mediaPlayer != null) mediaPlayer.release();
					    mediaPlayer = new MediaPlayer(); 
					    //Prepare a file for playing stream
					    mediaPlayer.setOnPreparedListener(this);
					    mediaPlayer.setOnErrorListener(this);
					    //Specify the url
					    mediaPlayer.setDataSource(this.url);
					    //audio file is going to be streamed
					    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					    //Prepare asynchronously so it doesn't block the UI thread
					    mediaPlayer.prepareAsync();
					   
				} catch(Exception e) {
				}
            }
 
    }
    
    /**
     * Start requests are handed to onStart here, since this override does not call super.
     */
    public int onStartCommand (Intent intent, int flags, int startId){
    	Log.d("startCommand","entro");
    	
    	String actionName = intent != null ? intent.getAction() : null;
        if ("StreamingRadioPlay".equals(actionName)) {
            Log.d("startCommand","STOP");
        }
    	
    	// Because the service is sticky, the system may restart it with a null intent, which is
    	// not handed on.
    	if (intent != null) {
    		onStart(intent, startId);
    	}
    	return Service.START_STICKY;
    } 
    
	@Override
	public void onPrepared(MediaPlayer mp) {
		mediaPlayer.start();
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		 if(what==MediaPlayer.MEDIA_ERROR_UNKNOWN){
			 Log.d("typeError","Unknown");
		 }else if(what==MediaPlayer.MEDIA_ERROR_SERVER_DIED){
			 Log.d("typeError","SERVER_DIED");
		 }
		 
		 Log.d("MyAudioView", "Error: " + what +","+ extra );
		 
		 // Returning false means the player's completion listener, if one is set, is called after
		 // the error.
		 return false;
	}
}
