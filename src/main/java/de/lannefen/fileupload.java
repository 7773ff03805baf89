package de.lannefen;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Servlet handler for file uploads from a page (the settings page's phone book): the page that
 * waits for the file is found through session attribute "file_upload_sender"; it gets the parts
 * by name in FileUploaded, or the error text in FileError.
 */
public class fileupload extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.fileupload", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public de.lannefen.main _main = null;
public de.lannefen.logger _logger = null;
public String  _class_globals() throws Exception{
return "";
}
public String  _handle(anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _req,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
Object _sender = null;
anywheresoftware.b4a.objects.collections.Map _parts = null;
String _error = "";
// The page sets this attribute before the upload. Without it, no page would receive the result.
_sender = _req.GetSession().GetAttribute("file_upload_sender");
if (_sender == null) { 
// no page of this session waits for a file
_resp.SendError((int) (400),"No page waits for this upload");
if (true) return "";
 };
if (_main._verbose) { 
_logger._write("receive file upload");
 };
try {
// The parts are saved in the temp folder with a limit of 10,000,000 bytes. A larger upload throws
// and lands in the catch.
_parts = _req.GetMultipartData(__c.File.getDirTemp(),(long) (10000000));
if (_parts.ContainsKey((Object)("file"))) { 
// Delayed, so FileUploaded runs in the page's context after this handler. It gets all parts,
// "file" among them.
__c.CallSubDelayed2(ba,_sender,"FileUploaded",(Object)(_parts));
_resp.Write("File received");
 }else {
// The page and the client both learn of a missing "file" part, as FileError and as 400.
__c.CallSubDelayed2(ba,_sender,"FileError",(Object)("no file in the upload"));
_resp.SendError((int) (400),"No file in the upload");
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
// String.valueOf turns a missing message into the text "null" instead of failing.
_error = String.valueOf(__c.LastException(ba).getObject().getMessage());
__c.CallSubDelayed2(ba,_sender,"FileError",(Object)(_error));
_resp.SendError((int) (500),_error);
 };
return "";
}
public String  _initialize(BA ba) throws Exception{
innerInitialize(ba);
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
