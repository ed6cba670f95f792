/*
 * Posts one reminder notification once a stored delay has passed since a stored start time, then
 * stops itself and its restart alarm. A start command with the StartCheckLoop action saves a new
 * start time and delay and resets the schedule. Any other start, such as the alarm-driven
 * checkAlive one, only keeps the service running. The first start after creation launches
 * PostNotice, which checks once a minute. All three values live in the SharedPreferences file
 * "Time", so a recreated service resumes from the saved state.
 */
package org.cocos2dx.cpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.vallario.littlealien.R;

public class MyService extends Service{
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public long startTime = 0;
	public long notiftSec = 0;
	public static Context m_Context;

	public boolean onCreate = false;
	
	public int Schedule = 0;
	
	public final int Hr4NoticeFinish = 1;
	public final int DayNoticeFinish = 2;
	public final int WeekFinish = 3;
	
	public long hr4MillSecond = 4 * 60 * 60 * 1000;
	public long dayMillSecond= 24 * 60 * 60 * 1000;
	public long weekMillSecond= 7 * 24 * 60 * 60 * 1000;

	public static final String ServiceAction_StartCheckLoop = "com.igs.alien.StartCheckLoop";

	
	@Override
	public void onCreate() {
		// Reloads the saved state so that a service recreated by the alarm continues the same
		// countdown. The onCreate flag records that the check loop has not been started yet.
		super.onCreate();
		onCreate = true;
		startTime = GetStartTime();
		Schedule = GetSchedule();
		notiftSec = GetNotiftSec();
		Log.v("mylog", "Service OnCreate");
		m_Context = this;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try{
			if(intent.getAction().equals(ServiceAction_StartCheckLoop) && (flags & START_FLAG_REDELIVERY) == 0)
			{//當Activity中呼叫Service時
				// Both extras default to 0 when they are missing. A NotiftSec of 0 means the loop
				// never notifies, because its check requires notiftSec > 0.
				startTime = intent.getLongExtra("TimeFromActivity",0);//讀取從Activity送過來的計時開始時間
				notiftSec = intent.getLongExtra("NotiftSec", 0);
				Schedule = 0;//一經呼叫則排程重置
				
				SaveStartTime(startTime);//把開始時間與排程存在Java
				SaveSchedule(Schedule);
				SaveNotiftSec(notiftSec);
				
				Log.v("mylog", "onStartCommand startTime = " + startTime);
				Log.v("mylog", "onStartCommand notiftSec = " + notiftSec);
			}
			
		}catch(Exception e)
		{
			;//intent為null或沒有action時忽略
		}
		
		
		// Only the first start command after onCreate starts the loop; later commands, including
		// every alarm-driven one, leave the running loop alone. Calling removeCallbacks first
		// leaves at most one pending PostNotice.
		if(onCreate == true)
		{
			handler.removeCallbacks(PostNotice);
			handler.postDelayed(PostNotice, 0);
			onCreate = false;
			Log.v("mylog", "if create startTime = " + startTime);
			Log.v("mylog", "if create notiftSec = " + notiftSec);
		}
		
		// If the process is killed, the intent is delivered again with START_FLAG_REDELIVERY and
		// skipped above, so the stored values, the schedule among them, are kept.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Drops the next scheduled check so the loop ends with the service.
		handler.removeCallbacks(PostNotice);
	}
	
	
	public long countTime =0;
	
	private Handler handler = new Handler();
	
	//每分鐘判斷一次是否已達到要通知的時間
	private Runnable PostNotice = new Runnable() {
        @Override
        public void run() {
        	// Times are in milliseconds. With startTime 1,000,000 and notiftSec 3,600,000, a check
        	// at 4,600,000 gives countTime 3,600,000, which meets the delay and sends the notice.
        	countTime = System.currentTimeMillis() - startTime;
        	Log.v("mylog", "count time = " + countTime);
        	Log.v("mylog", "notifyTime = " + notiftSec);
        	
        	// Schedule goes from 0 to 1 when the notice is sent. The next check, a minute later,
        	// sees Schedule > 0, broadcasts the stop action so MyRecevier cancels the alarm, and
        	// then stops this service.
        	if(countTime >= notiftSec && Schedule == 0 && notiftSec > 0)
			{
				Schedule++;
				Noitice("小小外星人","星球即將沒有能量了！快來補充吧！");
			}
			else if(Schedule > 0)//通知已送出，停止Alarm與Service
			{
				Intent i = new Intent(m_Context,MyRecevier.class);
				i.setAction(MyRecevier.ReceiveAction_OnStopService);
				sendBroadcast(i);
				stopSelf();
				Log.v("mylog", "stop");
			}
			// The schedule is saved on every pass so that a recreated service, which reloads it in
			// onCreate, does not notify again.
			SaveSchedule(Schedule);
			handler.postDelayed(this, 1 * 60 * 1000);
        }
    };
	
	
	/**
	 * Builds the notification with the API that the running SDK level offers. A tap then opens
	 * AppActivity in a new task, and FLAG_AUTO_CANCEL removes the notice. Using id 0 means a later
	 * notice replaces an earlier one.
	 */
	public void Noitice(String Title,String msg)
	{
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = null;
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB)
		{
		notification = new Notification();
		notification.icon = R.drawable.icon;//设置通知图标 
		notification.tickerText = msg;//设置通知信息，出现在通知栏上
		notification.setLatestEventInfo(this,  
				Title, msg, null);
		}
		else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			Notification.Builder builder = new Notification.Builder(this)
			.setContentTitle(Title)
			.setContentText(msg)
			.setContentIntent(null)
			.setSmallIcon( R.drawable.icon)
			.setWhen( System.currentTimeMillis())
			.setOngoing(true);
			notification = builder.getNotification();
		}
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			notification = new Notification.Builder(this)
			.setContentTitle(Title)
			.setContentText(msg)
			.setContentIntent(null)
			.setSmallIcon( R.drawable.icon)
			.setWhen( System.currentTimeMillis())
			.build();
		}
        
        Intent OpenIntent = new Intent();
        OpenIntent.setClassName(
                                   getPackageName(), 
                                   "org.cocos2dx.cpp.AppActivity");
        OpenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(this, 0, OpenIntent, 0);

		// Assigning defaults leaves vibration as the only default effect.
		notification.defaults=Notification.DEFAULT_VIBRATE;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.contentIntent = pending;
		notificationManager.notify(0, notification);//id识別码	
	}
	
	public boolean SaveStartTime(long Time)
	{	  
	  // MODE_MULTI_PROCESS makes the file be reread across processes. commit writes synchronously
	  // and returns whether the write succeeded.
	  SharedPreferences settings = getSharedPreferences("Time", MODE_MULTI_PROCESS);  
	  SharedPreferences.Editor editor = settings.edit();            	  
	  editor.putLong("StartTime", Time);            	  
	  return editor.commit(); 
	}
	
	public boolean SaveSchedule(int schedule)
	{	  
	  SharedPreferences settings = getSharedPreferences("Time", MODE_MULTI_PROCESS);  
	  SharedPreferences.Editor editor = settings.edit();            	  
	  editor.putInt("Schedule", schedule);            	  
	  return editor.commit(); 
	}
	
	public boolean SaveNotiftSec(long Time)
	{	  
	  SharedPreferences settings = getSharedPreferences("Time", MODE_MULTI_PROCESS);  
	  SharedPreferences.Editor editor = settings.edit();            	  
	  editor.putLong("NotiftSec", Time);            	  
	  return editor.commit(); 
	}
	
	public int GetSchedule()
	{
	  // A missing key reads as 0, which for the schedule means no notice has been sent.
	  SharedPreferences settings = getSharedPreferences("Time", MODE_MULTI_PROCESS);
	  return settings.getInt("Schedule", 0);
	}
	
	public long GetStartTime()
	{
	  SharedPreferences settings = getSharedPreferences("Time", MODE_MULTI_PROCESS);
	  return settings.getLong("StartTime", 0);
	}
	
	public long GetNotiftSec()
	{
	  SharedPreferences settings = getSharedPreferences("Time", MODE_MULTI_PROCESS);
	  return settings.getLong("NotiftSec", 0);
	}
}
