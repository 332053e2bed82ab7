/*
 * Drives the app's two serial jobs end to end over in-memory pipes instead of device files. Each
 * Line wraps two NIO pipes, gives the app a SerialPort whose streams are the pipe ends, and copies
 * every byte the app writes into a queue on a daemon thread. RS485 tests build framed questions
 * (FF FF, 'M', id, command, sub, length, parameter, CRC16 low byte first), push them into the bus
 * line and parse the 'S' answer frame back into "cmd:data". Change polls use the short '?' and '~'
 * forms. The ports open once, in the first @Before, and stay in static fields, while every test
 * reapplies the RS485 settings and container defaults first.
 */
package pl.renrevan.mctreader;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import pl.renrevan.mctreader.NodesWireless.SDVWireless;
import pl.renrevan.mctreader.Utils.UtilsSoundPoolHelper;
import pl.renrevan.mctreader.database.DBHelper;

/**
 * The serial jobs as the controller sees them: the RS485 slave (SerialPortAPI) and the reader/LED
 * master (SerialPortAPI2) are opened as the service's tasks open them, each on a line made of two
 * pipes whose far ends this test holds. The terminal keeps the default RS485 id 1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextToastShadow.class)
public class SerialPortAPITest {

    /** One serial line: the app's SerialPort reads and writes pipes; the test plays the far end. */
    static class Line {
        /**
         * toApp carries what the test writes into what the app reads; fromApp carries what the app
         * writes, which the drain thread moves into got.
         */
        final Pipe toApp = Pipe.open();
        final Pipe fromApp = Pipe.open();
        /**
         * Holds each byte the app wrote as an unsigned value 0..255, in arrival order. It is
         * unbounded and shared by all tests, so callers clear it before a question to avoid
         * matching bytes left from earlier traffic.
         */
        final BlockingQueue<Integer> got = new LinkedBlockingQueue<>();

        Line() throws IOException {
            // The drain reads until read returns -1 or throws, so bytes are queued even while no
            // test is waiting for them.
            Thread drain = new Thread(() -> {
                InputStream in = Channels.newInputStream(fromApp.source());
                try {
                    for (int b; (b = in.read()) >= 0; ) got.add(b);
                } catch (IOException e) {
                    // line dropped
                }
            });
            // Daemon, so a read still blocked on an open pipe does not keep the JVM alive once the
            // tests end.
            drain.setDaemon(true);
            drain.start();
        }

        SerialPort port() throws IOException {
            // Only the two stream getters are overridden, so everything the app reads or writes
            // through this port goes through the pipes.
            return new SerialPort(new File("/dev/null"), 0, 0) {
                @Override
                public InputStream getInputStream() {
                    return Channels.newInputStream(toApp.source());
                }

                @Override
                public OutputStream getOutputStream() {
                    return Channels.newOutputStream(fromApp.sink());
                }
            };
        }

        void send(byte[] bytes) throws IOException {
            // A blocking pipe write that returns once the bytes sit in the pipe, not once the app
            // has read them.
            toApp.sink().write(ByteBuffer.wrap(bytes));
        }

        Integer next(long millis) throws InterruptedException {
            // Returns null when nothing arrives within millis; frame relies on this to report that
            // no frame came.
            return got.poll(millis, TimeUnit.MILLISECONDS);
        }

        int next() throws InterruptedException {
            // Used inside a frame, where a missing byte must fail the test with "no answer" after
            // three seconds instead of returning null.
            Integer b = next(3000);
            assertNotNull("no answer", b);
            return b;
        }

        /** The next frame (after its FF FF: 'M' or 'S' .. CRC) or null if none comes in time. */
        byte[] frame(long millis) throws InterruptedException {
            Integer b;
            // ff counts the 0xFF bytes seen in a row and is updated from the byte just read, so a
            // type byte is accepted only after at least two 0xFF. Example: FF FF 'S' stops at 'S',
            // while FF 'S' resets ff to 0 and the search goes on.
            for (int ff = 0; ; ff = b == 0xFF ? ff + 1 : 0) {
                b = next(millis);
                if (b == null) return null;
                if (ff >= 2 && (b == 'M' || b == 'S')) break;
            }
            ByteArrayOutputStream f = new ByteArrayOutputStream();
            f.write(b);
            // The four header bytes after the type: id, command, sub and data length.
            for (int i = 0; i < 4; i++) f.write(next());
            // n counts data bytes only; the two bytes after the data are the CRC.
            int n = f.toByteArray()[4];
            for (int i = 0; i < n + 2; i++) f.write(next());
            byte[] all = f.toByteArray();
            byte[] body = new byte[5 + n];
            System.arraycopy(all, 0, body, 0, body.length);
            // The CRC covers the type byte through the last data byte, not the FF FF lead-in, and
            // is compared with the trailing two bytes read low byte first: a CRC of 0x1234 arrives
            // as 34 12.
            int crc = EPSOcomm.crc16(body);
            assertEquals("CRC", crc, (all[5 + n] & 0xFF) | (all[6 + n] & 0xFF) << 8);
            // The returned array starts at the type byte: [0] type, [1] id, [2] command, [3] sub,
            // [4] length, data from [5], then the two CRC bytes.
            return all;
        }
    }

    /**
     * Static so the ports opened by the first test stay open, with the same pipes and app threads,
     * for every later test of this class.
     */
    static Line bus;
    static Line reader;
    static SerialPortAPI api;
    static SerialPortAPI2 api2;

    @Before
    public void openPorts() throws Exception {
        // what the service's onCreate gives the serial jobs (context, I/O lists, sounds); the service
        // itself is not created: its one-second timer thread would run on into other test classes
        Application app = RuntimeEnvironment.getApplication();
        AutoStartUp.apContext = app;
        EPSOcontainer.InitIO();
        AutoStartUp.mSoundPoolHelper = new UtilsSoundPoolHelper(1, app);
        AutoStartUp.mSoundBeep = AutoStartUp.mSoundPoolHelper.load(app, R.raw.beep_1x_50ms, 1);
        AutoStartUp.mSoundOk = AutoStartUp.mSoundPoolHelper.load(app, R.raw.beep_3x_50ms_ok, 1);
        AutoStartUp.mSoundDeny = AutoStartUp.mSoundPoolHelper.load(app, R.raw.beep_2x_750ms_deny, 1);
        AutoStartUp.mSoundPT_05 = AutoStartUp.mSoundPoolHelper.load(app, R.raw.pt_05, 1);
        // Opens only before the first test, because closePorts runs once after the whole class and
        // then nulls these fields.
        if (bus == null) {
            bus = new Line();
            api = new SerialPortAPI();
            // Assigned before openSerialPort; the missing-ports test shows that an API with no
            // port set opens without starting a read thread.
            api.mSerialPort = bus.port();
            api.openSerialPort();
            reader = new Line();
            api2 = new SerialPortAPI2();
            api2.mSerialPort = reader.port();
            api2.openSerialPort2();
        }
        // Reapplied every time because tests change the id, the UDP switch and the encryption
        // flag; question and poll read settings.rs485id when they build a frame.
        settings.rs485id = 1;
        settings.rs485baud = 9600;
        settings.UDPactive = false;
        EPSOcontainer.com485passenable = false;
        EPSOcontainer.disablechangelist();
        EPSOcontainer.defaultvalues();
        // Runs main-looper work queued by the defaults, then drops any bytes the app sent
        // meanwhile, so the first answer a test reads is its own.
        idle();
        bus.got.clear();
    }

    /** Ends the ports' threads as the ports' own close does. */
    @AfterClass
    public static void closePorts() throws Exception {
        // Static and run once after all tests of the class, stopping the threads shared by every
        // test.
        api.closeSerialPort();
        api2.closeSerialPort2();
        // Nulling the lines makes openPorts open fresh ports if this class runs again in the same
        // JVM.
        bus = reader = null;
    }

    private static Thread thread(Object api, String field) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses; the result
        // is null when the field holds no thread.
        java.lang.reflect.Field f = api.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (Thread) f.get(api);
    }

    @Test
    public void missingPortsOpenQuietlyAndClosedPortsEndTheirThreads() throws Exception {
        // no dev/ttymxc2 or dev/ttymxc0 here: the tasks end without an exception and start no thread
        SerialPortAPI none = new SerialPortAPI();
        none.openSerialPort();
        assertNull(thread(none, "mReadThread"));
        SerialPortAPI2 none2 = new SerialPortAPI2();
        none2.openSerialPort2();
        assertNull(thread(none2, "mSendThread"));

        SerialPortAPI rs485 = new SerialPortAPI();
        rs485.mSerialPort = new Line().port();
        rs485.openSerialPort();
        SerialPortAPI2 module = new SerialPortAPI2();
        module.mSerialPort = new Line().port();
        module.openSerialPort2();
        Thread.sleep(1000); // the sender is past its first pause
        Thread[] threads = {thread(rs485, "mReadThread"), thread(module, "mReadThread"), thread(module, "mSendThread")};
        rs485.closeSerialPort();
        module.closeSerialPort2();
        for (Thread t : threads) {
            // Each join waits up to two seconds; a thread still alive fails the test with its
            // class name as the message.
            t.join(2000);
            assertFalse(t.getClass().getName(), t.isAlive());
        }
    }

    private static void idle() {
        // Runs pending main-looper tasks so posted toasts, broadcasts and view changes happen
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a full question frame. Example: cmd '3', sub 0, param "1:NA" gives FF FF 'M' 01 '3'
     * 00 04 '1' ':' 'N' 'A' then two CRC bytes, 13 bytes in all.
     */
    static byte[] question(char cmd, int sub, byte[] param) {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write('M');
        f.write(settings.rs485id);
        f.write(cmd);
        f.write(sub);
        f.write(param.length);
        f.write(param, 0, param.length);
        int crc = EPSOcomm.crc16(f.toByteArray());
        // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so these two calls write the
        // CRC's low byte and then its high byte.
        f.write(crc);
        f.write(crc >> 8);
        byte[] body = f.toByteArray();
        byte[] all = new byte[body.length + 2];
        all[0] = all[1] = (byte) 0xFF;
        System.arraycopy(body, 0, all, 2, body.length);
        return all;
    }

    /** Sends a question and returns the answer as "cmd:data" ("3:" read, "1:" write), or null. */
    private String ask(char cmd, String param) throws Exception {
        // Clears leftovers so frame finds the answer to this question and not an earlier frame.
        bus.got.clear();
        bus.send(question(cmd, 0, param.getBytes(UTF_8)));
        // null means no answer frame within 1.5 s; the encryption test uses this to show that a
        // plain question is ignored.
        byte[] f = bus.frame(1500);
        if (f == null) return null;
        assertEquals('S', f[0]);
        assertEquals(settings.rs485id, f[1]);
        assertEquals(0, f[3]);
        // The answer's command byte gives its kind: '3' carries a read value, '1' a status code
        // such as E00 or E05.
        return (char) f[2] + ":" + new String(f, 5, f[4], UTF_8);
    }

    private String read(String param) throws Exception {
        return ask('3', param);
    }

    private String write(String param) throws Exception {
        return ask('1', param);
    }

    /** Change poll '?': the numbers of the objects the terminal reports as changed. */
    private List<Integer> poll() throws Exception {
        bus.got.clear();
        // The short poll has no FF FF lead-in, header or CRC: only '?' and the terminal id. The
        // reply is '@', the id, the changed object numbers and a closing 0.
        bus.send(new byte[] {'?', settings.rs485id});
        assertEquals('@', bus.next());
        assertEquals(settings.rs485id, bus.next());
        List<Integer> changed = new ArrayList<>();
        // Object numbers come one byte each and 0 ends the list.
        for (int b; (b = bus.next()) != 0; ) changed.add(b);
        return changed;
    }

    /**
     * local collects every intent the single receiver gets; listen may be called for several
     * actions, each registering this same receiver for another filter.
     */
    private final List<Intent> local = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            local.add(intent);
        }
    };

    private void listen(String action) {
        LocalBroadcastManager.getInstance(AutoStartUp.apContext).registerReceiver(receiver, new IntentFilter(action));
    }

    @After
    public void stopListening() {
        // Runs after each test so intents sent in one test are not collected by a receiver left
        // registered from another.
        LocalBroadcastManager.getInstance(AutoStartUp.apContext).unregisterReceiver(receiver);
    }

    private boolean heard(String extra, String value) {
        // Idles first so broadcasts delivered through the main looper reach local before it is
        // searched.
        idle();
        for (Intent i : local) if (value.equals(i.getStringExtra(extra))) return true;
        return false;
    }

    @Test
    public void readsAnswerEachObjectsAttributes() throws Exception {
        // Parameters are "object:attribute" with the object number in hex; each expected value is
        // what the defaults give.
        assertEquals("3:DEV", read("1:NA"));
        assertEquals("3:INP 1", read("2:NA"));
        assertEquals("3:OUT 1", read("23:NA"));
        assertEquals("3:1", read("1:ID"));
        assertEquals("3:10", read("1:BR"));
        assertEquals("3:00000000", read("1:DF"));
        assertEquals("3:00E55555", read("49:OT"));
        assertEquals("3:Keypad", read("49:CM"));
        assertEquals("3:E14", read("1:RP"));
        // The clock value changes with the current time, so only its shape is checked.
        assertTrue(read("4C:SV").matches("3:NO:[0-9A-F]{2}[1-9A-C][0-9A-F]{2}[1-7] [0-9A-F]{6}"));
        // An unknown object answers with command '1' and an error code, not with a '3' value.
        assertEquals("1:E11", read("FF:NA"));
        assertEquals("1:E05", write("2:SV:1"));
        assertEquals("1:E05", write("1:NA:X"));
        // the same question in a UDP datagram, its FF FF lead-in before the header byte
        EPSOparse udp = new EPSOparse();
        udp.mSerialPortAPI = api;
        bus.got.clear();
        udp.UDPEPSOque(question('3', 0, "1:NA".getBytes(UTF_8)));
        assertEquals("3:DEV", decode(bus.frame(1500)));
    }

    @Test
    public void pollListsChangedObjectsUntilTheControllerReadsThem() throws Exception {
        // Starts from an empty change list so only the keypad entry and card added below can show
        // up.
        EPSOcontainer.disablechangelist();
        assertFalse(poll().contains(0x49));
        EPSOcontainer.kbdval = "";
        EPSOcontainer.KBDadd("7");
        EPSOcontainer.CDIaddPIN("1234");
        List<Integer> changed = poll();
        assertTrue(changed.contains(0x49));
        assertTrue(changed.contains(0x43));
        // Reading an object's value removes it from the change list, as the two polls after these
        // reads show.
        assertEquals("3:NO:7", read("49:SV"));
        assertEquals("3:NO:1000/0080/1234/N", read("43:SV"));
        assertFalse(poll().contains(0x49));
        assertFalse(poll().contains(0x43));

        // '~' poll: same list, then the 8-bit sum of the reply before its 00
        EPSOcontainer.KBDadd("8");
        bus.got.clear();
        // The reply list here also holds the leading '@' and the id, so the sum covers every byte
        // before the 00. Example: if only 49 were listed, 0x40 + 0x01 + 0x49 gives 0x8A.
        bus.send(new byte[] {'~', 1, 0x7F});
        int sum = 0;
        List<Integer> list = new ArrayList<>();
        for (int b; (b = bus.next()) != 0; ) {
            list.add(b);
            sum += b;
        }
        assertEquals(sum & 0xFF, bus.next());
        assertEquals('@', (int) list.get(0));
        assertTrue(list.contains(0x49));
    }

    @Test
    public void clearBufferDropsPendingChanges() throws Exception {
        EPSOcontainer.KBDadd("1");
        assertTrue(poll().contains(0x49));
        // Clear_Buffer is accepted with E00, any other PG value on object 1 gives E02, and PG on
        // another object gives E05.
        assertEquals("1:E00", write("1:PG:Clear_Buffer"));
        assertFalse(poll().contains(0x49));
        assertEquals("1:E02", write("1:PG:Other"));
        assertEquals("1:E05", write("2:PG:Clear_Buffer"));
    }

    @Test
    public void outputWritesSwitchOutputsAndTellTheWidgets() throws Exception {
        listen("autostartwidget");
        // Object 23 drives output 1 and 24 drives output 2; 1, 0 and ON are accepted as values.
        assertEquals("1:E00", write("23:SV:1"));
        assertTrue(EPSOcontainer.GetOutputValue(1));
        assertTrue(heard("output", "1"));
        assertEquals("1:E00", write("23:SV:0"));
        assertFalse(EPSOcontainer.GetOutputValue(1));
        assertEquals("1:E00", write("24:SV:ON"));
        assertTrue(EPSOcontainer.GetOutputValue(2));
        // A value that is not accepted gets no answer at all, so ask returns null after its wait.
        assertNull(write("24:SV:X"));
    }

    @Test
    public void lcdWritesShowTheirText() throws Exception {
        listen("autostartwidget");
        listen(SerialPortAPI.BROADCAST_ACTION);
        // The Java literal puts a backslash before the colon on the wire, and the toast shows a
        // plain colon; text without the leading @ row marker is refused with E30.
        assertEquals("1:E00", write("4A:SV:@1Hello\\:there"));
        idle();
        assertEquals("Hello:there", ShadowToast.getTextOfLatestToast().toString());
        assertEquals("1:E30", write("4A:SV:Hello"));

        assertEquals("1:E00", write("4B:SV:$e@1Hall"));
        assertEquals("Hall", EPSOcontainer.lcd2r1);
        assertEquals("1:E00", write("4D:SV:@2Row two"));
        assertEquals("Row two", EPSOcontainer.lcd3r2);
        assertTrue(heard("lcdnr", "3"));
        assertEquals("1:E00", write("4F:SV:@1Five"));
        assertEquals("Five", EPSOcontainer.lcd5text);
        assertTrue(heard("lcdnr", "5"));
        assertEquals("1:E00", write("50:SV:$e@1Line"));
        assertEquals("Line", EPSOcontainer.lcd6r1);
        assertEquals(" ", EPSOcontainer.lcd6r2);
        // Object 50 broadcasts all eight rows joined by CRLF, and a row not written holds a single
        // space.
        assertTrue(heard(SerialPortAPI.EXTRA_TLCD6, "Line\r\n \r\n \r\n \r\n \r\n \r\n \r\n "));
    }

    @Test
    public void wirelessObjectsFollowTheBuiltInOnes() throws Exception {
        // Stores one wireless device; after PreinitSDV the object count read from 1:OB is 51, this
        // device answers as object 51 and object 52 does not exist.
        new DBHelper(AutoStartUp.apContext).insertSDV(new SDVWireless(1, 1, "WiFi", 1, "OUT 38", "OUT38", "00020000", "01",
                "Light", "NO", true, "AABBCCDDEEFF", false, "RE:", false));
        EPSOcontainer.PreinitSDV();
        listen("autostartwidget");
        assertEquals("3:51", read("1:OB"));
        assertEquals("3:OUT 38", read("51:NA"));
        assertEquals("3:01", read("51:OT"));
        assertEquals("1:E00", write("51:SV:1"));
        assertEquals("3:NO:AL", read("51:SV"));
        assertTrue(heard("SDVoutput", "38"));
        assertEquals("1:E11", read("52:SV"));
    }

    @Test
    public void buzzerPlaysTheAskedSound() throws Exception {
        assertEquals("1:E00", write("44:SV:OK"));
        // Each accepted buzzer value is checked by the raw resource the sound pool played; BEEP is
        // refused with E30.
        assertTrue(shadowOf(AutoStartUp.mSoundPoolHelper).wasResourcePlayed(R.raw.beep_3x_50ms_ok));
        assertEquals("1:E00", write("44:SV:.DENY"));
        assertTrue(shadowOf(AutoStartUp.mSoundPoolHelper).wasResourcePlayed(R.raw.beep_2x_750ms_deny));
        assertEquals("1:E00", write("44:SV:PT=05-04-02"));
        assertTrue(shadowOf(AutoStartUp.mSoundPoolHelper).wasResourcePlayed(R.raw.pt_05));
        assertEquals("1:E30", write("44:SV:BEEP"));
    }

    @Test
    public void rtcWriteSetsTheClock() throws Exception {
        // 2031-07-15 (day 3 of the week) 12:30:05, fields in hex
        assertEquals("1:E00", write("4C:SV:1F70F3 0C1E05"));
        Calendar c = Calendar.getInstance();
        c.set(2031, 6, 15, 12, 30, 5);
        // Compared in whole seconds, so the time the write and read take does not matter.
        assertEquals(c.getTimeInMillis() / 1000, SystemClock.uptimeMillis() / 1000);
        // A value with only the first field, without the time part, is refused with E02.
        assertEquals("1:E02", write("4C:SV:1F70F3"));
    }

    @Test
    public void readerCardAndLedsTravelBetweenControllerAndModule() throws Exception {
        // the module answers the app's next question for the card reader with a card
        byte[] f;
        // The app keeps asking the module; frames are skipped until one asks for "11:SV".
        do {
            f = reader.frame(3000);
            assertNotNull("the app asks the reader", f);
        } while (!new String(f, 5, f[4], UTF_8).equals("11:SV"));
        byte[] card = "NO:12345678".getBytes(UTF_8);
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        // Both replies end in two zero bytes where a CRC would go; the zero-length reply comes
        // before the one with the card.
        answer.write(new byte[] {(byte) 0xFF, (byte) 0xFF, 'S', 0x10, '3', 0, 0, 0, 0}); // an empty answer first
        answer.write(new byte[] {(byte) 0xFF, (byte) 0xFF, 'S', 0x10, '3', 0, (byte) card.length});
        answer.write(card);
        answer.write(new byte[] {0, 0});
        reader.send(answer.toByteArray());
        long end = System.currentTimeMillis() + 3000;
        while (!poll().contains(0x43) && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals("3:NO:12345678", read("43:SV"));
        assertFalse(poll().contains(0x43));

        // an LED object written by the controller goes on to the module
        assertEquals("1:E00", write("45:SV:RT2+0000"));
        assertTrue(readerGets("9:SV:RT2+0000"));

        // link lost and back: the module's LEDs say so
        settings.isconnection = false;
        settings.connectionsignal = true;
        assertTrue(readerGets("A:SV:RT2+0000"));
        assertTrue(readerGets("C:SV:RT2+0000"));
        Thread.sleep(300);
        read("1:NA");
        assertTrue(readerGets("A:SV:0"));
    }

    private boolean readerGets(String param) throws Exception {
        // Reads frames for up to five seconds, skipping the app's other questions, until a write
        // frame carries exactly this parameter.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            byte[] f = reader.frame(5000);
            if (f != null && f[2] == '1' && new String(f, 5, f[4], UTF_8).equals(param)) return true;
        }
        return false;
    }

    @Test
    public void encryptedQuestionsGetEncryptedAnswers() throws Exception {
        EPSOenc.PASSSHIFT = 0;
        EPSOenc.e3DefinePASSSHIFT("secret");
        EPSOcontainer.com485passenable = true;
        // One past the terminal's counter; the same bytes sent again are answered with E70 and the
        // counter as six lowercase hex digits.
        long counter = EPSOenc.PCNT + 1;

        byte[] sent = encrypted("1:NA", counter);
        bus.send(sent);
        byte[] f = bus.frame(1500);
        assertNotNull(f);
        // Sub 0x08 marks the encrypted answer, as it marks the encrypted question built by
        // encrypted.
        assertEquals(0x08, f[3]);
        assertEquals("DEV", decrypt(f));

        assertNull("plain questions are dropped", read("1:NA"));
        bus.send(sent);
        assertEquals("1:E70" + String.format("%06x", counter), decode(bus.frame(1500)));
    }

    private static byte[] encrypted(String param, long counter) {
        // Sets the shared counter only while encrypt runs, then restores it so the terminal's own
        // counter is not changed by the test.
        long pcnt = EPSOenc.PCNT;
        EPSOenc.PCNT = counter;
        byte[] block = EPSOenc.encrypt(param);
        EPSOenc.PCNT = pcnt;
        return question('3', 0x08, block);
    }

    private static String decrypt(byte[] f) {
        // The seed XORs PASSSHIFT with data bytes f[7], f[6], f[5] and f[8], high to low; each
        // later byte is XORed with bits 16..23 of the next pseudo-random value. Example: a data
        // length of 7 leaves 3 text bytes, "DEV".
        EPSOenc.setRandSeed(EPSOenc.PASSSHIFT ^ ((long) (f[7] & 0xFF) << 24 | (f[6] & 0xFF) << 16 | (f[5] & 0xFF) << 8 | (f[8] & 0xFF)));
        byte[] data = new byte[f[4] - 4];
        for (int i = 0; i < data.length; i++) data[i] = (byte) (f[9 + i] ^ (EPSOenc.pseudoRandomU32() >> 16));
        return new String(data, UTF_8);
    }

    private static String decode(byte[] f) {
        // Same "cmd:data" form as ask returns, without its header checks.
        return (char) f[2] + ":" + new String(f, 5, f[4], UTF_8);
    }
}
