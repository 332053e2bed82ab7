/*
 * Service that writes EPSOcomm.ramkatest byte by byte to mOutputStream when it is created, then
 * flushes and logs the send. It stops itself through onCompletion, and onBind returns null, so
 * clients cannot bind to it.
 */
package pl.renrevan.mctreader;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

import pl.renrevan.mctreader.Utils.Utils;

public class SerialPortAPIback extends Service {
	
	protected OutputStream mOutputStream;

	@Override
	public void onCreate() {
		try  
		{  
			for (int i=0; i<EPSOcomm.ramkatest.length;i++) {
				mOutputStream.write(EPSOcomm.ramkatest[i]);
			}
		   // The flush runs after all bytes are written; an IOException anywhere in the block
		   // skips it.
		   mOutputStream.flush(); 
		 	   
		}  
		catch (IOException e)  
		{  
			e.printStackTrace();  
		} 
		if (Utils.debug) Log.w("################### class SerialPortAPI. " , "wysłane");
	}


	public void onCompletion(MediaPlayer mp) {
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
}
