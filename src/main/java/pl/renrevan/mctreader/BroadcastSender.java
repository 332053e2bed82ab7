/*
 * Publishes controller state to other apps as Android broadcasts sent through
 * AutoStartUp.apContext, with every value carried as a string extra. SendBroadcast and
 * SendBroadcastAll send only while settings.UDPactive is set, and they use the RACS4NET Broad1
 * action. SendBroadcast0 and SendBroadcastLauncherCamera send unconditionally on Broad0 actions.
 * SendBroadcastAll sends a full snapshot as "NNN;payload" strings under getstat, getsv, getcm or
 * getot keys: input and output status, values and comments from EPSOcontainer, a clock stamp,
 * descriptions from settings, the card type and an RFID type word.
 */
package pl.renrevan.mctreader;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import pl.renrevan.mctreader.Utils.Utils;

/**
 * The public constructor lets callers create their own instances beside the shared one;
 * CameraActivity does so with new.
 */
public class BroadcastSender {

    Context context;

    public static BroadcastSender getInstance() {
       return BroadcastSenderHolder.instance;
    }

    /**
     * The command becomes the extra's key and the value its string, and one broadcast is sent per
     * call.
     */
    public void SendBroadcast(String broadcastcommand, String broadcastvalue){
        if(settings.UDPactive) {
            Intent sendingIntent = new Intent();
            sendingIntent.setAction("pl.renrevan.RACS4NET.Broad1");
            sendingIntent.putExtra(broadcastcommand, broadcastvalue);
            AutoStartUp.apContext.sendBroadcast(sendingIntent);
            if(Utils.debug) {
                Log.w("send broadcast@@@@@@@@@@@@", broadcastcommand + ";  " + broadcastvalue);
            }
        }
    }

    /**
     * Sends "ON" for true and "OFF" for false, whatever settings.UDPactive is. The argument must
     * be non-null, because comparing it with true unboxes it.
     */
    public void SendBroadcastLauncherCamera(Boolean turnontheCamera){
        String broadcastvalue ="";
        if(turnontheCamera==true)broadcastvalue="ON";
        if(turnontheCamera==false)broadcastvalue="OFF";
        Intent sendingIntent = new Intent();
        sendingIntent.setAction("pl.renrevan.Broad0");
        sendingIntent.putExtra("LauncherCamera",broadcastvalue);
        AutoStartUp.apContext.sendBroadcast(sendingIntent);
    }

    /**
     * Works like SendBroadcast, but on the RACS4NET Broad0 action and without the
     * settings.UDPactive check.
     */
    public void SendBroadcast0(String broadcastcommand, String broadcastvalue){
        Intent sendingIntent = new Intent();
        sendingIntent.setAction("pl.renrevan.RACS4NET.Broad0");
        sendingIntent.putExtra(broadcastcommand, broadcastvalue);
        AutoStartUp.apContext.sendBroadcast(sendingIntent);
        if(Utils.debug) {
            Log.w("send broadcast@@@@@@@@@@@@", broadcastcommand + ";  " + broadcastvalue);
        }
    }

    public void SendBroadcastAll(){
        if(settings.UDPactive) {
            // One Intent is reused for every send. putExtra under the same key replaces the
            // earlier value, but extras under other keys stay, so later broadcasts still carry the
            // last getstat, getsv and getcm payloads.
            Intent sendingIntent = new Intent();
            //status inputs
            for (int i = 0; i < EPSOcontainer.inputmax; i++) {
                sendingIntent.setAction("pl.renrevan.RACS4NET.Broad1");
                // Inputs are numbered from 2, and the two checks below pad them to three digits: i
                // = 0 gives "2", then "02", then "002".
                String command =  Integer.toString(i+2);
                if (command.length()<3){command="0"+command;}
                if (command.length()<3){command="0"+command;}
                sendingIntent.putExtra("getstat",command + ";" + EPSOcontainer.GetInputStatus(i+1));
                AutoStartUp.apContext.sendBroadcast(sendingIntent);
            }
            // Tamper entry 034 always reports status NO.
            sendingIntent.putExtra("getstat","034;NO"); //tamper (KBDT)
            AutoStartUp.apContext.sendBroadcast(sendingIntent);
            //status outputs
            for (int i = 0; i < EPSOcontainer.inputmax; i++) {
                sendingIntent.setAction("pl.renrevan.RACS4NET.Broad1");
                // Outputs are numbered from 35 and padded the same way. The loop runs
                // EPSOcontainer.inputmax times, as the input loops do.
                String command =  Integer.toString(i+35);
                if (command.length()<3){command="0"+command;}
                if (command.length()<3){command="0"+command;}
                String valor = "NO";
                // Any output status other than exactly "NO" is reported as "OF".
                if (!EPSOcontainer.GetOutputStatus(i + 1).equals("NO")) valor = "OF";
                sendingIntent.putExtra("getstat",command + ";" + valor);
                AutoStartUp.apContext.sendBroadcast(sendingIntent);
            }

            //values inputs
            for (int i = 0; i < EPSOcontainer.inputmax; i++) {
                sendingIntent.setAction("pl.renrevan.RACS4NET.Broad1");
                String command =  Integer.toString(i+2);
                if (command.length()<3){command="0"+command;}
                if (command.length()<3){command="0"+command;}
                sendingIntent.putExtra("getsv",command + ";" + EPSOcontainer.GetInputValue(i+1));
                AutoStartUp.apContext.sendBroadcast(sendingIntent);
            }
            sendingIntent.putExtra("getsv","034;" + EPSOcontainer.tamper_valueS); //tamper (KBDT)
            AutoStartUp.apContext.sendBroadcast(sendingIntent);
            //values outputs
            for (int i = 0; i < EPSOcontainer.inputmax; i++) {
                sendingIntent.setAction("pl.renrevan.RACS4NET.Broad1");
                String command =  Integer.toString(i+35);
                if (command.length()<3){command="0"+command;}
                if (command.length()<3){command="0"+command;}
                boolean valor = EPSOcontainer.GetOutputValue(i+1);
                String valorS = "0";if(valor == true)valorS="1";
                sendingIntent.putExtra("getsv",command + ";" + valorS);
                if (Utils.debug)Log.w("################### getsv: ",command + ";" + valorS + ".");
                AutoStartUp.apContext.sendBroadcast(sendingIntent);
            }
            // Builds the clock stamp sent under 076: year, month, day, day of week, hour, minute
            // and second, each as lowercase hex with no separators. Seconds, minutes, hours, day
            // and year are padded to two digits. Month and day of week stay unpadded because 1–12
            // and 1–7 fit in one hex digit. For example, 9 h 45 min 5 s becomes "092d05".
            Calendar calendar = Calendar.getInstance();
            String timestamp = "";
            String DATE_FORMAT_YY = "yy";
            SimpleDateFormat ft_yy = new SimpleDateFormat(DATE_FORMAT_YY);//year 2 chars
            String stamp_Second = Integer.toHexString(calendar.get(Calendar.SECOND));
            if (stamp_Second.length()<2) {stamp_Second="0" + stamp_Second;}
            String stamp_Minute = Integer.toHexString(calendar.get(Calendar.MINUTE));
            if (stamp_Minute.length()<2) {stamp_Minute="0" + stamp_Minute;}
            String stamp_Hour = Integer.toHexString(calendar.get(Calendar.HOUR_OF_DAY));
            if (stamp_Hour.length()<2) {stamp_Hour="0" + stamp_Hour;}
            String stamp_dayofweek = Integer.toHexString(calendar.get(Calendar.DAY_OF_WEEK));
            String stamp_Day = Integer.toHexString(calendar.get(Calendar.DAY_OF_MONTH));
            if (stamp_Day.length()<2) {stamp_Day="0" + stamp_Day;}
            String stamp_Month = Integer.toHexString(calendar.get(Calendar.MONTH)+1);
            // The yy pattern limits the year to 0–99 before toHexString, so 99 becomes "63".
            String stamp_Year = Integer.toHexString(Integer.parseInt(ft_yy.format(Calendar.getInstance().getTime())));
            if (stamp_Year.length()<2) {stamp_Year="0" + stamp_Year;}
            timestamp = stamp_Year + stamp_Month + stamp_Day + stamp_dayofweek + stamp_Hour + stamp_Minute + stamp_Second;
            sendingIntent.putExtra("getsv","076;" + timestamp);
            if (Utils.debug)Log.w("################### getsv: ","076;" + timestamp + ".");
            AutoStartUp.apContext.sendBroadcast(sendingIntent);
            //comments inputs
            for (int i = 0; i < EPSOcontainer.inputmax; i++) {
                sendingIntent.setAction("pl.renrevan.RACS4NET.Broad1");
                String command =  Integer.toString(i+2);
                if (command.length()<3){command="0"+command;}
                if (command.length()<3){command="0"+command;}
                sendingIntent.putExtra("getcm",command + ";" + EPSOcontainer.GetInputComment(i+1));
                AutoStartUp.apContext.sendBroadcast(sendingIntent);
            }
            String motionS = EPSOcontainer.tamper_valueS;
            sendingIntent.putExtra("getcm","034;" + "tamperfromjava"); //tamper (KBDT)
            AutoStartUp.apContext.sendBroadcast(sendingIntent);
            //comments outputs
            for (int i = 0; i < EPSOcontainer.inputmax; i++) {
                sendingIntent.setAction("pl.renrevan.RACS4NET.Broad1");
                String command =  Integer.toString(i+35);
                if (command.length()<3){command="0"+command;}
                if (command.length()<3){command="0"+command;}
                String outputcomm = EPSOcontainer.GetOutputComment(i+1);
                sendingIntent.putExtra("getcm",command + ";" + outputcomm);
                if (Utils.debug)Log.w("################### getcm: ",command + ";" + outputcomm + ".");
                AutoStartUp.apContext.sendBroadcast(sendingIntent);
            }
            // Sends the descriptions for 073 to 079 straight from settings fields, one broadcast
            // each. This 076 is the RTC comment, separate from the 076 clock stamp under getsv.
            String commenrS = settings.kbddescription;
            sendingIntent.putExtra("getcm","073;" + commenrS); //KBD
            AutoStartUp.apContext.sendBroadcast(sendingIntent);
            commenrS = settings.lcd1description;
            sendingIntent.putExtra("getcm","074;" + commenrS); //LCD1
            AutoStartUp.apContext.sendBroadcast(sendingIntent);
            commenrS = settings.lcd2description;
            sendingIntent.putExtra("getcm","075;" + commenrS); //LCD2
            AutoStartUp.apContext.sendBroadcast(sendingIntent);
            commenrS = settings.rtcdescription;
            sendingIntent.putExtra("getcm","076;" + commenrS); //RTC
            AutoStartUp.apContext.sendBroadcast(sendingIntent);
            commenrS = settings.lcd3description;
            sendingIntent.putExtra("getcm","077;" + commenrS); //LCD3
            AutoStartUp.apContext.sendBroadcast(sendingIntent);
            commenrS = settings.lcd4description;
            sendingIntent.putExtra("getcm","078;" + commenrS); //LCD4
            AutoStartUp.apContext.sendBroadcast(sendingIntent);
            commenrS = settings.lcd5description;
            sendingIntent.putExtra("getcm","079;" + commenrS); //LCD5
            AutoStartUp.apContext.sendBroadcast(sendingIntent);


            String cardS = settings.cardtype;
            sendingIntent.putExtra("getot","067;" + cardS); //card
            AutoStartUp.apContext.sendBroadcast(sendingIntent);

            // Eleven fixed bits, one bit for EPSOcontainer.cdipinstarbegin and twenty alternating
            // bits make 32 digits. The leading 0 keeps parseInt with radix 2 inside int.
            // toHexString gives "f55555" when the flag is set and "e55555" when it is not, before
            // Utils.StringLeftTrim with 8 and upper-casing.
            String str0 = "00000000111";
            if (EPSOcontainer.cdipinstarbegin == true) {str0= str0 + "1";
            }else {str0= str0 + "0";}
            str0= str0 + "01010101010101010101";
            String hexs=Integer.toHexString(Integer.parseInt(str0, 2));
            hexs = Utils.StringLeftTrim(hexs,8).toUpperCase();
            sendingIntent.putExtra("getot","073;" + hexs); //RFID type
            AutoStartUp.apContext.sendBroadcast(sendingIntent);
        }
    }

    /**
     * The JVM builds this instance the first time getInstance touches the holder class.
     */
    private static class BroadcastSenderHolder {
        private static final BroadcastSender instance = new BroadcastSender();
    }
}
