package pl.renrevan.mctreader.soap;

/**
 * Registered in ExtendedSoapSerializationEnvelope; no used operation returns it.
 */
public class RemoteAuthorizationRequestData extends BaseData {
}
