// Stand-in for the outside library class anywheresoftware.b4j.serial.Serial: lists and opens serial
// ports through jSSC, and gives the open port as an input and an output stream.
package anywheresoftware.b4j.serial;

import anywheresoftware.b4a.objects.collections.List;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import jssc.SerialPort;
import jssc.SerialPortException;
import jssc.SerialPortList;

/**
 * The library class is set up with Initialize(EventName) before Open, but this stub has no
 * Initialize, so a port is opened straight away with Open.
 */
public class Serial {
    private SerialPort port;

    /** The names of the serial ports present (e.g. /dev/ttyUSB0, COM3). */
    public List ListPorts() {
        List l = new List();
        l.Initialize();
        for (String name : SerialPortList.getPortNames())
            l.Add(name);
        return l;
    }

    public void Open(String name) throws SerialPortException {
        SerialPort p = new SerialPort(name);
        p.openPort();
        port = p;
    }

    /** Baud rate, data bits (5-8), stop bits (1, 2, or 3 for 1.5) and parity (0 none, 1 odd, 2 even). */
    public void SetParams(int baud, int dataBits, int stopBits, int parity) throws SerialPortException {
        port.setParams(baud, dataBits, stopBits, parity);
    }

    public InputStream GetInputStream() {
        SerialPort p = port;
        return new InputStream() {
            public int read() throws IOException {
                byte[] b = new byte[1];
                return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
            }

            /** Waits for data (polling, so that Close ends a waiting read), then takes what is there. */
            public int read(byte[] buf, int off, int len) throws IOException {
                if (len == 0)
                    return 0;
                try {
                    while (true) {
                        if (!p.isOpened())
                            return -1;
                        int n = Math.min(len, p.getInputBufferBytesCount());
                        if (n > 0) {
                            byte[] got = p.readBytes(n);
                            System.arraycopy(got, 0, buf, off, got.length);
                            return got.length;
                        }
                        Thread.sleep(5);
                    }
                } catch (SerialPortException e) {
                    if (!p.isOpened())
                        return -1;
                    throw new IOException(e);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new java.io.InterruptedIOException();
                }
            }

            public int available() throws IOException {
                try {
                    return Math.max(0, p.getInputBufferBytesCount());
                } catch (SerialPortException e) {
                    throw new IOException(e);
                }
            }

            public void close() throws IOException {
                closePort(p);
            }
        };
    }

    public OutputStream GetOutputStream() {
        SerialPort p = port;
        return new OutputStream() {
            public void write(int b) throws IOException {
                write(new byte[] { (byte) b }, 0, 1);
            }

            public void write(byte[] buf, int off, int len) throws IOException {
                try {
                    if (!p.writeBytes(Arrays.copyOfRange(buf, off, off + len)))
                        throw new IOException("Writing to " + p.getPortName() + " failed");
                } catch (SerialPortException e) {
                    throw new IOException(e);
                }
            }

            public void close() throws IOException {
                closePort(p);
            }
        };
    }

    public void Close() throws IOException {
        SerialPort p = port;
        port = null;
        if (p != null)
            closePort(p);
    }

    private static void closePort(SerialPort p) throws IOException {
        try {
            if (p.isOpened())
                p.closePort();
        } catch (SerialPortException e) {
            throw new IOException(e);
        }
    }
}
