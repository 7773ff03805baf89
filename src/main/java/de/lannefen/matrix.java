/*
 * Talks to the matrix controller with one JSON message per command, framed by AsyncStreams in
 * prefix mode. _initialize makes the info timer and opens the link. That link is a serial port
 * when USB is chosen; otherwise it is a TCP server whose accept thread hands each controller to
 * the main thread, where it replaces the current link. While a link is up, _astream is set, and
 * _send drops messages without it. On connecting, brightness and an infos request go out, and
 * infos are asked for every 10 seconds. Each infos answer replaces _matrixinfos, sets _latency and
 * drives AutoBrightness.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.randomaccessfile.AsyncStreams;
import anywheresoftware.b4j.objects.collections.JSONParser;
import anywheresoftware.b4j.serial.Serial;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

//The link to the matrix controller: over WiFi the controller connects to TCP port 7001, over USB
//it is reached through the serial port USBPort. Each command is one JSON message in prefix mode.
public class matrix {

	private final static int PORT = 7001;
	/**
	 * Cap on _matrixlogger; past it, the oldest line is dropped.
	 */
	private final static int LOG_LINES = 200;

	public static BA ba = new StandardBA("de.lannefen", "de.lannefen.matrix", null);
	public static boolean _isconnected = false;
	public static boolean _usb = false;
	//Infos of the controller: version, IP, wifissid, wifiquality, LUX
	public static Map _matrixinfos = new Map();
	//Milliseconds between the last infos request and its answer
	public static int _latency = 0;
	//Bytes sent to the controller
	public static long _datacounter = 0;
	//The last lines of the link's log, shown by the matrix log page
	public static List _matrixlogger = new List();
	public static int[] _textcolor = new int[] {255, 255, 255};
	//While true, forced notifications are refused
	public static boolean _lock = false;
	/**
	 * Null while no link is up.
	 */
	private static AsyncStreams _astream;
	private static ServerSocket _server;
	private static Socket _socket;
	private static Serial _serial;
	private static Timer _infotimer;
	private static long _infosent = 0;
	/**
	 * Hue in degrees, 0 to 359, for _rainbow.
	 */
	private static int _hue = 0;
	/**
	 * The boot animation is shown on the first connection of a run only.
	 */
	private static boolean _bootshown = false;
	//The brightness AutoBrightness last sent on this link, -1 when none
	private static int _autobrightness = -1;

	static
	{
		ba.loadHtSubs(matrix.class);
		_matrixinfos.Initialize();
		_matrixlogger.Initialize();
	}

	public static Class<?> getObject()
	{
		return matrix.class;
	}

	//Opens the link as the setting USBMatrix says
	public static String _initialize () throws Exception
	{
		// The timer exists only after this call, and _connected and _disconnect switch it, so
		// _initialize must come first.
		_infotimer = new Timer();
		_infotimer.Initialize(ba, "infotimer", 10000);
		_searchconnection();
		return "";
	}

	public static String _searchconnection () throws Exception
	{
		//without a port chosen (USBPort false or None) the controller connects over WiFi
		String port = settings._getstring("USBPort");
		_usb = BA.ObjectToBoolean(settings._get("USBMatrix")) && !port.equals("false") && !port.equals("None");
		if (_usb)
		{
			// Closing the server makes the accept thread's accept throw, which ends that thread.
			_closeserver();
			try {
				_serial = new Serial();
				_serial.Open(settings._getstring("USBPort"));
				// 115200 baud, 8 data bits, 1 stop bit, no parity.
				_serial.SetParams(115200, 8, 1, 0);
				_log("USB connected to " + settings._getstring("USBPort"));
				_connected(_serial.GetInputStream(), _serial.GetOutputStream());
			} catch (Exception e) {
				// The link then stays down until _searchconnection runs again.
				_log("USB port " + settings._getstring("USBPort") + " cannot be opened: " + e.getMessage());
			}
		}
		else if (_server == null)
		{
			// The server is opened once. While it is open, a later call leaves it and its waiting
			// thread as they are.
			_server = new ServerSocket(PORT);
			_log("Waiting for the controller on port " + PORT);
			Thread t = new Thread(matrix::_accept, "matrix-link");
			// A daemon thread does not keep the program running.
			t.setDaemon(true);
			t.start();
		}
		return "";
	}

	//Closes the link and opens it again (after the connection type or port changed)
	public static String _restartconnection () throws Exception
	{
		// _disconnect drops the current link but not the server; the server closes only when USB
		// is chosen.
		_disconnect();
		_searchconnection();
		return "";
	}

	private static void _accept()
	{
		// A local copy, so the loop keeps watching the socket it started with after _server is
		// closed and set to null.
		ServerSocket server = _server;
		while (!server.isClosed())
		{
			try {
				Socket s = server.accept();
				// Link state changes on the main thread only. A new controller drops the current
				// link first, so the latest connection wins.
				BA.post(() -> {
					try {
						_disconnect();
						_socket = s;
						_log("Controller connected from " + s.getInetAddress().getHostAddress());
						_connected(s.getInputStream(), s.getOutputStream());
					} catch (Exception e) {
						_log("Connection error: " + e.getMessage());
					}
				});
			} catch (IOException e) {
				// Also reached when the server is closed, which ends the thread.
				return;
			}
		}
	}

	private static void _closeserver() throws IOException
	{
		if (_server != null)
			_server.close();
		_server = null;
	}

	private static void _connected(java.io.InputStream in, java.io.OutputStream out) throws Exception
	{
		_astream = new AsyncStreams();
		// Each message is framed by a 4-byte length, little-endian since the BigEndian argument is
		// false; the controller's answers come framed the same way.
		_astream.InitializePrefix(ba, in, false, out, "astream");
		_isconnected = true;
		// Reset so that the first LUX reading sends a brightness, even if it equals the last one
		// sent.
		_autobrightness = -1;
		//the brightness sent at the start found no controller; AutoBrightness starts afresh above
		_sendbrightness(sleepmode._checksleep());
		_requestinfos();
		_infotimer.setEnabled(true);
		// config/boot.json holds a JSON array of drawing commands, drawn once through
		// drawing._singedraw.
		if (!_bootshown && BA.ObjectToBoolean(settings._get("BootAnimation")))
		{
			_bootshown = true;
			JSONParser parser = new JSONParser();
			parser.Initialize(File.ReadString(File.getDirApp() + "/config", "boot.json"));
			drawing._singedraw(parser.NextArray());
		}
	}

	private static void _disconnect() throws IOException
	{
		// Cleared first, so _isconnected turns false even if a close below throws.
		_isconnected = false;
		_infotimer.setEnabled(false);
		if (_astream != null)
			_astream.Close();
		_astream = null;
		if (_socket != null)
			_socket.close();
		_socket = null;
		if (_serial != null)
			_serial.Close();
		_serial = null;
	}

	public static void _astream_newdata (byte[] data) throws Exception
	{
		JSONParser parser = new JSONParser();
		parser.Initialize(new String(data, StandardCharsets.UTF_8));
		Map m = parser.NextObject();
		// Only infos answers are used; other message types are ignored.
		if ("infos".equals(m.Get("type")))
		{
			// The map is replaced, not merged, so a key missing from this answer disappears from
			// _matrixinfos.
			m.Remove("type");
			_matrixinfos = m;
			// Measured from the last request: sent at t and answered at t+35 ms gives 35.
			_latency = (int) (DateTime.getNow() - _infosent);
			// With AutoBrightness off, the last value is forgotten, so turning it on sends the
			// next one.
			if (BA.ObjectToBoolean(settings._get("AutoBrightness")))
				_followlux(BA.ObjectToNumber(m.Get("LUX")));
			else
				_autobrightness = -1;
		}
	}

	//AutoBrightness: LUX from MinLux to MaxLux maps linearly onto MinBrightness to MaxBrightness
	private static void _followlux(double lux) throws Exception
	{
		double minlux = BA.ObjectToNumber(settings._get("MinLux"));
		double minbri = BA.ObjectToNumber(settings._get("MinBrightness"));
		// Example: MinLux 0, MaxLux 400, MinBrightness 10, MaxBrightness 210 and LUX 100 give part
		// 0.25 and brightness 10 + 0.25 * 200 = 60. LUX 500 is clamped to part 1, giving 210.
		double part = Math.max(0, Math.min(1, (lux - minlux) / (BA.ObjectToNumber(settings._get("MaxLux")) - minlux)));
		int brightness = (int) Math.round(minbri + part * (BA.ObjectToNumber(settings._get("MaxBrightness")) - minbri));
		// Sent only on a change, so the infos every 10 seconds do not repeat it.
		if (brightness != _autobrightness)
		{
			_autobrightness = brightness;
			_setbrightness(brightness);
		}
	}

	public static void _astream_terminated () throws Exception
	{
		_log("Controller disconnected");
		_disconnect();
		// Over USB the port is opened again at once. Over WiFi the server stays open and waits for
		// the controller.
		if (_usb)
			_searchconnection();
	}

	public static void _astream_error () throws Exception
	{
		_astream_terminated();
	}

	public static void _infotimer_tick () throws Exception
	{
		_requestinfos();
	}

	private static void _requestinfos() throws Exception
	{
		_infosent = DateTime.getNow();
		_send("{\"type\":\"infos\"}");
	}

	private static void _log(String line)
	{
		_matrixlogger.Add(DateTime.Date(DateTime.getNow()) + " " + line);
		if (_matrixlogger.getSize() > LOG_LINES)
			_matrixlogger.RemoveAt(0);
	}

	private static void _send(String json)
	{
		if (_astream == null)
			return;
		byte[] b = json.getBytes(StandardCharsets.UTF_8);
		// Plus 4 for the length prefix.
		_datacounter += b.length + 4;
		_astream.Write(b);
	}

	private static String _rgb(int[] c)
	{
		return "[" + c[0] + "," + c[1] + "," + c[2] + "]";
	}

	public static String _clear () throws Exception
	{
		_send("{\"type\":\"clear\"}");
		return "";
	}

	public static String _show () throws Exception
	{
		_send("{\"type\":\"show\"}");
		return "";
	}

	public static String _fill (int[] color) throws Exception
	{
		_send("{\"type\":\"fill\",\"color\":" + _rgb(color) + "}");
		return "";
	}

	public static String _drawtext (String text, int x, int y, int[] color) throws Exception
	{
		if (BA.ObjectToBoolean(settings._get("UppercaseLetters")))
			text = text.toUpperCase();
		if (BA.ObjectToBoolean(settings._get("RemoveAccents")))
			text = functions._removeaccents(text);
		// Backslashes are doubled before quotes are escaped, so the escaping backslashes are not
		// doubled again; a newline becomes a space.
		String t = text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", " ");
		_send("{\"type\":\"text\",\"x\":" + x + ",\"y\":" + y + ",\"color\":" + _rgb(color) + ",\"text\":\"" + t + "\"}");
		return "";
	}

	//A bitmap of w x h pixels in 16-bit colours (5 bits red, 6 green, 5 blue)
	public static String _drawbmp (int x, int y, short[] bmp, int w, int h) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		// Each short goes out as its signed decimal value.
		for (int i = 0; i < bmp.length; i++)
			sb.append(i == 0 ? "" : ",").append(bmp[i]);
		_send("{\"type\":\"bmp\",\"x\":" + x + ",\"y\":" + y + ",\"w\":" + w + ",\"h\":" + h + ",\"data\":[" + sb + "]}");
		return "";
	}

	public static String _drawline (int x0, int y0, int x1, int y1, int[] color) throws Exception
	{
		_send("{\"type\":\"line\",\"x0\":" + x0 + ",\"y0\":" + y0 + ",\"x1\":" + x1 + ",\"y1\":" + y1 + ",\"color\":" + _rgb(color) + "}");
		return "";
	}

	public static String _drawrect (int x, int y, int w, int h, int[] color) throws Exception
	{
		_send("{\"type\":\"rect\",\"x\":" + x + ",\"y\":" + y + ",\"w\":" + w + ",\"h\":" + h + ",\"color\":" + _rgb(color) + "}");
		return "";
	}

	public static String _drawcircle (int x, int y, int r, int[] color) throws Exception
	{
		_send("{\"type\":\"circle\",\"x\":" + x + ",\"y\":" + y + ",\"r\":" + r + ",\"color\":" + _rgb(color) + "}");
		return "";
	}

	public static String _drawpixel (int x, int y, int[] color) throws Exception
	{
		_send("{\"type\":\"pixel\",\"x\":" + x + ",\"y\":" + y + ",\"color\":" + _rgb(color) + "}");
		return "";
	}

	//The next colour of the rainbow, a step further on each call
	public static int[] _rainbow () throws Exception
	{
		// 8 degrees a step, so 45 steps make a full circle; 352 goes on to 0.
		_hue = (_hue + 8) % 360;
		int rgb = java.awt.Color.HSBtoRGB(_hue / 360f, 1f, 1f);
		// HSBtoRGB packs the colour into an int; the shifts take its red, green and blue bytes.
		return new int[] {(rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255};
	}

	//The switch to another app: runs the module's sub that draws the first frame; completes with True
	public static Common.ResumableSubWrapper _switchapp (Class<?> module, String sub) throws Exception
	{
		ResumableSub_SwitchApp rsub = new ResumableSub_SwitchApp(module, sub);
		rsub.resume(ba, null);
		return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
	}

	public static class ResumableSub_SwitchApp extends BA.ResumableSub {
		Class<?> module;
		String sub;

		public ResumableSub_SwitchApp(Class<?> module, String sub) {
			this.module = module;
			this.sub = sub;
		}

		@Override
		public void resume(BA ba, Object[] result) throws Exception {
			if (state == 0) {
				state = 1;
				// The sub is raised on the module's BA. When it returns a resumable sub, this one
				// completes only after that one does.
				Object frame = BA.baOf(module).raiseEvent(null, sub);
				if (frame instanceof Common.ResumableSubWrapper) {
					Common.WaitFor("complete", ba, this, frame);
					return;
				}
			}
			// Reached on the first call for a plain sub, or on the resume after the awaited sub
			// completes.
			Common.ReturnFromResumableSub(this, true);
		}
	}

	//Sends Brightness, or SleepBrightness while asleep, unless AutoBrightness sets it
	public static void _sendbrightness (boolean asleep) throws Exception
	{
		// With AutoBrightness on, nothing is sent here; _followlux sets the brightness from the
		// infos.
		if (!BA.ObjectToBoolean(settings._get("AutoBrightness")))
			_setbrightness((int) BA.ObjectToNumber(settings._get(asleep ? "SleepBrightness" : "Brightness")));
	}

	public static String _setbrightness (int brightness) throws Exception
	{
		_send("{\"type\":\"brightness\",\"value\":" + brightness + "}");
		return "";
	}

	public static String _volumemp3 (int volume) throws Exception
	{
		_send("{\"type\":\"volume\",\"value\":" + volume + "}");
		return "";
	}

	public static String _playmp3 (int file) throws Exception
	{
		_send("{\"type\":\"sound\",\"file\":" + file + "}");
		return "";
	}

	//Sends the hardware settings frame as it is
	public static String _settingstomatrix (byte[] data) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++)
			sb.append(i == 0 ? "" : ",").append(data[i] & 255);
		_send("{\"type\":\"settings\",\"data\":[" + sb + "]}");
		_log("Settings sent to the controller");
		return "";
	}

	//Factory reset of the controller
	public static String _resetesp () throws Exception
	{
		_send("{\"type\":\"reset\"}");
		_log("Reset sent to the controller");
		return "";
	}

	public static String _rebootesp () throws Exception
	{
		_send("{\"type\":\"reboot\"}");
		_log("Reboot sent to the controller");
		return "";
	}
}
