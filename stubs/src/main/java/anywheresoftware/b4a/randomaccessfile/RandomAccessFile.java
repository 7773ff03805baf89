// Stand-in for the outside runtime library class anywheresoftware.b4a.randomaccessfile.RandomAccessFile:
// a file read and written at positions; B4X objects are stored as a length and B4XSerializator bytes.
package anywheresoftware.b4a.randomaccessfile;

import java.io.IOException;

public class RandomAccessFile {
    public long CurrentPosition;
    private java.io.RandomAccessFile file;

    public void Initialize(String dir, String name, boolean readOnly) throws IOException {
        file = new java.io.RandomAccessFile(new java.io.File(dir, name), readOnly ? "r" : "rw");
        CurrentPosition = 0;
    }

    public void WriteB4XObject(Object o, long position) throws IOException {
        byte[] data = new B4XSerializator().ConvertObjectToBytes(o);
        file.seek(position);
        file.writeInt(data.length);
        file.write(data);
        CurrentPosition = file.getFilePointer();
    }

    public Object ReadB4XObject(long position) throws IOException {
        file.seek(position);
        byte[] data = new byte[file.readInt()];
        file.readFully(data);
        CurrentPosition = file.getFilePointer();
        return new B4XSerializator().ConvertBytesToObject(data);
    }

    public void Close() throws IOException {
        file.close();
    }
}
