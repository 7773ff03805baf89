/*
 * Turns a JSON drawing request into calls on the matrix module. _setdraw stops any running
 * drawing, pauses main, stops notifications, clears the matrix, parses the request and hands its
 * "draw" list to _dodraw. _dodraw runs each command map in order as a resumable sub, so "wait"
 * commands can sleep without blocking. Three static counters tie the passes together: _workindex
 * is a generation number that _stop bumps and each pass compares against, _loops holds the
 * requested repeat count, and _loopsdone counts passes started since the last _setdraw. When a
 * pass finishes, _dodraw starts itself again, asks main for the next app, or simply ends;
 * _singedraw runs the same commands once, with no generation check, pass counting or error
 * handler.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.collections.JSONParser;

import b4j.example.dateutils;

public class drawing {
	public static drawing mostCurrent = new drawing();
	/**
	 * Runtime context passed to Sleep, LastException and resume below; its package and class
	 * strings identify this module to it.
	 */
	public static BA ba = new StandardBA("de.lannefen", "de.lannefen.drawing", null);
	public static Common __c = null;
	/**
	 * Passes started since the last _setdraw; each _dodraw increments it once before its first
	 * command, and _setdraw resets it to zero before the first pass.
	 */
	public static int _loopsdone = 0;
	/**
	 * Value of the request's "repeat" key, or 0 when absent. A positive value makes _dodraw
	 * restart itself and turns "exit" commands into no-ops, while 0 lets "exit" end the drawing.
	 */
	public static int _loops = 0;
	/**
	 * Generation counter: _stop increments it, and a running _dodraw keeps going only while it
	 * still equals the value captured at that pass's start.
	 */
	public static int _workindex = 0;
	/**
	 * Module references; this file reaches _main, _matrix, _functions, _logger, _notification and
	 * _stopuhr through them, always as call or field qualifiers.
	 */
	public static dateutils _dateutils = null;
	public static de.lannefen.main _main = null;
	public static de.lannefen.settings _settings = null;
	public static de.lannefen.icondownloader _icondownloader = null;
	public static de.lannefen.matrix _matrix = null;
	public static de.lannefen.sleepmode _sleepmode = null;
	public static de.lannefen.alarmclock _alarmclock = null;
	public static de.lannefen.analytic _analytic = null;
	public static de.lannefen.api_settings _api_settings = null;
	public static de.lannefen.basics _basics = null;
	public static de.lannefen.cloudconnection _cloudconnection = null;
	public static de.lannefen.compareobject _compareobject = null;
	public static de.lannefen.fritzbox _fritzbox = null;
	public static de.lannefen.functions _functions = null;
	public static de.lannefen.httputils2service _httputils2service = null;
	public static de.lannefen.logger _logger = null;
	public static de.lannefen.mqtt_broker _mqtt_broker = null;
	public static de.lannefen.mqtt_client _mqtt_client = null;
	public static de.lannefen.nodeserver _nodeserver = null;
	public static de.lannefen.notification _notification = null;
	public static de.lannefen.oauthhelper _oauthhelper = null;
	public static de.lannefen.periphery _periphery = null;
	public static de.lannefen.polling _polling = null;
	public static de.lannefen.pushover _pushover = null;
	public static de.lannefen.stopuhr _stopuhr = null;
	public static de.lannefen.telegrambot _telegrambot = null;
	public static de.lannefen.temporaryapp _temporaryapp = null;
	public static de.lannefen.timerapp _timerapp = null;
	public static de.lannefen.webserver _webserver = null;
	public static de.lannefen.webutils _webutils = null;
	public static de.lannefen.yeelightcontroller _yeelightcontroller = null;
	public static de.lannefen.b4xcollections _b4xcollections = null;

	static {
		// Registers this class's subs with the runtime context; when that context is a shell
		// variant, it also raises SHELL and then CREATE, handing over the class name and the
		// context.
		ba.loadHtSubs(de.lannefen.drawing.class);
        if (ba.getClass().getName().endsWith("ShellBA")) {
            ba.raiseEvent2(null, true, "SHELL", false);
            ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.drawing", ba);

        }

		
	}
	
	

    public static Class<?> getObject() {
		return drawing.class;
	}
	/**
	 * Resets the three counters to zero; it touches no other state and always returns an empty
	 * string.
	 */
	public static String  _process_globals() throws Exception{
_loopsdone = (int) (0);
_loops = (int) (0);
_workindex = (int) (0);
return "";
}
/**
 * resume runs commands synchronously until the first "wait" or the end of the list, so by the time
 * this returns, every command before the first wait has already reached the matrix. The returned
 * wrapper completes with true on every exit path.
 */
public static anywheresoftware.b4a.keywords.Common.ResumableSubWrapper  _dodraw(anywheresoftware.b4a.objects.collections.List _drawlist) throws Exception{
ResumableSub_doDraw rsub = new ResumableSub_doDraw(null, _drawlist);
rsub.resume(ba, null);
return (anywheresoftware.b4a.keywords.Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.keywords.Common.ResumableSubWrapper(), rsub);
}
/**
 * State machine behind _dodraw: each local is a field so it survives a Sleep, and state selects
 * where resume continues. While catchState is nonzero, the outer catch sends an exception to that
 * state instead of rethrowing it.
 */
public static class ResumableSub_doDraw extends BA.ResumableSub {
public ResumableSub_doDraw(de.lannefen.drawing parent, anywheresoftware.b4a.objects.collections.List _drawlist) {
this.parent = parent;
this._drawlist = _drawlist;
}
/**
 * Always null here; every member reached through it is a static of drawing, which Java resolves by
 * type without dereferencing.
 */
de.lannefen.drawing parent;
anywheresoftware.b4a.objects.collections.List _drawlist;
/**
 * Snapshot of _workindex taken when this pass starts; comparing it with the live value is how the
 * pass notices a _stop.
 */
int _myindex = 0;
/**
 * One Map wrapper reused for every command; setObject swaps in the current element, so an element
 * that is not a map makes the cast throw.
 */
anywheresoftware.b4a.objects.collections.Map _command = null;
String _strings = "";
anywheresoftware.b4a.objects.collections.List _textcolor = null;
anywheresoftware.b4a.objects.collections.List _textposition = null;
anywheresoftware.b4a.objects.collections.List _size = null;
anywheresoftware.b4a.objects.collections.List _rectposition = null;
anywheresoftware.b4a.objects.collections.List _rectcolor = null;
anywheresoftware.b4a.objects.collections.List _linecolor = null;
anywheresoftware.b4a.objects.collections.List _startpoint = null;
anywheresoftware.b4a.objects.collections.List _endpoint = null;
anywheresoftware.b4a.objects.collections.List _fillcolor = null;
int _waittime = 0;
anywheresoftware.b4a.objects.collections.List _circlecolor = null;
anywheresoftware.b4a.objects.collections.List _circleposition = null;
int _radius = 0;
anywheresoftware.b4a.objects.collections.List _pixelcolor = null;
anywheresoftware.b4a.objects.collections.List _pixelposition = null;
anywheresoftware.b4a.objects.collections.List _bmpposition = null;
anywheresoftware.b4a.objects.collections.List _bmpsize = null;
anywheresoftware.b4a.objects.collections.List _data = null;
int _datasize = 0;
/**
 * Pixel values for a "bmp" command, one short per pixel, sized width times height.
 */
short[] _bpm = null;
int _bm = 0;
/**
 * group1, index1 and groupLen1 drive the command loop; step2 and limit2 drive the per-pixel copy.
 */
BA.IterableList group1;
int index1;
int groupLen1;
int step2;
int limit2;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    // The outer loop restarts the state machine after a caught exception, now positioned at
    // catchState.
    while (true) {
        try {
        while (true) {
        switch (state) {
            case -1:
Common.ReturnFromResumableSub(this, null);
return;

case 0:
this.state = 1;
// Captured before anything else, so a _stop from any later point, including one made by this pass
// itself, ends it.
_myindex = parent._workindex;
if (true) break;

case 1:
this.state = 62;
// From here until the error handler runs, any exception jumps to state 61, which logs it and moves
// main to the next app.
this.catchState = 61;
this.state = 3;
if (true) break;

case 3:
this.state = 4;
this.catchState = 61;
// Counted once per pass before any command runs, so the end-of-list check at state 53 already
// includes this pass.
parent._loopsdone = (int) (parent._loopsdone+1);
if (true) break;

case 4:
//for
this.state = 47;
// The size is read once, so the loop visits exactly that many elements even if the list changes
// during a wait.
_command = new anywheresoftware.b4a.objects.collections.Map();
group1 = _drawlist;
index1 = 0;
groupLen1 = group1.getSize();
this.state = 63;
if (true) break;

case 6:
this.state = 7;
if (true) break;

case 7:
// leave the loop once a newer drawing was started or the menu is open
this.state = 10;
if (_myindex!=parent._workindex || parent._functions._inmenu) { 
this.state = 9;
}if (true) break;

case 9:
this.state = 10;
// Skips the remaining commands and goes to the end-of-pass checks, where the same condition ends
// the sub without switching apps.
this.state = 47;
if (true) break;

case 10:
//if
this.state = 13;
// A command with no "type" key ends the whole pass at once: main gets the next app, and the repeat
// logic at state 50 never runs.
if (anywheresoftware.b4a.keywords.Common.Not(_command.ContainsKey((Object)("type")))) { 
this.state = 12;
}if (true) break;

case 12:
this.state = 13;
parent._main._changeapp((int) (parent._main._activeapp+1),"",false);
Common.ReturnFromResumableSub(this, true);
return;

case 13:
//select
this.state = 46;
// Maps the type to 0..10 in the listed order; for example {"type":"circle"} gives 8 and goes to
// state 37. An unmatched value hits no case, so state stays 46 and the command is skipped
// silently.
switch (BA.switchObjectToInt(_command.Get((Object)("type")),(Object)("text"),(Object)("rect"),(Object)("line"),(Object)("fill"),(Object)("wait"),(Object)("clear"),(Object)("show"),(Object)("exit"),(Object)("circle"),(Object)("pixel"),(Object)("bmp"))) {
case 0: {
this.state = 15;
if (true) break;
}
case 1: {
this.state = 17;
if (true) break;
}
case 2: {
this.state = 19;
if (true) break;
}
case 3: {
this.state = 21;
if (true) break;
}
case 4: {
this.state = 23;
if (true) break;
}
case 5: {
this.state = 25;
if (true) break;
}
case 6: {
this.state = 27;
if (true) break;
}
case 7: {
this.state = 29;
if (true) break;
}
case 8: {
this.state = 37;
if (true) break;
}
case 9: {
this.state = 39;
if (true) break;
}
case 10: {
this.state = 41;
if (true) break;
}
}
if (true) break;

case 15:
this.state = 46;
_strings = BA.ObjectToString(_command.Get((Object)("string")));
_textcolor = new anywheresoftware.b4a.objects.collections.List();
_textcolor.setObject((java.util.List)(_command.Get((Object)("color"))));
_textposition = new anywheresoftware.b4a.objects.collections.List();
_textposition.setObject((java.util.List)(_command.Get((Object)("position"))));
parent._matrix._drawtext(_strings,(int)(BA.ObjectToNumber(_textposition.Get((int) (0)))),(int)(BA.ObjectToNumber(_textposition.Get((int) (1)))),new int[]{(int)(BA.ObjectToNumber(_textcolor.Get((int) (0)))),(int)(BA.ObjectToNumber(_textcolor.Get((int) (1)))),(int)(BA.ObjectToNumber(_textcolor.Get((int) (2))))});
 if (true) break;

case 17:
this.state = 46;
// Rectangle: "position" [x, y] and "size" [width, height] are passed as x, y, width, height,
// followed by the colour triple.
_size = new anywheresoftware.b4a.objects.collections.List();
_size.setObject((java.util.List)(_command.Get((Object)("size"))));
_rectposition = new anywheresoftware.b4a.objects.collections.List();
_rectposition.setObject((java.util.List)(_command.Get((Object)("position"))));
_rectcolor = new anywheresoftware.b4a.objects.collections.List();
_rectcolor.setObject((java.util.List)(_command.Get((Object)("color"))));
parent._matrix._drawrect((int)(BA.ObjectToNumber(_rectposition.Get((int) (0)))),(int)(BA.ObjectToNumber(_rectposition.Get((int) (1)))),(int)(BA.ObjectToNumber(_size.Get((int) (0)))),(int)(BA.ObjectToNumber(_size.Get((int) (1)))),new int[]{(int)(BA.ObjectToNumber(_rectcolor.Get((int) (0)))),(int)(BA.ObjectToNumber(_rectcolor.Get((int) (1)))),(int)(BA.ObjectToNumber(_rectcolor.Get((int) (2))))});
 if (true) break;

case 19:
this.state = 46;
// Line from "start" [x, y] to "end" [x, y] in the colour triple.
_linecolor = new anywheresoftware.b4a.objects.collections.List();
_linecolor.setObject((java.util.List)(_command.Get((Object)("color"))));
_startpoint = new anywheresoftware.b4a.objects.collections.List();
_startpoint.setObject((java.util.List)(_command.Get((Object)("start"))));
_endpoint = new anywheresoftware.b4a.objects.collections.List();
_endpoint.setObject((java.util.List)(_command.Get((Object)("end"))));
parent._matrix._drawline((int)(BA.ObjectToNumber(_startpoint.Get((int) (0)))),(int)(BA.ObjectToNumber(_startpoint.Get((int) (1)))),(int)(BA.ObjectToNumber(_endpoint.Get((int) (0)))),(int)(BA.ObjectToNumber(_endpoint.Get((int) (1)))),new int[]{(int)(BA.ObjectToNumber(_linecolor.Get((int) (0)))),(int)(BA.ObjectToNumber(_linecolor.Get((int) (1)))),(int)(BA.ObjectToNumber(_linecolor.Get((int) (2))))});
 if (true) break;

case 21:
this.state = 46;
// Fill reads only a colour triple; no position or size.
_fillcolor = new anywheresoftware.b4a.objects.collections.List();
_fillcolor.setObject((java.util.List)(_command.Get((Object)("color"))));
parent._matrix._fill(new int[]{(int)(BA.ObjectToNumber(_fillcolor.Get((int) (0)))),(int)(BA.ObjectToNumber(_fillcolor.Get((int) (1)))),(int)(BA.ObjectToNumber(_fillcolor.Get((int) (2))))});
 if (true) break;

case 23:
this.state = 46;
// Sleep schedules a later resume for "ms" milliseconds, and this call returns, leaving state 65 to
// continue with the next command. Other code can run meanwhile, so a _stop or an open menu during
// the wait ends the pass before the next command.
_waittime = (int)(BA.ObjectToNumber(_command.Get((Object)("ms"))));
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,_waittime);
this.state = 65;
return;

case 25:
this.state = 46;
parent._matrix._clear();
 if (true) break;

case 27:
this.state = 46;
parent._matrix._show();
 if (true) break;

case 29:
this.state = 30;
if (true) break;

case 30:
//if
this.state = 35;
// With a repeat count, "exit" does nothing and the pass continues. Without one, _stop ends this
// pass at the next check and main moves on to the next app.
if (parent._loops>0) { 
this.state = 32;
}if (true) break;

case 32:
this.state = 35;
this.state = 46;
if (true) break;

case 35:
this.state = 46;
// Bumping _workindex here makes the checks at states 7 and 47 end this pass without a second app
// switch.
parent._stop();
parent._main._changeapp((int) (parent._main._activeapp+1),"",false);
this.state = 46;
 if (true) break;

case 37:
this.state = 46;
_circlecolor = new anywheresoftware.b4a.objects.collections.List();
_circlecolor.setObject((java.util.List)(_command.Get((Object)("color"))));
_circleposition = new anywheresoftware.b4a.objects.collections.List();
_circleposition.setObject((java.util.List)(_command.Get((Object)("position"))));
// Circle: "position" [x, y], then "radius" truncated to int, then the colour triple.
_radius = (int)(BA.ObjectToNumber(_command.Get((Object)("radius"))));
parent._matrix._drawcircle((int)(BA.ObjectToNumber(_circleposition.Get((int) (0)))),(int)(BA.ObjectToNumber(_circleposition.Get((int) (1)))),_radius,new int[]{(int)(BA.ObjectToNumber(_circlecolor.Get((int) (0)))),(int)(BA.ObjectToNumber(_circlecolor.Get((int) (1)))),(int)(BA.ObjectToNumber(_circlecolor.Get((int) (2))))});
 if (true) break;

case 39:
this.state = 46;
// Single pixel at "position" [x, y] in the colour triple.
_pixelcolor = new anywheresoftware.b4a.objects.collections.List();
_pixelcolor.setObject((java.util.List)(_command.Get((Object)("color"))));
_pixelposition = new anywheresoftware.b4a.objects.collections.List();
_pixelposition.setObject((java.util.List)(_command.Get((Object)("position"))));
parent._matrix._drawpixel((int)(BA.ObjectToNumber(_pixelposition.Get((int) (0)))),(int)(BA.ObjectToNumber(_pixelposition.Get((int) (1)))),new int[]{(int)(BA.ObjectToNumber(_pixelcolor.Get((int) (0)))),(int)(BA.ObjectToNumber(_pixelcolor.Get((int) (1)))),(int)(BA.ObjectToNumber(_pixelcolor.Get((int) (2))))});
 if (true) break;

case 41:
this.state = 42;
_bmpposition = new anywheresoftware.b4a.objects.collections.List();
_bmpposition.setObject((java.util.List)(_command.Get((Object)("position"))));
_bmpsize = new anywheresoftware.b4a.objects.collections.List();
_bmpsize.setObject((java.util.List)(_command.Get((Object)("size"))));
_data = new anywheresoftware.b4a.objects.collections.List();
_data.setObject((java.util.List)(_command.Get((Object)("data"))));
// Pixel count is width times height from "size"; with [4, 3] that is 12, so "data" needs at least
// 12 entries. More entries are ignored, while fewer, or a negative product, throw and end the pass
// through state 61.
_datasize = (int) ((BA.ObjectToNumber(_bmpsize.Get((int) (0)))*BA.ObjectToNumber(_bmpsize.Get((int) (1)))));
if (_datasize < 0 || _datasize > _data.getSize()) {
throw new IllegalArgumentException("Bitmap size does not match data length");
}
_bpm = new short[_datasize];
if (true) break;

case 42:
//for
this.state = 45;
step2 = 1;
// Copies indices 0 to datasize-1; with datasize 0 the limit is -1, the body never runs, and
// drawbmp gets an empty array.
limit2 = (int) (_datasize-1);
_bm = (int) (0) ;
this.state = 66;
if (true) break;

case 44:
this.state = 67;
// Values are narrowed to short, so anything outside -32768..32767 does not arrive unchanged.
_bpm[_bm] = (short) (BA.ObjectToNumber(_data.Get(_bm)));
 if (true) break;

case 45:
this.state = 46;
// Width and height are read from "size" again and passed after the pixel array.
parent._matrix._drawbmp((int)(BA.ObjectToNumber(_bmpposition.Get((int) (0)))),(int)(BA.ObjectToNumber(_bmpposition.Get((int) (1)))),_bpm,(int)(BA.ObjectToNumber(_bmpsize.Get((int) (0)))),(int)(BA.ObjectToNumber(_bmpsize.Get((int) (1)))));
 if (true) break;

case 46:
// Every command case ends here and advances to the next list element through state 64.
this.state = 64;
 if (true) break;

case 47:
//if
this.state = 50;
// Reached after the last command or an early exit; a pass that was superseded or interrupted by
// the menu returns without switching apps or repeating.
if (_myindex!=parent._workindex || parent._functions._inmenu) { 
this.state = 49;
}if (true) break;

case 49:
this.state = 50;
Common.ReturnFromResumableSub(this, true);
return;

case 50:
//if
this.state = 59;
// With no repeat count the pass just ends, leaving whatever was drawn on the matrix; repeat 1, by
// contrast, draws once and then moves main on.
if (parent._loops>0) { 
this.state = 52;
}if (true) break;

case 52:
this.state = 53;
if (true) break;

case 53:
// repeat the drawing until the requested number of loops is done
this.state = 58;
if (parent._loopsdone<parent._loops) { 
this.state = 55;
}else {
this.state = 57;
}if (true) break;

case 55:
this.state = 58;
// Bumps _workindex before starting a fresh pass over the same list, so this finished pass never
// matches again. With repeat 3, the passes end at loopsdone 1, 2 and 3; at 3 the check 3 < 3 fails
// and main moves on, so the list is drawn three times. Without a "wait", the new pass runs to its
// end inside this call, so passes nest on the call stack.
parent._stop();
parent._dodraw(_drawlist);
 if (true) break;

case 57:
this.state = 58;
parent._main._changeapp((int) (parent._main._activeapp+1),"",false);
 if (true) break;

case 58:
this.state = 59;
 if (true) break;

case 59:
this.state = 62;
 if (true) break;

case 61:
this.state = 62;
this.catchState = 0;
// Error handler for everything after state 1. catchState was cleared just before, so a failure
// while logging is rethrown instead of looping back here.
parent._logger._write("Error in draw progress");
parent._logger._write(Common.LastException(ba).getObject());
parent._main._changeapp((int) (parent._main._activeapp+1),"",false);
 if (true) break;

case 62:
this.state = -1;
this.catchState = 0;
Common.ReturnFromResumableSub(this, true);
return;

case 63:
//for
this.state = 47;
// Loop head: loads the next element into the shared _command wrapper, or falls through to state 47
// once index1 reaches groupLen1.
if (index1 < groupLen1) {
this.state = 6;
_command.setObject((Map.MyMap)(group1.Get(index1)));
}
if (true) break;

case 64:
this.state = 63;
index1++;
if (true) break;

case 65:
this.state = 46;
 if (true) break;

case 66:
this.state = 45;
// Copy-loop head; step2 is only ever 1, so just the first clause decides.
if (step2 > 0 && _bm <= limit2 || step2 < 0 && _bm >= limit2) this.state = 44;
if (true) break;

case 67:
this.state = 66;
_bm = (int) (0 + _bm + step2);
 if (true) break;

default:
 if (true) break;
            }
        }
        }
        catch (Exception e) {
            // Without an active handler the exception leaves resume; otherwise it is stored for
            // LastException and the machine restarts at the handler state.
            if (this.catchState == 0) {
                throw e;
            }
            this.state = this.catchState;
            ba.setLastException(e);
        }
    }
}
}

/**
 * Handles a request such as {"draw":[{"type":"fill","color":[0,0,0]}],"repeat":2}. It always
 * returns an empty string, so the caller sees no difference between success and failure.
 */
public static String  _setdraw(String _json) throws Exception{
Map _drawdata = null;
List _drawlist = null;
// Stops any running pass first, even when the checks below then refuse the request.
_stop();
// Both sleep mode and an active stopwatch reject the request before main is paused or the matrix
// cleared.
if (_functions._dontproceed()) { 
_logger._write("ZzZ LANNEFEN is sleeping.. Cant draw");
if (true) return "";
 };
if (_stopuhr._isactive) { 
if (true) return "";};
// Must be zero before _dodraw, because each pass increments it and the repeat check compares it
// with _loops.
_loopsdone = (int) (0);
// These steps run before parsing. After a malformed request the loop goes on with the next app.
_main._pause(true);
_notification._stop();
_matrix._clear();
try { JSONParser _p = new JSONParser();
_p.Initialize(_json);
_drawdata = _p.NextObject();
_drawlist = new List();
// The "draw" value is wrapped as it is; each element is expected to be a command map with a "type"
// key.
_drawlist.setObject((java.util.List)(_drawdata.Get((Object)("draw"))));
if (_drawdata.ContainsKey((Object)("repeat"))) { 
// The repeat number is truncated to int; a missing key means 0, which draws once and leaves the
// picture up.
_loops = (int) (BA.ObjectToNumber(_drawdata.Get((Object)("repeat"))));
 }else {
_loops = (int) (0);
 };
// Failures while commands run are handled inside _dodraw by its state 61, so they do not reach the
// catch below.
_dodraw(_drawlist);
 } 
       catch (Exception e21) {
			// Parse and setup errors are logged, along with the full request, and the loop goes on
			// with the next app. The caller is not told about them.
			ba.setLastException(e21);
anywheresoftware.b4a.keywords.Common.Log("Error while reading Drawing API command (setDraw)");
anywheresoftware.b4a.keywords.Common.Log(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)));
anywheresoftware.b4a.keywords.Common.Log("Received request:");
anywheresoftware.b4a.keywords.Common.Log(_json);
_main._changeapp((int) (_main._activeapp+1),"",false);
 };
return "";
}
/**
 * Runs a command list once with the same command set as _dodraw and completes with true. It
 * neither reads nor changes _workindex, _loopsdone or the menu flag, so _stop does not end it.
 */
public static anywheresoftware.b4a.keywords.Common.ResumableSubWrapper  _singedraw(anywheresoftware.b4a.objects.collections.List _drawlist) throws Exception{
ResumableSub_singeDraw rsub = new ResumableSub_singeDraw(null, _drawlist);
rsub.resume(ba, null);
return (anywheresoftware.b4a.keywords.Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.keywords.Common.ResumableSubWrapper(), rsub);
}
/**
 * State machine for _singedraw; it sets no catchState and has no try block, so an exception from a
 * command propagates out of resume.
 */
public static class ResumableSub_singeDraw extends BA.ResumableSub {
public ResumableSub_singeDraw(de.lannefen.drawing parent, anywheresoftware.b4a.objects.collections.List _drawlist) {
this.parent = parent;
this._drawlist = _drawlist;
}
de.lannefen.drawing parent;
anywheresoftware.b4a.objects.collections.List _drawlist;
anywheresoftware.b4a.objects.collections.Map _command = null;
String _strings = "";
anywheresoftware.b4a.objects.collections.List _textcolor = null;
anywheresoftware.b4a.objects.collections.List _textposition = null;
anywheresoftware.b4a.objects.collections.List _size = null;
anywheresoftware.b4a.objects.collections.List _rectposition = null;
anywheresoftware.b4a.objects.collections.List _rectcolor = null;
anywheresoftware.b4a.objects.collections.List _linecolor = null;
anywheresoftware.b4a.objects.collections.List _startpoint = null;
anywheresoftware.b4a.objects.collections.List _endpoint = null;
anywheresoftware.b4a.objects.collections.List _fillcolor = null;
int _waittime = 0;
anywheresoftware.b4a.objects.collections.List _circlecolor = null;
anywheresoftware.b4a.objects.collections.List _circleposition = null;
int _radius = 0;
anywheresoftware.b4a.objects.collections.List _pixelcolor = null;
anywheresoftware.b4a.objects.collections.List _pixelposition = null;
anywheresoftware.b4a.objects.collections.List _bmpposition = null;
anywheresoftware.b4a.objects.collections.List _bmpsize = null;
anywheresoftware.b4a.objects.collections.List _data = null;
int _datasize = 0;
short[] _bpm = null;
int _bm = 0;
BA.IterableList group1;
int index1;
int groupLen1;
int step28;
int limit28;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
Common.ReturnFromResumableSub(this, null);
return;

case 0:
this.state = 1;
if (true) break;

case 1:
//for
this.state = 45;
_command = new anywheresoftware.b4a.objects.collections.Map();
group1 = _drawlist;
index1 = 0;
groupLen1 = group1.getSize();
this.state = 46;
if (true) break;

case 3:
this.state = 4;
if (true) break;

case 4:
//if
this.state = 7;
// A command without "type" ends the run quietly, with no app switch, unlike _dodraw.
if (anywheresoftware.b4a.keywords.Common.Not(_command.ContainsKey((Object)("type")))) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
Common.ReturnFromResumableSub(this, true);
return;

case 7:
//select
this.state = 44;
// Same type order as in _dodraw; an unmatched type is skipped.
switch (BA.switchObjectToInt(_command.Get((Object)("type")),(Object)("text"),(Object)("rect"),(Object)("line"),(Object)("fill"),(Object)("wait"),(Object)("clear"),(Object)("show"),(Object)("exit"),(Object)("circle"),(Object)("pixel"),(Object)("bmp"))) {
case 0: {
this.state = 9;
if (true) break;
}
case 1: {
this.state = 11;
if (true) break;
}
case 2: {
this.state = 13;
if (true) break;
}
case 3: {
this.state = 15;
if (true) break;
}
case 4: {
this.state = 17;
if (true) break;
}
case 5: {
this.state = 19;
if (true) break;
}
case 6: {
this.state = 21;
if (true) break;
}
case 7: {
this.state = 23;
if (true) break;
}
case 8: {
this.state = 35;
if (true) break;
}
case 9: {
this.state = 37;
if (true) break;
}
case 10: {
this.state = 39;
if (true) break;
}
}
if (true) break;

case 9:
this.state = 44;
_strings = BA.ObjectToString(_command.Get((Object)("string")));
_textcolor = new anywheresoftware.b4a.objects.collections.List();
_textcolor.setObject((java.util.List)(_command.Get((Object)("color"))));
_textposition = new anywheresoftware.b4a.objects.collections.List();
_textposition.setObject((java.util.List)(_command.Get((Object)("position"))));
parent._matrix._drawtext(_strings,(int)(BA.ObjectToNumber(_textposition.Get((int) (0)))),(int)(BA.ObjectToNumber(_textposition.Get((int) (1)))),new int[]{(int)(BA.ObjectToNumber(_textcolor.Get((int) (0)))),(int)(BA.ObjectToNumber(_textcolor.Get((int) (1)))),(int)(BA.ObjectToNumber(_textcolor.Get((int) (2))))});
 if (true) break;

case 11:
this.state = 44;
_size = new anywheresoftware.b4a.objects.collections.List();
_size.setObject((java.util.List)(_command.Get((Object)("size"))));
_rectposition = new anywheresoftware.b4a.objects.collections.List();
_rectposition.setObject((java.util.List)(_command.Get((Object)("position"))));
_rectcolor = new anywheresoftware.b4a.objects.collections.List();
_rectcolor.setObject((java.util.List)(_command.Get((Object)("color"))));
parent._matrix._drawrect((int)(BA.ObjectToNumber(_rectposition.Get((int) (0)))),(int)(BA.ObjectToNumber(_rectposition.Get((int) (1)))),(int)(BA.ObjectToNumber(_size.Get((int) (0)))),(int)(BA.ObjectToNumber(_size.Get((int) (1)))),new int[]{(int)(BA.ObjectToNumber(_rectcolor.Get((int) (0)))),(int)(BA.ObjectToNumber(_rectcolor.Get((int) (1)))),(int)(BA.ObjectToNumber(_rectcolor.Get((int) (2))))});
 if (true) break;

case 13:
this.state = 44;
_linecolor = new anywheresoftware.b4a.objects.collections.List();
_linecolor.setObject((java.util.List)(_command.Get((Object)("color"))));
_startpoint = new anywheresoftware.b4a.objects.collections.List();
_startpoint.setObject((java.util.List)(_command.Get((Object)("start"))));
_endpoint = new anywheresoftware.b4a.objects.collections.List();
_endpoint.setObject((java.util.List)(_command.Get((Object)("end"))));
parent._matrix._drawline((int)(BA.ObjectToNumber(_startpoint.Get((int) (0)))),(int)(BA.ObjectToNumber(_startpoint.Get((int) (1)))),(int)(BA.ObjectToNumber(_endpoint.Get((int) (0)))),(int)(BA.ObjectToNumber(_endpoint.Get((int) (1)))),new int[]{(int)(BA.ObjectToNumber(_linecolor.Get((int) (0)))),(int)(BA.ObjectToNumber(_linecolor.Get((int) (1)))),(int)(BA.ObjectToNumber(_linecolor.Get((int) (2))))});
 if (true) break;

case 15:
this.state = 44;
_fillcolor = new anywheresoftware.b4a.objects.collections.List();
_fillcolor.setObject((java.util.List)(_command.Get((Object)("color"))));
parent._matrix._fill(new int[]{(int)(BA.ObjectToNumber(_fillcolor.Get((int) (0)))),(int)(BA.ObjectToNumber(_fillcolor.Get((int) (1)))),(int)(BA.ObjectToNumber(_fillcolor.Get((int) (2))))});
 if (true) break;

case 17:
this.state = 44;
// Same suspend and resume as in _dodraw, via state 48; nothing is checked after waking, so the run
// continues with the next command regardless of _stop.
_waittime = (int)(BA.ObjectToNumber(_command.Get((Object)("ms"))));
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,_waittime);
this.state = 48;
return;

case 19:
this.state = 44;
parent._matrix._clear();
 if (true) break;

case 21:
this.state = 44;
parent._matrix._show();
 if (true) break;

case 23:
this.state = 24;
if (true) break;

case 24:
//if
this.state = 33;
// Here "exit" never ends the run: with a repeat count it only logs when main is verbose, without
// one it does nothing, and either way the next command follows.
if (parent._loops>0) { 
this.state = 26;
}if (true) break;

case 26:
this.state = 27;
if (true) break;

case 27:
//if
this.state = 32;
if (parent._main._verbose) { 
this.state = 29;
}if (true) break;

case 29:
this.state = 32;
parent._logger._write("exit drawingmode");
 if (true) break;

case 32:
this.state = 33;
this.state = 44;
 if (true) break;

case 33:
this.state = 44;
this.state = 44;
 if (true) break;

case 35:
this.state = 44;
_circlecolor = new anywheresoftware.b4a.objects.collections.List();
_circlecolor.setObject((java.util.List)(_command.Get((Object)("color"))));
_circleposition = new anywheresoftware.b4a.objects.collections.List();
_circleposition.setObject((java.util.List)(_command.Get((Object)("position"))));
_radius = (int)(BA.ObjectToNumber(_command.Get((Object)("radius"))));
parent._matrix._drawcircle((int)(BA.ObjectToNumber(_circleposition.Get((int) (0)))),(int)(BA.ObjectToNumber(_circleposition.Get((int) (1)))),_radius,new int[]{(int)(BA.ObjectToNumber(_circlecolor.Get((int) (0)))),(int)(BA.ObjectToNumber(_circlecolor.Get((int) (1)))),(int)(BA.ObjectToNumber(_circlecolor.Get((int) (2))))});
 if (true) break;

case 37:
this.state = 44;
_pixelcolor = new anywheresoftware.b4a.objects.collections.List();
_pixelcolor.setObject((java.util.List)(_command.Get((Object)("color"))));
_pixelposition = new anywheresoftware.b4a.objects.collections.List();
_pixelposition.setObject((java.util.List)(_command.Get((Object)("position"))));
parent._matrix._drawpixel((int)(BA.ObjectToNumber(_pixelposition.Get((int) (0)))),(int)(BA.ObjectToNumber(_pixelposition.Get((int) (1)))),new int[]{(int)(BA.ObjectToNumber(_pixelcolor.Get((int) (0)))),(int)(BA.ObjectToNumber(_pixelcolor.Get((int) (1)))),(int)(BA.ObjectToNumber(_pixelcolor.Get((int) (2))))});
 if (true) break;

case 39:
this.state = 40;
_bmpposition = new anywheresoftware.b4a.objects.collections.List();
_bmpposition.setObject((java.util.List)(_command.Get((Object)("position"))));
_bmpsize = new anywheresoftware.b4a.objects.collections.List();
_bmpsize.setObject((java.util.List)(_command.Get((Object)("size"))));
_data = new anywheresoftware.b4a.objects.collections.List();
_data.setObject((java.util.List)(_command.Get((Object)("data"))));
_datasize = (int) ((BA.ObjectToNumber(_bmpsize.Get((int) (0)))*BA.ObjectToNumber(_bmpsize.Get((int) (1)))));
// Same size rule as in _dodraw: width times height must be 0 or more and at most the number of
// "data" entries.
if (_datasize < 0 || _datasize > _data.getSize()) {
throw new IllegalArgumentException("Bitmap size does not match data length");
}
_bpm = new short[_datasize];
if (true) break;

case 40:
//for
this.state = 43;
step28 = 1;
limit28 = (int) (_datasize-1);
_bm = (int) (0) ;
this.state = 49;
if (true) break;

case 42:
this.state = 50;
_bpm[_bm] = (short) (BA.ObjectToNumber(_data.Get(_bm)));
 if (true) break;

case 43:
this.state = 44;
parent._matrix._drawbmp((int)(BA.ObjectToNumber(_bmpposition.Get((int) (0)))),(int)(BA.ObjectToNumber(_bmpposition.Get((int) (1)))),_bpm,(int)(BA.ObjectToNumber(_bmpsize.Get((int) (0)))),(int)(BA.ObjectToNumber(_bmpsize.Get((int) (1)))));
 if (true) break;

case 44:
this.state = 47;
 if (true) break;

case 45:
this.state = -1;
Common.ReturnFromResumableSub(this, true);
return;

case 46:
//for
this.state = 45;
// Loop head: loads the next element into _command, or falls through to state 45, which completes
// the sub with true.
if (index1 < groupLen1) {
this.state = 3;
_command.setObject((Map.MyMap)(group1.Get(index1)));
}
if (true) break;

case 47:
this.state = 46;
index1++;
if (true) break;

case 48:
this.state = 44;
 if (true) break;

case 49:
this.state = 43;
// step28 is only ever 1, so the copy runs from 0 up to datasize-1.
if (step28 > 0 && _bm <= limit28 || step28 < 0 && _bm >= limit28) this.state = 42;
 if (true) break;

case 50:
this.state = 49;
_bm = (int) (0 + _bm + step28);
 if (true) break;

default:
 if (true) break;
            }
        }
    }
}

/**
 * Each _dodraw compares its snapshot with this counter before every command and after its list, so
 * one increment ends every pass started earlier. _singedraw ignores the counter. Always returns an
 * empty string.
 */
public static String  _stop() throws Exception{
// invalidates all running drawings
_workindex = (int) (_workindex+1);
return "";
}
}
