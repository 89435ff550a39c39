package bluz.transport;

import java.io.IOException;

/**
 * Byte channel to the device. Only write and flush declare IOException. readByte() reads and
 * returns the next byte (0–255), and readShort() the next two, high byte first.
 */
public interface ByteStream {
	void write(byte[] buf) throws IOException;
	void flush() throws IOException;
	int read(byte[] buffer, int byteOffset, int byteCount);
	int readByte();
	short readShort();
}
