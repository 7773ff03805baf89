// Stand-in for the outside runtime library class anywheresoftware.b4a.randomaccessfile.B4XSerializator:
// turns strings, numbers, booleans, byte arrays, maps, lists and the program's own types (their
// public fields) into bytes and back, in a tagged binary form of this stand-in's own.
package anywheresoftware.b4a.randomaccessfile;

import anywheresoftware.b4a.ObjectWrapper;
import anywheresoftware.b4a.objects.collections.Map;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public class B4XSerializator {
    public byte[] ConvertObjectToBytes(Object o) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        write(new DataOutputStream(bytes), o);
        return bytes.toByteArray();
    }

    public Object ConvertBytesToObject(byte[] data) throws IOException {
        return read(new DataInputStream(new ByteArrayInputStream(data)));
    }

    static void write(DataOutputStream out, Object o) throws IOException {
        if (o instanceof ObjectWrapper)
            o = ((ObjectWrapper<?>) o).getObject();
        if (o == null) {
            out.writeByte('N');
        } else if (o instanceof String) {
            out.writeByte('S');
            out.writeUTF((String) o);
        } else if (o instanceof Boolean) {
            out.writeByte('B');
            out.writeBoolean((Boolean) o);
        } else if (o instanceof Integer || o instanceof Short || o instanceof Byte) {
            // Short and Byte are written as an int and read back as Integer, and Float goes out
            // through the 'D' tag and comes back as Double; the library's serializator keeps these
            // as their own types.
            out.writeByte('I');
            out.writeInt(((Number) o).intValue());
        } else if (o instanceof Long) {
            out.writeByte('L');
            out.writeLong((Long) o);
        } else if (o instanceof Number) {
            out.writeByte('D');
            out.writeDouble(((Number) o).doubleValue());
        } else if (o instanceof byte[]) {
            out.writeByte('A');
            out.writeInt(((byte[]) o).length);
            out.write((byte[]) o);
        } else if (o instanceof java.util.Map) {
            out.writeByte('M');
            out.writeInt(((java.util.Map<?, ?>) o).size());
            for (java.util.Map.Entry<?, ?> e : ((java.util.Map<?, ?>) o).entrySet()) {
                write(out, e.getKey());
                write(out, e.getValue());
            }
        } else if (o instanceof java.util.List) {
            out.writeByte('T');
            out.writeInt(((java.util.List<?>) o).size());
            for (Object item : (java.util.List<?>) o)
                write(out, item);
        } else {
            // one of the program's own types: its class and public fields
            out.writeByte('O');
            out.writeUTF(o.getClass().getName());
            ArrayList<Field> fields = fields(o.getClass());
            out.writeInt(fields.size());
            try {
                for (Field f : fields) {
                    out.writeUTF(f.getName());
                    write(out, f.get(o));
                }
            } catch (IllegalAccessException e) {
                throw new IOException(e);
            }
        }
    }

    private static ArrayList<Field> fields(Class<?> c) {
        ArrayList<Field> l = new ArrayList<Field>();
        for (Field f : c.getFields())
            if (!Modifier.isStatic(f.getModifiers()))
                l.add(f);
        return l;
    }

    static Object read(DataInputStream in) throws IOException {
        int tag = in.readByte();
        switch (tag) {
        case 'N':
            return null;
        case 'S':
            return in.readUTF();
        case 'B':
            return in.readBoolean();
        case 'I':
            return in.readInt();
        case 'L':
            return in.readLong();
        case 'D':
            return in.readDouble();
        case 'A':
            byte[] b = new byte[in.readInt()];
            in.readFully(b);
            return b;
        case 'M':
            Map.MyMap m = new Map.MyMap();
            for (int i = in.readInt(); i > 0; i--)
                m.put(read(in), read(in));
            return m;
        case 'T':
            ArrayList<Object> l = new ArrayList<Object>();
            for (int i = in.readInt(); i > 0; i--)
                l.add(read(in));
            return l;
        case 'O':
            try {
                Class<?> c = Class.forName(in.readUTF());
                Object o = c.getDeclaredConstructor().newInstance();
                for (int i = in.readInt(); i > 0; i--) {
                    Field f = c.getField(in.readUTF());
                    Object v = read(in);
                    if (ObjectWrapper.class.isAssignableFrom(f.getType())) {
                        @SuppressWarnings("unchecked")
                        ObjectWrapper<Object> w = (ObjectWrapper<Object>) f.getType().getDeclaredConstructor().newInstance();
                        w.setObject(v);
                        v = w;
                    }
                    f.set(o, v);
                }
                return o;
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
        default:
            throw new IOException("Unknown data");
        }
    }
}
