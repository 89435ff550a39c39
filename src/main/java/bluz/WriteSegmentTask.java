/*
 * Runnable that writes one byte array to the connection's stream, flushing before and after the
 * write. Any exception is passed to the connection's onError and its stack trace is printed.
 */
package bluz;

public class WriteSegmentTask implements Runnable{

    public final byte[] data;
    public final BluzConnection transceiver;

    @Override
    public void run() {
        try {
            transceiver.stream.flush();
            transceiver.stream.write(data);
            transceiver.stream.flush();
        } catch (Exception e) {
            transceiver.onError(e);
            e.printStackTrace();
        }
    }

    public WriteSegmentTask(BluzConnection transceiver, byte[] data) {

        this.transceiver = transceiver;
        this.data = data;
    }
}
