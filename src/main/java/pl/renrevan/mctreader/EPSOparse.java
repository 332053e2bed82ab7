/*
 * Handles incoming frames. UDPEPSOque shifts the buffer left until its first byte is 0x3F, 0x4D or
 * 0x40, then passes it to SerialPortAPI.parse_receivedEPSO3. Uparse_receivedEPSO3 dispatches on
 * that first byte and on whether buffer[1] equals settings.rs485id. A 0x3F frame addressed to this
 * device gets an answer from answer_anythingchange, which sends over UDP an '@', the id char, one
 * char for each changed entry from EPSOcontainer.epsochangelist, and a closing 0x00 char.
 */
package pl.renrevan.mctreader;

import android.util.Log;

import pl.renrevan.mctreader.Utils.Utils;

public class EPSOparse {

    private int rs485id;

    UDP mUDP = new UDP();
    SerialPortAPI mSerialPortAPI = new SerialPortAPI();

    public void UDPEPSOque(  byte[] buffer    ){

        // przesuwanie bufora do pierwszego bajtu naglowka
        int i;
        // Each pass shifts the whole array left by one, and i counts the shifts. If no marker is
        // found, i reaches buffer.length and size becomes 0; an empty buffer also gives 0.
        for (i = 0; i < (buffer.length); i++ ){
            if (  (buffer[0]   != 0x3F) && (buffer[0] != 0x4D)&& (buffer[0] != 0x40) ){
                for (int j = 1 ; j < buffer.length ; j++){
                    buffer[j -1] = buffer[j];
                }
                continue;
            }else{
                break;
            }
        }



        // For example, a 10-byte buffer with its marker at index 3 needs three shifts, so size is
        // 7.
        int size = buffer.length - i;
        mSerialPortAPI.parse_receivedEPSO3(buffer,size, false);
    }


    private void Uparse_receivedEPSO3(byte[] buffer, int size ) {

        if ((buffer[0] == (byte) 0x40) ){
            if (Utils.debug) Log.w("################### class SerialPortAPI.receivedEPSO3 buffer[0] ", "anythingchange");
        }

        if (   (buffer[0] == (byte) 0x3F) && (buffer[1] == settings.rs485id) ){
            answer_anythingchange(buffer, size );
        }


        if (    (buffer[0] == (byte) 0x4D)  && (buffer[1] == settings.rs485id) ){  // wiadomosci RS485
            if (Utils.debug)  Log.w("################### class SerialPortAPI. ", "PARSE RECEIVED EPSO3");

            rs485id = buffer[1];
            // buffer[4] gives the count of variable bytes, which are copied from index 5 on; a
            // negative count throws NegativeArraySizeException.
            byte ilosc_zmiennych = buffer[4];
            byte[] zmienne = new byte[ilosc_zmiennych];
            // Copies the frame without its last two bytes, so crc16 runs over the same span that
            // EPSOcomm checksums. crcbyte is then built low byte first, matching how EPSOcomm
            // appends the CRC.
            byte[] pheader = new byte[size-2];
            int i;
            int k;
            for (i = 0; i < ilosc_zmiennych; i++ ){
                zmienne[i ] = buffer[i + 5 ];
            }

            for (i = 0; i < size -2 ; i++ ){
                pheader [i] = buffer[i];
            }

            int crc16  =  EPSOcomm.crc16(pheader );
            byte[] crcbyte = new byte[2];
            //kolejność odwrotna crc od mniejszej do wiekszej
            for ( k = 0; k < 2; k++)
                crcbyte[k] = (byte) (crc16 >>> (k * 8));

            if (buffer[2] == 0x53) {
            }

        } //  koniec wiadomości RS485

    }   //  koniec funkcji



    public void answer_anythingchange ( byte[] rec, int size ){
            String tx = "@";

             String b = Integer.toHexString(settings.rs485id);

            if (b.length() == 1) b = "0" + b;

            b = EPSOcomm.hexstringToASCII( b );

            tx += b ;

            EPSOcontainer container = new EPSOcontainer();

            boolean[] changelist = container.epsochangelist();

                for (int j = 0; j < changelist.length; j++){
                    if (changelist [j] == true){

                        b = Utils.decimal2hex( (j + 1));

                        if (b.length() == 1) b = "0" + b;

                        b = EPSOcomm.hexstringToASCII( b );
                        tx += b;

                    }

               }

                b = EPSOcomm.hexstringToASCII( "00" );
                tx +=b;

            if (Utils.debug) Log.w("################### class SerialPortAPI.answeranythingchange ", String.valueOf(tx));
            // Encodes in the default charset, so under Android's UTF-8 any char of 0x80 or above
            // becomes two bytes.
            byte[] answer = tx.getBytes();
            mUDP.sendUdp(answer);

       }



    }
