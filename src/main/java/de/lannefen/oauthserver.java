package de.lannefen;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * The OAuth login of one app: the URL a user opens to log in, and the access token, which is
 * announced with the event accesstokenavailable(success, token) on the module that made it.
 */
public class oauthserver extends B4AClass.ImplB4AClass implements BA.SubDelegator{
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
public String  _class_globals() throws Exception{
return "";
}
public String  _initialize(BA ba,String _app,String _authorizeurl,String _tokenurl,String _clientid,String _clientsecret,String _scope) throws Exception{
innerInitialize(ba);
_callback = ba;
this._app = _app;
this._authorizeurl = _authorizeurl;
this._tokenurl = _tokenurl;
this._clientid = _clientid;
this._clientsecret = _clientsecret;
this._scope = _scope;
return "";
}
public boolean  _isvalid() throws Exception{
return _accesstoken.length()>0;
}
public String  _authenticate() throws Exception{
return _authorizeurl+"?response_type=token&client_id="+java.net.URLEncoder.encode(_clientid,"UTF-8")+"&scope="+java.net.URLEncoder.encode(_scope,"UTF-8");
}
public String  _getaccesstoken() throws Exception{
final boolean _success = _isvalid();
final String _token = _accesstoken;
// raised later, so that the caller's Wait For is registered first
BA.post(() -> _callback.raiseEvent(this, "accesstokenavailable", _success, _token));
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
