// Stand-in for the outside library class b4xbytesbuilder: a growing byte array (append, then
// read as one array).
package de.lannefen;

import anywheresoftware.b4a.BA;

import java.io.ByteArrayOutputStream;

public class b4xbytesbuilder {
    private ByteArrayOutputStream bytes;

    public String _initialize(BA ba) {
        bytes = new ByteArrayOutputStream();
        return "";
    }

    public String _append(byte[] data) {
        bytes.write(data, 0, data.length);
        return "";
    }

    public byte[] _toarray() {
        return bytes.toByteArray();
    }
}
