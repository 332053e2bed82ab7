/*
 * Checks the static helpers of iowidgetchange against the shared EPSOcontainer IO tables after
 * InitIO. inp records an input change only when the on/off state differs and keeps its history
 * short. impuse and outuse set the input and output status, and outuse also creates and deletes a
 * per-output file. funuse maps a 1-based number onto its array.
 */
package pl.renrevan.mctreader;

import static org.junit.Assert.*;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The input/output state changes the widgets make through iowidgetchange. */
@RunWith(RobolectricTestRunner.class)
public class IowidgetchangeTest {

    @Test
    public void inputChangesAreRecordedOnlyWhenTheStateChangesAndHistoryStaysShort() throws Exception {
        EPSOcontainer.InitIO();
        EPSOcontainer.SetInputValue(7, "NO");
        EPSOcontainer.SetInputChange(7, false);
        iowidgetchange.inp("7", false); // already off: nothing recorded
        assertFalse(EPSOcontainer.GetInputChange(7));
        iowidgetchange.inp("7", true);
        assertEquals("AL", EPSOcontainer.GetInputValue(7));
        // With one argument, inp reads whether the input is currently on.
        assertTrue(iowidgetchange.inp("7"));
        assertTrue(EPSOcontainer.GetInputChange(7));
        iowidgetchange.inp("7", true); // already on
        assertEquals("AL", EPSOcontainer.GetInputValue(7));
        iowidgetchange.inp("7", false);
        // After the input is turned off, four pulses from inpmono each add to the history.
        for (int i = 0; i < 4; i++) iowidgetchange.inpmono("7"); // pulses
        // The input reads as off after the pulses.
        assertFalse(iowidgetchange.inp("7"));
        assertEquals("NO/AL/NO/AL/NO/AL/NO/AL", EPSOcontainer.GetInputValue(7)); // oldest entries dropped
        // An input that was never set reads as off.
        assertFalse(iowidgetchange.inp("34"));

        iowidgetchange.impuse("7", true);
        assertEquals("NO", EPSOcontainer.GetInputStatus(7));
        iowidgetchange.impuse("7", false);
        assertEquals("OF", EPSOcontainer.GetInputStatus(7));
        // outuse writes its marker file under /data/prfs, so that folder has to exist first.
        new File("/data/prfs").mkdirs();
        iowidgetchange.outuse("7", true);
        assertEquals("NO", EPSOcontainer.GetOutputStatus(7));
        assertTrue(new File("/data/prfs/out7.dat").exists());
        iowidgetchange.outuse("7", false);
        assertEquals("OF", EPSOcontainer.GetOutputStatus(7));
        assertFalse(new File("/data/prfs/out7.dat").exists());
        // funuse numbers from 1, so "256" sets index 255.
        iowidgetchange.funuse("256", true);
        assertTrue(iowidgetchange.funuse[255]);
    }
}
