/*
 * Keeps per-index input and output state in EPSOcontainer and in a local flag table, taking
 * indexes as decimal strings. An input value's front marks its state, "AL" when set and "NO" when
 * cleared, with earlier states kept behind "/" separators.
 */
package pl.renrevan.mctreader;

import android.util.Log;

import pl.renrevan.mctreader.Utils.Utils;

public class iowidgetchange {
    /**
     * One flag per function; funuse addresses it with a 1-based index, so valid indexes run from 1
     * to 256.
     */
    public static boolean[] funuse = new boolean[256];

    /**
     * Prepends a state only on a real change: "NO" becomes "AL", clearing gives "NO/AL", and
     * setting again gives "AL/NO/AL". Values longer than 24 characters lose their last 3, so a
     * history built this way tops out at 23 characters.
     */
    public static void inp(String indexString, boolean InputSet) {
        int index = Integer.parseInt(indexString);
        String tempchain = EPSOcontainer.GetInputValue(index);

        if (InputSet) {
            if (tempchain.startsWith("NO")) {
                if (tempchain.equals("NO")) EPSOcontainer.SetInputValue(index, "AL");
                else EPSOcontainer.SetInputValue(index, "AL/" + tempchain);
                EPSOcontainer.SetInputChange(index, true);
            }


        } else {
            if (tempchain.startsWith("AL")) {
                EPSOcontainer.SetInputValue(index, "NO/" + tempchain);
                EPSOcontainer.SetInputChange(index, true);
            }
        }
        tempchain = EPSOcontainer.GetInputValue(index);
        if (tempchain.length() > 24) {
            tempchain = tempchain.substring(0, tempchain.length() - 3);
            EPSOcontainer.SetInputValue(index, tempchain);
        }

    }

    public static boolean inp(String indexString) {
        int index = Integer.parseInt(indexString);
        // Indexes above 33 read as not set without touching EPSOcontainer.
        if (index > 33) return false;

        if (EPSOcontainer.GetInputValue(index).startsWith("AL"))
        {
            return true;
        }
        else return false;
    }

    /**
     * If the sleep is interrupted, the exception propagates and the input stays set.
     */
    public static void inpmono(String indexString) throws InterruptedException {
        inp(indexString, true);
        Thread.sleep(200);
        inp(indexString, false);
    }

    public static void impuse(String indexString, boolean inuse) {
        if (Utils.debug) Log.w("################### impUse ", String.valueOf(indexString));
        if (Utils.debug) Log.w("################### impUse ", String.valueOf(inuse));
        int index = Integer.parseInt(indexString);
        if (inuse) EPSOcontainer.SetInputStatus(index, "NO");
        else EPSOcontainer.SetInputStatus(index, "OF");
    }

    public static void funuse(String indexString, boolean inuse) {
        if (Utils.debug) Log.w("################### funUse ", String.valueOf(indexString));
        if (Utils.debug) Log.w("################### finUse ", String.valueOf(inuse));
        int index = Integer.parseInt(indexString);
        funuse[index - 1] = inuse;
    }

    public static void outuse(String indexString, boolean inuse) {
        if (Utils.debug) Log.w("################### outUse ", String.valueOf(indexString));
        if (Utils.debug) Log.w("################### outUse ", String.valueOf(inuse));
        int index = Integer.parseInt(indexString);
        if (inuse) EPSOcontainer.SetOutputStatus(index, "NO");
        else EPSOcontainer.SetOutputStatus(index, "OF");
    }

}
