/*
 * Runs a background thread that ticks about once a second and drives time-based work through
 * shared static counters and flags. Each tick calls EPSOcontainer.EPSOContainerCheckUpdate first,
 * then advances every counter and compares them with their limits. Those checks cover login
 * expiry, delayed photos and camera requests, the RS485 communication timeout, per-SDV timeouts,
 * CDI and keypad clearing, quarter-hour data logging, nightly file and photo cleanup, and a clock
 * broadcast every five minutes. Racs4NetReceiver zeroes meMCTTimer, and ResetSDV restarts one
 * device's timeout. Nothing ticks until GeneralStart is called.
 */
package pl.renrevan.mctreader;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import pl.renrevan.mctreader.Utils.Utils;

public class SecondTickTimer
{
    public static int mGeneralTimer = 0;

    public static int mCDITimer = 0;
    
    public static int meMCTTimer = 0;
    
    private int mTimer = 0;

    private boolean mCameraWanted = false;
    
    private static int lastdataloggerminute = 1;
    
    public static final int mTouchTimermax = 30;
    
    public static int mTouchTimer = 0;
    
    private GeneralSecondTickTimerThread mGeneralSecondTickTimerThread;
    
    /**
     * Holds the seconds since each SDV's last ResetSDV, indexed from 0, so
     * EPSOcontainer.SDVdevicescount must not exceed 64. Byte counts wrap from 127 to -128, so
     * without a reset a timeout value is met again 256 ticks later.
     */
    private static byte[] mSDVTimer = new byte[64];
    
    private SerialPortAPI2 mSerialPortAPI2;
    
    private AutoStartUp mAutoStartUp;
       
    public static int mVCRTimer = 0;

    public static int mPhotoTimer = 0;
    
    public static int mVCRTimermax = 40;

    public static int mPhotoTimermax = 40;
    
    public static String datestamp;
    
    public void GeneralStart()
    {
    	mGeneralSecondTickTimerThread = new GeneralSecondTickTimerThread();
        
    	mGeneralSecondTickTimerThread.start();
        
        if (Utils.debug)
        Log.w("################### " + "class SecondTickTimer", "start");

    }
           
    private class GeneralSecondTickTimerThread extends Thread
    {
    	
        @Override
        public void run()
        {
            super.run();

            while (!isInterrupted())
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                
                                
                EPSOcontainer.EPSOContainerCheckUpdate();
                                
                mGeneralTimer++;

                mCDITimer++;
                
                meMCTTimer++;
                
                mTimer++;
                
                mVCRTimer++;
                
                mPhotoTimer++;
                
                mTouchTimer++;
                
				// Once a counter is past its limit of 40 ticks since it was last zeroed, the
				// matching login flag is cleared on every later tick.
				if (SecondTickTimer.mVCRTimer > SecondTickTimer.mVCRTimermax)
                {
					settings.VCRlogin = false;
                }
				
				if (SecondTickTimer.mPhotoTimer > SecondTickTimer.mPhotoTimermax)
                {
					settings.PhotoLogin = false;
                }

				// A QR code asks for its photo delayphoto seconds later.
				if (settings.delayphoto > 0 && --settings.delayphoto == 0)
				{
					// With delayphoto at 3, the pre-decrement reaches 0 on the third tick and sets
					// savephoto. A count of zero is left alone.
					settings.savephoto = true;
				}

				// The service works its camera while a photo is due or an HTTP client plays, and
				// releases it at the tick after.
				boolean camerawanted = settings.savephoto || settings.VCRlogin;
				// mCameraWanted holds the previous tick's wish. If savephoto is true at one tick
				// and cleared before the next, the broadcast goes out at both ticks and stops at
				// the third.
				if (camerawanted || mCameraWanted)
				{
					Intent camera = new Intent("autostartwidget");
					camera.putExtra("generic", "camera");
					LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(camera);
				}
				mCameraWanted = camerawanted;
				
				// The RS485 countdown grows only while UDP is off. Under UDP it changes only
				// through resets such as the receiver's ConnectionReturn.
				if (!settings.UDPactive)
				{				
					settings.currentdelaycom++;
				}
				
				// Reaching rs485delaycom exactly marks the link lost unless standalone mode is
				// set, requests an EPSO reset and starts the count over. A silent serial link
				// therefore repeats this every rs485delaycom ticks.
				if (settings.currentdelaycom == settings.rs485delaycom)
				{
										
					if ((settings.isconnection) && (!_standalone))
					{
						settings.isconnection = false;
						
						settings.connectionsignal = true;

						Logger.LogRoger("communication lost (RS485)");

					}
					
					settings.resetmachineEPSO = true;

					settings.currentdelaycom = 0;

					if (Utils.debug)
					Log.w("################### " + "class SecondTickTimerThread", String.valueOf(settings.currentdelaycom));

					if (Utils.debug)
					Log.w("################### " + "class SecondTickTimerThread" + " resetmachineEPSO", String.valueOf(settings.resetmachineEPSO));

				}
				
				for (int sdv = 0; sdv < EPSOcontainer.SDVdevicescount; sdv++)
                    {
                        mSDVTimer[sdv]++;
                    }
                    
                    for (int sdv = 0; sdv < EPSOcontainer.SDVdevicescount; sdv++)
                    {
                        // SDVLost takes 1-based device numbers, while the array index is 0-based.
                        if (mSDVTimer[sdv] == EPSOcontainer.SDVCommunicationTimeOut)
                        {
                            if (Utils.debug)
                            Log.w("###############RACSPoint", "!!!!lost SDV" + String.valueOf(sdv + 1));

                            EPSOcontainer.SDVLost(sdv + 1);
                        }
                    }

                    if (meMCTTimer == 50)
                    {
                    	mAutoStartUp = new AutoStartUp();

                        if (Utils.rogersettingenabled == false) 
                        {
                        	Calendar c = Calendar.getInstance();

                        	int currentMinute = c.get(Calendar.MINUTE);

                        	int currentSecond = c.get(Calendar.SECOND);

                        	int currentHour = c.get(Calendar.HOUR_OF_DAY);
                        }
	                        
                    }

                    // Each clear runs on the single tick where its counter equals cdikbdtimeout.
                    // mCDITimer clears the CDI readings and change flag, and mGeneralTimer clears
                    // the keypad PIN buffers.
                    if (EPSOcontainer.cdikbdtimeout == mCDITimer)
                    {
                    	EPSOcontainer.cdikbdval = "";
                        EPSOcontainer.cdimfval = "";
                        EPSOcontainer.cdiqrval = "";
                                                                        
                        EPSOcontainer.cdi_ischange = false;
                        

                        if (Utils.debug)
                        Log.w("################### " + "class GeneralSecondTickTimerThread", "CDI ALL = null");
                        
                    }
                    
                    if (EPSOcontainer.cdikbdtimeout == mGeneralTimer)
                    {
                    	EPSOcontainer.cdikbdval = "";
                    		
                    	EPSOcontainer.kbdval = "";
                    	
                    	EPSOcontainer.kbdbuf = "";
                    		
                    	if (Utils.debug)
                        Log.w("################### " + "class GeneralSecondTickTimerThread", "CDI PIN = null");
                        
                    }
                    
                        // minute and hour are instance fields refreshed each tick and read by the
                        // checks below. datestamp holds the current date as yyyyMMdd.
                        Calendar c = Calendar.getInstance();

                    	DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                    	Calendar cal = Calendar.getInstance();
                    	datestamp = dateFormat.format(cal.getTime());
                    
                    	minute = c.get(Calendar.MINUTE);

                    	hour = c.get(Calendar.HOUR_OF_DAY);
                    	                    	
                    	// lastdataloggerminute stops repeat logging within a quarter-hour minute
                    	// and moves only when DataLogFactory succeeds, so a failed attempt is
                    	// retried on later ticks of that minute. It starts at 1 so minute 0 can
                    	// log at once. A success at minute 15 skips the rest of that minute and
                    	// allows minute 30.
                    	if ((minute == 0 || minute == 15 || minute == 30 || minute == 45) && (lastdataloggerminute != minute))
                    	{
	                    	boolean datafactored = DataLogger.getInstance().DataLogFactory();

	                    	if (datafactored)
	                    	{

	                    		lastdataloggerminute = minute;

	                    	}

                    	}
                    
                    	// Every tick during 02:15 deletes a .dat file from the external storage
                    	// root, named by the current yyyyMMdd_HHmm stamp and so ending in _0215.
                    	if (hour == 2 && minute == 15)
                        {
                        	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmm");

							String filenamestamp = sdf.format(new Date());

							final File file = new File(Environment.getExternalStorageDirectory().getPath(), filenamestamp + ".dat");
	
	            			if (file.exists()) {file.delete();}
	                    	
                        }
                    

                    	// At 02:30 the same deletion runs for _0230, and the photo count is
                    	// logged, as 0 when listFiles returns null. Photo cleanup may start here.
                    	if (hour == 2 && minute == 30)
                        {
                    		File nocleanfile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + "photonoclean.txt");
                    		
                            File foldertocount = new File(settings.fullphotodirectory);
        					
        					File[] filescount = foldertocount.listFiles();

            				Logger.LogRoger("#second tick timer photos to count: " + (filescount == null ? 0 : filescount.length));
            				
		            		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmm");

		        			String filenamestamp = sdf.format(new Date());

		        			final File file = new File(Environment.getExternalStorageDirectory().getPath(), filenamestamp + ".dat");
		
		            		if (file.exists()) {file.delete();}
	
                    		int secnow = c.get(Calendar.SECOND);
                    		
                            // uptime above 60 minutes, no clean lock file, first 20 seconds of the minute
                            if (SystemClock.uptimeMillis() / 60000L > 60 && !nocleanfile.exists() && secnow < 20)
                            {
                            	Logger.LogRoger("#second tick timer photos clean start");

                            	if (Utils.debug)
                            	Log.w("################### " + "class GeneralSecondTickTimerThread", "2:30 clean");

                            	// The condition holds for up to 20 ticks, so a cleanup thread
                            	// starts only while Utils.photodelprogress is false.
                            	if (!Utils.photodelprogress)
                            	{
                            		Thread photoDelThread = new AutoStartUp.PhotoDelThread();

                            		photoDelThread.start();
                        	    }

                    		}
      
                        }
                    
                    String currentMinuteS = String.valueOf(minute);
                                  
                    // Each minute ending in 0 or 5 fires once. The recorded hour and minute make
                    // later ticks of the same minute fail the comparison.
                    if (currentMinuteS.endsWith("0") || currentMinuteS.endsWith("5"))
                    {
                    	if (hour != EPSOcontainer.rtclasthour || minute != EPSOcontainer.rtclastminute)
                    	{
                    			EPSOcontainer.rtc_ischange = true;
                    			EPSOcontainer.rtclasthour = hour;
                    			EPSOcontainer.rtclastminute = minute;
                    		
                    		if (settings.UDPactive)
	                    	{	                    		
	                    		Calendar cal2 = Calendar.getInstance();
	            	    			                    			                
	                    		                    		                    		
	                    		// The clock string packs hex fields in this order: year from the
	                    		// two-digit yy, month, day, weekday, hour, minute, second. Month
	                    		// and weekday are not padded and stay one digit for 1 to 12 and 1
	                    		// to 7. At 15:30:05 the time part is "0f1e05".
	                    		String rtcSec = Integer.toHexString(cal2.get(Calendar.SECOND));

	                    		if (rtcSec.length() < 2) rtcSec = "0" + rtcSec;
	                    		                    		                    		
	                    		String rtcMin = Integer.toHexString(cal2.get(Calendar.MINUTE));

	                    		if (rtcMin.length() < 2) rtcMin = "0" + rtcMin;
	                    		                    		                    		
	                    		String rtcHou = Integer.toHexString(cal2.get(Calendar.HOUR_OF_DAY));

	                    		if (rtcHou.length() < 2) rtcHou = "0" + rtcHou;
	                    		
                    			String rtcDoW =  Integer.toHexString(cal2.get(Calendar.DAY_OF_WEEK));
	                    		                    		
	                    		String rtcDatX = Integer.toHexString(cal2.get(Calendar.DAY_OF_MONTH));
	                    		                    		
	                    		if (rtcDatX.length() < 2) rtcDatX = "0" + rtcDatX;
	                    		
	                    		String rtcMon = Integer.toHexString(cal2.get(Calendar.MONTH) + 1);
	                    		                    		                    		
	                    		String year = Integer.toHexString(Integer.parseInt(new SimpleDateFormat("yy").format(Calendar.getInstance().getTime())));
	                    		
	                    		if (year.length() < 2) year = "0" + year;
	                    		
	                    		String rtcNowS = year + rtcMon + rtcDatX + rtcDoW + rtcHou + rtcMin + rtcSec;
	                    		
	                    		                    		
	                    		// Racs4NetReceiver's id 76 handler reads this same field layout
	                    		// after its "NO:" prefix.
	                    		Intent getsvintent = new Intent("pl.renrevan.RACS4NET.Broad1");
	
	                    		getsvintent.putExtra("getsv", "076;" + rtcNowS);
	
	                    		if (Utils.debug)
	                    			Log.w("################### getsv: ", "076;" + rtcNowS + ".");
	                    		
	                    		AutoStartUp.apContext.sendBroadcast(getsvintent);
	                    	}
	                    	
                    	}
                    		
                    	
                    	
                    }
                                        
                    if (mTouchTimer == mTouchTimermax && Utils.BrightnessControl)
                    {
                    	boolean demoMode = Utils.demoMode;
                    }

            }

        }

    }

    /**
     * When true, the RS485 timeout still requests an EPSO reset but no longer marks the connection
     * lost.
     */
    private static boolean _standalone = false;
    
    public static void setStandaloneMode(boolean standalone)
    {            
        _standalone = standalone;
    }
    
    /**
     * Takes a 1-based SDV number, so 1 clears index 0 and restarts that device's count toward
     * SDVCommunicationTimeOut.
     */
    public static void ResetSDV(int num)
    {
    	mSDVTimer[num - 1] = 0;
        
        if (Utils.debug)
        Log.w("###############RACSPoint", "reset SDV" + String.valueOf(num));
    }
    
int hour;
int minute;
    
int day = -1;
    

    

}
