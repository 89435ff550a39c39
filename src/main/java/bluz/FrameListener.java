package bluz;

/**
 * Receives one frame as family, subFamily and flag ints plus data.
 */
public interface FrameListener {

    void onFrame(int family, int subFamily, int flag, byte[] data);
}
