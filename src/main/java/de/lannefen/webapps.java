/*
 * Renders the installed-apps table when a websocket connects. It builds one HTML row for each name
 * in main._pluginlist, with its AppVersion from _getplugininfos. Where oauthhelper gives a login
 * URL, the row also gets a login status and a link. It then replaces the content of the apps
 * element and flushes. Only _websocket_connected fills the table, so a page shows the apps as they
 * were when it opened.
 */
package de.lannefen;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Websocket page /myapps/ws: lists the installed apps with their versions, and for an app with an
 * OAuth login whether it is logged in and a link to log in.
 */
public class webapps extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.webapps", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4j.object.WebSocket _ws = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _apps = null;
public de.lannefen.main _main = null;
public String  _class_globals() throws Exception{
// Placeholders only; _ws is replaced by the connected socket on each connect.
_ws = new anywheresoftware.b4j.object.WebSocket();
_apps = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
return "";
}
public String  _initialize(BA ba) throws Exception{
innerInitialize(ba);
return "";
}
public String  _websocket_connected(anywheresoftware.b4j.object.WebSocket _lws) throws Exception{
anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
anywheresoftware.b4a.objects.collections.Map _infos = null;
String _name = "";
String _login = "";
// Kept so that later output for this page goes through the socket of this connection.
_ws = _lws;
_ws.GetElementById("serverversion").SetText(_main._version);
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_sb.Initialize();
for (int _i = 0; _i < _main._pluginlist.getSize(); _i++) {
_name = BA.ObjectToString(_main._pluginlist.Get(_i));
_infos = _main._getplugininfos(_name);
// An empty URL means the app has no OAuth login, so its third cell stays empty.
_login = oauthhelper._getloginurl(_name);
if (_login.length()>0) {
// The URL is escaped here, so _login is not escaped again when the row is appended.
_login = (oauthhelper._getvalid(_name) ? "Logged in" : "Not logged in")+" <a href=\""+functions.escapeHtml(_login)+"\">Log in</a>";
}
_sb.Append("<tr><td>"+functions.escapeHtml(_name)+"</td><td>"+functions.escapeHtml(BA.ObjectToString(_infos.Get((Object)("AppVersion"))))+"</td><td>"+_login+"</td></tr>");
 }
;
// SetHtml replaces all rows at once, so a reconnect does not add the apps a second time.
_apps.SetHtml(_sb.ToString());
// Sends the queued text and HTML changes to the browser.
_ws.Flush();
return "";
}
public String  _websocket_disconnected() throws Exception{
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
