/*
 * Acts as the device end of a request/response protocol on an RS-485 serial line: ReadThread pulls
 * the input one byte at a time into onDataReceivedsingle, whose flags and the nextCmdChar state
 * machine recognise '?' polls, '~' polls followed by a one-byte checksum, and 'M' command frames.
 * A finished 'M' frame is CRC-checked in parse_receivedEPSO3 or, when
 * EPSOcontainer.com485passenable is set, first passed through the counter check and XOR decryption
 * in pass_parse_receivedEPSO3. It is then routed by command byte ('3' read, '1' write) and a
 * two-letter attribute to an answer_* handler keyed by object number. Handlers read and update
 * static state in settings and EPSOcontainer and reply with frames built by EPSOcomm, over the
 * serial port or, on some paths, over mUDP. The parser flags and rxState are plain fields shared
 * by the reader thread and EPSOTimeoutThread, and sendSerialPort writes to the stream that only
 * openSerialPort assigns.
 */
package pl.renrevan.mctreader;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import pl.renrevan.mctreader.Utils.Utils;
import pl.renrevan.mctreader.Utils.UtilsStringHelper;

/**
 * Object numbers used by the answer_* handlers: 1 is the device itself, 2–33 are inputs 1–32, 34
 * the tamper input, 35–66 outputs 1–32, 67 the card reader, 68 the buzzer, 69–72 four LEDs, 73 the
 * keyboard, 76 the clock, 74, 75 and 77–80 displays one to six, and numbers above
 * EPSOcontainer.MainObjectLast address virtual SDV objects counted from 1.
 */
public class SerialPortAPI {

    /**
     * Action of the local broadcasts sent through LocalBroadcastManager after display objects 75
     * and 80 are written.
     */
    public static final String BROADCAST_ACTION = "SerialapiBroadcast";
    /**
     * Extra key under which the joined four-row text of display object 75 is put into the
     * broadcast.
     */
    public static final String EXTRA_TLCD2 = "extra_latitude";
    /**
     * Extra key under which the joined eight-row text of display object 80 is put into the
     * broadcast.
     */
    public static final String EXTRA_TLCD6 = "extra_lcd6";
    static final boolean buffer1byte = true;
    public static byte[] anytest ={0x3F,0x3F};
    /**
     * Set back to true by parse_receivedEPSO3 on each frame it handles and by EPSOTimeoutThread
     * when a frame stalls.
     */
    public static boolean firstpart = true;
    public static byte[] receivedframe = new byte[240];
    /**
     * Assembly buffer for an 'M' frame: [0] 'M', [1] address, [2] command, [3] flag byte, [4]
     * parameter count N, [5..4+N] parameters, then two CRC bytes at N+5 and N+6. A count byte is
     * at most 127, so the highest index written, 133, stays inside the 240 bytes.
     */
    public static byte[] e3frame = new byte[240];
    public static byte[] ramkatest;
    /**
     * Parameter count taken from frame byte 4 as a signed byte, so values 0x80–0xFF arrive
     * negative and make state 5 drop the frame.
     */
    public int e3NumberOfParams;
    InputStream mInputStream;
    String receivedtext;
    boolean flagBlock = true;
    public boolean rece =true;
    public boolean newline =false;
    /**
     * UDP sender used instead of the serial port by the change-poll reply and by several display,
     * LED and keyboard write replies when settings.UDPactive is set.
     */
    UDP mUDP = new UDP();
    boolean waitlastpart = false;
    int framelength =0;
    int receivedframesize = 0;
    int receivedframenumber =0;
    int receivedframecount=0;
    /**
     * Tick counter bumped every 10 ms by EPSOTimeoutThread and zeroed by nextCmdChar on each
     * in-frame byte; reaching 10 abandons the frame.
     */
    int EPSOTimeoutCount=0;
    /**
     * Copy of the address byte of the last 'M' frame that passed the address test in
     * parse_receivedEPSO3; replies are addressed from settings.rs485id instead.
     */
    private int rs485id;
    private boolean lockframe =false;
    /**
     * Set when '?' arrives at idle: the next byte decides whether a plain change poll is addressed
     * to this device.
     */
    private boolean bylzz =false;
    /**
     * True while the bytes after an 'M' are being fed to nextCmdChar; cleared when the frame
     * completes or is rejected.
     */
    private boolean nextchar =false;
    /**
     * Set when '~' arrives at idle: the next byte may be this device's address, starting a
     * checksummed change poll.
     */
    private boolean bylatylda = false;
    /**
     * Set after '~' plus this device's address; the byte that follows is compared with the
     * expected checksum before answering.
     */
    private boolean bedziesuma = false;
    private ReadThread mReadThread;
    /**
     * Frame state: 0 idle, 1 expect address, 2 command, 3 flag byte, 4 parameter count, 5
     * parameters, 6 first CRC byte, 7 second CRC byte.
     */
    private int rxState = 0;
    /**
     * 1-based index of the next parameter byte in state 5; after the frame it equals the parameter
     * count N, which sets the copied length N+7.
     */
    private int rxStateParCnt = 0;
    /**
     * Single-byte buffer that ReadThread reads into and passes to onDataReceivedsingle, so the
     * parser sees one byte, in element 0, per call.
     */
    byte[] buff = new byte[1];
    protected OutputStream mOutputStream;
    private EPSOTimeoutThread mEPSOTimeoutThread;
    SerialPort mSerialPort = null;

    /**
     * Returns every parser flag and counter to idle so the next '?', '~' or 'M' starts fresh; it
     * also acknowledges a reset requested through settings.resetmachineEPSO.
     */
    public void resetmachineEPSO (){
        e3NumberOfParams = 0;
        rxState = 0;
        nextchar = false;
        lockframe = false;
        bylzz = false;
        bedziesuma = false;
        bylatylda = false;
        rxStateParCnt = 0;

        // Clearing the request here makes one settings.resetmachineEPSO = true cause one reset, on
        // the next received byte.
        settings.resetmachineEPSO = false;
    }

    /**
     * Feeds one received byte through the poll flags and the frame state machine. The checks run
     * in a fixed order within one call, and several of them rely on flags that an earlier check of
     * the same byte has just changed or left alone.
     */
    protected void onDataReceivedsingle(final byte[] bytes) {

        // Other code can force the parser to idle by raising settings.resetmachineEPSO; the reset
        // happens before this byte is examined.
        if (settings.resetmachineEPSO) {
            resetmachineEPSO();
        }
    // A '?' only counts at idle; inside a frame it is data. It arms the plain poll and cancels a
    // pending '~'.
    if(bytes[0] == '?' && rxState == 0 ) { bylzz = true; nextchar = false;rxState = 0; bylatylda=false;}
    // A '~' at idle arms the checksummed poll; unlike '?', it leaves bylzz as it is.
    if(bytes[0] == '~' && rxState == 0 ) { bylatylda = true; nextchar = false; rxState = 0;}
    // Runs on the byte after '~' and the address, before the address test below, so the same byte
    // can't both arm and consume bedziesuma.
    if(bedziesuma && rxState == 0) {
        // The expected checksum is the address plus 0x7E, truncated to a byte: address 5 gives
        // 0x83.
        byte id = (byte) (settings.rs485id+0x7E);
        // A sum that wraps to 0x3F is replaced by 0xFF, so for that address only 0xFF is accepted.
        if(id==0x3f) id=(byte)255;
        if(id==bytes[0] ) answer_anythingchange(bytes, 1,true);

        // Whether or not the checksum matched, all poll flags are dropped, so a wrong checksum
        // byte ends the poll without a reply.
        bedziesuma = false;nextchar = false;bylzz = false; rxState = 0;bylatylda = false;
    }
    // Address after '~' at idle: remember that a checksum byte comes next instead of answering
    // now.
    if(bytes[0] == settings.rs485id && bylatylda && rxState == 0) {
        bedziesuma = true;nextchar = false;bylatylda = false; bylzz = false; rxState = 0;
        if (Utils.debug) {
            Log.w("################### onDataReceivedsingle", "answer_anythingchange szyfrowane bedzie suma");
        }
    }
        // Address after '?' at idle: answer the change poll at once, without a checksum.
        if(bytes[0] == settings.rs485id && bylzz && rxState == 0) { answer_anythingchange(bytes, 1,false); nextchar = false; bylzz = false; bylatylda = false; rxState = 0;}
    // Frame bytes reach the state machine only after nextchar was set by an earlier 'M', so the
    // 'M' byte itself is never fed to nextCmdChar.
    if(nextchar) { bylzz = false; bylatylda=false; nextCmdChar(bytes, false); }
    // An 'M' at idle starts a frame: store it at e3frame[0] and expect the address next (state 1).
    if(bytes[0] == 'M' && rxState == 0 ) { e3frame[0] = bytes[0]; nextchar = true; bylzz = false; lockframe = true;   rxState = 1; }

    }

    /**
     *Aktualizuje maszynę stanów struktury
     */
    private void nextCmdChar(final byte[] byteTable, boolean rdyflag) {

        // The call in onDataReceivedsingle passes false; true would force idle and make this call
        // ignore the byte.
        if (rdyflag) rxState = 0;

        if(rxState>0) {
            // Any in-frame byte restarts the inactivity count kept by EPSOTimeoutThread.
            EPSOTimeoutCount = 0;
            switch (rxState) {
                case 1: //addressing
                    // Frames for another address are dropped at the address byte; resetmachineEPSO
                    // returns to idle and clears nextchar, so the rest of that frame is only
                    // checked for a new '?', '~' or 'M'.
                    if (byteTable[0] == settings.rs485id) {
                        rxState++;
                        e3frame[1] = byteTable[0];
                    } else {
                        rxState--;
                        resetmachineEPSO();
                    }
                    break;

                // Command byte: '3' later selects a read and '1' a write in parse_receivedEPSO3.
                case 2:
                    rxState++;
                    e3frame[2] = byteTable[0];
                    break;

                // Flag byte; in pass mode bit 0x08 decides whether the frame is processed (see
                // state 7).
                case 3:
                    rxState++;
                    e3frame[3] = byteTable[0];
                    break;

                case 4: //liczba parametrow

                    e3frame[4] = byteTable[0];
                    // Stored as a signed byte, so counts above 127 become negative.
                    e3NumberOfParams = byteTable[0];
                    rxState++;
                    rxStateParCnt = 1;
                    // With no parameters the parameter state is skipped; rxStateParCnt stays 1, so
                    // the CRC lands at indices 6 and 7 and the copied frame is eight bytes long.
                    if (e3NumberOfParams == 0) rxState++;
                    break;

                case 5: //pobiera dane
                    // For N = 3: the first byte goes to [5] (count becomes 2), the second to [6]
                    // (count 3), the third matches the count, goes to [7] and moves to state 6.
                    // Testing equality before the < branch keeps one byte from being stored twice
                    // when the count reaches N.
                    if (rxStateParCnt == e3NumberOfParams) {
                        e3frame[rxStateParCnt + 4] = byteTable[0];
                        rxState++;

                    }
                    if (rxStateParCnt < e3NumberOfParams) {
                        e3frame[rxStateParCnt + 4] = byteTable[0];
                        rxStateParCnt++;
                    }
                    // Only reachable with a negative count: the frame is abandoned at its first
                    // parameter byte.
                    if (rxStateParCnt > e3NumberOfParams) {
                        rxState = 0;
                    }
                    break;
                // First CRC byte, compared later with the low byte of crc16.
                case 6: //odbior sumy
                    e3frame[rxStateParCnt + 5] = byteTable[0];
                    rxState++;
                    break;
                case 7: //kontrola sumy
                    // Second CRC byte, the high byte of crc16; the frame is now complete and is
                    // copied out before the buffer can be reused.
                    e3frame[rxStateParCnt + 6] = byteTable[0];

                    rxState++;

                            // Frame length is N + 7: five header bytes, N parameters and two CRC
                            // bytes.
                            byte[] tab = new byte[rxStateParCnt+7];

                    for(int i=0;i<rxStateParCnt+7;i++){
                        tab[i] = e3frame[i];
                    }

                    String entute = "";

                    for(int i=0;i<rxStateParCnt+7;i++){
                        entute = entute + String.valueOf(tab[i])+" ";
                    }

                            // In pass mode only frames whose flag byte has bit 0x08 set are
                            // processed, through the counter and decryption path; the others are
                            // dropped without a reply.
                            if(EPSOcontainer.com485passenable){
                                // The flag byte is rendered as eight binary digits, most
                                // significant first, so index 4 is bit 3: 0x08 gives "00001000"
                                // and passes, 0x07 gives "00000111" and does not.
                                if(String.format("%8s", Integer.toBinaryString(e3frame[3] & 0xFF)).replace(' ', '0').charAt(4) == '1') {
                                    pass_preparse_receivedEPSO3(tab, rxStateParCnt+7);
                                }
                            }
                            else {
                                // Outside pass mode the frame goes straight to CRC checking and
                                // dispatch.
                                parse_receivedEPSO3(tab, rxStateParCnt+7,false);
                            }

                            // Back to idle so the next 'M' can start a new frame.
                            e3NumberOfParams = 0;
                            rxState = 0;
                            nextchar = false;
                            lockframe = false;

                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Checks the two trailing CRC bytes of a pass-mode frame over everything before them and, on a
     * match, hands the whole frame to pass_parse_receivedEPSO3; a mismatch is dropped with no
     * reply.
     */
    public void pass_preparse_receivedEPSO3(byte[] local_data, int bytes){
        byte[] SUM_compare = new byte[bytes - 2];
        for (int i = 0; i < bytes - 2; i++) {
            SUM_compare[i] = local_data[i];
        }
        // The crc16 result is split low byte first: 0x1234 gives crctb {0x34, 0x12}, which must
        // equal the last two frame bytes in that order.
        int crcc = EPSOcomm.crc16(SUM_compare);
        byte[] crctb = new byte[2];
        for (int i = 0; i < 2; ++i, crcc >>>= 8) {
            crctb[i] = (byte) (crcc & 0xFF);
        }

        if(crctb[0] == local_data[bytes - 2] && crctb[1] == local_data[bytes - 1]) {
            pass_parse_receivedEPSO3(local_data, local_data.length);
        }

    }


    /**
     * Bytes 5–8 of a pass-mode frame carry a 32-bit word from which a 24-bit message counter is
     * derived. A counter close to but different from the stored EPSOenc.PCNT is accepted, seeds
     * EPSOenc's generator and enables XOR decryption of the rest; otherwise an E70 error carrying
     * the stored counter is sent.
     */
    public void pass_parse_receivedEPSO3(byte[] local_data, int bytes){
        String str = new String(local_data, StandardCharsets.UTF_8);
        String receivedID = Integer.toHexString(settings.rs485id);
        String serialLCD = EPSOcomm.hexstringToASCII("00");

        // The word is assembled with byte 7 as the top byte, then byte 6, then byte 5, and byte 8
        // as the lowest.
        char passread1 = (char) (local_data[8] & 0xff);
        char passread2 = (char) (local_data[5] & 0xff);
        char passread3 = (char) (local_data[6] & 0xff);
        char passread4 = (char) (local_data[7] & 0xff);
        long passreadU32 = ((long)(passread4 & 0xFFL)<<24) | ((long)(passread3 & 0xFFL)<<16) | ((long)(passread2 & 0xFFL)<<8) | ((long)(passread1 & 0xFFL)<<0);

        // Each counter byte is cut from a bit field of the word and mixed with pcntread1, which is
        // bits 12–19 of the word; pcntread2 is bits 4–11 XORed with pcntread1.
        char pcntread1 = (char) (int) ((passreadU32 >>12 & 0xFFL));
        char pcntread2 = (char) (int) (((passreadU32 >>4 & 0xFFL) ^ (long)pcntread1) & 0xFFL);
        // Since + binds tighter than ^, the XOR uses pcntread1 plus the constant, not pcntread1
        // alone; the byte XORed is bits 28–31 of the word placed high and bits 0–3 placed low.
        char pcntread3 = (char) (int) ((((passreadU32 >>24 & 0xF0L) |(passreadU32 & 0x0000000F)) ^ (long)pcntread1+0x47L) & 0xFFL);
        // Bits 20–27 of the word, XORed with pcntread1 plus another constant.
        char pcntread4 = (char) (int) ((passreadU32 >>20  ^ (long)pcntread1+0x7bL) & 0xFFL);
        // pcntread3 is the high byte, pcntread4 the middle and pcntread2 the low byte; pcntread1
        // only enters through the XORs.
        long pcntreadU32 = ((long)(pcntread3 & 0xFFL)<<16) | ((long)(pcntread4 & 0xFFL)<<8) | ((long)(pcntread2 & 0xFFL));

        // Accepts a counter within 8 of PCNT but not equal to it: with PCNT 0x100, values 0xF8 to
        // 0x108 pass except 0x100, so a frame carrying the current counter again is refused.
        if(pcntreadU32 != EPSOenc.PCNT && pcntreadU32 <= (EPSOenc.PCNT +0x08) && pcntreadU32 >= (EPSOenc.PCNT -0x08))
        {
            // The accepted counter becomes the new reference, so the window moves with each
            // accepted frame.
            EPSOenc.PCNT = pcntreadU32 & 0x00FFFFFF;
            // The raw word XORed with EPSOenc.PASSSHIFT seeds the pseudo-random sequence used for
            // decryption below.
            long eptemp =  ((long)passread4<<24)+((long)passread3<<16)+((long)passread2<<8)+((long)passread1);
            eptemp = eptemp^EPSOenc.PASSSHIFT;
            EPSOenc.setRandSeed(eptemp);

            // odszyfrowanie danych ramki
            for(char pp=5;pp<local_data.length-4;pp++) {
                // Decrypts frame bytes 9 to the end, the two trailing CRC bytes included, each
                // XORed with bits 16–23 of the next generator value; bytes 0–8 stay as received.
                char temp3 =(char) (int)(EPSOenc.pseudoRandomU32()>>16 & 0xFFL);
                local_data[pp + 4] = (byte)(temp3^(char)local_data[pp + 4]);
            }

            str = new String(local_data, StandardCharsets.UTF_8);

            // Builds a plain frame by removing the four counter bytes 5–8: header bytes 0–4 are
            // kept and bytes 9 onward shift down by four.
            int nparams = local_data.length-4;
            byte[] payload = new byte[nparams];
            for(int i=0;i<5;i++){
                payload[i] = local_data[i];
            }
            for(int i=9;i<local_data.length;i++){
                payload[i-4] = local_data[i];
            }
            // The parameter count still includes the four counter bytes, so it is lowered by 4 to
            // match the shortened frame.
            payload[4] = (byte)(payload[4]-4);

            // SendEncrypt is raised before dispatch, and cbl = true makes parse_receivedEPSO3 skip
            // its CRC test, which pass_preparse_receivedEPSO3 already ran on the received bytes.
            EPSOenc.SendEncrypt = true;
            parse_receivedEPSO3(payload, payload.length,true);

        } else
            // bledne PCNT
            {
            // Stored counter as six lowercase hex digits, zero-padded: PCNT 0x1A2B gives "001a2b",
            // so the reply text is "E70001a2b".
            String pcnt_temp = String.format("%6s", Integer.toHexString((int)EPSOenc.PCNT)).replace(' ', '0');

            EPSOenc.SendEncrypt = false;
            sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E70"+pcnt_temp));
        }


    }



    /**
     *Interpretuje kod komendy w ramce dla EPSO3
     */
    public void parse_receivedEPSO3(byte[] local_data, int bytes, boolean cbl){
        // Marks the link as alive, then answers a '?' poll, or, for an 'M' frame addressed here
        // with at least one parameter, checks the CRC and routes command '3' to reads and '1' to
        // writes. Frames that fail a test are dropped with no reply.
        String str = new String(local_data, StandardCharsets.UTF_8);

        if(Utils.debug) Log.w("################### parse_receivedEPSO3", "buffer =" + str);
        settings.currentdelaycom = 0; //zeruj opoznienie odpowiedzi EPSO
        // connectionsignal and the log entry below fire only on the change from no connection to
        // connection, because isconnection is set true only after both checks.
        if(!settings.isconnection) {
            if(Utils.debug)Log.w("################### class SerialPortAPI.receivedEPSO3", "connectionsignal");
            settings.connectionsignal = true;
        }
        if(!settings.isconnection)Logger.LogRoger("communication return (RS485)");
        settings.isconnection = true;
        // firstpart and receivedframesize are reset on each frame handled here.
        firstpart = true;
        receivedframesize =0;

        // An '@' frame is only logged; nothing answers it.
        if(local_data[0] == '@')
        {
            if(Utils.debug)Log.w("################### class SerialPortAPI.receivedEPSO3", "anythingchange");
        }
        // A '?' frame addressed here is answered with the change list, without a checksum.
        if(local_data[0] == '?'&& local_data[1]==settings.rs485id)
        {
            answer_anythingchange(local_data, bytes,false);
        }

        // The length test guards the read of byte 4; a count of zero or a negative count leaves
        // the frame unanswered.
        if(local_data[0] == 'M' && local_data[1]==settings.rs485id && local_data.length > 4 && local_data[4]>0)
        {
            if(Utils.debug)Log.w("################### class SerialPortAPI. ", "PARSE RECEIVED EPSO3");

            rs485id = local_data[1];
            // param receives exactly the count's worth of bytes starting at index 5, the
            // parameters without address, command or CRC.
            byte[] param = new byte[local_data[4]];
            byte[] SUM_compare = new byte[bytes - 2];

                for (int i = 0; i < local_data[4]; i++) {
                    param[i] = local_data[i + 5];
                }
            for (int i = 0; i < bytes-2; i++) {
                SUM_compare[i] = local_data[i];

            }
            // CRC over all bytes but the last two, compared low byte first as in
            // pass_preparse_receivedEPSO3.
            int crcc = EPSOcomm.crc16(SUM_compare);
            byte[] crctb = new byte[2];
            for (int i = 0; i < 2; ++i, crcc >>>= 8) {
                crctb[i] = (byte) (crcc & 0xFF);
            }

            // cbl lets decrypted pass-mode frames through, since their trailing bytes were XORed
            // by the decryption and no longer hold the received CRC.
            if((crctb[0] == local_data[bytes - 2] && crctb[1] == local_data[bytes - 1]) || cbl){
                if(Utils.debug)Log.w("################### class SerialPortAPI.crc ", ":OK:");
                // Command '3' reads an attribute and '1' writes one; other commands get no reply.
                if(local_data[2] == '3')answer_objectvalue(param);
                if(local_data[2] == '1')answer_setobject(param);
            }


        }
    }

    /**
     * Parses the object number and two-letter attribute of a write and calls the matching
     * answer_objectset handler. NA, DF, CM, DE and OT writes are refused with E05, SV and PG do
     * the work, and an unknown attribute gets no reply.
     */
    private void answer_setobject(byte[] local_data) {

        int receivedobject=0;
        int objectoffset=0;

        // Object numbers are one or two hex digits ended by ':'. Character.getNumericValue turns
        // '0'–'9' into 0–9 and letters into 10 and up, so "4A:" gives 4*16+10 = 74, and
        // objectoffset 1 shifts the attribute letters one place right.
        if(local_data[1] == ':') receivedobject = Character.getNumericValue(local_data[0]); //jednobajtowe uint

        if(local_data[2] == ':') //dwubajtowe uint
        {
            receivedobject = Character.getNumericValue(local_data[0])*16 + Character.getNumericValue(local_data[1]);
            objectoffset = 1;
        }

        // Each test compares the same two bytes with a different pair, so at most one handler
        // runs.
        if(local_data[objectoffset + 2] == 'N' && local_data[objectoffset + 3] == 'A') answer_objectsetNA(local_data, receivedobject);
        if(local_data[objectoffset + 2] == 'D' && local_data[objectoffset + 3] == 'F') answer_objectsetDF(local_data, receivedobject);
        if(local_data[objectoffset + 2] == 'C' && local_data[objectoffset + 3] == 'M') answer_objectsetCM(local_data, receivedobject);
        if(local_data[objectoffset + 2] == 'D' && local_data[objectoffset + 3] == 'E') answer_objectsetDE(local_data, receivedobject);
        if(local_data[objectoffset + 2] == 'O' && local_data[objectoffset + 3] == 'T') answer_objectsetOT(local_data, receivedobject);
        if(local_data[objectoffset + 2] == 'S' && local_data[objectoffset + 3] == 'V') {
            if(Utils.debug) Log.w("################### class SerialPortAPI bedzie set SV",String.valueOf(receivedobject));
            answer_objectsetSV(local_data, receivedobject, objectoffset);
        }
        if(local_data[objectoffset + 2] == 'P' && local_data[objectoffset + 3] == 'G') answer_objectsetPG(local_data, receivedobject, objectoffset);
    }

    /**
     * Same object-number parsing as answer_setobject, then the two-letter attribute picks the read
     * handler: SV value, NA name, DF default function, CM comment, DE description, OT object type,
     * and the device-wide OB, HA, FI, ID, BR, SN, CC, RP, IP and RE. Unknown attributes get no
     * reply.
     */
    private void answer_objectvalue(byte[] local_data) { //parametr bez CR i SUM data[]

        if(Utils.debug)Log.w("################### class SerialPortAPI ", "answer_objectvalue start");

        int receivedobject=0;
        int objectoffset=0;

        if(local_data[1] == ':') receivedobject = Character.getNumericValue(local_data[0]); //jednobajtowe uint

        if(local_data[2] == ':') //dwubajtowe uint
        {
            receivedobject = Character.getNumericValue(local_data[0])*16 + Character.getNumericValue(local_data[1]);
            objectoffset = 1;
        }

        if(local_data[objectoffset + 2] == 'N' && local_data[objectoffset + 3] == 'A') {
            answer_objectvalueNA(local_data, receivedobject);
            if(Utils.debug)Log.w("################### class SerialPortAPI. ", "ANSWER NA");
        }
        if(local_data[objectoffset + 2] == 'D' && local_data[objectoffset + 3] == 'F') answer_objectvalueDF(local_data, receivedobject);
        if(local_data[objectoffset + 2] == 'C' && local_data[objectoffset + 3] == 'M') {
            if(Utils.debug)Log.w("################### class SerialPortAPI bedzie CM object ",String.valueOf(receivedobject));
            answer_objectvalueCM(local_data, receivedobject);
        }
        if(local_data[objectoffset + 2] == 'D' && local_data[objectoffset + 3] == 'E') answer_objectvalueDE(local_data, receivedobject);
        if(local_data[objectoffset + 2] == 'O' && local_data[objectoffset + 3] == 'T') answer_objectvalueOT(local_data, receivedobject);
        if(local_data[objectoffset + 2] == 'S' && local_data[objectoffset + 3] == 'V') {
                if(Utils.debug)Log.w("################### class SerialPortAPI bedzie read SV",String.valueOf(receivedobject));
            answer_objectvalueSV(local_data, receivedobject, objectoffset);
        }
        if(local_data[objectoffset + 2] == 'O' && local_data[objectoffset + 3] == 'B') answer_objectvalueOB(local_data, receivedobject);
        if(local_data[objectoffset + 2] == 'H' && local_data[objectoffset + 3] == 'A') answer_objectvalueHA(local_data, receivedobject);
        if(local_data[objectoffset + 2] == 'F' && local_data[objectoffset + 3] == 'I') answer_objectvalueFI(local_data, receivedobject);
        if(local_data[objectoffset + 2] == 'I' && local_data[objectoffset + 3] == 'D') answer_objectvalueID(local_data, receivedobject);
        if(local_data[objectoffset + 2] == 'B' && local_data[objectoffset + 3] == 'R') answer_objectvalueBR(local_data, receivedobject);
        if(local_data[objectoffset + 2] == 'S' && local_data[objectoffset + 3] == 'N'){ answer_objectvalueSN(local_data, receivedobject);
        if(Utils.debug)Log.w("################### class SerialPortAPI. ", "ANSWER SN");
        }
        if(local_data[objectoffset + 2] == 'C' && local_data[objectoffset + 3] == 'C') answer_objectvalueCC(local_data, receivedobject);
        if(local_data[objectoffset + 2] == 'R' && local_data[objectoffset + 3] == 'P') answer_objectvalueRP(local_data, receivedobject);
        if(local_data[objectoffset + 2] == 'I' && local_data[objectoffset + 3] == 'P') answer_objectvalueIP(local_data, receivedobject);
        if(local_data[objectoffset + 2] == 'R' && local_data[objectoffset + 3] == 'E') answer_objectvalueRE(local_data, receivedobject);

    }


    /**
     * Reports the current value of an object in "status:value" form. Reading inputs, tamper, card
     * reader, keyboard and virtual objects also calls disablechange or disablechangeSDV for that
     * object, and the card reader and keyboard buffers are emptied once sent, so each card or key
     * string is reported once.
     */
    private  void answer_objectvalueSV (byte[] local_data, int receivedobject, int objectoffset) { //parametr bez CR i SUM data[]

        String receivedID = Integer.toHexString(settings.rs485id);

        String serialLCD = EPSOcomm.hexstringToASCII("00");
        // Any SV read resets DEV_RE to "NO", which is what a later RE read of object 1 reports.
        EPSOcontainer.DEV_RE = "NO";
        if(Utils.debug)Log.w("################### class SerialPortAPI.answer_objectvalue SV: ", String.valueOf(receivedobject));

        // With settings.UDPactive set, these serial replies are suppressed and nothing is sent.
        if(receivedobject==1 && !settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD,"NO:")); //device type
        // Objects 2–33 map to inputs 1–32: object 5 reports input 4 as status, ':', value.
        if(receivedobject>1 && receivedobject<34) //inputs
            {
            if(Utils.debug)Log.w("################### class SerialPortAPI.answer_objectvalue INPUT SV: ", String.valueOf(receivedobject));
            String inputstatus = EPSOcontainer.GetInputStatus(receivedobject-1) + ":" + EPSOcontainer.GetInputValue(receivedobject-1);
            if(!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, inputstatus)); ///input status and value
            EPSOcontainer.disablechange(receivedobject);
        }

        if(receivedobject==34) { //tamper
            if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD,"NO:"+EPSOcontainer.tamper_valueS));
            EPSOcontainer.disablechange(receivedobject);

        }


            // Objects 35–66 are outputs 1–32; only statuses "NO" and "OF" produce a reply, and the
            // value part after ':' is empty.
            if(receivedobject>34 && receivedobject<67){//output data
                if (EPSOcontainer.GetOutputStatus(receivedobject-34).equals("NO")&& !settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "NO:")); //current status and output funktion
                if (EPSOcontainer.GetOutputStatus(receivedobject-34).equals("OF")&& !settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "OF:")); //current status and output funktion
            }
            if(receivedobject==67){ //cardreader

                EPSOcontainer.disablechange(receivedobject);
                String cdival = EPSOcontainer.cdival;
                // An empty card buffer is reported as "NO:".
                if(cdival.length()==0) cdival = "NO:";
                if(Utils.debug)Log.w("################### EPSOcontainer. getcdival  return: ", cdival);

                if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD,cdival)); //Cardreader status, cardid
                // Cleared after sending so the same card string is not reported on the next read.
                EPSOcontainer.cdival = ""; //wyczysc EPSOcontainer.cdival
            }

            if(receivedobject>67 && receivedobject<73){if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "NO:OK"));} //Buzzer, LED's

            if(receivedobject==73) { //Kbd
                EPSOcontainer.disablechange(receivedobject);
                if (!settings.UDPactive)
                    sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3",
                            serialLCD, "NO:" + EPSOcontainer.kbdval));
                    if(Utils.debug)Log.w("################### class SerialPortAPI.KBD_SV ", EPSOcontainer.kbdval);
                    // Keyboard input is likewise sent once, then cleared.
                    EPSOcontainer.kbdval = ""; //wyczyść kbd>>EPSOcontainer.kbdval
            }
            // Display 1 reports "NO:OK" whatever EPSOcontainer.lcd1enable holds.
            if(receivedobject==74){

                boolean lcd1enable = EPSOcontainer.lcd1enable;
                if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "NO:OK"));
                }
        if(receivedobject==75){
            if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "NO:OK"));
        }

        // Current local time as hex fields: two-digit year, one-digit month, two-digit day,
        // one-digit weekday, a space, then two-digit hour, minute and second, uppercased. Hour 14
        // becomes "0E", minute 5 becomes "05".
        if(receivedobject==76) { //RTC

            if(Utils.debug) Log.w("################### class SerialPortAPI.VALUE_RTC_SV","" );

            String currentminuteS; String currentyearS; String currenthourS; String currentdayS; String currentweekdayS; String currentmonthS; String currentsecondS;

            Calendar c = Calendar.getInstance();

            currentsecondS = Integer.toHexString(c.get(Calendar.SECOND));
            if(currentsecondS.length()<2) currentsecondS = "0"+ currentsecondS;

            currentminuteS = Integer.toHexString(c.get(Calendar.MINUTE));
            if(currentminuteS.length()<2) currentminuteS = "0"+ currentminuteS;

            currenthourS = Integer.toHexString(c.get(Calendar.HOUR_OF_DAY));
            if(currenthourS.length()<2) currenthourS = "0"+ currenthourS;

            // DAY_OF_WEEK runs 1 (Sunday) to 7, one hex digit without padding.
            currentweekdayS = Integer.toHexString(c.get(Calendar.DAY_OF_WEEK));

            currentdayS = Integer.toHexString(c.get(Calendar.DAY_OF_MONTH));
            if(currentdayS.length()<2) currentdayS = "0"+ currentdayS;

            // Calendar months are 0-based, hence +1; 1–12 become "1"–"c", one digit, before
            // uppercasing.
            currentmonthS = Integer.toHexString(c.get(Calendar.MONTH)+1);

            SimpleDateFormat sdf = new SimpleDateFormat("yy");
            // The two-digit "yy" year is parsed and converted to hex: "09" gives 9, then "9",
            // padded to "09"; "16" gives 16, then "10".
            currentyearS = Integer.toHexString(Integer.parseInt(sdf.format(Calendar.getInstance().getTime())));
            if(currentyearS.length()<2) currentyearS = "0" + currentyearS;

            String RTC = currentyearS + currentmonthS + currentdayS+currentweekdayS + " " + currenthourS + currentminuteS+currentsecondS;

            if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID),"3", serialLCD, "NO:"+RTC.toUpperCase())); //rtc
            // The clock's change flag is cleared once it has been read.
            EPSOcontainer.rtc_ischange = false;
        }
        if(receivedobject>76 && receivedobject<80){if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "NO:OK"));}

            // Display 6 reports "OF:" when EPSOcontainer.lcd6enable is false and "NO:OK"
            // otherwise.
            if(receivedobject==80) {

                String lcdstatus;
                boolean lcd6enable = EPSOcontainer.lcd6enable;
                if (lcd6enable) lcdstatus = "NO:OK";
                else lcdstatus = "OF:";

                if (!settings.UDPactive)
                    sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, lcdstatus));

            }

        // Virtual objects count from 1 above MainObjectLast: object MainObjectLast+3 is GetSDV(2).
        // A number past SDVobjectCount gets error E11, sent on serial even when UDP is active.
        if(receivedobject>EPSOcontainer.MainObjectLast){ //Virtual object


            int sdvobjnr=receivedobject-EPSOcontainer.MainObjectLast;
            String sdvstatus="";
            if (EPSOcontainer.SDVobjectCount()<sdvobjnr){ //E11
                sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E11"));
            }
            else
                {
                    sdvstatus = EPSOcontainer.GetSDV(sdvobjnr-1).Status()+EPSOcontainer.GetSDV(sdvobjnr-1).StatusValue();
                    EPSOcontainer.disablechangeSDV(receivedobject-EPSOcontainer.MainObjectLast);
                    if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, sdvstatus));
                }
            // SDVObjNO is called with the index after the reply, whether or not the number was in
            // range.
            EPSOcontainer.SDVObjNO(sdvobjnr-1);
        }
    }

    /**
     * Reports each object's short name: "DEV", "INP n", "OUT n", "CDI1", "KBD 1", "LCD n", "RTC
     * 1", or the virtual object's Name().
     */
    private  void answer_objectvalueNA (byte[] local_data, int receivedobject) { //parametr bez CR i SUM data[]

        String receivedID = Integer.toHexString(settings.rs485id);
        String serialLCD = EPSOcomm.hexstringToASCII("00");

        if(receivedobject==1 && !settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD,"DEV")); //device type
        if(receivedobject>1 && receivedobject<34){String temp_text = "INP "+String.valueOf(receivedobject-1);  if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, temp_text));} //Input data
        // Tamper is named as input 33.
        if(receivedobject==34 && !settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "INP 33"));
        if(receivedobject>34 && receivedobject<67){String temp_text = "OUT "+String.valueOf(receivedobject-34); if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, temp_text));} //Output data
        if(receivedobject==67 && !settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "CDI1"));
        // Buzzer and LEDs continue the output numbering: object 68 answers "OUT 33" and 72 "OUT
        // 37".
        if(receivedobject>67 && receivedobject<73){String temp_text = "OUT "+String.valueOf(receivedobject-35);  if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, temp_text));} //Buzzer, LED's
        if(receivedobject==73 && !settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "KBD 1"));
        if(receivedobject==74 && !settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "LCD 1"));
        if(receivedobject==75 && !settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "LCD 2"));
        if(receivedobject==76 && !settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "RTC 1"));
        if(receivedobject==77 && !settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "LCD 3"));
        if(receivedobject==78 && !settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "LCD 4"));
        if(receivedobject==79 && !settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "LCD 5"));
        if(receivedobject==80 && !settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "LCD 6"));

        if(receivedobject>EPSOcontainer.MainObjectLast){
            int sdvobjnr=receivedobject-EPSOcontainer.MainObjectLast;
            String sdvstatus="";
            if (EPSOcontainer.SDVobjectCount()<sdvobjnr){

                sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E11"));
            }
            else
            {
                sdvstatus = EPSOcontainer.GetSDV(sdvobjnr-1).Name();
                if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, sdvstatus));
            }
        }
    }

    /**
     * Reports a fixed eight-character default-function code per object, or a virtual object's
     * DefaultFunction().
     */
    private  void answer_objectvalueDF (byte[] local_data, int receivedobject) { //parametr bez CR i SUM data[]
        String receivedID = Integer.toHexString(settings.rs485id);
        String serialLCD = EPSOcomm.hexstringToASCII("00");

        // Object 1 answers with a different fixed code when pass mode (com485passenable) is on.
        if(receivedobject==1) {
            if(!EPSOcontainer.com485passenable) { if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "00000000")); }
            else {if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "30101018")); }
        }
        if(receivedobject>1 && receivedobject<34)if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD,  "00000000")); //Input data
        if(receivedobject==34) if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "00010000"));
        if(receivedobject>34 && receivedobject<67) if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "00000000")); //Output data
        if(receivedobject==67) if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "00000000"));
        if(receivedobject==68) if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "00050000"));
        if(receivedobject==69) if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "00010000"));
        if(receivedobject==70) if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "00020000"));
        if(receivedobject==71) if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "00030000"));
        if(receivedobject==72) if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "00040000"));
        if(receivedobject==73) if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "00000000"));
        if(receivedobject==74) if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "00000000"));
        if(receivedobject==75) if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "00000000"));
        if(receivedobject==76) if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "00000000"));
        if(receivedobject==77) if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "00000000"));
        if(receivedobject==78) if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "00000000"));
        if(receivedobject==79) if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "00000000"));
        if(receivedobject==80) if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "00000000"));


        if(receivedobject>EPSOcontainer.MainObjectLast){
            int sdvobjnr=receivedobject-EPSOcontainer.MainObjectLast;
            String sdvstatus="";
            if (EPSOcontainer.SDVobjectCount()<sdvobjnr){ //E11

                sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E11"));
            }
            else
            {
                sdvstatus = EPSOcontainer.GetSDV(sdvobjnr-1).DefaultFunction();
                if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, sdvstatus));
            }
        }
    }

    /**
     * Reports the comment text of each object, taken from settings, from EPSOcontainer's input and
     * output comments, or from string resources read through AutoStartUp.apContext.
     */
    private  void answer_objectvalueCM (byte[] local_data, int receivedobject) { //parametr bez CR i SUM data[]

        String receivedID = Integer.toHexString(settings.rs485id);
        String serialLCD = EPSOcomm.hexstringToASCII("00");

        if (receivedobject == 1) {
            String devdescription = settings.devdescription;
            if(Utils.debug)Log.w("################### SerialPortAPI:answer_objectvalueCM", devdescription);

            if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD,devdescription));
        }

        // Inputs use index receivedobject-1 and outputs receivedobject-34, both giving 1–32.
        if(receivedobject>1 && receivedobject<34){ String temp = EPSOcontainer.GetInputComment(receivedobject-1); if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, temp));} //Input data
        if(receivedobject==34 && !settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "TMP"));
        if(receivedobject>34 && receivedobject<67){ String temp = EPSOcontainer.GetOutputComment(receivedobject-34); if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, temp));} //Output data
        if(receivedobject==67) { String cdidescription = settings.cdidescription; if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, cdidescription));} //Cardreader
        if(receivedobject==68){String temp = AutoStartUp.apContext.getResources().getString(R.string.buzzdescription);if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, temp));}
        if(receivedobject==69){String temp = AutoStartUp.apContext.getResources().getString(R.string.led1description); if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, temp));}
        if(receivedobject==70){String temp = AutoStartUp.apContext.getResources().getString(R.string.led2description); if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, temp));}
        if(receivedobject==71){String temp = AutoStartUp.apContext.getResources().getString(R.string.led3description); if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, temp));}
        if(receivedobject==72){String temp = AutoStartUp.apContext.getResources().getString(R.string.led4description); if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, temp));}
        if(receivedobject==73) {String temp = AutoStartUp.apContext.getResources().getString(R.string.kbddescription); if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, temp));}
        if(receivedobject==74){ String lcd1description = settings.lcd1description; if (!settings.UDPactive)sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD,lcd1description));}
        if(receivedobject==75){ String lcd2description = settings.lcd2description; if (!settings.UDPactive)sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD,lcd2description));}
        if(receivedobject==76){ String rtcdescription = settings.rtcdescription; if (!settings.UDPactive)sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD,rtcdescription));}
        if(receivedobject==77){ String lcd3description = settings.lcd3description; if (!settings.UDPactive)sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD,lcd3description));}
        if(receivedobject==78){ String lcd4description = settings.lcd4description; if (!settings.UDPactive)sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD,lcd4description));}
        if(receivedobject==79){ String lcd5description = settings.lcd5description; if (!settings.UDPactive)sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD,lcd5description));}
        if(receivedobject==80){ String lcd6description = settings.lcd6description; if (!settings.UDPactive)sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD,lcd6description));}

        if(receivedobject>EPSOcontainer.MainObjectLast){
            int sdvobjnr=receivedobject-EPSOcontainer.MainObjectLast;
            String sdvstatus="";
            if (EPSOcontainer.SDVobjectCount()<sdvobjnr){ //E11

                sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E11"));
            }
            else
            {
                sdvstatus = EPSOcontainer.GetSDV(sdvobjnr-1).Comment();
                if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, sdvstatus));
            }
        }
    }

    /**
     * Reports a description with EPSOcontainer.EPSO_MAC in square brackets: object 5 gives "IN4
     * [mac]" and object 35 gives "OUT1 [mac]".
     */
    private  void answer_objectvalueDE (byte[] local_data, int receivedobject) { //parametr bez CR i SUM data[]

        String receivedID = Integer.toHexString(settings.rs485id);
        String serialLCD = EPSOcomm.hexstringToASCII("00");

        if(receivedobject==1) { if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD,"RACS Point v1.2 ["+EPSOcontainer.EPSO_MAC+"]")); }
        if(receivedobject>1 && receivedobject<34) if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "IN"+String.valueOf(receivedobject-1)+" ["+EPSOcontainer.EPSO_MAC+"]"));
        if(receivedobject==34) if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "TAMPER ["+EPSOcontainer.EPSO_MAC+"]"));
        if(receivedobject>34 && receivedobject<67) if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "OUT"+String.valueOf(receivedobject-34)+" ["+EPSOcontainer.EPSO_MAC+"]"));
        if(receivedobject==67) if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "READER ["+EPSOcontainer.EPSO_MAC+"]"));
        if(receivedobject==68) if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "BUZZER ["+EPSOcontainer.EPSO_MAC+"]"));
        if(receivedobject==69) if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "LED ARMED ["+EPSOcontainer.EPSO_MAC+"]"));
        if(receivedobject==70) if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "LED DISARMED ["+EPSOcontainer.EPSO_MAC+"]"));
        if(receivedobject==71) if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "LED OPEN ["+EPSOcontainer.EPSO_MAC+"]"));
        if(receivedobject==72) if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "LED SYSTEM ["+EPSOcontainer.EPSO_MAC+"]"));
        if(receivedobject==73) if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "KBD1 ["+EPSOcontainer.EPSO_MAC+"]"));
        if(receivedobject==74) if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "DISPLAY1 ["+EPSOcontainer.EPSO_MAC+"]"));
        if(receivedobject==75) if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "DISPLAY2 ["+EPSOcontainer.EPSO_MAC+"]"));
        if(receivedobject==76) if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "CLOCK ["+EPSOcontainer.EPSO_MAC+"]"));
        if(receivedobject==77) if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "DISPLAY3 ["+EPSOcontainer.EPSO_MAC+"]"));
        if(receivedobject==78) if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "DISPLAY4 ["+EPSOcontainer.EPSO_MAC+"]"));
        if(receivedobject==79) if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "DISPLAY5 ["+EPSOcontainer.EPSO_MAC+"]"));
        if(receivedobject==80) if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "DISPLAY6 ["+EPSOcontainer.EPSO_MAC+"]"));


        if(receivedobject>EPSOcontainer.MainObjectLast){

            int sdvobjnr=receivedobject-EPSOcontainer.MainObjectLast;
            String sdvstatus="";
            if (EPSOcontainer.SDVobjectCount()<sdvobjnr){ //E11

                sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E11"));
            }
            else
            {

                // A virtual object whose name starts with "SDV" shows its own MAC without colons,
                // then "/" and EPSO_MAC; other virtual objects show only their own MAC.
                if(EPSOcontainer.GetSDV(sdvobjnr-1).Name().startsWith("SDV")) sdvstatus = EPSOcontainer.GetSDV(sdvobjnr-1).Description()+" ["+EPSOcontainer.GetSDV(sdvobjnr-1).Mac().replace(":","")+"/"+EPSOcontainer.EPSO_MAC+"]";
                else sdvstatus = EPSOcontainer.GetSDV(sdvobjnr-1).Description()+" ["+EPSOcontainer.GetSDV(sdvobjnr-1).Mac().replace(":","")+"]";


                if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, sdvstatus));
            }
        }

    }

    /**
     * Reports a fixed eight-character type code per object; the card reader uses settings.cardtype
     * and display 6 picks its code from EPSOcontainer.lcd6lines.
     */
    private  void answer_objectvalueOT (byte[] local_data, int receivedobject) { //parametr bez CR i SUM data[]

        String receivedID = Integer.toHexString(settings.rs485id);
        String serialLCD = EPSOcomm.hexstringToASCII("00");
        if(receivedobject==1 && !settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD,"00000000")); //device type
        if(receivedobject>1 && receivedobject<34 && !settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "00000001")); //Input data
        if(receivedobject==34 && !settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "00000002")); //Tamper data
        if(receivedobject>34 && receivedobject<67 && !settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "00000001")); //Output data
        if(receivedobject==67){String typ = settings.cardtype; if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD,typ));} //Cardreader
        if(receivedobject==68 && !settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "00000005")); //Buzzer
        if(receivedobject>68 && receivedobject<73 && !settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "00000005")); //LED's
        // Builds a 32-bit binary string whose bit 20 follows cdipinstarbegin: the value is
        // 0xE55555 when it is false and 0xF55555 when true; the hex text is passed to
        // Utils.StringLeftTrim with 8 and uppercased.
        if(receivedobject==73) { String ret = Utils.StringLeftTrim(Integer.toString(Integer.parseInt(("00000000111"+(EPSOcontainer.cdipinstarbegin ? "1":"0")+"01010101010101010101"), 2),16), 8).toUpperCase(); if (!settings.UDPactive)sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, ret)); } //Kbd funktion and data
        if(receivedobject==74 && !settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID),"3", serialLCD, "1E100009")); //lcd type and funktion
        if(receivedobject==75&& !settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "14400001")); //lcd 2
        if(receivedobject==76&& !settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID),"3", serialLCD, "00000000")); //RTC
        if(receivedobject==77&& !settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID),"3", serialLCD, "1E400001")); //lcd 3
        if(receivedobject==78&& !settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID),"3", serialLCD, "1E600001")); //lcd 4
        if(receivedobject==79&& !settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID),"3", serialLCD, "1E100001")); //lcd 5
        // lcd6lines from 1 to 10 selects a fixed code; any other value sends nothing.
        if(receivedobject==80) { //lcd 6
            switch(EPSOcontainer.lcd6lines) {
                case 1:
                    if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "0A100001")); break;
                case 2:
                    if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "0F200001")); break;
                case 3:
                    if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "14300001")); break;
                case 4:
                    if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "14400001")); break;
                case 5:
                    if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "19500001")); break;
                case 6:
                    if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "19600001")); break;
                case 7:
                    if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "1E700001")); break;
                case 8:
                    if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "1E800001")); break;
                case 9:
                    if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "03100001")); break;
                case 10:
                    if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "06100001")); break;
                default:
                    break;
            }

             }

        if(receivedobject>EPSOcontainer.MainObjectLast){

            int sdvobjnr=receivedobject-EPSOcontainer.MainObjectLast;
            String sdvstatus="";
            if (EPSOcontainer.SDVobjectCount()<sdvobjnr){ //E11

                sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E11"));
            }
            else
            {
                sdvstatus = EPSOcontainer.GetSDV(sdvobjnr-1).ObjectType();
                if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, sdvstatus));
            }
        }

    }

    /**
     * Object count is MainObjectLast plus SDVcount(), formatted by Utils.decimal2hex; only object
     * 1 answers.
     */
    private  void answer_objectvalueOB (byte[] local_data, int receivedobject) { //parametr bez CR i SUM data[]

        String receivedID = Integer.toHexString(settings.rs485id);
        String serialLCD = EPSOcomm.hexstringToASCII("00");
        String SDVcount = Utils.decimal2hex(EPSOcontainer.MainObjectLast+EPSOcontainer.SDVcount());
        if(receivedobject==1 && !settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD,SDVcount)); //obj count
            }

    /**
     * Object 1 answers with settings.versionname; other numbers get no reply.
     */
    private  void answer_objectvalueFI (byte[] local_data, int receivedobject) { //parametr bez CR i SUM data[]

        String receivedID = Integer.toHexString(settings.rs485id);
        String serialLCD = EPSOcomm.hexstringToASCII("00");
        String versionname = settings.versionname;
        if(receivedobject==1 && !settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD,versionname));
    }

    /**
     * Object 1 answers with EPSOcontainer.incremental; other numbers get no reply.
     */
    private  void answer_objectvalueHA (byte[] local_data, int receivedobject) { //parametr bez CR i SUM data[]

        String receivedID = Integer.toHexString(settings.rs485id);
        String serialLCD = EPSOcomm.hexstringToASCII("00");
        String HA = EPSOcontainer.incremental;
        if(receivedobject==1 && !settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD,HA));
    }

    /**
     * Object 1 answers with the address as lowercase hex text: address 26 gives "1a".
     */
    private  void answer_objectvalueID (byte[] local_data, int receivedobject) { //parametr bez CR i SUM data[]

        String receivedID = Integer.toHexString(settings.rs485id);
        String serialLCD = EPSOcomm.hexstringToASCII("00");
        if(receivedobject==1 && !settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD,receivedID));
    }

    /**
     * Object 1 answers with the baud rate divided by 600, in hex.
     */
    private  void answer_objectvalueBR (byte[] local_data, int receivedobject) { //parametr bez CR i SUM data[]

        // 9600 / 600 = 16 gives "10"; 115200 / 600 = 192 gives "c0".
        String baud = Integer.toHexString(settings.rs485baud /600);
        String receivedID = Integer.toHexString(settings.rs485id);
        String serialLCD = EPSOcomm.hexstringToASCII("00");
        if(receivedobject==1 && !settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD,baud));
    }

    /**
     * Object 1 answers with EPSOcontainer.serial in upper case.
     */
    private  void answer_objectvalueSN (byte[] local_data, int receivedobject) { //parametr bez CR i SUM data[]

        String receivedID = Integer.toHexString(settings.rs485id);
        String serialLCD = EPSOcomm.hexstringToASCII("00");
        if(receivedobject==1) {
            String serial = EPSOcontainer.serial.toUpperCase();
            if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, serial));
            if(Utils.debug)Log.w("################### class SerialPortAPI. ", "ANSWER SN send");
        }
    }

    /**
     * Object 1 answers with EPSOcontainer.getconfigcode() in upper case.
     */
    private  void answer_objectvalueCC (byte[] local_data, int receivedobject) { //parametr bez CR i SUM data[]

        String receivedID = Integer.toHexString(settings.rs485id);
        String serialLCD = EPSOcomm.hexstringToASCII("00");
        if(receivedobject==1) { String version = EPSOcontainer.getconfigcode().toUpperCase(); if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD,version)); }
    }

    /**
     * Object 1 answers with DEV_RE, which each SV read sets to "NO"; any other object gets E30.
     */
    private  void answer_objectvalueRE (byte[] local_data, int receivedobject) { //parametr bez CR i SUM data[]

        String receivedID = Integer.toHexString(settings.rs485id);
        String serialLCD = EPSOcomm.hexstringToASCII("00");
        if(receivedobject==1) {  if(!settings.UDPactive)sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, EPSOcontainer.DEV_RE)); }
            else {if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "E30"));}
    }

    private  void answer_objectvalueIP (byte[] local_data, int receivedobject) { //parametr bez CR i SUM data[]

        String receivedID = Integer.toHexString(settings.rs485id);
        String serialLCD = EPSOcomm.hexstringToASCII("00");
if(receivedobject==1) {
    String LanIP = Utils.getlanIPAddress();
    // An empty result becomes "x" so the length test below sends it on to the Wi-Fi lookup.
    if (Utils.isEmptyString(LanIP)) {
        LanIP = "x";
    }
    if (LanIP.length() < 7) {
        LanIP = AutoStartUp.getwifiIpAddress(AutoStartUp.apContext);
        if (LanIP.length() < 7) {
            LanIP = "0.0.0.0";
        }
    }
    if(Utils.debug)Log.w("################### class SerialPortAPI.IP ", LanIP);
    if (!settings.UDPactive)
        sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, LanIP + ":" + String.valueOf(settings.UDP_PORT)));
}
    }

    /**
     * Answers E14 whatever the object number.
     */
    private  void answer_objectvalueRP (byte[] local_data, int receivedobject) { //parametr bez CR i SUM data[]

        String receivedID = Integer.toHexString(settings.rs485id);
        String serialLCD = EPSOcomm.hexstringToASCII("00");
        if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "3", serialLCD, "E14"));
    }

    /**
     * Outputs, buzzer, LEDs, clock, displays and writable virtual objects are acted on; objects
     * 1–34, 67 and 73 are refused with E05. Any exception, such as an index past a short parameter
     * array, is caught at the end and logged through Logger.LogRoger.
     */
    private  void answer_objectsetSV (byte[] local_data, int receivedobject, int objectoffset) { //parametr bez CR i SUM data[]

        try {
            if (Utils.debug) Log.w("################### answer_objectSET_SV", String.valueOf(receivedobject));

            String receivedID = Integer.toHexString(settings.rs485id);
            String serialLCD = EPSOcomm.hexstringToASCII("00");
            // IDFW is the address used for the LED question frames stored below.
            String IDFW = EPSOcomm.hexstringToASCII("10");

            // 90 marks "no colon found"; the scans below overwrite it with the index of the last
            // ':' in the parameters.
            int position = 90;

            if (receivedobject == 1 && !settings.UDPactive)
                sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E05")); //device type
            if (receivedobject > 1 && receivedobject < 34 && !settings.UDPactive)
                sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E05")); //Input data
            if (receivedobject == 34 && !settings.UDPactive)
                sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E05")); //Tamper data
            // Outputs 35–66: the text after the last colon switches output receivedobject-34. "1",
            // "OK", "ON", "SILENT" and "PT=FF" switch it on and "0" off, each answered E00; other
            // text gets no reply, and no colon gives E01.
            if (receivedobject > 34 && receivedobject < 67) {
                if (Utils.debug) Log.w("################### answer_objectSET_SV ", "OOOOOOOOOUT");
                for (int vs = 0; vs < local_data.length; vs++) {
                    if (local_data[vs] == ':') position = vs;

                }
                if (Utils.debug) {
                    String temp2 = "";
                    for (int vs = 0; vs < local_data.length; vs++)
                        temp2 = temp2 + Character.toString((char) local_data[vs]);
                }

                if (position < 90) {
                    int v = position + 1;

                    if (local_data[v] == '1') {
                        EPSOcontainer.SetOutputValue(receivedobject - 34, true);
                        if (Utils.debug)
                            Log.w("################### answer_objectsetSV true", String.valueOf(receivedobject - 34));

                        if (!settings.UDPactive)
                            sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E00")); //Output data

                    }
                    if (local_data[v] == '0') {
                        EPSOcontainer.SetOutputValue(receivedobject - 34, false);
                        if (Utils.debug)
                            Log.w("################### answer_objectsetSV false", String.valueOf(receivedobject - 34));

                        if (!settings.UDPactive)
                            sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E00")); //Output data

                    }



                    if (local_data.length > v && local_data[v] == 'O' && local_data[position + 2] == 'K') {
                        EPSOcontainer.SetOutputValue(receivedobject - 34, true);
                        if (!settings.UDPactive)
                            sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E00")); //Output data
                        if (Utils.debug)
                            Log.w("################### answer_objectsetSV true", String.valueOf(receivedobject - 34));
                    }
                    if (local_data.length > v && local_data[v] == 'O' && local_data[position + 2] == 'N') {
                        EPSOcontainer.SetOutputValue(receivedobject - 34, true);
                        if (!settings.UDPactive)
                            sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E00")); //Output data
                        if (Utils.debug)
                            Log.w("################### answer_objectsetSV true", String.valueOf(receivedobject - 34));
                    }
                    //"SILENT"

                    if (local_data.length > position + 5 && local_data[v] == 'S' && local_data[position + 2] == 'I' && local_data[position + 3] == 'L' && local_data[position + 4] == 'E' && local_data[position + 5] == 'N' && local_data[position + 6] == 'T') {
                        EPSOcontainer.SetOutputValue(receivedobject - 34, true);
                        if (!settings.UDPactive)
                            sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E00")); //Output data
                        if (Utils.debug)
                            Log.w("################### answer_objectsetSV true", String.valueOf(receivedobject - 34));
                    }
                    //"PT=FF"

                    if (local_data.length > position + 5 && local_data[v] == 'P' && local_data[position + 2] == 'T' && local_data[position + 3] == '=' && local_data[position + 4] == 'F' && local_data[position + 5] == 'F') {
                        EPSOcontainer.SetOutputValue(receivedobject - 34, true);
                        if (!settings.UDPactive)
                            sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E00")); //Output data
                    }

                } else {if(!settings.UDPactive)sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E01"));
                }
            }
            if (receivedobject == 67 && !settings.UDPactive)
                sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E05")); //Cardreader

            // Buzzer 68: the text after the last colon, optionally prefixed by '.', selects a
            // sound: OK, DENY, ERROR and CONTINUE play fixed sounds, "PT=" plays a named one, and
            // anything else answers E30. These replies go to serial even when UDP is active.
            if (receivedobject == 68) {
                for (int vs = 0; vs < local_data.length; vs++) {
                    if (local_data[vs] == ':') position = vs;
                }
                if (position < 90 || local_data.length > position+2){

                    String tt = EPSOcomm.byteToString(local_data, local_data.length);
                    tt = tt.substring(position+1);
                    Log.w("################### class SerialPortAPI", "set buzzer "+ tt);


                    if(tt.startsWith("OK") || tt.startsWith(".OK")) {
                        AutoStartUp.playSound("ok");
                        sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E00"));
                        Log.w("################### class SerialPortAPI", "set buzzer: "+tt);
                    }
                    else if(tt.startsWith("DENY") || tt.startsWith(".DENY")) {
                        AutoStartUp.playSound("deny");
                        sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E00"));
                        Log.w("################### class SerialPortAPI", "set buzzer: "+tt);
                    }
                    else if(tt.startsWith("ERROR") || tt.startsWith(".ERROR")){
                        AutoStartUp.playSound("error");
                        sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E00"));
                        Log.w("################### class SerialPortAPI", "set buzzer: "+tt);
                    }
                    else if(tt.startsWith("CONTINUE") || tt.startsWith(".CONTINUE")){
                        AutoStartUp.playSound("continue");
                        sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E00"));
                        Log.w("################### class SerialPortAPI", "set buzzer: "+tt);
                    }
                    else if(tt.startsWith("PT=") || tt.startsWith(".PT=")){
                        // "PT=beep-02-03/0" splits into file "beep", volume "02" and repeats
                        // "03/0"; the "/0" suffix is dropped and leading zeros removed, giving 3
                        // repeats. A missing part throws and ends in the catch below.
                        String[] parts = tt.split("=");
                        parts = parts[1].split("-");
                        String file=parts[0];
                        String volume=parts[1];
                        String repeats=parts[2];
                        if(repeats.endsWith("/0")) repeats = repeats.replace("/0","");
                        if(repeats.equals("00")) repeats = "0";
                        else repeats = UtilsStringHelper.removeLeadingZeros(repeats);
                        int finalrepeats = Integer.parseInt(repeats);
                        float finalvolume = 1;


                        // The volume is halved only for "04"; every other value, "02" included,
                        // plays at full volume.
                        if(volume.equals("02") || !volume.equals("04")) finalvolume = 1;
                        else finalvolume = 0.5f;

                        // Repeat counts above 4 are set to 5, so 5 is the most passed to
                        // playSound.
                        if (finalrepeats>4) finalrepeats=5;

                        AutoStartUp.playSound(file,finalvolume,finalrepeats);

                        sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E00"));
                        Log.w("################### class SerialPortAPI", "set buzzer: "+tt);

                    }
                    else{ sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E30"));
                        Log.w("################### class SerialPortAPI", "set buzzer error E30");}

                }
            }
    // LEDs 69–72: the write is forwarded as a question frame to IDFW, built from the LED's own
    // object number followed by the parameters from index 2. The frame is stored in EPSOcontainer
    // with its tosend flag raised rather than written here, and E00 answers at once.
    if (receivedobject == 69) {
    // For a two-digit object number, index 2 is the ':', so the forwarded text starts with ":SV".
    String tt = new String(local_data).substring(2);
    EPSOcontainer.led1framesend = EPSOcomm.EPSOquestionframe(IDFW, "1", serialLCD, EPSOcontainer.led1objnr + tt);
    EPSOcontainer.led1tosend = true;
    if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E00"));
    }
    if (receivedobject == 70) {
        String tt = new String(local_data).substring(2);
        EPSOcontainer.led2framesend = EPSOcomm.EPSOquestionframe(IDFW, "1", serialLCD, EPSOcontainer.led2objnr + tt);
        EPSOcontainer.led2tosend = true;
        if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E00"));
    }
    if (receivedobject == 71) {
        String tt = new String(local_data).substring(2);
        EPSOcontainer.led3framesend = EPSOcomm.EPSOquestionframe(IDFW, "1", serialLCD, EPSOcontainer.led3objnr + tt);
        EPSOcontainer.led3tosend = true;
        if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E00"));
    }
    if (receivedobject == 72) {
        String tt = new String(local_data).substring(2);
        EPSOcontainer.led4framesend = EPSOcomm.EPSOquestionframe(IDFW, "1", serialLCD, EPSOcontainer.led4objnr + tt);
        EPSOcontainer.led4tosend = true;
        // LED 4, unlike LEDs 1–3, answers over UDP when UDP is active.
        if (!settings.UDPactive)
            sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E00"));
        else
            mUDP.sendUdp(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E00"));
    }
    // The keyboard can't be written; E05 goes over serial or UDP.
    if (receivedobject == 73) {
        if (!settings.UDPactive)
            sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E05")); //Kbd nie mozna zmienic

        else  mUDP.sendUdp(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E05")); //Kbd nie mozna zmienic
    }
    // Display 1: the text must start with "@1" right after the two-digit object number, ':', "SV"
    // and one separator (indices 6 and 7); anything else answers E30 on serial.
    if (receivedobject == 74) {
        if(Utils.debug)Log.w("################### SerialPortAPI:", EPSOcomm.byteToString(local_data,local_data.length));
        String tt="";
        if(local_data[6] == 0x40 && local_data[7] == 0x31) { //@1 jest w datach
            try {
                tt = new String(local_data, "UTF-8").substring(8);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // A backslash before \, :, =, 8 or ~ is removed and the next character kept: "a\:b"
            // becomes "a:b". The loop then steps past the kept character, so two backslashes
            // become one.
            for (int xh = 0; xh < tt.length() - 1; xh++)
                if (tt.charAt(xh) == '\\')
                    if (tt.charAt(xh + 1) == '\\' || tt.charAt(xh + 1) == ':' || tt.charAt(xh + 1) == '=' || tt.charAt(xh + 1) == '8' || tt.charAt(xh + 1) == '~')
                        tt = Utils.StringRemoveChar(tt, xh);
            // setLCDValue(1, …) receives the whole unescaped text, without row splitting.
            EPSOcontainer.setLCDValue(1,tt);
            if(Utils.debug)Log.w("################### objectnr == 74", EPSOcontainer.lcd1text );
            if (!settings.UDPactive)
            sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E00"));
            else
                mUDP.sendUdp(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E00"));
        }
         else sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E30"));
            }
    // Display 2 (object 75): the text from index 6 holds row markers; unlike displays 1 and 5, the
    // escape set includes '&' instead of '8'.
    if (receivedobject == 75) {
        String tt="";
        try {
            tt = new String(local_data, "UTF-8").substring(6);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for (int xh = 0; xh < tt.length()-1; xh++) if(tt.charAt(xh) == '\\') if(tt.charAt(xh+1) == '\\' || tt.charAt(xh+1) == ':' || tt.charAt(xh+1) == '=' || tt.charAt(xh+1) == '&' || tt.charAt(xh+1) == '~') tt = Utils.StringRemoveChar(tt, xh);
        // "$e" anywhere blanks all four rows to a single space before the row markers are applied.
        for (int xh = 0; xh < tt.length()-1; xh++) if(tt.charAt(xh) == '$' && tt.charAt(xh+1) == 'e') {EPSOcontainer.lcd2r1 = " "; EPSOcontainer.lcd2r2 = " "; EPSOcontainer.lcd2r3 = " "; EPSOcontainer.lcd2r4 = " ";}
        // "@n" sets row n to everything after the marker up to the end of the text, later markers
        // included: "@1AB@2CD" gives row 1 "AB@2CD" and row 2 "CD". Rows without a marker keep
        // their previous text.
        for (int xh = 0; xh < tt.length()-1; xh++) if(tt.charAt(xh) == '@' && tt.charAt(xh+1) == '1') {EPSOcontainer.lcd2r1 = tt.substring(xh+2);}
        for (int xh = 0; xh < tt.length()-1; xh++) if(tt.charAt(xh) == '@' && tt.charAt(xh+1) == '2') {EPSOcontainer.lcd2r2 = tt.substring(xh+2);}
        for (int xh = 0; xh < tt.length()-1; xh++) if(tt.charAt(xh) == '@' && tt.charAt(xh+1) == '3') {EPSOcontainer.lcd2r3 = tt.substring(xh+2);}
        for (int xh = 0; xh < tt.length()-1; xh++) if(tt.charAt(xh) == '@' && tt.charAt(xh+1) == '4') {EPSOcontainer.lcd2r4 = tt.substring(xh+2);}

        // The four rows joined by CRLF are broadcast under EXTRA_TLCD2 before the E00 reply.
        EPSOcontainer.lcd2text = EPSOcontainer.lcd2r1 + "\r\n" + EPSOcontainer.lcd2r2 + "\r\n" + EPSOcontainer.lcd2r3 + "\r\n" + EPSOcontainer.lcd2r4;
        Intent intent = new Intent(BROADCAST_ACTION);
        intent.putExtra(EXTRA_TLCD2, EPSOcontainer.lcd2text);
        LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(intent);
        if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E00"));
        else mUDP.sendUdp(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E00"));

            }
    // Clock (object 76): parses the hex fields after the last colon, in the layout the SV read
    // produces, and sets the system clock.
    if (receivedobject == 76) {
        String str2 = new String(local_data);
        if(Utils.debug)Log.w("################### class SerialPortAPI.setSV RTC", "@"+str2+"@");
        int rtcvalid;
        // position ends at the last ':' in the parameters, or stays 90 without one.
        for(int vs=0;vs<local_data.length;vs++){
            if(local_data[vs]==':') position = vs;
        }

                // At least twelve characters must follow the colon; otherwise E02 is answered.
                if (position < 90 && str2.length() > position + 12)
                {

                    String tt = str2.substring(position+1);
                    if(Utils.debug)Log.w("################### class SerialPortAPI.setSV RTC data", "@"+tt+"@");

                    // Field offsets after the colon: year 0–1, month 2, day 3–4, 5–6 skipped, hour
                    // 7–8, minute 9–10, second 11–12.
                    String rr = tt.substring(0,2);
                    if(Utils.debug)Log.w("################### class SerialPortAPI.setSV RTC year", "@"+rr+"@");
                    // The two-digit year is prefixed with "20".
                    String ydec = "20"+Utils.hexStringToDecStringX2(rr);

                    rr = tt.substring(2,3);
                    if(Utils.debug)Log.w("################### class SerialPortAPI.setSV RTC month", "@"+rr+"@");
                    // Month arrives as one hex digit and is lowered by one for Calendar's 0-based
                    // months, then padded to two digits.
                    String monthdec = String.valueOf(Integer.parseInt(Utils.hexStringToDecStringX2(rr))-1);
                    if(monthdec.length()==1) monthdec = "0"+monthdec;

                    rr = tt.substring(3,5);
                    if(Utils.debug)Log.w("################### class SerialPortAPI.setSV RTC day", "@"+rr+"@");
                    String ddec = Utils.hexStringToDecStringX2(rr);

                    rr = tt.substring(7,9);
                    if(Utils.debug)Log.w("################### class SerialPortAPI.setSV RTC hour", "@"+rr+"@");
                    String hdec = Utils.hexStringToDecStringX2(rr);

                    String mdec = Utils.hexStringToDecStringX2(tt.substring(9,11));

                    String sdec = Utils.hexStringToDecStringX2(tt.substring(11,13));

                    String rtc = ydec + ";" + monthdec + ";" + ddec + ";" + hdec + ";" + mdec + ";" + sdec;
                    if(Utils.debug)Log.w("################### class SerialPortAPI.setSV RTC broadcast", rtc);

                    // Out-of-range fields skip the clock change; the month test applies to the
                    // already-lowered value.
                    if(Integer.parseInt(hdec)<24 && Integer.parseInt(mdec)<60 && Integer.parseInt(sdec)<60 && Integer.parseInt(ddec)<32 && Integer.parseInt(monthdec)<13) {
                        Calendar c = Calendar.getInstance();
                        c.set(Integer.parseInt(ydec), Integer.parseInt(monthdec), Integer.parseInt(ddec), Integer.parseInt(hdec), Integer.parseInt(mdec), Integer.parseInt(sdec));
                        // SystemClock.setCurrentTimeMillis only changes the clock when the app is
                        // allowed to set the time; its boolean result is not checked.
                        SystemClock.setCurrentTimeMillis(c.getTimeInMillis());
                    }

                    // rtcvalid only records that the length test passed, so E00 is also answered
                    // when a field was out of range and the clock was left alone.
                    rtcvalid=1;
                }
                else rtcvalid=0;

                        if (!settings.UDPactive) {
                            if(rtcvalid==1) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E00"));
                            else sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E02"));
                        }
                    }

            // Display 3 (object 77): same row parsing as display 2, then the joined rows go to
            // setLCDValue(3, …) without a broadcast.
            if (receivedobject == 77) {
                String tt="";
                try {
                    tt = new String(local_data, "UTF-8").substring(6);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                for (int xh = 0; xh < tt.length()-1; xh++) if(tt.charAt(xh) == '\\') if(tt.charAt(xh+1) == '\\' || tt.charAt(xh+1) == ':' || tt.charAt(xh+1) == '=' || tt.charAt(xh+1) == '&' || tt.charAt(xh+1) == '~') tt = Utils.StringRemoveChar(tt, xh);
                for (int xh = 0; xh < tt.length()-1; xh++) if(tt.charAt(xh) == '$' && tt.charAt(xh+1) == 'e') {EPSOcontainer.lcd3r1 = " "; EPSOcontainer.lcd3r2 = " "; EPSOcontainer.lcd3r3 = " "; EPSOcontainer.lcd3r4 = " ";}
                for (int xh = 0; xh < tt.length()-1; xh++) if(tt.charAt(xh) == '@' && tt.charAt(xh+1) == '1') {EPSOcontainer.lcd3r1 = tt.substring(xh+2) ;}
                for (int xh = 0; xh < tt.length()-1; xh++) if(tt.charAt(xh) == '@' && tt.charAt(xh+1) == '2') {EPSOcontainer.lcd3r2 = tt.substring(xh+2);}
                for (int xh = 0; xh < tt.length()-1; xh++) if(tt.charAt(xh) == '@' && tt.charAt(xh+1) == '3') {EPSOcontainer.lcd3r3 = tt.substring(xh+2);}
                for (int xh = 0; xh < tt.length()-1; xh++) if(tt.charAt(xh) == '@' && tt.charAt(xh+1) == '4') {EPSOcontainer.lcd3r4 = tt.substring(xh+2);}

                EPSOcontainer.lcd3text = EPSOcontainer.lcd3r1 + "\r\n" + EPSOcontainer.lcd3r2 + "\r\n" + EPSOcontainer.lcd3r3 + "\r\n" + EPSOcontainer.lcd3r4;
                EPSOcontainer.setLCDValue(3,EPSOcontainer.lcd3r1 + "\r\n" + EPSOcontainer.lcd3r2 + "\r\n" + EPSOcontainer.lcd3r3 + "\r\n" + EPSOcontainer.lcd3r4);
                if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E00"));
                else mUDP.sendUdp(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E00"));
                        }
                    // Display 4 (object 78): six rows, markers "@1" to "@6", and "$e" blanks all
                    // six.
                    if (receivedobject == 78) {
                String tt="";
                try {
                    tt = new String(local_data, "UTF-8").substring(6);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                for (int xh = 0; xh < tt.length()-1; xh++) if(tt.charAt(xh) == '\\') if(tt.charAt(xh+1) == '\\' || tt.charAt(xh+1) == ':' || tt.charAt(xh+1) == '=' || tt.charAt(xh+1) == '&' || tt.charAt(xh+1) == '~') tt = Utils.StringRemoveChar(tt, xh);
                for (int xh = 0; xh < tt.length()-1; xh++) if(tt.charAt(xh) == '$' && tt.charAt(xh+1) == 'e') {EPSOcontainer.lcd4r1 = " "; EPSOcontainer.lcd4r2 = " "; EPSOcontainer.lcd4r3 = " "; EPSOcontainer.lcd4r4 = " "; EPSOcontainer.lcd4r5 = " "; EPSOcontainer.lcd4r6 = " ";}
                for (int xh = 0; xh < tt.length()-1; xh++) if(tt.charAt(xh) == '@' && tt.charAt(xh+1) == '1') {EPSOcontainer.lcd4r1 = tt.substring(xh+2) ; Log.w("################### class SerialPortAPI", "lcd4 row1 = "+EPSOcontainer.lcd4r1);}
                for (int xh = 0; xh < tt.length()-1; xh++) if(tt.charAt(xh) == '@' && tt.charAt(xh+1) == '2') {EPSOcontainer.lcd4r2 = tt.substring(xh+2); Log.w("################### class SerialPortAPI", "lcd4 row2 = "+EPSOcontainer.lcd4r2);}
                for (int xh = 0; xh < tt.length()-1; xh++) if(tt.charAt(xh) == '@' && tt.charAt(xh+1) == '3') {EPSOcontainer.lcd4r3 = tt.substring(xh+2); Log.w("################### class SerialPortAPI", "lcd4 row3 = "+EPSOcontainer.lcd4r3);}
                for (int xh = 0; xh < tt.length()-1; xh++) if(tt.charAt(xh) == '@' && tt.charAt(xh+1) == '4') {EPSOcontainer.lcd4r4 = tt.substring(xh+2); Log.w("################### class SerialPortAPI", "lcd4 row4 = "+EPSOcontainer.lcd4r4);}
                for (int xh = 0; xh < tt.length()-1; xh++) if(tt.charAt(xh) == '@' && tt.charAt(xh+1) == '5') {EPSOcontainer.lcd4r5 = tt.substring(xh+2); Log.w("################### class SerialPortAPI", "lcd4 row5 = "+EPSOcontainer.lcd4r5);}
                for (int xh = 0; xh < tt.length()-1; xh++) if(tt.charAt(xh) == '@' && tt.charAt(xh+1) == '6') {EPSOcontainer.lcd4r6 = tt.substring(xh+2); Log.w("################### class SerialPortAPI", "lcd4 row6 = "+EPSOcontainer.lcd4r6);}

                // The assignment inside the argument stores the joined text in lcd4text and passes
                // it to setLCDValue(4, …) in one step.
                EPSOcontainer.setLCDValue(4,EPSOcontainer.lcd4text = EPSOcontainer.lcd4r1 + "\r\n" + EPSOcontainer.lcd4r2 + "\r\n" + EPSOcontainer.lcd4r3 + "\r\n" + EPSOcontainer.lcd4r4 + "\r\n" + EPSOcontainer.lcd4r5 + "\r\n" + EPSOcontainer.lcd4r6);


            if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E00"));
            else mUDP.sendUdp(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E00"));
                    }
            // Display 5 (object 79): same "@1" rule and escape set as display 1; the text is
            // stored in lcd5text, lcd5seton is raised and setLCDValue(5, …) receives it.
            if (receivedobject == 79) {
                if(Utils.debug)Log.w("################### SerialPortAPI:", EPSOcomm.byteToString(local_data,local_data.length));
                String tt="";
                if(local_data[6] == 0x40 && local_data[7] == 0x31) { //@1 jest w datach
                    try {
                        tt = new String(local_data, "UTF-8").substring(8);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    for (int xh = 0; xh < tt.length() - 1; xh++)
                        if (tt.charAt(xh) == '\\')
                            if (tt.charAt(xh + 1) == '\\' || tt.charAt(xh + 1) == ':' || tt.charAt(xh + 1) == '=' || tt.charAt(xh + 1) == '8' || tt.charAt(xh + 1) == '~')
                                tt = Utils.StringRemoveChar(tt, xh);
                    EPSOcontainer.lcd5text = tt;
                    EPSOcontainer.lcd5seton = true;
                    EPSOcontainer.setLCDValue(5,tt);

                    if (Utils.debug) Log.w("################### objectnr == 79", EPSOcontainer.lcd5text);
                    if (!settings.UDPactive)
                        sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E00"));
                    else mUDP.sendUdp(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E00"));
                } else sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E30"));
            }

            // Display 6 (object 80): eight rows, markers "@1" to "@8", and "$e" blanks all eight.
            if (receivedobject == 80) {
                String tt="";
                try {
                    tt = new String(local_data, "UTF-8").substring(6);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                for (int xh = 0; xh < tt.length()-1; xh++) if(tt.charAt(xh) == '\\') if(tt.charAt(xh+1) == '\\' || tt.charAt(xh+1) == ':' || tt.charAt(xh+1) == '=' || tt.charAt(xh+1) == '&' || tt.charAt(xh+1) == '~') tt = Utils.StringRemoveChar(tt, xh);
                for (int xh = 0; xh < tt.length()-1; xh++) if(tt.charAt(xh) == '$' && tt.charAt(xh+1) == 'e') {EPSOcontainer.lcd6r1 = " "; EPSOcontainer.lcd6r2 = " "; EPSOcontainer.lcd6r3 = " "; EPSOcontainer.lcd6r4 = " "; EPSOcontainer.lcd6r5 = " "; EPSOcontainer.lcd6r6 = " "; EPSOcontainer.lcd6r7 = " "; EPSOcontainer.lcd6r8 = " ";}
                for (int xh = 0; xh < tt.length()-1; xh++) if(tt.charAt(xh) == '@' && tt.charAt(xh+1) == '1') {EPSOcontainer.lcd6r1 = tt.substring(xh+2); Log.w("################### class SerialPortAPI", "lcd6 row1 = "+EPSOcontainer.lcd6r1);}
                for (int xh = 0; xh < tt.length()-1; xh++) if(tt.charAt(xh) == '@' && tt.charAt(xh+1) == '2') {EPSOcontainer.lcd6r2 = tt.substring(xh+2); Log.w("################### class SerialPortAPI", "lcd6 row2 = "+EPSOcontainer.lcd6r2);}
                for (int xh = 0; xh < tt.length()-1; xh++) if(tt.charAt(xh) == '@' && tt.charAt(xh+1) == '3') {EPSOcontainer.lcd6r3 = tt.substring(xh+2); Log.w("################### class SerialPortAPI", "lcd6 row3 = "+EPSOcontainer.lcd6r3);}
                for (int xh = 0; xh < tt.length()-1; xh++) if(tt.charAt(xh) == '@' && tt.charAt(xh+1) == '4') {EPSOcontainer.lcd6r4 = tt.substring(xh+2); Log.w("################### class SerialPortAPI", "lcd6 row4 = "+EPSOcontainer.lcd6r4);}
                for (int xh = 0; xh < tt.length()-1; xh++) if(tt.charAt(xh) == '@' && tt.charAt(xh+1) == '5') {EPSOcontainer.lcd6r5 = tt.substring(xh+2); Log.w("################### class SerialPortAPI", "lcd6 row5 = "+EPSOcontainer.lcd6r5);}
                for (int xh = 0; xh < tt.length()-1; xh++) if(tt.charAt(xh) == '@' && tt.charAt(xh+1) == '6') {EPSOcontainer.lcd6r6 = tt.substring(xh+2); Log.w("################### class SerialPortAPI", "lcd6 row6 = "+EPSOcontainer.lcd6r6);}
                for (int xh = 0; xh < tt.length()-1; xh++) if(tt.charAt(xh) == '@' && tt.charAt(xh+1) == '7') {EPSOcontainer.lcd6r7 = tt.substring(xh+2);}
                for (int xh = 0; xh < tt.length()-1; xh++) if(tt.charAt(xh) == '@' && tt.charAt(xh+1) == '8') {EPSOcontainer.lcd6r8 = tt.substring(xh+2); Log.w("################### class SerialPortAPI", "lcd6 row6 = "+EPSOcontainer.lcd6r6);}

                        // The eight rows are joined with CRLF and broadcast under EXTRA_TLCD6
                        // before the reply.
                        EPSOcontainer.lcd6text = EPSOcontainer.lcd6r1 + "\r\n" + EPSOcontainer.lcd6r2 + "\r\n" + EPSOcontainer.lcd6r3 + "\r\n" + EPSOcontainer.lcd6r4 + "\r\n" + EPSOcontainer.lcd6r5 + "\r\n" + EPSOcontainer.lcd6r6 + "\r\n" + EPSOcontainer.lcd6r7 + "\r\n" + EPSOcontainer.lcd6r8;
                        Intent intent = new Intent(BROADCAST_ACTION);
                        intent.putExtra(EXTRA_TLCD6,EPSOcontainer.lcd6text);
                        LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(intent);

                        if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E00"));
                        else mUDP.sendUdp(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E00"));
                    }

            // Virtual objects: SDVObjNO is called before the range test, then E11 for an unknown
            // number, E05 when SDVwritableSV is false, otherwise the value is stored with
            // SetSDV_Value and E00 answered; all these replies go to serial.
            if(receivedobject>EPSOcontainer.MainObjectLast){
                int sdvobjnr=receivedobject-EPSOcontainer.MainObjectLast;
                EPSOcontainer.SDVObjNO(sdvobjnr-1);
                if (EPSOcontainer.SDVobjectCount()<sdvobjnr){ //E11
                    sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E11"));
                }
                else
                {
                    if (!EPSOcontainer.SDVwritableSV(sdvobjnr-1)){
                        sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E05")); //cannot change object
                    }
                    else
                        {
                        String data = new String(local_data);
                        // Strips the object number, ':', "SV" and the separator: with a two-digit
                        // number the value starts at index 6, and with a ':' at index 3 it starts
                        // at index 7.
                        if(data.charAt(2)==':' && data.charAt(3)=='S' && data.charAt(4)=='V') data = data.substring(6);
                        else if(data.charAt(3)==':' && data.charAt(4)=='S' && data.charAt(5)=='V') data = data.substring(7);
                        EPSOcontainer.SetSDV_Value(sdvobjnr-1,data);
                            sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E00"));
                    }

                }
            }
        }
        catch (Exception error) {
            // Logs the object number and the exception; nothing is sent from here.
            Logger.LogRoger("setSV "+String.valueOf(receivedobject)+" exception:"+error);
        }

    }

    /**
     * Name writes are refused with E05 for every object.
     */
    private  void answer_objectsetNA (byte[] local_data, int receivedobject) { //parametr bez CR i SUM data[]

        String receivedID = Integer.toHexString(settings.rs485id);
        String serialLCD = EPSOcomm.hexstringToASCII("00");
        if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E05"));
    }

    /**
     * DF writes are refused with E05 for every object.
     */
    private  void answer_objectsetDF (byte[] local_data, int receivedobject) { //parametr bez CR i SUM data[]

        String receivedID = Integer.toHexString(settings.rs485id);
        String serialLCD = EPSOcomm.hexstringToASCII("00");
        if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E05"));
    }

    /**
     * CM writes are refused with E05 for every object.
     */
    private  void answer_objectsetCM (byte[] local_data, int receivedobject) { //parametr bez CR i SUM data[]

        String receivedID = Integer.toHexString(settings.rs485id);
        String serialLCD = EPSOcomm.hexstringToASCII("00");
        if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E05"));
    }

    /**
     * DE writes are refused with E05 for every object.
     */
    private  void answer_objectsetDE (byte[] local_data, int receivedobject) { //parametr bez CR i SUM data[]

        String receivedID = Integer.toHexString(settings.rs485id);
        String serialLCD = EPSOcomm.hexstringToASCII("00");
        if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E05"));
    }

    /**
     * OT writes are refused with E05 for every object.
     */
    private  void answer_objectsetOT (byte[] local_data, int receivedobject) { //parametr bez CR i SUM data[]

        String receivedID = Integer.toHexString(settings.rs485id);
        String serialLCD = EPSOcomm.hexstringToASCII("00");
        if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E05"));
    }

    /**
     * Only object 1 takes a PG write: the text must be exactly "Clear_Buffer", which clears the
     * change list and restores default values before E00; other text gets E02 and other objects
     * E05.
     */
    private  void answer_objectsetPG (byte[] local_data, int receivedobject, int objectoffset) { //parametr bez CR i SUM data[]

        String receivedID = Integer.toHexString(settings.rs485id);
        String serialLCD = EPSOcomm.hexstringToASCII("00");

        if(receivedobject==1)
        {
            String cmmd="";
            // objectoffset+5 skips the object number, ':', "PG" and one separator character.
            for(int vs=objectoffset+5;vs<local_data.length;vs++) { cmmd = cmmd + (char) local_data[vs];}
            if(Utils.debug)Log.w("################### class SerialPortAPI.PG1 ", "");
            if(cmmd.equals("Clear_Buffer")) {
                EPSOcontainer.disablechangelist();
                EPSOcontainer.defaultvalues();
                if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E00"));
            }

            else if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E02")); //E02
        }
        else {
            if(Utils.debug)Log.w("################### class SerialPortAPI.PG2 ", "");
            if (!settings.UDPactive) sendSerialPort(EPSOcomm.EPSOanswerframe(EPSOcomm.hexstringToASCII(receivedID), "1", serialLCD, "E05")); //E05
        }
    }

    /**
     * Answers a change poll with "@", this device's address character, one character per object
     * flagged in the change list and a terminator from hexstringToASCII("00"). With anysum, the
     * '~' poll path, a one-byte sum of everything before the terminator is appended after it.
     */
    private  void answer_anythingchange (byte[] local_data, int bytes, boolean anysum) {

        settings.currentdelaycom = 0; //zeruj opoznienie odpowiedzi EPSO
        if(!settings.isconnection) {
            if(Utils.debug)Log.w("################### class SerialPortAPI.receivedEPSO3", "connectionsignal");
            settings.connectionsignal = true;
        }
        settings.isconnection = true;
        String rezultat = "";

        String serialID = EPSOcomm.hexstringToASCII(Integer.toHexString(settings.rs485id));

        rezultat = "@" + serialID;

        // The change list is read through a fresh EPSOcontainer instance.
        EPSOcontainer container = new EPSOcontainer();
            boolean[] change = container.epsochangelist();
            for(int i=0;i<change.length;i++) {
                    if (change[i]) {
                        // Index i reports object i+1 as two hex digits turned into one character:
                        // index 9 is object 10, "A", padded to "0A".
                        String itemp = decimal2hex(i + 1);
                        if (itemp.length() == 1) itemp = "0" + itemp;
                        rezultat = rezultat + EPSOcomm.hexstringToASCII(itemp);
                    }
            }

        // Plain '?' poll: terminator only, no checksum.
        if(!anysum) {
            byte[] anyparamarray = (rezultat+EPSOcomm.hexstringToASCII("00")).getBytes(StandardCharsets.ISO_8859_1);

            if (settings.UDPactive) mUDP.sendUdp(anyparamarray);
            else sendSerialPort(anyparamarray);
        }
        else{
            // jednobajtowa suma kontrolna
            byte[] anyparamarray = rezultat.getBytes(StandardCharsets.ISO_8859_1);
            // Bytes are summed in a byte, so the sum wraps at 256: 0x40 + 0xC5 gives 0x05, sent
            // from "05"; & 0xFF keeps a negative byte from sign-extending into the hex text.
            byte sum=0;
            for (byte b : anyparamarray) sum += b;
            String temp = Integer.toHexString(sum & 0xFF);

            if(temp.length()==1) temp = "0"+temp;
            anyparamarray =(rezultat+EPSOcomm.hexstringToASCII("00")+EPSOcomm.hexstringToASCII(temp)).getBytes(StandardCharsets.ISO_8859_1);

            if (settings.UDPactive) mUDP.sendUdp(anyparamarray);
            else sendSerialPort(anyparamarray);
        }


    }

    /**
     * Toggles the output whose number is two decimal digits at indices 2 and 3: '1', '2' toggles
     * output 12.
     */
    private void command_output(byte[] local_data, int bytes){
        int outputnr=10* Character.getNumericValue(local_data[2]) + Character.getNumericValue(local_data[3]);
        EPSOcontainer.SetOutputValue(outputnr,!EPSOcontainer.GetOutputValue(outputnr));
    }

    /**
     * Opens the port on first use at settings.rs485baud and reuses it afterwards; closeSerialPort
     * sets the field back to null so the next call reopens it. An open failure is printed and
     * rethrown.
     */
    public SerialPort getSerialPort() throws SecurityException, IOException, InvalidParameterException {
        if (mSerialPort == null) {
            File file = new File("dev/ttymxc2") ;
            try {
                mSerialPort = new SerialPort(file, settings.rs485baud, 0);
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
           }
        return mSerialPort;
    }

    /**
     * Opens the port, takes both streams and starts the reader thread. Any exception is swallowed,
     * leaving the streams unset and no reader running.
     */
    public void openSerialPort(){

        try {
            mSerialPort = getSerialPort();
            mOutputStream = mSerialPort.getOutputStream();
            mInputStream = mSerialPort.getInputStream();
            mReadThread = new ReadThread();
            mReadThread.start();
        } catch (SecurityException e) {
        } catch (IOException e) {
        } catch (InvalidParameterException e) {
        }

    }

    /**
     * Interrupts the reader, which leaves its loop at the next isInterrupted check, then closes
     * and forgets the port.
     */
    public void closeSerialPort(){
        if( mReadThread != null)
            mReadThread.interrupt();
        if(mSerialPort != null){
            mSerialPort.close();
            mSerialPort = null;
        }

    }

    /**
     * Closes the port without clearing mSerialPort; every exception, including the one from a null
     * port, is ignored.
     */
    public void closeSerial() {
        try {
            mSerialPort.close();
        }
        catch (Exception e){
        }
    }

    /**
     * Writes the UTF-8 bytes of the text one at a time, printing and skipping past any failed
     * write; unlike sendSerialPort it does not flush.
     */
    public void sendSerialPortString(String text) {

        byte[] buffer = text.getBytes(StandardCharsets.UTF_8);
        String e3WrongFrame = new String(text);
        int t = buffer.length;
        for (int i = 0; i < t; i++) {

            try {
                mOutputStream.write(buffer[i]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes each byte, then flushes once. A null buffer is ignored; an IOException stops the
     * remaining bytes and is printed.
     */
    public void sendSerialPort(byte[] buffer) {

        if(buffer == null) return;
        try {
            for(int i=0; i<buffer.length;i++)
            {
                mOutputStream.write(buffer[i]);
                }
            mOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Frames longer than three bytes are logged when Utils.debug is set.
        if(buffer.length>3 && Utils.debug) Log.w("################### class SerialPortAPI.sendSerialPort ", EPSOcomm.byteToString(buffer, buffer.length));
    }

    /**
     * Converts a non-negative int to uppercase hex with no padding: 26 gives "1A", 0 gives "0". A
     * negative number yields an empty string because the loop never runs.
     */
    private static String decimal2hex(int d) {
        String digits = "0123456789ABCDEF";
        if (d == 0) return "0";
        String hex = "";
        while (d > 0) {
            int digit = d % 16;
            hex = digits.charAt(digit) + hex;
            d = d / 16;
        }
        return hex;
    }


    /**
     * Reads the input one byte at a time and passes each byte to onDataReceivedsingle on this
     * thread, so parsing and the replies it triggers run here. It stops when rece is false, when
     * interrupted, or when there is no input stream.
     */
    private class ReadThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (rece && !isInterrupted()) {
                int size;

                    try{
                        // Cleared before each read so element 0 never still holds the previous
                        // byte.
                        buff[0]=0;
                        if (mInputStream == null) {
                            if(Utils.debug)Log.w("################### class SerialPortAPI. ", "mInputStream == null");
                            return;
                        }
                        // A result of -1 at end of stream, or 0, is skipped and the loop reads
                        // again; an IOException is printed and the loop goes on.
                        size = mInputStream.read(buff);
                        if (size > 0)onDataReceivedsingle(buff);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
        }
    }

    /**
     * Counts 10 ms sleeps; after ten ticks without nextCmdChar zeroing EPSOTimeoutCount, the
     * parser is put back to idle so a frame cut off midway does not hold the state machine.
     */
    private class EPSOTimeoutThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (!isInterrupted()) {
                try {
                Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                EPSOTimeoutCount++;
                // bedziesuma and lockframe are left as they are; EPSOTimeoutCount is zeroed to
                // start the next count.
                if(EPSOTimeoutCount==10){firstpart=true; bylzz=false; nextchar=false; bylatylda=false; rxState = 0;    EPSOTimeoutCount=0;  }
            }
        }
    }

    }
