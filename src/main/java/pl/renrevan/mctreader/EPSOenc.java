/*
 * Scrambles an outgoing payload by XOR with a keystream from a 32-bit linear congruential
 * generator. encrypt picks a random byte, mixes it with PCNT into four header bytes, seeds the
 * generator with those bytes XOR PASSSHIFT, then XORs each data byte with bits 16–23 of the
 * generator's successive outputs. All state is static and shared: every call to encrypt reseeds
 * rand_seed_32, and PASSSHIFT only takes effect if e3DefinePASSSHIFT runs before encrypt.
 */
package pl.renrevan.mctreader;

import java.security.SecureRandom;
import java.util.Random;

public class EPSOenc {

    /**
     * EPSOcomm.EPSOanswerframe reads this flag and clears it after building one frame.
     */
    public static boolean SendEncrypt = false;

    static SecureRandom sr = new SecureRandom();

    public static long PASSSHIFT = 0; // wartoc obliczona z hasla

    public static long PCNT = 291; // numer Systemu

    static long RAND_A = 69069;

    static long RAND_C = 5;

    static long RAND_M = 34;

    static long rand_seed_32 = 30;

    public static final long PCNT_GAP = 8;


    // generator liniowy kongruencyjny modulo 2^32
    public static long pseudoRandomU32() {
        // Computes seed = (seed * 69069 + 5) mod 2^32; for example, from seed 30 this gives
        // 2072070 + 5 = 2072075.
        rand_seed_32 = (rand_seed_32 * RAND_A & 0xffffffffl);
        rand_seed_32 = rand_seed_32  + RAND_C;
        rand_seed_32 = rand_seed_32 & 0xffffffffl;


        return rand_seed_32;
    }


    public static byte[] encrypt (String datain)
    {

        byte[] data = datain.getBytes();
        byte[] input_block = new byte[data.length + 4];
        char RND = random8();
        // Forcing bits 2 and 3 on keeps RND at 12 or above.
        RND |= 0x0C;

        char a1 = (char) ((PCNT & 0xff) ^ RND);
        // With PCNT 291 (0x123), a1 mixes 0x23, a2 mixes 0x01, and a3 mixes 0x00.
        char a2 = (char) ((((PCNT >> 8) & 0xff) ^ (RND + 123)) & 0xff);
        char a3 = (char) ((((PCNT >> 16) & 0xff) ^ (RND + 71)) & 0xff);

        char RND2 = (char) (((a3 & 0xf0) | (a2 >> 4)) & 0xff);
        char RND3 = (char) (((a2 << 4) & 0xf0) | (RND >> 4));
        char RND4 = (char) (((RND << 4) & 0xf0) | (a1 >> 4));
        char enc_mode = (char) (a3 & 0x0f);
        enc_mode |= (char) (((a1 << 4) & 0xf0));

        // The long cast on RND2 stops the shift by 24 from overflowing int when RND2 is 0x80 or
        // above. The header bytes are then written in the order RND4, RND3, RND2, enc_mode.
        setRandSeed((PASSSHIFT) ^ (((long)RND2 << 24) + (RND3 << 16) + (RND4 << 8) + enc_mode));
        input_block[0] = (byte) RND4;
        input_block[1] = (byte) RND3;
        input_block[2] = (byte) RND2;
        input_block[3] = (byte) enc_mode;

        for (int i = 0; i < data.length; i++)
        {

            // Each data byte uses a fresh generator step, and only bits 16–23 of its output.
            char rnd = (char) ((pseudoRandomU32() >> 16) & 0xff);

            char tmp = (char) ((char) data[i] ^ rnd);
            input_block[i + 4] = (byte) tmp;
        }

        return input_block;
    }


    public static void setRandSeed(long seed){
        rand_seed_32 = seed;
    }

    public static char random8(){
        char temp = (char) (new Random().nextInt(256));
        temp &= 0xff;
        return temp;
    }

    /**
     * For each char, adds charCode * 11 + index * 11574816 to the current PASSSHIFT without
     * resetting it; for example, "AB" adds 715 + (726 + 11574816) = 11576257.
     */
    public static void e3DefinePASSSHIFT(String input){
        for (char i = 0; i < input.length(); i++){
            long p = (int)  input.charAt(i) * 11;
            PASSSHIFT += p + i * 11574816L;
        }
    }

}
