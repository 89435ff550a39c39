package bluz;

/**
 * Maps 22 consecutive single bytes to fields, in order. The three reserved bytes are read but not
 * kept. The buffer needs offset + 22 bytes.
 */
public class ExtendedHeader {
    public ExtendedHeader(byte[] buffer, int offset) {
        family = buffer[offset++];
        subFamily = buffer[offset++];
        byte reserved1 = buffer[offset++];
        counter = buffer[offset++];
        status1 = buffer[offset++];
        status2 = buffer[offset++];
        battery = buffer[offset++];
        rssi = buffer[offset++];
        pressure = buffer[offset++];
        temperature = buffer[offset++];
        humidity = buffer[offset++];
        uptime = buffer[offset++];
        byte reserved2 = buffer[offset++];
        lastSeen = buffer[offset++];
        mode = buffer[offset++];
        threshold = buffer[offset++];
        gain = buffer[offset++];
        // Assigns the field named offset, not the parameter being advanced.
        this.offset = buffer[offset++];
        revision = buffer[offset++];
        byte reserved3 = buffer[offset++];
        checksum1 = buffer[offset++];
        checksum2 = buffer[offset];
    }

    public byte family;
    public byte subFamily;
    public byte counter;
    public byte status1;
    public byte status2;
    public byte battery;
    public byte rssi;
    public byte pressure;
    public byte temperature;
    public byte humidity;
    public byte uptime;
    public byte lastSeen;
    public byte mode;
    public byte threshold;
    public byte gain;
    public byte offset;
    public byte revision;
    public byte checksum1;
    public byte checksum2;
}
