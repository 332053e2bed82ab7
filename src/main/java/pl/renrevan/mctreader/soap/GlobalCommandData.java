package pl.renrevan.mctreader.soap;

import org.ksoap2.serialization.KvmSerializable;

/**
 * One global command of the integration server: ID and Name from BaseData.
 */
public class GlobalCommandData extends BaseData implements KvmSerializable {
}
