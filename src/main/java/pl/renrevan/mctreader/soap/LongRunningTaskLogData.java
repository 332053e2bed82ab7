package pl.renrevan.mctreader.soap;

/**
 * Registered in ExtendedSoapSerializationEnvelope; no used operation returns it.
 */
public class LongRunningTaskLogData extends BaseData {
}
