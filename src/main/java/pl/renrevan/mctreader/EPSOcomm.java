/*
 * Builds byte frames for a serial-style protocol, and holds the checksum and string helpers that
 * these frames need. Each frame is a run of 0xFF preamble bytes, then a header of a marker char
 * ('S' for an answer, 'M' for a question), an id, type fields and a single length char, then the
 * payload, then a two-byte CRC written low byte first. crc16 produces the checksum, which
 * addcrcfromString or addcrcfromByte appends, and joinbytearray puts the preamble in front.
 * EPSOanswerframe reads and clears the shared flag EPSOenc.SendEncrypt to choose between a plain
 * payload and one from EPSOenc.encrypt.
 */
package pl.renrevan.mctreader;

import android.util.Log;

import pl.renrevan.mctreader.Utils.Utils;

public class EPSOcomm {

    static public byte[] ramkatest;
    static public boolean emctanswer = true;


    /**
     * Byte-wise, table-free CRC-16 with the CCITT polynomial 0x1021 and start value 0xFFFF; an
     * empty buffer returns 0xFFFF.
     */
    static  int crc16(final byte[] buffer) {
        int crc = 0xFFFF;


        for (int j = 0; j < buffer.length ; j++) {
            // Masking stops a negative byte from sign-extending into the upper bits.
            int i = buffer[j] & 0x00FF;
            crc = (((crc << 8) | (crc >>> 8)) & 0xffff) ^ (i & 0xFF);
            crc ^= ((crc & 0xFF) >> 4);
            crc ^= (crc << 12) & 0xFFFF;
            crc ^= ((crc & 0xFF) << 5) & 0xFFFF;
        }
        crc &= 0xffff;
        return crc;
    }

    /**
     * Takes the string's bytes in the platform default charset.
     */
    int crc (final String buffer){
        byte[] b = buffer.getBytes();
        return crc16( b);
    }


    /**
     * Returns a new array holding input followed by its CRC, low byte first; for example, a CRC of
     * 0x1234 appends 0x34 and then 0x12.
     */
    static byte[] addcrcfromByte ( byte[] input ){

        int crc16  =  crc16 (input );
        //  kolejnosc crc od mniejszej do wiekszej
        byte[] crcbyte = new byte[2];
        for ( int i = 0; i < 2; i++)
            crcbyte[i] = (byte) (crc16 >>> (i * 8));

        byte output[] = new byte [input.length +  2 ];
        for (int i = 0; i <  input.length ; i++){
            output[i] = input[i];
        }

        for (int i = 0; i < 2; i++){
            output[i + input.length ] = crcbyte[i] ;
        }


        return output;
    }

    /**
     * The plain frame is FF FF 'S' id ctype stype len payload crcLo crcHi. The CRC covers
     * everything from 'S' through the payload but not the preamble.
     */
    static byte[] EPSOanswerframe(String id, String ctype , String stype, String inputstring) {
        byte[] input;
        byte[] frame = null;

        if (!EPSOenc.SendEncrypt){
            input = inputstring.getBytes();
            String dl = Integer.toHexString(input.length);
            int dl2 = input.length;
            // Removes one trailing char at a time until the encoded payload is at most 32 bytes,
            // so the length fits in one char; a multi-byte char can drop more than one byte per
            // step.
            if ( dl2 > 32 ){
                do{
                    inputstring = inputstring.substring(0, inputstring.length() - 1);
                    dl2 = inputstring.getBytes().length;
                }while ( dl2 > 32 );
            }
            dl = Integer.toHexString(dl2);
            // Pads to two hex digits so that the length becomes exactly one char; for example, 3
            // becomes "03" and then char 0x03.
            if (dl.length() == 1)
                dl = "0" + dl;
            dl = hexstringToASCII(dl);
            dl = "S" + id + ctype + stype + dl + inputstring;
            input =  addcrcfromString( dl );
            byte[] b = new byte[2];
            b[0] = (byte) 0xff;
            b[1] = (byte) 0xff;
            frame = joinbytearray ( b ,  input  );

        }else{

            if (Utils.debug) Log.w("################### EPSOcomm.EPSOanswerframe", "EPSOenc.SendEncrypt =" + EPSOenc.SendEncrypt );
            // The encrypted payload is four header bytes plus one byte per data byte, and it is
            // not truncated.
            input  = EPSOenc.encrypt(    inputstring   );
            int dl =  input.length;
            // In the encrypted frame, char 0x08 takes the place of stype.
            String h = hexstringToASCII("08");
            String dl2 = Integer.toHexString(dl);
            if (dl2.length() == 1)
                dl2 = "0" + dl2;

            dl2 = hexstringToASCII(dl2);

            dl2 = "S" + id + ctype + h + dl2  ;
            byte[] s = dl2.getBytes()  ;

            input = joinbytearray (   s , input    );
            // The CRC is added after joining, so it covers both the header and the ciphertext.
            input =  addcrcfromByte( input );
            byte[] b = new byte[2];
            b[0] = (byte) 0xff;
            b[1] = (byte) 0xff;
            frame = joinbytearray ( b ,  input  );
            // Clearing the flag means only this one answer is sent encrypted.
            EPSOenc.SendEncrypt = false;

        }

        return frame;
    }


    /**
     * Same layout as the plain answer, but with the 'M' marker and no truncation; the length is
     * the char count of iv.
     */
    static  byte[] EPSOquestionframe (String id, String ctype, String stype, String iv){
        String dl = Integer.toHexString(iv.length());
        if (dl.length() == 1)
            dl = "0" + dl;

        dl = hexstringToASCII(dl);

        dl = "M" + id + ctype + stype + dl + iv;
        byte[] input =  addcrcfromString( dl );
        byte[] b = new byte[2];
        b[0] = (byte) 0xff;
        b[1] = (byte) 0xff;
        input = joinbytearray ( b ,  input  );
        return input;
    }

    /**
     * Like a question frame, but with mref in the stype slot and a four-byte 0xFF preamble.
     */
    static byte[] EPSOeMCTsetframe (String id, String ctype, String mref, String sref, String iv){
        String dl = Integer.toHexString(iv.length());
        if (dl.length() == 1)
            dl = "0" + dl;

        dl = hexstringToASCII(dl);

        dl = "M" + id + ctype + mref + dl + iv;
        byte[] input =  addcrcfromString( dl );
        byte[] b = new byte[4];
        b[0] = (byte) 0xff;
        b[1] = (byte) 0xff;
        b[2] = (byte) 0xff;
        b[3] = (byte) 0xff;
        input = joinbytearray ( b ,  input  );
        return input;
    }

    /**
     * Returns a new array of a followed by b; neither input is changed.
     */
    static byte[] joinbytearray ( byte[] a, byte[] b ){
        byte output[] = new byte [a.length + b.length];
        for (int i = 0; i <  a.length ; i++){
            output[i] = a[i];
        }

        for (int i = 0; i < b.length; i++){
            output[i + a.length] = b[i] ;
        }

        return output;
    }

    public static String[] joinStringarray ( String[] a, String[] b ){
        String output[] = new String [a.length + b.length];
        for (int i = 0; i <  a.length ; i++){
            output[i] = a[i];
        }

        for (int i = 0; i < b.length; i++){
            output[i + a.length] = b[i] ;
        }

        return output;
    }


    /**
     * Same as addcrcfromByte, starting from the string's default-charset bytes.
     */
    static byte[] addcrcfromString ( String stringin ){
        byte[] input = stringin.getBytes();
        int crc16 = crc16(input);
        //kolejność odwrotna crc od mniejszej do wiekszej
        byte[] crcbyte = new byte[2];
        for ( int i = 0; i < 2; i++)
            crcbyte[i] = (byte) (crc16 >>> (i * 8));

        byte output[] = new byte [input.length +  2 ];
        for (int i = 0; i <  input.length ; i++){
            output[i] = input[i];
        }

        for (int i = 0; i < 2; i++){
            output[i + input.length ] = crcbyte[i] ;
        }

        return output;
    }


    /**
     * Turns each pair of hex digits into one char, and left-pads an odd-length input with "0"; for
     * example, "123" becomes "0123" and then chars 0x01 and 0x23. A non-hex pair throws
     * NumberFormatException.
     */
    static String hexstringToASCII(String input) {
        if (input.length() % 2 == 1) input = "0" + input;
        StringBuilder stringBuilder = new StringBuilder("");
        for (int i = 0; i < input.length(); i = i + 2) {
            char c = (char) Integer.parseInt(input.substring(i, i + 2), 16);
            stringBuilder.append(c);
        }
        return stringBuilder.toString();
    }


    static  String byteToString(byte[] rec, int iLen){
        String temp = "";
        int i = 0;
        for ( i=0; i < iLen ; i++){
            char c = (char) rec[i];
            temp += c;
        }
        return temp;
    }



}
