package bluz;

/**
 * Receives one frame as its key, two int arguments and data.
 */
public interface FrameListener {

    void onFrame(int key, int arg1, int arg2, byte[] data);
}
