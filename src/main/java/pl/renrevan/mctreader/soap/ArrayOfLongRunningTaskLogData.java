package pl.renrevan.mctreader.soap;

import java.util.Vector;

/**
 * Registered in ExtendedSoapSerializationEnvelope; no used operation returns it.
 */
public class ArrayOfLongRunningTaskLogData extends Vector<LongRunningTaskLogData> {
}
