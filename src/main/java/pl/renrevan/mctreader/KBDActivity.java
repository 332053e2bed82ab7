/*
 * Shows a PIN keypad dialog whose ten digit buttons take their labels from the shared kbdorder
 * array. onResume either keeps that array or resets it to 1..9,0, and a "SerialapiBroadcast" local
 * broadcast relabels the buttons later. Each key press optionally beeps, resets the idle counter
 * and appends its label to the command text. When kbdsinglekey is set, the key is also sent at
 * once through KBDadd. OK and hash pass the whole text to CDIaddPIN and close, cancel closes
 * without passing it, and a background thread closes the dialog after 20 idle seconds.
 */
package pl.renrevan.mctreader;

import static pl.renrevan.mctreader.EPSOcontainer.CDIaddPIN;
import static pl.renrevan.mctreader.EPSOcontainer.KBDadd;
import static pl.renrevan.mctreader.EPSOcontainer.cdipinstarbegin;
import static pl.renrevan.mctreader.EPSOcontainer.kbdorder;
import static pl.renrevan.mctreader.EPSOcontainer.kbdsinglekey;
import static pl.renrevan.mctreader.Utils.Utils.debug;
import static pl.renrevan.mctreader.settings.keypadsound;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pl.renrevan.mctreader.Utils.Utils;
import pl.renrevan.mctreader.Utils.UtilsSoundPoolHelper;

public class KBDActivity extends Activity  {

	/**
	 * Button i shows kbdorder[i-1] and mbutton0 shows kbdorder[9], so the digit a button enters is
	 * whatever the array held when it was labelled.
	 */
	Button mCancelbutton,mOKbutton,mbutton1,mbutton2,mbutton3,mbutton4,mbutton5,mbutton6,mbutton7,mbutton8,mbutton9,mbutton0,mbuttonstar;
	Button mbuttonhash,mBackbutton;
	TextView mCommandtext;
	/**
	 * Counts whole seconds since the last key press; key listeners set it to 0 on the UI thread
	 * and SecondTickTimerThread increments it.
	 */
	private int mTimer=0;
	UtilsSoundPoolHelper mSoundPoolHelper;
	int mSoundBeep;
	Thread mTickThread;
	BroadcastReceiver mKeypadReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A pool of one stream is enough for a single short beep; mSoundBeep is the id that
		// playSound later replays.
		mSoundPoolHelper = new UtilsSoundPoolHelper(1, this);
		mSoundBeep = mSoundPoolHelper.load(this, R.raw.beep_1x_50ms, 1);

		// The idle count starts as soon as the activity is created and runs until onDestroy
		// interrupts the thread.
		mTimer = 0;
		(mTickThread = new SecondTickTimerThread()).start();

		if(debug) Log.w("################### kbd activity","onCreate");
		// The theme is chosen before setContentView so the layout inflates with it; an empty
		// preference counts as "Light", and an unmatched value leaves the activity's default
		// theme.
		String prefSkinType = settings.getPref("skintype",getApplicationContext());
		if (settings.isEmptyString(prefSkinType)) prefSkinType ="Light";
        if (prefSkinType.equals("Dark")) this.setTheme(R.style.RACSDialog_dark);
        if (prefSkinType.equals("Light")) this.setTheme(R.style.RACSDialog);
        if (prefSkinType.equals("Blue")) this.setTheme(R.style.RACSDialog_blue);
        if (prefSkinType.equals("Green")) this.setTheme(R.style.RACSDialog_green);
        if (prefSkinType.equals("LightBlue")) this.setTheme(R.style.RACSDialoglightblue);

		setContentView(R.layout.activity_kbd);

        mCommandtext = (TextView) findViewById(R.id.commandtext);

		mCancelbutton = (Button) findViewById(R.id.buttoncancel);
		mCancelbutton.setOnClickListener(mOnClickCancelListener);

		mOKbutton = (Button) findViewById(R.id.buttonok);
		mOKbutton.setOnClickListener(mOnClickOKListener);

		mBackbutton = (Button) findViewById(R.id.buttonback);
		mBackbutton.setOnClickListener(mOnClickBackListener);

		mbuttonstar = (Button) findViewById(R.id.buttonstar);
		mbuttonstar.setOnClickListener(mOnClickstarListener);

		mbuttonhash = (Button) findViewById(R.id.buttonhash);
		mbuttonhash.setOnClickListener(mOnClickhashListener);

		mbutton1 = (Button) findViewById(R.id.button1);
		mbutton1.setOnClickListener(mOnClick1Listener);

		mbutton2 = (Button) findViewById(R.id.button2);
		mbutton2.setOnClickListener(mOnClick2Listener);

		mbutton3 = (Button) findViewById(R.id.button3);
		mbutton3.setOnClickListener(mOnClick3Listener);

		mbutton4 = (Button) findViewById(R.id.button4);
		mbutton4.setOnClickListener(mOnClick4Listener);

		mbutton5 = (Button) findViewById(R.id.button5);
		mbutton5.setOnClickListener(mOnClick5Listener);

		mbutton6 = (Button) findViewById(R.id.button6);
		mbutton6.setOnClickListener(mOnClick6Listener);

		mbutton7 = (Button) findViewById(R.id.button7);
		mbutton7.setOnClickListener(mOnClick7Listener);

		mbutton8 = (Button) findViewById(R.id.button8);
		mbutton8.setOnClickListener(mOnClick8Listener);

		mbutton9 = (Button) findViewById(R.id.button9);
		mbutton9.setOnClickListener(mOnClick9Listener);

		mbutton0 = (Button) findViewById(R.id.button0);
		mbutton0.setOnClickListener(mOnClick0Listener);

		// Kept in a field so onDestroy can unregister the same instance; on each broadcast it
		// relabels all ten buttons from kbdorder as it stands at that moment.
		LocalBroadcastManager.getInstance(this).registerReceiver(mKeypadReceiver = new BroadcastReceiver() {@Override
			public void onReceive(Context context, Intent intent) {if (debug) Log.w("################### TerminalActivity:","BROADCAST_ACTION");

			intent.getStringExtra("extra_keypad");

			mbutton1.setText(String.valueOf(kbdorder[0]));
			mbutton2.setText(String.valueOf(kbdorder[1]));
			mbutton3.setText(String.valueOf(kbdorder[2]));
			mbutton4.setText(String.valueOf(kbdorder[3]));
			mbutton5.setText(String.valueOf(kbdorder[4]));
			mbutton6.setText(String.valueOf(kbdorder[5]));
			mbutton7.setText(String.valueOf(kbdorder[6]));
			mbutton8.setText(String.valueOf(kbdorder[7]));
			mbutton9.setText(String.valueOf(kbdorder[8]));
			mbutton0.setText(String.valueOf(kbdorder[9]));	
			}}, new IntentFilter("SerialapiBroadcast"));

		Logger.LogRoger("KBDActivity.Oncreate success");
	}

	// Both are made in onCreate, so both end here: the receiver and the idle timer of a closed keypad.
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mKeypadReceiver);
		mTickThread.interrupt();
		super.onDestroy();
	}

	@Override 
	public void onResume(){
		super.onResume();

		// Only when ShuffleKeyPad returns false is the standard phone order restored; otherwise
		// the current contents of kbdorder are kept as they are.
		if (Utils.ShuffleKeyPad(getApplicationContext()) == false){
			kbdorder[0]=1;
			kbdorder[1]=2;
			kbdorder[2]=3;
			kbdorder[3]=4;
			kbdorder[4]=5;
			kbdorder[5]=6;
			kbdorder[6]=7;
			kbdorder[7]=8;
			kbdorder[8]=9;
			kbdorder[9]=0;		
		}

		// Labels are refreshed on every resume so they always match kbdorder, including any order
		// set while the dialog was hidden.
		mbutton1.setText(String.valueOf(kbdorder[0]));
		mbutton2.setText(String.valueOf(kbdorder[1]));
		mbutton3.setText(String.valueOf(kbdorder[2]));
		mbutton4.setText(String.valueOf(kbdorder[3]));
		mbutton5.setText(String.valueOf(kbdorder[4]));
		mbutton6.setText(String.valueOf(kbdorder[5]));
		mbutton7.setText(String.valueOf(kbdorder[6]));
		mbutton8.setText(String.valueOf(kbdorder[7]));
		mbutton9.setText(String.valueOf(kbdorder[8]));
		mbutton0.setText(String.valueOf(kbdorder[9]));		

	}

	/**
	 * The typed text is never passed to CDIaddPIN here, though in single-key mode any keys already
	 * sent through KBDadd stay sent.
	 */
	View.OnClickListener mOnClickCancelListener = new View.OnClickListener() {
		public void onClick(View view) {
			mTimer = 0;
			if (keypadsound == true) {
				playSound(mSoundBeep);}
			finish();
		}
	};

	/**
	 * The text may be empty and is passed as is; in single-key mode the digits have already gone
	 * one by one, so only a "#" is added to end the entry.
	 */
	View.OnClickListener mOnClickOKListener = new View.OnClickListener() {
		public void onClick(View view) {
			mTimer = 0;
			if (keypadsound == true) {
			playSound(mSoundBeep);}
			CDIaddPIN(mCommandtext.getText().toString());
			if (kbdsinglekey) KBDadd("#");
			finish();
		}
	};

	/**
	 * Appends the button's current label, not a fixed digit: with kbdorder[0]=7, pressing mbutton1
	 * adds "7" to the text and to KBDadd.
	 */
	View.OnClickListener mOnClick1Listener = new View.OnClickListener() {
		public void onClick(View view) {
			mTimer = 0;
			if (keypadsound == true) {
				playSound(mSoundBeep);}
			mCommandtext.setText(mCommandtext.getText().toString() + String.valueOf(kbdorder[0]));
			if (kbdsinglekey) KBDadd(String.valueOf(kbdorder[0]));
		}
	};		

	View.OnClickListener mOnClick2Listener = new View.OnClickListener() {
		public void onClick(View view) {
			mTimer = 0;
			if (keypadsound == true) {
				playSound(mSoundBeep);}
			mCommandtext.setText(mCommandtext.getText().toString() + String.valueOf(kbdorder[1]));
			if (kbdsinglekey) KBDadd(String.valueOf(kbdorder[1]));
		}
	};

	View.OnClickListener mOnClick3Listener = new View.OnClickListener() {
		public void onClick(View view) {
			mTimer = 0;
			if (keypadsound == true) {
				playSound(mSoundBeep);}
			mCommandtext.setText(mCommandtext.getText().toString() + String.valueOf(kbdorder[2]));
			if (kbdsinglekey) KBDadd(String.valueOf(kbdorder[2]));
		}
	};

	View.OnClickListener mOnClick4Listener = new View.OnClickListener() {
		public void onClick(View view) {
			mTimer = 0;
			if (keypadsound == true) {
				playSound(mSoundBeep);}
			mCommandtext.setText(mCommandtext.getText().toString() + String.valueOf(kbdorder[3]));
			if (kbdsinglekey) KBDadd(String.valueOf(kbdorder[3]));
		}
	};

	View.OnClickListener mOnClick5Listener = new View.OnClickListener() {
		public void onClick(View view) {
			mTimer = 0;
			if (keypadsound == true) {
				playSound(mSoundBeep);}
			mCommandtext.setText(mCommandtext.getText().toString() + String.valueOf(kbdorder[4]));
			if (kbdsinglekey) KBDadd(String.valueOf(kbdorder[4]));
		}
	};

	View.OnClickListener mOnClick6Listener = new View.OnClickListener() {
		public void onClick(View view) {
			mTimer = 0;
			if (keypadsound == true) {
				playSound(mSoundBeep);}
			mCommandtext.setText(mCommandtext.getText().toString() + String.valueOf(kbdorder[5]));
			if (kbdsinglekey) KBDadd(String.valueOf(kbdorder[5]));
		}
	};

	View.OnClickListener mOnClick7Listener = new View.OnClickListener() {
		public void onClick(View view) {
			mTimer = 0;
			if (keypadsound == true) {
				playSound(mSoundBeep);}
			mCommandtext.setText(mCommandtext.getText().toString() + String.valueOf(kbdorder[6]));
			if (kbdsinglekey) KBDadd(String.valueOf(kbdorder[6]));
		}
	};

	View.OnClickListener mOnClick8Listener = new View.OnClickListener() {
		public void onClick(View view) {
			mTimer = 0;
			if (keypadsound == true) {
				playSound(mSoundBeep);}
			mCommandtext.setText(mCommandtext.getText().toString() + String.valueOf(kbdorder[7]));
			if (kbdsinglekey) KBDadd(String.valueOf(kbdorder[7]));
		}
	};

	View.OnClickListener mOnClick9Listener = new View.OnClickListener() {
		public void onClick(View view) {
			mTimer = 0;
			if (keypadsound == true) {
				playSound(mSoundBeep);}
			mCommandtext.setText(mCommandtext.getText().toString() + String.valueOf(kbdorder[8]));
			if (kbdsinglekey) KBDadd(String.valueOf(kbdorder[8]));
		}
	};

	/**
	 * The order of the three checks matters, because the first may change the text length that the
	 * next two test.
	 */
	View.OnClickListener mOnClickstarListener = new View.OnClickListener() {
		public void onClick(View view) {
			mTimer = 0;
			if (keypadsound == true) {
				playSound(mSoundBeep);}

			// Once any character has been typed, a star is always accepted and shown.
			if (mCommandtext.getText().toString().length()>0) {
				mCommandtext.setText(mCommandtext.getText().toString() + "*");
				if (kbdsinglekey) KBDadd("*");

			}

			// If the first block just appended a star, the length is no longer 0 and this is
			// skipped, so one press never adds two stars; on empty text a leading star is shown
			// only when cdipinstarbegin allows it.
			if ((cdipinstarbegin==true) && (mCommandtext.getText().toString().length()==0)){
				mCommandtext.setText(mCommandtext.getText().toString() + "*");
				if (kbdsinglekey) KBDadd("*");
			}

			// On empty text without cdipinstarbegin the star is sent only in single-key mode and
			// never appears in the text, which stays empty.
			if ((cdipinstarbegin==false) && (mCommandtext.getText().toString().length()==0))
				if (kbdsinglekey) KBDadd("*");


		}	
	};

	/**
	 * Works like OK but clears the displayed text before closing.
	 */
	View.OnClickListener mOnClickhashListener = new View.OnClickListener() {
		public void onClick(View view) {		
			mTimer = 0;
			if (keypadsound == true) {
				playSound(mSoundBeep);}

			CDIaddPIN(mCommandtext.getText().toString());

			mCommandtext.setText("");
			if (kbdsinglekey) KBDadd("#");
			finish();
		}	
	};

	View.OnClickListener mOnClick0Listener = new View.OnClickListener() {
		public void onClick(View view) {
			mTimer = 0;
			if (keypadsound == true) {
				playSound(mSoundBeep);}
			mCommandtext.setText(mCommandtext.getText().toString() + String.valueOf(kbdorder[9]));
			if (kbdsinglekey) KBDadd(String.valueOf(kbdorder[9]));
		}
	};

	/**
	 * Removes only the last displayed character and does nothing on empty text; keys already sent
	 * through KBDadd in single-key mode are not taken back.
	 */
	View.OnClickListener mOnClickBackListener = new View.OnClickListener() {
		public void onClick(View view) {
			mTimer = 0;
			if (keypadsound == true) {
				playSound(mSoundBeep);}
			String text = mCommandtext.getText().toString();
			if (text.length()>0) mCommandtext.setText(text.substring(0, text.length()-1));
		}
	};

	/**
	 * Clears any pending composing text before replacing the whole display with the given string.
	 */
	private void settext(String text) {
		if(debug) Log.w("################### KBD:",text);

		mCommandtext.clearComposingText();
		mCommandtext.setText(text);

	}

	/**
	 * Called only where the keypadsound setting is true, so a muted keypad never reaches the pool.
	 */
	private void playSound(int soundId) {
		mSoundPoolHelper.play(soundId);
	}

	// Closes the keypad after 20 seconds without a key press
	private class SecondTickTimerThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Each pass sleeps about one second, so 20 passes without a reset make about 20 idle
			// seconds.
			while (!isInterrupted()) {

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					interrupt(); // the sleep cleared the flag; keep it so the loop ends
				}

				// After an interrupted sleep this increment still runs once before the loop ends.
				mTimer++;

				// This finish call runs on the tick thread; since nothing resets the count here,
				// each later tick calls finish again until onDestroy interrupts the thread.
				if (mTimer>=20){
					finish();
				}
			}
		}
	}

}
