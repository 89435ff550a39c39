package bluz;

/**
 * The device status at the start of the 0x4100 answer: 22 single bytes, in order. The three
 * reserved bytes are read but not kept. The buffer needs offset + 22 bytes; the answer carries
 * 24, and a mode block chosen by typeCode may follow at 24.
 * <pre>
 *  0 volume       1 maxVolume    2 reserved     3 charge       4 soundEffect  5 powerState
 *  6 battery      7 powerFlag    8 cardState    9 uhostState  10 lineInState 11 usbState
 * 12 reserved    13 eventCode   14 typeCode (mode, as in BluzManager.sendCommand)
 * 15 dialogType  16 dialogArg   17 dialogValue 18 revision    19 reserved
 * 20 checksum1   21 checksum2
 * </pre>
 */
public class ExtendedHeader {
    public ExtendedHeader(byte[] buffer, int offset) {
        volume = buffer[offset++];
        maxVolume = buffer[offset++];
        byte reserved1 = buffer[offset++];
        charge = buffer[offset++];
        soundEffect = buffer[offset++];
        powerState = buffer[offset++];
        battery = buffer[offset++];
        powerFlag = buffer[offset++];
        cardState = buffer[offset++];
        uhostState = buffer[offset++];
        lineInState = buffer[offset++];
        usbState = buffer[offset++];
        byte reserved2 = buffer[offset++];
        eventCode = buffer[offset++];
        typeCode = buffer[offset++];
        dialogType = buffer[offset++];
        dialogArg = buffer[offset++];
        dialogValue = buffer[offset++];
        revision = buffer[offset++];
        byte reserved3 = buffer[offset++];
        checksum1 = buffer[offset++];
        checksum2 = buffer[offset];
    }

    public byte volume;
    public byte maxVolume;
    public byte charge;
    public byte soundEffect;
    public byte powerState;
    public byte battery;
    public byte powerFlag;
    public byte cardState;
    public byte uhostState;
    public byte lineInState;
    public byte usbState;
    public byte eventCode;
    public byte typeCode;
    public byte dialogType;
    public byte dialogArg;
    public byte dialogValue;
    public byte revision;
    public byte checksum1;
    public byte checksum2;
}
