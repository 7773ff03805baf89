/*
 * Serves the OAuth redirect request. It reads the app name from the state parameter, looks up that
 * app's oauthserver in the shared oauthhelper._oauthmap, and waits for that server's _swapcode to
 * finish. The handler runs as a resumable sub in two passes. The first pass checks the app and
 * starts the swap. The second pass gets the Boolean result, then either updates the app by name
 * and redirects the browser, or answers 403.
 */
package de.lannefen;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Servlet handler of the OAuth redirect (/oauth?code=...&state=<app>): the oauthserver of the app
 * swaps the code for a token and hands it to the app with an update, then the browser goes back to
 * the My apps page.
 */
public class oauthcallback extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so the reflected sub table is loaded only by the first instance that initializes and
     * is reused by every later instance.
     */
    public static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        // ba is null only on the first initialize of an instance; a later call keeps it but still
        // raises class_globals.
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.oauthcallback", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        ba.raiseEvent2(null, true, "class_globals", false);
    }

public String  _class_globals() throws Exception{
return "";
}
public void  _handle(anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _req,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
// Each request gets its own resumable sub, so concurrent callbacks keep their own app name and
// state.
ResumableSub_Handle rsub = new ResumableSub_Handle(_req,_resp);
rsub.resume(ba, null);
}
public static class ResumableSub_Handle extends BA.ResumableSub {
anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _req;
anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp;
String _app = "";
public ResumableSub_Handle(anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _req,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) {
this._req = _req;
this._resp = _resp;
}
@Override
public void resume(BA ba, Object[] result) throws Exception{
if (state == 0) {
_app = _req.GetParameter("state");
// A state value that is not a key of the map gets a 404, and no code is sent to the provider.
if (!oauthhelper._oauthmap.ContainsKey(_app)) {
_resp.SendError(404,"{ \"message\" : \"no OAuth login for this app\" }");
return;
}
// state must be set before WaitFor, so that the next resume takes the result branch instead of
// starting again.
state = 1;
Common.WaitFor("complete", ba, this, ((oauthserver) oauthhelper._oauthmap.Get(_app))._swapcode(_req.GetParameter("code")));
return;
}
// result[0] is the Boolean with which the token request completed.
if ((Boolean) result[0]) {
//the app gets its token with an update at once
main._updatebyname(_app, false);
_resp.SendRedirect("/pages/myApps.html");
} else
_resp.SendError(403,"{ \"message\" : \"the login of " + _app + " was refused\" }");
}
}
public String  _initialize(BA ba) throws Exception{
innerInitialize(ba);
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
// The sender is stored even though callSub reports SubNotFound for every name.
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
