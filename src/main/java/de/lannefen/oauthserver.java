package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.objects.collections.JSONParser;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * The OAuth login of one app (authorization code): the URL a user opens to log in, which sends the
 * browser back to this host's /oauth (the handler oauthcallback hands the code on to _swapcode), and
 * the access token, kept in config/OAuth_<app> and announced with the event
 * accesstokenavailable(success, token) on the module that made it.
 */
public class oauthserver extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Loaded once from the first instance and then shared by every instance of this class.
     */
    public static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.oauthserver", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        ba.raiseEvent2(null, true, "class_globals", false);
    }

public BA _callback = null;
public String _app = "";
public String _authorizeurl = "";
public String _tokenurl = "";
public String _clientid = "";
public String _clientsecret = "";
public String _scope = "";
public String _accesstoken = "";
public String _refreshtoken = "";
//When the access token expires (ticks), 0 when it does not
public long _expires = 0;
public String  _class_globals() throws Exception{
return "";
}
public String  _initialize(BA ba,String _app,String _authorizeurl,String _tokenurl,String _clientid,String _clientsecret,String _scope) throws Exception{
innerInitialize(ba);
// The BA of the caller, so accesstokenavailable is raised on the module that created this object.
_callback = ba;
this._app = _app;
this._authorizeurl = _authorizeurl;
this._tokenurl = _tokenurl;
this._clientid = _clientid;
this._clientsecret = _clientsecret;
this._scope = _scope;
//a login outlives a restart
if (File.Exists(File.getDirApp() + "/config", _tokenfile())) {
Map _m = File.ReadMap(File.getDirApp() + "/config", _tokenfile());
_accesstoken = BA.ObjectToString(_m.Get("AccessToken"));
_refreshtoken = BA.ObjectToString(_m.Get("RefreshToken"));
_expires = BA.ObjectToLongNumber(_m.Get("Expires"));
}
return "";
}
private String _tokenfile() {
return "OAuth_" + _app;
}
/**
 * With _expires 0 the token never expires; otherwise it counts as expired from that tick on.
 */
private boolean _expired() {
return _expires > 0 && DateTime.getNow() >= _expires;
}
public boolean  _isvalid() throws Exception{
// An expired access token still counts as valid while a refresh token can renew it.
return _accesstoken.length()>0 && (!_expired() || _refreshtoken.length()>0);
}
//Where the provider sends the browser back with the code
private String _redirecturi() throws Exception{
// The token request must repeat the redirect_uri of the login exactly, so _authenticate and
// _swapcode both build it here.
return "http://" + functions._myip + ":" + settings._getstring("WebserverPort") + "/oauth";
}
public String  _authenticate() throws Exception{
// The state carries the app name, so oauthcallback can find this object in oauthhelper._oauthmap;
// every value is URL-encoded.
return _authorizeurl+"?response_type=code&client_id="+URLEncoder.encode(_clientid,"UTF-8")+"&scope="+URLEncoder.encode(_scope,"UTF-8")
+"&redirect_uri="+URLEncoder.encode(_redirecturi(),"UTF-8")+"&state="+URLEncoder.encode(_app,"UTF-8");
}
//Swaps the code of the login for a token; completes with whether it got one
public Common.ResumableSubWrapper  _swapcode(String _code) throws Exception{
return _requesttoken("grant_type=authorization_code&code="+URLEncoder.encode(_code,"UTF-8")+"&redirect_uri="+URLEncoder.encode(_redirecturi(),"UTF-8"),false);
}
//Raises accesstokenavailable, after refreshing an expired token
public String  _getaccesstoken() throws Exception{
// The refresh returns at once; accesstokenavailable is raised later by _requesttoken with
// announce, once the token endpoint answers.
if (_expired() && _refreshtoken.length()>0) {
_requesttoken("grant_type=refresh_token&refresh_token="+URLEncoder.encode(_refreshtoken,"UTF-8"),true);
return "";
}
// The values are captured now, so the event carries the state as of this call.
final boolean _success = _isvalid();
final String _token = _accesstoken;
// raised later, so that the caller's Wait For is registered first
BA.post(() -> _callback.raiseEvent(this, "accesstokenavailable", _success, _token));
return "";
}
//Posts the form with the client's credentials to TokenURL; completes with whether a token came back,
//and with announce raises accesstokenavailable too
public Common.ResumableSubWrapper  _requesttoken(String _form,boolean _announce) throws Exception{
ResumableSub_RequestToken rsub = new ResumableSub_RequestToken(this,_form,_announce);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public static class ResumableSub_RequestToken extends BA.ResumableSub {
oauthserver parent;
String _form;
boolean _announce;
public ResumableSub_RequestToken(oauthserver parent,String _form,boolean _announce) {
this.parent = parent;
this._form = _form;
this._announce = _announce;
}
@Override
public void resume(BA ba, Object[] result) throws Exception{
if (state == 0) {
// The state is set before WaitFor, so the resume after "jobdone" takes the second branch.
state = 1;
httpjob _j = new httpjob();
_j._initialize(ba,"token",parent);
// The client credentials are appended to the form of every grant, both code and refresh.
_j._poststring(parent._tokenurl,_form+"&client_id="+URLEncoder.encode(parent._clientid,"UTF-8")+"&client_secret="+URLEncoder.encode(parent._clientsecret,"UTF-8"));
Common.WaitFor("jobdone", ba, this, _j);
return;
}
httpjob _j = (httpjob) result[0];
boolean _success = false;
try {
if (_j._success) {
JSONParser _p = new JSONParser();
_p.Initialize(_j._getstring());
Map _root = _p.NextObject();
parent._accesstoken = BA.ObjectToString(_root.Get("access_token"));
// A reply without refresh_token keeps the previous one.
if (_root.ContainsKey("refresh_token"))
parent._refreshtoken = BA.ObjectToString(_root.Get("refresh_token"));
// For example, expires_in 3600 gives now plus 3,600,000 ms. A reply without expires_in gives 0,
// which means the token never expires.
parent._expires = _root.ContainsKey("expires_in") ? DateTime.getNow() + (long) (BA.ObjectToNumber(_root.Get("expires_in")) * 1000) : 0;
Map _m = Common.createMap(new Object[] {"AccessToken", parent._accesstoken, "RefreshToken", parent._refreshtoken, "Expires", parent._expires});
// Written only after a full reply, so a restart sees the same token.
File.WriteMap(File.getDirApp() + "/config", parent._tokenfile(), _m);
_success = true;
} else {
logger._write("OAuth login of " + parent._app + " refused: " + _j._errormessage);
}
} catch (Exception e) {
// A reply that cannot be parsed or saved counts as a failure. Fields assigned before the exception
// stay changed in memory, but the file is not written.
logger._write("OAuth token of " + parent._app + " not readable: " + e);
}
// The job is released on both the success and the failure path, before the event is raised.
_j._release();
if (_announce)
parent._callback.raiseEvent(parent, "accesstokenavailable", _success, _success ? parent._accesstoken : "");
// This completes the caller's Wait For "complete" with whether a token came back.
Common.ReturnFromResumableSub(this, _success);
}
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
