/*
 * Turns a scanned code string into an entry that is handed to EPSOcontainer.CDIaddqr. onRead
 * decrypts the text with AES_CBC using the configured key and may prefix it with "4000/8120/".
 * When the result is longer than nine characters, onRead sends a local "beep" broadcast and
 * forwards the result. QRgetcode is a separate parser. It pulls out a quoted value that starts
 * with "1000/" from the payload that follows a nine-byte header.
 */
package pl.renrevan.mctreader;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import pl.renrevan.mctreader.Utils.Utils;

public class QRCode {
    /**
     * Starts as true and is cleared by QRgetcode once a quoted "1000/" value is found; nothing in
     * this class sets it back to true.
     */
    Boolean nocode = true;

    public void onRead(String code1) {
        String code = "";
        // Empty input skips decryption and leaves code empty, so nothing is forwarded below.
        if (!settings.isEmptyString(code1)) {
            Logger.LogRoger("QRCode.onRead");
            // The key is held in a static field of AES_CBC and is assigned before the cipher
            // object is created.
            AES_CBC.SECRET_KEY_2 = settings.qrkey;
            if (Utils.debug) Log.w("###################QRCode key", settings.qrkey);
            AES_CBC aes = null;
            try {
                aes = new AES_CBC();
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (NoSuchPaddingException e2) {
                e2.printStackTrace();
            } catch (NoSuchAlgorithmException e3) {
                e3.printStackTrace();
            }

            // the all-F key means the code is not encrypted; a code that fails to decrypt is ignored
            if (!settings.qrkey.equals("FFFFFFFFFFFFFFFF")) {
                try {
                    // Any decryption failure returns at once, so no beep is sent and nothing is
                    // added.
                    code1 = aes.decrypt(code1);
                } catch (InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                    return;
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                    return;
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                    return;
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                    return;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return;
                }
            }
            // code now holds the decrypted text, or the raw input when the all-F key is
            // configured.
            code = code1;
        }

        // Utils.isEmptyString decides emptiness here, while settings.isEmptyString guards the
        // input above.
        String source = Utils.isEmptyString(code) ? "" : code;

        // When Utils.AddClass is set, a bare code gets the prefix. For example, "ABC" becomes
        // "4000/8120/ABC", which has 13 characters and passes the length check below, while an
        // unprefixed "ABC" would be dropped.
        if (!source.equals("none") && !source.isEmpty() && Utils.AddClass && !source.startsWith("4000/8120")) {
            source = "4000/8120/" + source;
        }
        // Only values longer than nine characters are accepted, and the literal "none" is always
        // rejected.
        if (!source.equals("none") && (source.length() > 9)) {

            // When no application context is stored, the beep broadcast is skipped, but the code
            // is still added.
            if (AutoStartUp.apContext != null) {
                Intent beep1Intent = new Intent("autostartwidget");
                beep1Intent.putExtra("generic", "beep");
                LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(beep1Intent);
            }
            EPSOcontainer.CDIaddqr(source);
            if (Utils.debug) Log.w("###################QRCode  CDIaddqr", source);
        }
    }

    /**
     * Returns "none" for input of 11 characters or fewer. Returns "" when the header bytes do not
     * match. Otherwise it returns the quoted value, or "none" when no such value is found.
     */
    private String QRgetcode(String data) {
        // getBytes uses the platform default charset, so for non-ASCII text the byte count can
        // differ from data.length().
        byte[] qr = data.getBytes();
        String decode = "none";
        if (data.length() > 11) {
            if (Utils.debug)
                Log.w("###################QRCode @@@ QRgetcode (qr.length()>11)", data);
            byte[] pdecode = new byte[qr.length - 9];
            // payload must start with the "RC?ACCESS" marker (byte 2 is not checked)
            if ((qr[0] == 0x52) && (qr[1] == 0x43) && (qr[3] == 0x41) && (qr[4] == 0x43) && (qr[5] == 0x43) && (qr[6] == 0x45) && (qr[7] == 0x53) && (qr[8] == 0x53)) {
                for (int i = 0; i < (qr.length - 9); i++) {
                    pdecode[i] = qr[i + 9];
                    if (Utils.debug)
                        Log.w("###################QRCode @@@ QRgetcode (qr.length()>11)", "RC ACCESS FOUND");

                }

                int begin = 0;
                int end = 0;
                // The loop checks every quote followed by "1000/" without breaking, so the last
                // match sets begin, the index just after that quote. The bound qr.length-15 equals
                // pdecode.length-6, which keeps i+5 inside the array.
                for (int i = 0; i < (qr.length - 15); i++) {
                    if (pdecode[i] == '\"') {
                        if ((pdecode[i + 1] == '1') && (pdecode[i + 2] == '0') && (pdecode[i + 3] == '0') && (pdecode[i + 4] == '0') && (pdecode[i + 5] == '/')) {
                            nocode = false;
                            begin = i + 1;
                        }
                    }
                }

                if (!nocode) {
                    // Finds the first quote after begin; setting i to qr.length ends the loop.
                    for (int i = begin + 1; i < (qr.length - 2); i++) {
                        if (pdecode[i] == '\"') {
                            end = i;
                            i = qr.length;
                        }
                    }
                }
                int size;
                // For example, if pdecode holds the bytes x"1000/5", then begin is 2 and end is 8,
                // so the six bytes 1000/5 are returned.
                if (begin < end) {
                    size = end - begin;
                    byte[] pdecodetmp = new byte[size];
                    for (int i = 0; i < size; i++) {
                        pdecodetmp[i] = pdecode[begin + i];
                    }
                    decode = EPSOcomm.byteToString(pdecodetmp, size);
                }
            } else decode = "";
        } else {
            if (Utils.debug) Log.w("###################QRCode @@@ QRgetcode code", "");
        }
        return decode;
    }
}
