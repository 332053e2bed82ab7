/*
 * Sends one email on a background thread by building a GMail object from five positional
 * arguments, then calling createEmailMessage followed by sendEmail. Success or failure is then
 * shown as a long toast posted to the main looper of AutoStartUp.apContext, but only when that
 * context is set. On failure the exception message is also passed to publishProgress and, with
 * Utils.debug on, logged. The pre-execute, post-execute and progress callbacks do nothing.
 */
package pl.renrevan.mctreader;

import android.app.ProgressDialog;
import android.app.Service;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import pl.renrevan.mctreader.Utils.Utils;

public class SendMailTask extends AsyncTask {

	@SuppressWarnings("unused")
	private ProgressDialog statusDialog;
	private Service sendMailService;
	
	public SendMailTask(Service service) {
		sendMailService = service;
	}
	
	@SuppressWarnings("unused")
	public SendMailTask() {
	}

	@Override
	protected Object doInBackground(Object... args) {
		try {
			
			if (Utils.debug) Log.i("SendMailTask", "About to instantiate GMail...");
			// args must hold at least five entries in this order: index 2 is cast to List and the
			// others become strings. A shorter array or a null entry throws, which ends in the
			// catch block below.
			GMail androidEmail = new GMail(args[0].toString(),
					args[1].toString(), (List) args[2],
					args[3].toString(), args[4].toString());
			androidEmail.createEmailMessage();
			androidEmail.sendEmail();
			if (Utils.debug) Log.i("SendMailTask", "Mail Sent.");
			if (AutoStartUp.apContext != null) {
				// Toasts must be shown from the UI thread, so the toast is posted to a Handler on
				// the main looper instead of being shown from this worker thread.
				new Handler(AutoStartUp.apContext.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(AutoStartUp.apContext, "http log send OK", Toast.LENGTH_LONG).show();
					}
				});
			}
		} catch (Exception e) {
			publishProgress(e.getMessage());
			if (Utils.debug) Log.e("SendMailTask", e.getMessage(), e);
			if (AutoStartUp.apContext != null) {
				// The error path shows two toasts in a row: first a fixed text, then the exception
				// message.
				new Handler(AutoStartUp.apContext.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(AutoStartUp.apContext, "http log send ERROR", Toast.LENGTH_LONG).show();
						Toast.makeText(AutoStartUp.apContext, e.getMessage(), Toast.LENGTH_LONG).show();
					}
				});
			}
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
	}


	@Override
	public void onPostExecute(Object result) {

	}

	@Override
	public void onProgressUpdate(Object... values) {
	}
}
