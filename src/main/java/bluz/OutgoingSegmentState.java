/*
 * Mutable record shared with BluzConnection, which reads type, args and data to build packets and
 * advances offset and sequence as acks arrive.
 */
package bluz;

/**
 * One command whose data goes out in acknowledged chunks. offset is the first data byte not yet
 * acked and sequence counts the chunks sent before the current one.
 */
public class OutgoingSegmentState {
    public int type;
    public int firstArg;
    public int secondArg;
    public byte[] data;
    /**
     * Both counters start at zero, so the first packet carries firstArg and secondArg.
     */
    public int offset = 0;
    public int sequence = 0;

    public OutgoingSegmentState(int type, int firstArg, int secondArg, byte[] data) {
        this.type = type;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.data = data;
    }
}
