// Stand-in for the outside library class anywheresoftware.b4a.agraham.byteconverter.ByteConverter:
// turns numbers into bytes, big-endian.
package anywheresoftware.b4a.agraham.byteconverter;

import java.nio.ByteBuffer;

public class ByteConverter {
    /** Two bytes per short, high byte first. */
    public byte[] ShortsToBytes(short[] shorts) {
        ByteBuffer b = ByteBuffer.allocate(shorts.length * 2);
        for (short s : shorts)
            b.putShort(s);
        return b.array();
    }
}
