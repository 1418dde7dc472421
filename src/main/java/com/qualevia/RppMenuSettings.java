/*
 * Shows the preference screen from R.xml.config and copies each change into the app's own
 * preferences file. From that file MenuAdapter reads the text size and RppHomeAdapter reads the
 * image-cache choice. onCreate first loads stored values into summaries, defaults and checked
 * states, then attaches one listener per preference that writes the new value with commit. The
 * update-time item is enabled only while the daily flag is set; picking a time stores the hour and
 * minute and starts the update service by its action name. The action bar's home item finishes the
 * screen.
 */
package com.qualevia;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.Log;
import android.widget.TimePicker;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.helpers.Utils;

/**
 *  Clase para trabajar con la configuracion de la app
 */
public class RppMenuSettings extends SherlockPreferenceActivity {
    
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    //añadir layout de transicion
		
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		
	    super.onCreate(savedInstanceState);
        setTitle(R.string.config_config);
        // The keys passed to findPreference below must exist in this resource; a missing one
        // returns null and the first call on it throws.
        addPreferencesFromResource(R.xml.config);

	    // Final so the anonymous listeners can capture it; every read and write in this class goes
	    // through this named file.
	    final SharedPreferences localSP = getSharedPreferences(Utils.SHAREP_APP,Activity.MODE_PRIVATE);

	    ListPreference frequencyList = (ListPreference)findPreference("updateFrequency");
	    ListPreference imageCacheList    = (ListPreference) findPreference("imagePreDownloadOptions");
	    ListPreference textSizeList = (ListPreference)findPreference("textSize");
	    CheckBoxPreference notificationsCheck = (CheckBoxPreference)findPreference("bnaSubscribed");

	    CheckBoxPreference popupCheck   = (CheckBoxPreference)findPreference("bnaPopup");

	    // Final because both the time picker callback and the frequency listener change its
	    // summary or enabled state.
	    final Preference  updateTimeItem = findPreference("updateFrequencyTime");

        int periodHour = localSP.getInt(Utils.SHAREP_PERIOD_HOUR, Utils.SHAREP_PERIOD_HOUR_DEFAULT);
        int periodMin  = localSP.getInt(Utils.SHAREP_PERIOD_MIN, Utils.SHAREP_PERIOD_MIN_DEFAULT);
        
	    Log.w("periodhour",periodHour+"");
        // With nothing stored, the summary shows the hour and minute defaults from Utils.
        updateTimeItem.setSummary(getString(R.string.str_horaactualizacion)+Utils.formatHourMinute(periodHour, periodMin));

	    updateTimeItem.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference preference) {
				
				// Reread on each click so the picker opens on the last saved time, not the one
				// read when the screen was created.
				int periodHour = localSP.getInt(Utils.SHAREP_PERIOD_HOUR, Utils.SHAREP_PERIOD_HOUR_DEFAULT);
		 		int periodMin  = localSP.getInt(Utils.SHAREP_PERIOD_MIN, Utils.SHAREP_PERIOD_MIN_DEFAULT);
		 				 		
				// The false last argument opens the picker in 12-hour mode.
				TimePickerDialog tp = new TimePickerDialog(RppMenuSettings.this,  
				    	new TimePickerDialog.OnTimeSetListener() {  
				    		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				    			
						    	SharedPreferences.Editor editor = localSP.edit();  
						    	editor.putInt(Utils.SHAREP_PERIOD_HOUR,hourOfDay);
						    	editor.putInt(Utils.SHAREP_PERIOD_MIN,minute);
						    	// commit completes the write before the service is started below.
						    	editor.commit();
						  	  
						    	Log.w("periodhourSet",hourOfDay+"");
						    	updateTimeItem.setSummary(getString(R.string.str_horaactualizacion)+Utils.formatHourMinute(hourOfDay, minute));
								  	  
								  	//se ejecuta el servicio de actualizacion si es cambiada la hora
								  	Intent servicio = new Intent();
							    	servicio.setAction("DailyUpdateService");
							    	// setPackage keeps the action match inside this app.
							    	servicio.setPackage(getPackageName());
							        startService(servicio);
								}  
				    	}, periodHour, periodMin, false);
				
				tp.show();
				
				return false;
			}
			
		});
	    
	    //Se selecciona por defecto la frecuencia que existe en las preferencias
	    String defaultFrequency = localSP.getString(Utils.SHAREP_TIMER_UPDNEWS, Utils.SHAREP_TIMER_UPDNEWS_DEFAULT);
	    frequencyList.setDefaultValue(defaultFrequency);
	    Log.w("defaultValue1","="+defaultFrequency);
	    	    
	    frequencyList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

			public boolean onPreferenceChange(Preference preference, Object newValue) {
		    	SharedPreferences.Editor editor = localSP.edit();  
		    	editor.putString(Utils.SHAREP_TIMER_UPDNEWS,newValue.toString());
		    	editor.commit();
		    	
		    	boolean dailyUpdate = false;
		    	//habilitar elemento de hora para frecuencia Diaria
		    	if(newValue.toString().equals("86400000")){
		    		Log.w("frecuencia act","diario");
		    		dailyUpdate = true;
		    	}
		    	
		    	// Any value other than the one string checked above disables the time item and
		    	// stores false, so switching from daily to another frequency turns both off.
		    	updateTimeItem.setEnabled(dailyUpdate);
		    	//Activar o Desactivar el actualizador Diario
		    	editor.putBoolean(Utils.SHAREP_CONFIG_UPDDAILY,dailyUpdate);
		    	// The editor from the first commit is reused, so this second commit saves the
		    	// daily flag.
		    	editor.commit();
		    	
				// Returning true lets the list widget take the new value as well.
				return true;
			
			}
			
		});

	    String defaultImageCache = localSP.getString(Utils.SHAREP_IMAGE_CACHE, Utils.SHAREP_IMAGE_CACHE_DEFAULT);
	    imageCacheList.setDefaultValue(defaultImageCache);
	    Log.w("defaultValue2","="+defaultImageCache);
	    
	    
	    imageCacheList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

			public boolean onPreferenceChange(Preference preference, Object newValue) {
		    	SharedPreferences.Editor editor = localSP.edit();  
		    	// Stored as a string under the key RppHomeAdapter reads with getString.
		    	editor.putString(Utils.SHAREP_IMAGE_CACHE,newValue.toString());
		    	editor.commit();
		    	
				return true;
			
			}
			
		});
	    
	    int defaultTextSize = localSP.getInt(Utils.SHAREP_CONFIG_SIZE, Utils.SHAREP_CONFIG_SIZE_DEFAULT);
	    textSizeList.setDefaultValue(defaultTextSize);
	    Log.w("defaultValue5","="+defaultTextSize);
	    
	    textSizeList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

			public boolean onPreferenceChange(Preference preference, Object newValue) {
		    	SharedPreferences.Editor editor = localSP.edit();  
		    	// The list delivers its value as text, so it is parsed to an int; MenuAdapter adds
		    	// this number to the default title size.
		    	editor.putInt(Utils.SHAREP_CONFIG_SIZE,Integer.parseInt(newValue.toString()));
		    	editor.commit();
		    	
				return true;
			}
			
		});
	    
	    boolean notificationsOn = localSP.getBoolean(Utils.SHAREP_CONFIG_NOTIFICACIONES, Utils.SHAREP_CONFIG_NOTIFICACIONES_DEFAULT);
	    Log.w("defaultValue1","="+notificationsOn);
	    notificationsCheck.setChecked(notificationsOn);
	    
	    notificationsCheck.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			
			public boolean onPreferenceChange(Preference preference, Object newValue) {
		    	SharedPreferences.Editor editor = localSP.edit();  
		    	// The cast needs a Boolean, which a checkbox preference passes as its new value.
		    	editor.putBoolean(Utils.SHAREP_CONFIG_NOTIFICACIONES,(Boolean)newValue);
		    	editor.commit();
		    	
				return true;
			
			}
			
		});
	    

	    boolean dailyUpdateOn = localSP.getBoolean(Utils.SHAREP_CONFIG_UPDDAILY, Utils.SHAREP_CONFIG_UPDDAILY_DEFAULT);
	   
	    Log.w("defaultValue4","="+dailyUpdateOn);
	    	   
	    // Uses the same flag the frequency listener writes, so the time item's state holds when
	    // the screen is reopened.
	    updateTimeItem.setEnabled(dailyUpdateOn);
	    
	    // getSupportActionBar can return null, so all action bar setup sits inside this check.
	    if(getSupportActionBar() != null){
	    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    	getSupportActionBar().setDisplayShowTitleEnabled(true);
	    	getSupportActionBar().setIcon(R.drawable.btn_regresar_on);
	    	// This call comes after the earlier true, so the up arrow ends up hidden while the
	    	// icon stays, and still takes the home click that closes the screen.
	    	getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	    	getSupportActionBar().setHomeButtonEnabled(true);
	    }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is handled here; every other id returns the superclass result.
		boolean result;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				result = true;
				break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the superclass handling runs; this screen acts on no results.
		super.onActivityResult(requestCode, resultCode, data);
		
	}
}
