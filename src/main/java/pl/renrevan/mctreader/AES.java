/*
 * Encrypts text or raw bytes with AES under a key made from the UTF-8 bytes of a string and
 * returns Base64, and decrypts Base64 back to text. Each constructor builds the key spec and one
 * Cipher that both directions share. Every encrypt or decrypt call re-initialises that cipher in
 * its own mode before doFinal, so calls on one instance must not overlap.
 */
package pl.renrevan.mctreader;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {
    private static final String SECRET_KEY_1 = "YOUR_SECRET_KEY1";
    /**
     * Read by the no-argument constructor when it runs, so changing it affects only instances made
     * afterwards.
     */
    public static String SECRET_KEY_2 = "YOUR_AES_KEY_16B";

    private SecretKeySpec secretKeySpec;
    private IvParameterSpec ivParameterSpec;
    private Cipher cipher;

    public AES() throws UnsupportedEncodingException, NoSuchPaddingException, NoSuchAlgorithmException {
        secretKeySpec = new SecretKeySpec(SECRET_KEY_2.getBytes("UTF-8"), "AES");

        // ECB with PKCS5 padding takes no IV and pads to whole 16-byte blocks: a 5-byte input
        // gives 16 bytes, which is 24 Base64 characters.
        cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
    }

    public String encrypt(String data) throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException {

        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);

        return Base64.encodeToString(
                cipher.doFinal(data.getBytes()),
                Base64.DEFAULT);
    }

    /**
     * Bad Base64 throws IllegalArgumentException, and a decoded length that is not a multiple of
     * 16 throws IllegalBlockSizeException.
     */
    public String decrypt(String encryptedData) throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, IllegalArgumentException {

        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);

        byte[] original = cipher.doFinal(Base64.decode(encryptedData, Base64.DEFAULT));

        return new String(original);
    }


    /**
     * If either step fails, the error is only printed and the field stays null, so later encrypt
     * or decrypt calls throw NullPointerException.
     */
    public AES(String SECRET_KEY_2) {
        try {
            secretKeySpec = new SecretKeySpec(SECRET_KEY_2.getBytes("UTF-8"), "AES");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }


    // dane w bytach
    public String encrypt(byte[] data) throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException {

        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);

        // NO_WRAP gives one line with no trailing newline, unlike the DEFAULT output of the String
        // overload.
        return Base64.encodeToString(
                cipher.doFinal(data),
                Base64.NO_WRAP);
    }


}
