/*
 * Drives a serial link at 9600 baud. openSerialPort2 opens the port, then starts a reader thread
 * and a sender thread. The reader feeds bytes one at a time into a frame-matching state machine.
 * The sender loops, sending connection-signal frames, the LED frames flagged in EPSOcontainer, and
 * a CDI query. Outgoing frames come from EPSOcomm.EPSOquestionframe with group type 0x10, card
 * number 0x00, command "1" to write or "3" to ask, and a parameter string. The sender writes
 * lastquestion and the parser reads it, so only frames that arrive while it is 13, after
 * questionCDI, are parsed. Both threads share the streams and the EPSOcontainer flags without
 * locking.
 */
package pl.renrevan.mctreader;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;

import pl.renrevan.mctreader.Utils.Utils;

public class SerialPortAPI2 {
	/**
	 * Data-byte count taken from byte 4 of the frame being received; rxparams + 4 is the index of
	 * the frame's last byte.
	 */
	int rxparams;
	SerialPort mSerialPort = null;
	String receivedtext;
	InputStream mInputStream;
	private ReadThread2 mReadThread;
	private SendThread2 mSendThread;
	protected OutputStream mOutputStream;
	private byte[] lastcard;
	private int lastquestion=0;
	/**
	 * When true, the next valid CDI answer is skipped and the flag is reset to false.
	 */
	boolean bylodczyt = false;
	/**
	 * One-byte read buffer used by ReadThread2, so each read returns at most one byte.
	 */
	byte[] buffer = new byte[1];
	/**
	 * Index in rxframe where the next byte goes, which is also the matcher's state; 0 means it is
	 * hunting for the 0x53 start byte.
	 */
	int rxstate = 0;
	/**
	 * The 100-byte capacity caps the data length at 95 bytes (see the state 4 check).
	 */
	byte[] rxframe = new byte[100];
	String buffers = "";
	
	/**
	 * state 0 / 0x53 ('S') do 1
	 * state 1 / 0x10 do 2
	 * state 2 / 0x33 do 3
	 * state 3 / 0x00 do 4
	 * state 4 / liczba bajtów danych do 5
	 * ...
	 * state (liczba + 4) = koniec ramki
	 *   
	 */

	protected void onDataReceived1(byte rxbyte) {
		// In state 0 any byte other than 0x53 is ignored. In states 1–3 a wrong byte resets to 0
		// and is itself discarded, so the sequence 0x53 0x53 0x10 fails: the second 0x53 resets
		// the matcher and the 0x10 is then ignored.
		if (rxstate == 0 && rxbyte == (byte)0x53) {
			rxframe[rxstate] = rxbyte;
			rxstate++;
		}
		else if (rxstate == 1) {
			if (rxbyte == (byte)0x10) {
				rxframe[rxstate] = rxbyte;
				rxstate++;
			}
			else
				rxstate = 0;
		}
		else if (rxstate == 2) {
			if (rxbyte == (byte)0x33) {
				rxframe[rxstate] = rxbyte;
				rxstate++;
			}
			else
				rxstate = 0;
		}
		else if (rxstate == 3) {
			if (rxbyte == (byte)0x00) {
				rxframe[rxstate] = rxbyte;
				rxstate++;
			}
			else
				rxstate = 0;
		}
		else if (rxstate == 4) {
			// Java bytes are signed, so values 0x80–0xFF read as negative and are rejected. The
			// rxbyte + 4 < 100 test limits the length to 95, which keeps the last index at 99.
			if (rxbyte > 0 && rxbyte + 4 < rxframe.length) {
				rxparams = rxbyte;
				rxframe[rxstate] = rxbyte;
				rxstate++;
			}
			else
				rxstate = 0;
		}
		else if (rxstate > 4 && rxstate < (rxparams + 4)) {
			rxframe[rxstate] = rxbyte;
			rxstate++;
		}
		else if ( rxstate == rxparams + 4 ) {
			rxframe[rxstate] = rxbyte;
			rxstate++;
			// Parsing runs synchronously on the reader thread, so rxframe is not overwritten until
			// parse returns.
			parse_receivedanswer(rxframe,rxstate);
			rxstate = 0;
		}
	}
	
	/**
	 * Whole-buffer alternative to onDataReceived1. When the decoded text contains "S", each pass
	 * shifts every byte one place left until byte 0 is 0x53, then the buffer is parsed with the
	 * unchanged size.
	 */
	protected void onDataReceived2(final byte[] buffer, final int size) {
		String s = EPSOcomm.byteToString(buffer, size);
		if (s.contains("S")) {
			while (buffer[0] != (byte)0x53) {
				for (int j = 1; j < buffer.length; j++) {
					buffer[j-1] = buffer[j];
				}
			}
			parse_receivedanswer(buffer,size);
		}
	}
	

	
	private void parse_receivedanswer(byte[] buffer, int size) {
		// Only answers to questionCDI (lastquestion 13) are handled; everything else falls through
		// to the debug log below.
		if (lastquestion == 13) {
			String s = new String();
			byte[] dane;
			int numberofbytes = buffer[4];
			// This is stricter than the 95-byte limit of the state machine. Example: a frame with
			// 70 data bytes passes framing but is only logged here.
			if (numberofbytes > 0 && numberofbytes < 65) {
				dane = new byte[numberofbytes];
				if (bylodczyt == false) {
					try {
						s = new String(buffer, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					// Data starts after the five header bytes (start, 0x10, 0x33, 0x00, length).
					for (int j= 5; j< numberofbytes+5; j++) {
						dane[j-5] = buffer[j]; 
					}
					// Example: the data "NO:5" (4 bytes) is passed to CDIaddmf, while "NO:" alone
					// (3 bytes) is dropped.
					if (numberofbytes > 3) {
						s = EPSOcomm.byteToString(dane,numberofbytes);
						if (s.startsWith("NO:"))
							EPSOcontainer.CDIaddmf(s);
					}				
				}
				else {
					bylodczyt = false;
				}
				// Returns whenever the length is in range, even if nothing was stored, so the log
				// below is skipped.
				return;
			}
		}
		if (Utils.debug) Log.w("################### class SerialPortAPI 2 .parse_receivedanswer q0 else", String.valueOf(buffer));
	}
	

	private void led1set() {
		// Sends the prebuilt frame, then clears led1tosend so that SendThread2 does not send it
		// again until EPSOcontainer sets the flag.
		byte[] frame = EPSOcontainer.led1framesend;
		sendSerialPort2(frame);
		EPSOcomm.hexstringToASCII("00");
		EPSOcontainer.led1tosend = false;
		if (Utils.debug) Log.w("################### class SerialPortAPI2.led1set", EPSOcomm.byteToString(EPSOcontainer.led1framesend,EPSOcontainer.led1framesend.length));
	}
	private void led2set() {
		byte[] frame = EPSOcontainer.led2framesend;
		sendSerialPort2(frame);
		EPSOcontainer.led2tosend = false;
		
	}		
	private void led3set() {
		byte[] frame = EPSOcontainer.led3framesend;
		sendSerialPort2(frame);
		EPSOcontainer.led3tosend = false;
		
	}	
	private void led4set() {
		byte[] frame = EPSOcontainer.led4framesend;
		sendSerialPort2(frame);
		EPSOcontainer.led4tosend = false;
	}	
	
	public void questionCDI() {
		byte[] frame;
		// Queries object cdiobjnr with command "3" and parameter "<obj>:SV". Setting lastquestion
		// to 13 makes the parser treat the next complete frame as its answer.
		final String cardnr = EPSOcomm.hexstringToASCII("00");
		final String nrobjektu = EPSOcontainer.cdiobjnr;
		final String command = "3";
		final String param = nrobjektu + ":" + "SV";
		final String typegrupy = EPSOcomm.hexstringToASCII("10");
		frame =  EPSOcomm.EPSOquestionframe(typegrupy,command,cardnr,param);
		sendSerialPort2(frame);
		lastquestion = 13;
	}
	/**
	 * Writes all four LED objects: LED1 gets "0" and LEDs 2–4 get "RT2+0000". There is a 100 ms
	 * pause before each frame and one after the last. An interrupt during a sleep propagates to
	 * SendThread2.
	 */
	public void nocommsignalstart() throws InterruptedException {
		byte[] frame;
		final String cardnr = EPSOcomm.hexstringToASCII("00");
		final String command = "1"; //1 writedata 3 ask
		final String typegrupy = EPSOcomm.hexstringToASCII("10");
		String nrobjektu = EPSOcontainer.led1objnr;
		String param = nrobjektu + ":" + "SV" + ":" + "0";
		Thread.sleep(100);
		frame =  EPSOcomm.EPSOquestionframe(typegrupy,command,cardnr,param);
		sendSerialPort2(frame);
		nrobjektu = EPSOcontainer.led2objnr;
		param = nrobjektu + ":" + "SV" + ":" + "RT2+0000";
		Thread.sleep(100);
		frame =  EPSOcomm.EPSOquestionframe(typegrupy,command,cardnr,param);
		sendSerialPort2(frame);
		nrobjektu = EPSOcontainer.led3objnr;
		param = nrobjektu + ":" + "SV" + ":" + "RT2+0000";
		Thread.sleep(100);
		frame =  EPSOcomm.EPSOquestionframe(typegrupy,command,cardnr,param);
		sendSerialPort2(frame);
		nrobjektu = EPSOcontainer.led4objnr;
		param = nrobjektu + ":" + "SV" + ":" + "RT2+0000";
		Thread.sleep(100);
		frame =  EPSOcomm.EPSOquestionframe(typegrupy,command,cardnr,param);
		sendSerialPort2(frame);
		 Thread.sleep(100);
	}
	
	/**
	 * Same sequence as nocommsignalstart but sets all four LEDs to "0", with 50 ms gaps.
	 */
	private void nocommsignalstop() throws InterruptedException {
		byte[] frame;
		final String cardnr = EPSOcomm.hexstringToASCII("00");
		final String command = "1";
		final String typegrupy = EPSOcomm.hexstringToASCII("10");
		String nrobjektu = EPSOcontainer.led1objnr;
		String param = nrobjektu + ":" + "SV" + ":" + "0";
		Thread.sleep(50);
		frame =  EPSOcomm.EPSOquestionframe(typegrupy,command,cardnr,param);
		sendSerialPort2(frame);
		nrobjektu = EPSOcontainer.led2objnr;
		param = nrobjektu + ":" + "SV" + ":" + "0";
		Thread.sleep(50);
		frame =  EPSOcomm.EPSOquestionframe(typegrupy,command,cardnr,param);
		sendSerialPort2(frame);
		nrobjektu = EPSOcontainer.led3objnr;
		param = nrobjektu + ":" + "SV" + ":" + "0";
		Thread.sleep(50);
		frame =  EPSOcomm.EPSOquestionframe(typegrupy,command,cardnr,param);
		sendSerialPort2(frame);
		nrobjektu = EPSOcontainer.led4objnr;
		param = nrobjektu + ":" + "SV" + ":" + "0";
		Thread.sleep(50);
		frame =  EPSOcomm.EPSOquestionframe(typegrupy,command,cardnr,param);
		sendSerialPort2(frame);
		 Thread.sleep(50);
	}
	/**
	 * Sends EPSOcontainer.led1frame as the whole write parameter. Unlike led1set, it builds the
	 * frame on each call and leaves the tosend flags alone; setLED2–4 work the same way with their
	 * own frames.
	 */
	public void setLED1(){
		byte[] frame;
		final String cardnr = EPSOcomm.hexstringToASCII("00");
		final String command = "1";
		final String typegrupy = EPSOcomm.hexstringToASCII("10");
		String param = EPSOcontainer.led1frame;
		frame =  EPSOcomm.EPSOquestionframe(typegrupy,command,cardnr,param);
		sendSerialPort2(frame);
	}
	
	public void setLED2(){
		byte[] frame;
		final String cardnr = EPSOcomm.hexstringToASCII("00");
		final String command = "1";
		final String typegrupy = EPSOcomm.hexstringToASCII("10");
		String param = EPSOcontainer.led2frame;
		frame =  EPSOcomm.EPSOquestionframe(typegrupy,command,cardnr,param);
		sendSerialPort2(frame);
	}
	
	public void setLED3(){
		byte[] frame;
		final String cardnr = EPSOcomm.hexstringToASCII("00");
		final String command = "1";
		final String typegrupy = EPSOcomm.hexstringToASCII("10");
		String param = EPSOcontainer.led3frame;
		frame =  EPSOcomm.EPSOquestionframe(typegrupy,command,cardnr,param);
		sendSerialPort2(frame);
	}
	
	public void setLED4(){
		byte[] frame;
		final String cardnr = EPSOcomm.hexstringToASCII("00");
		final String command = "1";
		final String typegrupy = EPSOcomm.hexstringToASCII("10");
		String param = EPSOcontainer.led4frame;
		frame =  EPSOcomm.EPSOquestionframe(typegrupy,command,cardnr,param);
		sendSerialPort2(frame);
	}
	
	
	public SerialPort getSerialPort2() throws SecurityException, IOException,
			InvalidParameterException {
		// Opens the port only once and caches it. An IOException is printed and then rethrown to
		// the caller.
		if (mSerialPort == null) {
			/* Open the serial port */
			File file = new File("dev/ttymxc0");
			 
			try {
				mSerialPort = new SerialPort(file, 9600, 0);
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}

		}
		return mSerialPort;
	}

	public void openSerialPort2() {
		// Any failure while opening is caught and dropped, which can leave the streams null.
		// ReadThread2 then returns at once, and sendSerialPort2 would throw NullPointerException.
		try {
			mSerialPort = getSerialPort2();

			mOutputStream = mSerialPort.getOutputStream();
			mInputStream = mSerialPort.getInputStream();

			/* Create the receiving and sending threads */
			mReadThread = new ReadThread2();
			mReadThread.start();
			mSendThread = new SendThread2();
			mSendThread.start();
		} catch (SecurityException e) {
		} catch (IOException e) {
		} catch (InvalidParameterException e) {
		}

	}
	

	/**
	 * Interrupts both threads and closes the port. Clearing mSerialPort makes the next
	 * getSerialPort2 call open the port again; the stream fields keep their old values.
	 */
	public void closeSerialPort2() {
		if (mReadThread != null)
			mReadThread.interrupt();
		if (mSendThread != null)
			mSendThread.interrupt();
		if (mSerialPort != null) {
			mSerialPort.close();
			mSerialPort = null;
		}
	}
	
	/**
	 * Closes the port without stopping the threads or clearing mSerialPort, and ignores every
	 * exception, including a null port.
	 */
	public void closeSerial() {
		try {
			mSerialPort.close();
		} catch (Exception e) {
		}
	}

	public void sendSerialPortString2(String message) {

		// Encodes the message as UTF-8 and writes it byte by byte. A failed byte is printed and
		// the loop moves on to the next one.
		byte[] msgBuffer = message.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < msgBuffer.length; i++) {
			try {
				mOutputStream.write(msgBuffer[i]);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
   public void sendSerialPort2(byte[] message) {
		// Writes a raw frame byte by byte; a failed write skips that byte but keeps going.
		for (int i=0; i<message.length;i++) {
			try {
				mOutputStream.write(message[i]);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		 }
	
	private class ReadThread2 extends Thread {
		@Override
		public void run() {
			super.run();
			// Runs until interrupted or until the input stream is null. An IOException is printed
			// and the read is retried.
			while (!isInterrupted()) {
				int size;
				try {
					if (mInputStream == null)
						return;
					size = mInputStream.read(buffer);
					if (size > 0) {
						onDataReceived1(buffer[0]);
						SecondTickTimer.meMCTTimer = 0; //SKASOWANE PO KOMUNIKACIE
					}
				} catch (IOException e) {
					e.printStackTrace();
					
				}
			}
		}
	}
	private class SendThread2 extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				// The 800 ms start delay comes before any frame is sent; an interrupt during it
				// sets the flag again so that the loop never runs.
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
				interrupt();
			}
			while (!isInterrupted()) {
				try {
					// A full pass runs only when neither mctlock() nor mctsendlock blocks sending.
					if (!settings.mctlock() && settings.mctsendlock == false) {
						// connectionsignal triggers one action and is then cleared: no connection
						// sends the start pattern, and a restored connection sends the stop
						// pattern.
						if (settings.connectionsignal) {
							if (!settings.isconnection) {
								nocommsignalstart();
								settings.connectionsignal = false;
							}
							else {
								nocommsignalstop();
								settings.connectionsignal = false;
							}
						}
						
						// Each flagged LED frame is sent and lastquestion is set to that LED's
						// number, which keeps the parser idle until questionCDI sets 13.
						if (EPSOcontainer.led1tosend) {
							led1set();
							lastquestion = 1;
							if (Utils.debug) Log.w("################### class SerialPortAPI.sendEPSO3 ", "led1tosend");
							Thread.sleep(150);
						}
						if (EPSOcontainer.led2tosend) {
							led2set();
							lastquestion = 2;
							if (Utils.debug) Log.w("################### class SerialPortAPI.sendEPSO3 ", "led2tosend");
							Thread.sleep(150);
						}
						if (EPSOcontainer.led3tosend) {
							led3set();
							lastquestion = 3;
							if (Utils.debug) Log.w("################### class SerialPortAPI.sendEPSO3 ", "led3tosend");
						}
						// This 150 ms pause is outside the led3 check, so it runs on every pass.
						Thread.sleep(150);
						if (EPSOcontainer.led4tosend) {
							led4set();
							lastquestion = 4;
							if (Utils.debug) Log.w("################### class SerialPortAPI.sendEPSO3 ", "led4tosend");
							Thread.sleep(150);
						}
						Thread.sleep(100);
						// With no flags set, a pass lasts 150 + 100 + 250 = 500 ms plus write
						// time.
						questionCDI();
						Thread.sleep(250);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					interrupt();
				}
			}
		}
	}
	
	
	
}
