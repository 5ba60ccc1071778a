/*
 * A background service counts down two saved timers once per second and posts a notification when
 * each runs out. A Handler reposts mUpdateTime every 1000 ms, and each tick calls updateTime,
 * which loads both values from the "TimeToNotify" preferences on its first run, then decrements
 * them and writes them back after every tick. Other code ends the countdown by setting the static
 * StopService flag, which zeroes both saved values and stops the service on the next tick.
 */
package com.melviren.fuelPushManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class MyService extends Service {
	Bitmap bmp=null;
	private final Handler mHandler = new Handler();
	/**
	 * Stays false until a tick has loaded the saved values; while true, ticks work on the
	 * in-memory counts instead.
	 */
	public static boolean isServiceActive=false;
	public static boolean StopService=false;
	/**
	 * Milliseconds, reduced by 1000 per tick; reminderTimeLeft is reduced by 1 per tick, so it
	 * counts ticks.
	 */
	int energyPushTimeLeft;
	int reminderTimeLeft;
	public static String EnergyText;
	public static String ReminderText;
	public static String PackageName;
	
	/**
	 * Any exception in a tick is logged and stops the service, and since nothing reposts the
	 * runnable, the countdown ends.
	 */
	Runnable mUpdateTime = new Runnable() {
		public void run() {			
			try{
				updateTime();
			}
			catch(Exception e){
				Log.e("", " timer failed", e);
				stopSelf();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Clearing isServiceActive makes the first tick reload both values from preferences.
		isServiceActive=false;
		StopService=false;
		// Drops any pending tick so only one runs before the first is scheduled one second later.
		stopTimer();
		Log.e("", " Service Start");
		
		mHandler.postDelayed(mUpdateTime, 1000);
		
		
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// START_STICKY makes the system restart the service after killing it, and onCreate
		// reloads the saved times.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	void updateTime() {
		Log.e("", " timer started ");

		if (StopService){
			
			// This branch does not repost the runnable, so this tick is the last.
			mHandler.removeCallbacks(mUpdateTime);
			Log.e("", " pause service called");
			SharedPreferences settings = getApplicationContext().getSharedPreferences(  
	                "TimeToNotify", MODE_PRIVATE);  
			
			SharedPreferences.Editor prefEditor = settings.edit();
			
			prefEditor.putInt("TimeInMilis", 0);
			prefEditor.commit();
			
			
		
			prefEditor.putInt("ReminderCallDuration", 0);
			prefEditor.commit();
			isServiceActive=false;
			stopSelf();
			
		}
		else
		{
			
		 if(!isServiceActive)
		 {
			 isServiceActive=true;
			 SharedPreferences settings = getSharedPreferences(  
		                "TimeToNotify", MODE_PRIVATE);  
			 int energyPushTime=settings.getInt("TimeInMilis", 0);
			 Log.e("", " energyPushTime = "+energyPushTime);				
					
				
				int timeReminder=settings.getInt("ReminderCallDuration", 0);
				Log.e("", " timeReminder = "+timeReminder);
				
					   energyPushTimeLeft=energyPushTime;
					   reminderTimeLeft=timeReminder;
		 }
		    // Example: a saved 500 becomes -500 on this tick, and the energy notification fires;
		    // next tick gives -1500, so it does not fire again.
		    energyPushTimeLeft=energyPushTimeLeft-1000;
		    Log.e("", ""+energyPushTimeLeft);
		    SharedPreferences settings = getApplicationContext().getSharedPreferences(  
	                "TimeToNotify", MODE_PRIVATE);  
		    
		    SharedPreferences.Editor prefEditor = settings.edit();
		    
		    prefEditor.putInt("TimeInMilis", energyPushTimeLeft);
            prefEditor.commit();
		    
		    reminderTimeLeft--;
		    Log.e("", ""+reminderTimeLeft);
		    
		    prefEditor.putInt("ReminderCallDuration", reminderTimeLeft);
            prefEditor.commit();
		    
	   // each notification fires only on the tick where its countdown first drops below zero
	   if(energyPushTimeLeft<0 && energyPushTimeLeft>=-1000){
		   
		   showPush("Your Energy is Full!!", "Right now is the time to escape", 1);
	   }
	   // A reminder count of 0 reaches -1 on this tick and fires once.
	   if(reminderTimeLeft<0 && reminderTimeLeft>=-1){
       showPush("Your car is waiting for you.", "Show your feury on the roads", 2);
	   }
	   // Stops only after both counts have passed their one-tick firing window; until then the
	   // next tick is scheduled.
	   if(reminderTimeLeft<-1 && energyPushTimeLeft<-1000){
		   Log.e("", " Stopping Service ");
		   stopSelf();
	   	}
		else{
	      mHandler.postDelayed(mUpdateTime, 1000);
		   }
		}
	}
	void showPush(CharSequence title, CharSequence text,int id){
		Log.e("showPush", title.toString());
		NotificationManager mNotificationManager = 
	            (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
         int icon;
		 // Takes the icon from a fixed external package; if that package is not installed, it
		 // looks up a drawable named app_icon in it by name.
		 try {
			   icon = getPackageManager().getApplicationInfo("com.tgb.criminal.car.escape", 0).icon;
			  } catch (PackageManager.NameNotFoundException e) {
			   icon = getResources().getIdentifier("app_icon", "drawable", "com.tgb.criminal.car.escape");
			   e.printStackTrace();
			  }
		
		 
		
		 Notification notification = new Notification(icon, title,
                 System.currentTimeMillis());
		
		 Intent intent = getPackageManager().getLaunchIntentForPackage("com.tgb.criminal.car.escape");
		 // Using id as the request code keeps the two notifications' intents apart, and
		 // FLAG_CANCEL_CURRENT replaces any earlier intent with the same id.
		 PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			
		notification.setLatestEventInfo(this, title, text, pendingIntent);  
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        if(mNotificationManager!=null){
        mNotificationManager.notify(id, notification);
        }		
	}

	

	/**
	 * Removes only the pending tick; any exception from the removal is ignored.
	 */
	public void stopTimer() {
		try {
		
			mHandler.removeCallbacks(mUpdateTime);
		
		} catch (Exception e) {

		}

	}
}
