/*
 * Dispatches broadcasts by their string extras. An absent or empty extra becomes a single space,
 * which every branch reads as "not present". The restart, settingsenabled and settingsdisabled
 * commands are handled in any mode. get_all, the connection events, the service version check and
 * the setsv, cleansv and resetsv value messages are handled only while settings.UDPactive is true.
 * A value message carries a three-digit decimal id and a value after a separator. It updates
 * EPSOcontainer or settings, and some messages answer with a getsv broadcast through
 * BroadcastSender.
 */
package pl.renrevan.mctreader;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import pl.renrevan.mctreader.Utils.Utils;

public class Racs4NetReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String command = intent.getStringExtra("command");

		if (Utils.isEmptyString(command)) command = " ";
		
		if (!command.equals(" "))
		{
				if (command.startsWith("restart"))
				{			
					Toast.makeText(context, "command odebrane: " + command, Toast.LENGTH_LONG).show();
					
					// Schedules AutoStartUp to start 100 ms from now, then ends the process, so
					// the alarm is what brings the app back. FLAG_CANCEL_CURRENT with the fixed
					// request code replaces any restart still pending, and nothing after
					// System.exit runs.
					PendingIntent m_pendingIntent = PendingIntent.getService(context, 123456, new Intent(context, AutoStartUp.class),  PendingIntent.FLAG_CANCEL_CURRENT);

					AlarmManager alarmService = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

					int INTERVAL = 100;

					alarmService.set(AlarmManager.RTC, System.currentTimeMillis() + INTERVAL, m_pendingIntent);
					
					System.exit(0);
					
					
				}

				if (command.equals("settingsenabled"))
				{			
					// Zeroing meMCTTimer restarts the count that SecondTickTimer compares with 50,
					// so its block there runs 50 ticks after the last settings command.
					SecondTickTimer.meMCTTimer = 0;
					
					Utils.rogersettingenabled = true;

					if (Utils.debug)
					Log.w("################### " + "RACS4NetReceiver.class: ", "settingsenabled");
										
				}
				
				if (command.equals("settingsdisabled"))
				{
					SecondTickTimer.meMCTTimer = 0;
					
					Utils.rogersettingenabled = false;

					if (Utils.debug)
					Log.w("################### " + "RACS4NetReceiver.class: ", "settingsdisabled");
					
				}
	
		}
		
					
		if (settings.UDPactive == true)
		{
							
				String frame = intent.getStringExtra("frame");
			
				String setsv = intent.getStringExtra("setsv");
				String cleansv = intent.getStringExtra("cleansv");
				String resetsv = intent.getStringExtra("resetsv");
	
				String zero = EPSOcomm.hexstringToASCII("00");
				String sixteen = EPSOcomm.hexstringToASCII("10");
	
				if (Utils.isEmptyString(frame)) frame = " ";
				if (Utils.isEmptyString(setsv)) setsv = " ";
				if (Utils.isEmptyString(resetsv)) resetsv = " ";
				if (Utils.isEmptyString(cleansv)) cleansv = " ";
				if (Utils.isEmptyString(command)) command = " ";
				
				
				if (!frame.equals(" "))
				{
					
				}
									
				if (!command.equals(" "))
				{
					if (command.equals("get_all"))
					{
						BroadcastSender BS = new BroadcastSender();
						BS.SendBroadcastAll();
						
						if (Utils.debug)
						Log.w("################### get_all: ", "@@@");
					}

					if (command.equals("ConnectionReturn"))
					{			
						// Zeroing currentdelaycom restarts the communication countdown that
						// SecondTickTimer compares with rs485delaycom.
						settings.currentdelaycom = 0;
						
						settings.isconnection = true;
						
						settings.connectionsignal = true;

						Logger.LogRoger("communication return (UDP)");

					}
					
					if (command.equals("ConnectionLost"))
					{			
						settings.isconnection = false;
						
						settings.connectionsignal = true;

						if (Utils.debug)
						Log.w("################### " + "class Racs4NetReceiver.onReceive  ", "(command.equals(\"ConnectionLost\"))");
						
						Logger.LogRoger("communication lost (UDP)");

					}
					
					// The prefix is 14 characters, so anything after it is the version. A version
					// other than "1.0" shows a long toast, and a bare prefix is ignored.
					if (command.startsWith("racspoint_api="))
					{
						if ((command.length() > 14) && (!command.substring(14).equals("1.0")))
						{
							dialog_api();
							
							Toast.makeText(context, "nieprawidłowa wersja serwisu", Toast.LENGTH_LONG).show();
						}
						
					}
					
				}
									
				if (!setsv.equals(" "))
				{
					// Any value message shows the link is up, so a lost connection is marked
					// restored and logged before the message is handled.
					if (!settings.isconnection)
					{
						settings.isconnection = true;
						
						settings.connectionsignal = true;

						Logger.LogRoger("communication return (udp)");
					}

					
					// The value needs at least four characters: a three-digit decimal id, one
					// separator, then the value. For example, "040;1" gives id 40 and value "1". A
					// non-numeric id makes parseInt throw.
					String idS = setsv.substring(0,3);

					String val = setsv.substring(4,setsv.length());

					int id = Integer.parseInt(idS);
					
					// Ids 35 to 66 drive outputs 1 to 32, so "040;1" switches output 6 on. Only
					// "1" and "OK" turn an output on; every other value turns it off, not just "0"
					// and "SILENT".
					if ((id > 34) && (id < 67))
					{
						boolean on = (val.equals("1")) || (val.equals("OK"));

						if ((val.equals("0")) || (val.equals("SILENT")))
							{on = false;}

						EPSOcontainer.SetOutputValue(id - 34, on);
					}

					// Id 68 relays OK, DENY, ERROR or CONTINUE to the local "autostartwidget"
					// receiver as generic beep, deny, error or continue. Other values, or a null
					// AutoStartUp.apContext, send nothing.
					if (id == 68)
					{
						if (val.equals("OK"))
						{
							if (AutoStartUp.apContext != null)
							{
								Intent generic1 = new Intent("autostartwidget");

								generic1.putExtra("generic", "beep");
								LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(generic1);
							}
							
						}

						if (val.equals("DENY"))
						{
							if (AutoStartUp.apContext != null)
							{
								Intent generic1 = new Intent("autostartwidget");

								generic1.putExtra("generic", "deny");
								LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(generic1);
							}
							
						}

						if (val.equals("ERROR"))
						{
							if (AutoStartUp.apContext != null)
							{
								Intent generic1 = new Intent("autostartwidget");

								generic1.putExtra("generic", "error");
								LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(generic1);
							}
							
						}

						if (val.equals("CONTINUE"))
						{
							if (AutoStartUp.apContext != null)
							{
								Intent generic1 = new Intent("autostartwidget");

								generic1.putExtra("generic", "continue");
								LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(generic1);
							}
							
						}
					}

					// Ids 69 to 72 queue a frame for LEDs 1 to 4. The tosend flag is raised and
					// the frame is built from the value, with the characters decoded from hex 10
					// and 00.
					if (id == 69)
					{
						EPSOcontainer.led1tosend = true;
						EPSOcontainer.led1framesend = EPSOcomm.EPSOquestionframe(sixteen,"1",zero,val);	
					}
					
					if (id == 70)
					{
						EPSOcontainer.led2tosend = true;
						EPSOcontainer.led2framesend = EPSOcomm.EPSOquestionframe(sixteen,"1",zero,val);	
					}
					
					if (id == 71)
					{
						EPSOcontainer.led3tosend = true;
						EPSOcontainer.led3framesend = EPSOcomm.EPSOquestionframe(sixteen,"1",zero,val);	
					}
					
					if (id == 72)
					{
						EPSOcontainer.led4tosend = true;
						EPSOcontainer.led4framesend = EPSOcomm.EPSOquestionframe(sixteen,"1",zero,val);	
					}
					
					// Id 74 goes through setLCDValue for LCD 1. Ids 75, 77, 78 and 79 store text
					// and a set flag for LCDs 2 to 5 directly, and 76 is the clock.
					if (id == 74)
					{
						EPSOcontainer.setLCDValue(1,val);	
					}
					
					if (id == 75)
					{
						EPSOcontainer.lcd2text = val;
						EPSOcontainer.lcd2seton = true;
					}
					
					if (id == 77)
					{
						EPSOcontainer.lcd3text = val;
						EPSOcontainer.lcd3seton = true;
					}
					
					if (id == 78)
					{
						EPSOcontainer.lcd4text = val;
						EPSOcontainer.lcd4seton = true;
					}
					
					if (id == 79)
					{
						EPSOcontainer.lcd5text = val;
						EPSOcontainer.lcd5seton = true;
					}
					
					if (id == 76)
					{
						// The text after "NO:" follows the layout SecondTickTimer builds: two hex
						// digits of year, one of month, two of day, one of weekday, then two each
						// of hour, minute and second. For "18c0f30a1e05" the fields are "18", "c",
						// "0f", a skipped "3", "0a", "1e" and "05". They are joined with
						// semicolons and sent as a settime broadcast.
						if (val.startsWith("NO:")) 
						{
							val = val.substring(3);

							String yearX = "20";
							
							yearX = yearX + Utils.hexStringToDecStringX2(val.substring(0,2));

							String monthX = Utils.hexStringToDecStringX2(val.substring(2,3));						
							
							int month = Integer.parseInt(monthX);

							// The decoded month is lowered by one and padded to two digits, so a
							// decoded 12 is sent as "11" and a decoded 1 as "00".
							month = month - 1;
							
							monthX = String.valueOf(month);

							if (monthX.length() == 1) monthX = "0" + monthX; 
							
							String dayX = Utils.hexStringToDecStringX2(val.substring(3,5));
					
							String hourX = Utils.hexStringToDecStringX2(val.substring(6,8));
							
							String minuteX = Utils.hexStringToDecStringX2(val.substring(8,10));
							String secondX = Utils.hexStringToDecStringX2(val.substring(10,12));
							
							String dateX = yearX + ";" + monthX + ";" + dayX + ";" + hourX + ";" + minuteX + ";" + secondX;
							
							if (Utils.debug)
							Log.w("################### class " + "SerialPortAPI.setSV" + " RTC", dateX);
							
							BroadcastSender BS4 = new BroadcastSender();
							BS4.SendBroadcast0("settime", "settime" + dateX);
						}
						
					}

				}
									
				if (!cleansv.equals(" "))
				{
					if (!settings.isconnection)
					{
						settings.isconnection = true;
						settings.connectionsignal = true;

						Logger.LogRoger("communication return (udp)");
					}
					
					String id = cleansv.substring(0,3);
					
					int nr = Integer.parseInt(id);
					
					if (nr == 73)
					{
						if (Utils.debug)
						Log.w("################### cleansv kbd: ", resetsv);
						
						EPSOcontainer.kbdval = "";
					}
					
				}
				
				if (!resetsv.equals(" "))
				{
					if (!settings.isconnection)
					{
						settings.isconnection = true;
						settings.connectionsignal = true;
						
						Logger.LogRoger("communication return (udp)");
					}
					
					String id = resetsv.substring(0,3);
					
					int nr = Integer.parseInt(id);
					
					// Ids 2 to 33 reset inputs 1 to 32. A value starting with "AL" or "NO" is cut
					// back to exactly that prefix, then the input's state is broadcast as getsv.
					if (nr > 1 && nr < 34)
					{
						if (Utils.debug)
						Log.w("################### resetsv: ", resetsv);
						
						int inputnr = nr-1;
						
						if (EPSOcontainer.GetInputValue(inputnr).startsWith("AL")) EPSOcontainer.SetInputValue(inputnr,"AL");

						if (EPSOcontainer.GetInputValue(inputnr).startsWith("NO")) EPSOcontainer.SetInputValue(inputnr,"NO");
						
						AutoStartUp.broadcastcommand = "getsv";
						
						// Two padding steps make the id three digits. For example, 5 becomes "05",
						// then "005", giving "005;AL" for an alarmed input 4.
						id = Integer.toString(nr);
						if (id.length() < 3) id = "0" + id;
						if (id.length() < 3) id = "0" + id;
						
						AutoStartUp.broadcastvalue = id + ";" + EPSOcontainer.GetInputValue(inputnr);
												
						BroadcastSender BS = new BroadcastSender();
						BS.SendBroadcast(AutoStartUp.broadcastcommand, AutoStartUp.broadcastvalue);

					}
					
					if (nr == 34)
					{
						if (Utils.debug)
						Log.w("################### resetsv: ", resetsv);
						
														
						// Id 34 reports the tamper input from its last boolean state, as "034;AL"
						// or "034;NO".
						if (EPSOcontainer.tamper_lastvalue == true)
							EPSOcontainer.tamper_valueS = "AL";
						if (EPSOcontainer.tamper_lastvalue == false)
							EPSOcontainer.tamper_valueS = "NO";
						
						BroadcastSender BS = new BroadcastSender();
						BS.SendBroadcast("getsv", "034" + ";" + EPSOcontainer.tamper_valueS);

					}
					
					if (nr == 67)
					{
						EPSOcontainer.cdival = "";
						
						BroadcastSender BS = new BroadcastSender();
						BS.SendBroadcast("getsv", "067;");

					}
					
					if (nr == 73)
					{
						if (Utils.debug)
						Log.w("################### resetsv kbd: ", resetsv);
						
						// kbdval is cleared before the broadcast, so the reply is always "073;".
						EPSOcontainer.kbdval = "";

						BroadcastSender BS = new BroadcastSender();
						BS.SendBroadcast("getsv", "073" + ";" + EPSOcontainer.kbdval);
					}
					
				}
				
		}

	}

    private void dialog_api()
    {
	}
}
