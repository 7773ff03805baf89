package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.object.WebSocket;
import anywheresoftware.b4j.objects.collections.JSONParser;

import b4j.example.dateutils;

import java.lang.reflect.Method;
import java.util.HashMap;

public class webappstore extends B4AClass.ImplB4AClass implements BA.SubDelegator {
public static HashMap<String, Method> htSubs;

/**
 * htSubs is static, so the sub table is loaded once for the class and shared by every instance.
 */
private void innerInitialize(BA ba) throws Exception {
    if (this.ba == null) {
        this.ba = new StandardBA("de.lannefen", "de.lannefen.webappstore", this);
        if (htSubs == null) {
            this.ba.loadHtSubs(this.getClass());
            htSubs = this.ba.htSubs;
        }
        this.ba.htSubs = htSubs;
    }
    // In shell mode class_globals is called through reflection. Otherwise it is raised as an
    // event.
    if (BA.isShellModeRuntimeCheck(this.ba))
        this.getClass().getMethod("_class_globals", de.lannefen.webappstore.class).invoke(this, new Object[] {null});
    else
        this.ba.raiseEvent2(null, true, "class_globals", false);
}

public Common __c = null;
public WebSocket _ws = null;
public WebSocket.JQueryElement _appsstore = null;
public WebSocket.JQueryElement _search = null;
public WebSocket.JQueryElement _version = null;
public String _link = "";
public Map _applist = null;
public WebSocket.JQueryElement _headline = null;
public WebSocket.JQueryElement _content = null;
public StringBuilderWrapper _sb = null;
public dateutils _dateutils = null;
public main _main = null;
public settings _settings = null;
public icondownloader _icondownloader = null;
public matrix _matrix = null;
public sleepmode _sleepmode = null;
public alarmclock _alarmclock = null;
public analytic _analytic = null;
public api_settings _api_settings = null;
public basics _basics = null;
public cloudconnection _cloudconnection = null;
public compareobject _compareobject = null;
public drawing _drawing = null;
public fritzbox _fritzbox = null;
public functions _functions = null;
public httputils2service _httputils2service = null;
public logger _logger = null;
public mqtt_broker _mqtt_broker = null;
public mqtt_client _mqtt_client = null;
public nodeserver _nodeserver = null;
public notification _notification = null;
public oauthhelper _oauthhelper = null;
public periphery _periphery = null;
public polling _polling = null;
public pushover _pushover = null;
public stopuhr _stopuhr = null;
public telegrambot _telegrambot = null;
public temporaryapp _temporaryapp = null;
public timerapp _timerapp = null;
public webserver _webserver = null;
public webutils _webutils = null;
public yeelightcontroller _yeelightcontroller = null;
public b4xcollections _b4xcollections = null;

/**
 * This rebuilds the whole page content. The shared StringBuilder is reset, update cards come
 * first, then every app not in main.pluginlist that matches the text. An empty text matches every
 * such app.
 */
public String  _buildlist(String _txt) throws Exception{
String _name = "";
Map _col = null;
boolean _installed = false;
String _creator = "";
String _description = "";
String[] _tags = null;
String _tags_string = "";
int _i = 0;
int _downloads = 0;
String _version = "";
int _icon = 0;
 //Sub buildList(txt As String)
 //sb.Initialize
_sb.Initialize();
 //buildupdates
_buildupdates();
 //sb.Append($"<div class="flexbox-list apps">"$)
_sb.Append(("<div class=\"flexbox-list apps\">"));
 //For Each col As Map In applist.Values
{
final BA.IterableList group5 = _applist.Values();
final int groupLen5 = group5.getSize()
;int index5 = 0;
;
for (; index5 < groupLen5;index5++){
_col = new Map();
_col.setObject((Map.MyMap)(group5.Get(index5)));
 //Dim name As String = col.Get("name")
_name = BA.ObjectToString(_col.Get((Object)("name")));
 //Dim installed As Boolean = False
_installed = __c.False;
 //For Each s As String In main.pluginlist
{
final BA.IterableList group9 = _main._pluginlist;
final int groupLen9 = group9.getSize()
;int index9 = 0;
;
for (; index9 < groupLen9;index9++){
 //If s = name Then installed = True
if (group9.Get(index9).equals(_name)) { 
_installed = __c.True;};
 }
};
 //If installed = False Then
if (_installed==__c.False) { 
 //Dim creator As String = col.Get("creator")
_creator = BA.ObjectToString(_col.Get((Object)("creator")));
 //Dim description As String = col.Get("description")
_description = BA.ObjectToString(_col.Get((Object)("description")));
 //Dim tags() As String = Regex.Split(",", col.Get("tags"))
_tags = __c.Regex.Split(",",BA.ObjectToString(_col.Get((Object)("tags"))));
 //Dim tags_String As String = ""
_tags_string = "";
 //If tags.Length > 0 And tags(0) <> "null" Then
if (_tags.length>0 && (_tags[(int) (0)]).equals("null")==__c.False) { 
 //tags_string = "<b>Tags:</b> "
_tags_string = "<b>Tags:</b> ";
 //For i = 0 To tags.Length - 1
{
final double step22 = 1;
final double limit22 = _tags.length-1;
_i = (int) (0) ;
for (;_i <= limit22 ;_i = (int) (_i + step22) ) {
 //tags_string = tags_string & tags(i) & ", "
_tags_string = _tags_string+_tags[_i]+", ";
 }
};
 //tags_string = tags_string.SubString2(0,tags_string.Length - 2)
_tags_string = _tags_string.substring((int) (0),_tags_string.length()-2);
 };
 //If txt.Length > 0 Then
if (_txt.length()>0) { 
 //If Not((name & description & tags_string).ToLowerCase.Contains(txt.ToLowerCase)) Then Continue
if (__c.Not((_name+_description+_tags_string).toLowerCase().contains(_txt.toLowerCase()))) { continue;};
 };
 //Dim downloads As Int = col.Get("downloads")
_downloads = (int) (BA.ObjectToNumber(_col.Get((Object)("downloads"))));
 //Dim version As String =  col.Get("version")
_version = BA.ObjectToString(_col.Get((Object)("version")));
 //Dim icon As Int = 6
_icon = (int) (6);
 //If col.ContainsKey("icon") Then icon = col.Get("icon")
if (_col.ContainsKey((Object)("icon"))) { 
_icon = (int) (BA.ObjectToNumber(_col.Get((Object)("icon"))));};
 //sb.Append($"...card..."$)
_sb.Append(("\n"+"\t\t<div class=\"list-item \">\n"+"\t\t<div class=\"card app\" data-toggle=\"tooltip\" data-placement=\"top\" title=\""+__c.SmartStringFormatter("",(Object)(_downloads))+" downloads\" id=\""+functions.escapeHtml(_name.toLowerCase())+"\">\t\n"+"\t\t    <div class=\"header bg-blue-grey\">\n"+"\t\t        <h2>\n"+"\t\t        "+functions.escapeHtml(_name)+"\n"+"\t\t        </h2>\n"+"\t\t        <ul class=\"header-dropdown m-r--5\">\n"+"\t\t            <li class=\"dropdown\">\n"+"\t\t                v"+functions.escapeHtml(_version)+"\n"+"\t\t            </li>\n"+"\t\t        </ul>\n"+"\t\t    </div>\n"+"\t\t    <div class=\"body\">\n"+"\t\t\t <div class=\"media\">\n"+"                <div class=\"media-left media-top\">\n"+"                    <a href=\"javascript:void(0);\">\n"+"                        <img class=\"media-object\" src=\"https://appstore.example/icons/"+__c.SmartStringFormatter("",(Object)(_icon))+"\" width=\"100\" height=100\">\n"+"                    </a>\n"+"                </div>\n"+"                <div class=\"media-body\">\n"+"                    "+functions.escapeHtml(_description)+"\n"+"                </div>\n"+"            </div>\n"+"\t\t       <div class=\"footer text-center\">\n"+"\t\t            created by <strong>"+functions.escapeHtml(_creator)+"</strong> \n"+"\t\t        </div>\n"+"\t\t\t  </div>\n"+"\t\t\t   \n"+"\t\t    </div>\n"+"\t\t</div>\n"+"\t\t"));
 };
 }
};
 //sb.Append($"</div></div></div>"$)
_sb.Append(("</div></div></div>"));
 //content.SetHtml(sb.ToString)
_content.SetHtml(_sb.ToString());
 //ws.flush
_ws.Flush();
 //For Each col As Map In applist.Values
{
// The same installed filter as the first pass is applied here. Cards hidden by the search text are
// not in the page, and jQuery ignores a null element, so binding them does nothing.
final BA.IterableList group63 = _applist.Values();
final int groupLen63 = group63.getSize()
;int index63 = 0;
;
for (; index63 < groupLen63;index63++){
_col = new Map();
_col.setObject((Map.MyMap)(group63.Get(index63)));
 //Dim name As String = col.Get("name")
_name = BA.ObjectToString(_col.Get((Object)("name")));
 //Dim installed As Boolean = False
_installed = __c.False;
 //For Each s As String In main.pluginlist
{
final BA.IterableList group67 = _main._pluginlist;
final int groupLen67 = group67.getSize()
;int index67 = 0;
;
for (; index67 < groupLen67;index67++){
 //If s = name Then installed = True
if (group67.Get(index67).equals(_name)) { 
_installed = __c.True;};
 }
};
 //If installed = False Then
if (_installed==__c.False) { 
 //ws.Eval($"$(document.getElementById(arguments[0])).on("click",function(){...card_click...});"$, Array As Object(name.ToLowerCase, name))
_ws.Eval(("var name = arguments[1];\n$(document.getElementById(arguments[0])).on(\"click\",function(){\n"+"                         lannefen_raiseEvent(\"card_click\", {'callerID' : name});\n"+"                      });"), __c.ArrayToList(new Object[]{_name.toLowerCase(),_name}));
 };
 }
};
 //For Each name As String In functions.appupdates
{
// Every name in functions.appupdates must be a key of applist, because its entry is read without a
// check.
final BA.IterableList group78 = _functions._appupdates;
final int groupLen78 = group78.getSize()
;int index78 = 0;
;
for (; index78 < groupLen78;index78++){
_name = BA.ObjectToString(group78.Get(index78));
 //Dim col As Map = applist.Get(name)
_col = new Map();
_col.setObject((Map.MyMap)(_applist.Get((Object)(_name))));
 //Dim name As String = col.Get("name")
_name = BA.ObjectToString(_col.Get((Object)("name")));
 //ws.Eval($"$(document.getElementById(arguments[0])).on("click",function(){...update_click...});"$, Array As Object(name.ToLowerCase, name, col.Get("version")))
_ws.Eval(("var name = arguments[1], version = arguments[2];\n$(document.getElementById(arguments[0])).on(\"click\",function(){\n"+"                         lannefen_raiseEvent(\"update_click\", {'callerID' : name,'version': version});\n"+"                      });"), __c.ArrayToList(new Object[]{_name.toLowerCase(),_name,__c.SmartStringFormatter("",_col.Get((Object)("version")))}));
 }
};
 //ws.Eval($"$.getScript("../plugins/sweetalert/sweetalert.min.js")"$, Null)
_ws.Eval(("$.getScript(\"../plugins/sweetalert/sweetalert.min.js\")"), (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) __c.Null));
 //ws.Eval($"$.getScript("../js/pages/ui/tooltips-popovers.js")"$, Null)
_ws.Eval(("$.getScript(\"../js/pages/ui/tooltips-popovers.js\")"), (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) __c.Null));
 //ws.flush
_ws.Flush();
 //End Sub
return "";
}
/**
 * This appends to the StringBuilder that buildList has just reset and writes nothing when there
 * are no updates. Update cards are never filtered by the search text and use a green header to set
 * them apart.
 */
public String  _buildupdates() throws Exception{
String _name = "";
Map _col = null;
String _cardname = "";
String _creator = "";
String _description = "";
String[] _tags = null;
String _tags_string = "";
int _i = 0;
int _downloads = 0;
String _version = "";
int _icon = 0;
 //Sub buildupdates
 //If functions.appupdates.Size > 0 Then
if (_functions._appupdates.getSize()>0) { 
 //sb.Append($"<h3>Available Updates</h3>"$)
_sb.Append(("<h3>Available Updates</h3>"));
 //sb.Append($"<div class="flexbox-list apps">"$)
_sb.Append(("<div class=\"flexbox-list apps\">"));
 //For Each name As String In functions.appupdates
{
final BA.IterableList group3 = _functions._appupdates;
final int groupLen3 = group3.getSize()
;int index3 = 0;
;
for (; index3 < groupLen3;index3++){
_name = BA.ObjectToString(group3.Get(index3));
 //Dim col As Map = applist.Get(name)
_col = new Map();
_col.setObject((Map.MyMap)(_applist.Get((Object)(_name))));
 //Dim cardname As String = col.Get("name")
_cardname = BA.ObjectToString(_col.Get((Object)("name")));
 //Dim creator As String = col.Get("creator")
_creator = BA.ObjectToString(_col.Get((Object)("creator")));
 //Dim description As String = col.Get("description")
_description = BA.ObjectToString(_col.Get((Object)("description")));
 //Dim tags() As String = Regex.Split(",", col.Get("tags"))
_tags = __c.Regex.Split(",",BA.ObjectToString(_col.Get((Object)("tags"))));
 //Dim tags_String As String = ""
_tags_string = "";
 //If tags.Length > 0 And tags(0) <> "null" Then
if (_tags.length>0 && (_tags[(int) (0)]).equals("null")==__c.False) { 
 //tags_string = "<b>Tags:</b> "
_tags_string = "<b>Tags:</b> ";
 //For i = 0 To tags.Length - 1
{
final double step15 = 1;
final double limit15 = _tags.length-1;
_i = (int) (0) ;
for (;_i <= limit15 ;_i = (int) (_i + step15) ) {
 //tags_string = tags_string & tags(i) & ", "
_tags_string = _tags_string+_tags[_i]+", ";
 }
};
 //tags_string.SubString2(0,tags_string.Length - 2)
_tags_string.substring((int) (0),_tags_string.length()-2);
 };
 //Dim downloads As Int = col.Get("downloads")
_downloads = (int) (BA.ObjectToNumber(_col.Get((Object)("downloads"))));
 //Dim version As String =  col.Get("version")
_version = BA.ObjectToString(_col.Get((Object)("version")));
 //Dim icon As Int = 6
_icon = (int) (6);
 //If col.ContainsKey("icon") Then icon = col.Get("icon")
if (_col.ContainsKey((Object)("icon"))) { 
_icon = (int) (BA.ObjectToNumber(_col.Get((Object)("icon"))));};
 //sb.Append($"...card..."$)
_sb.Append(("\n"+"\t\t<div class=\"list-item \">\n"+"\t\t<div class=\"card app\" data-toggle=\"tooltip\" data-placement=\"top\" title=\""+__c.SmartStringFormatter("",(Object)(_downloads))+" downloads\" id=\""+functions.escapeHtml(_cardname.toLowerCase())+"\">\t\n"+"\t\t    <div class=\"header bg-green\">\n"+"\t\t        <h2>\n"+"\t\t        "+functions.escapeHtml(_cardname)+"\n"+"\t\t        </h2>\n"+"\t\t        <ul class=\"header-dropdown m-r--5\">\n"+"\t\t            <li class=\"dropdown\">\n"+"\t\t                v"+functions.escapeHtml(_version)+"\n"+"\t\t            </li>\n"+"\t\t        </ul>\n"+"\t\t    </div>\n"+"\t\t    <div class=\"body\">\n"+"\t\t\t <div class=\"media\">\n"+"                <div class=\"media-left media-top\">\n"+"                    <a href=\"javascript:void(0);\">\n"+"                        <img class=\"media-object\" src=\"https://appstore.example/icons/"+__c.SmartStringFormatter("",(Object)(_icon))+"\" width=\"100\" height=100\">\n"+"                    </a>\n"+"                </div>\n"+"                <div class=\"media-body\">\n"+"                    "+functions.escapeHtml(_description)+"\n"+"                </div>\n"+"            </div>\n"+"\t\t       <div class=\"footer text-center\">\n"+"\t\t            created by <strong>"+functions.escapeHtml(_creator)+"</strong> \n"+"\t\t        </div>\n"+"\t\t\t  </div>\n"+"\t\t\t   \n"+"\t\t    </div>\n"+"\t\t</div>\n"+"\t\t"));
 //ws.Flush
_ws.Flush();
 }
};
 //sb.Append($"</div></div></div><br><br><br><br><br>"$)
_sb.Append(("</div></div></div><br><br><br><br><br>"));
 //End If
};
 //End Sub
return "";
}
/**
 * callerID is the original-case app name sent by the click handler bound in buildList.
 */
public String  _card_click(Map _params) throws Exception{
 //Sub card_click(params As Map)
 //ws.RunFunction("genDownloadMessage",Array As Object(params.Get("callerID")))
_ws.RunFunction("genDownloadMessage",__c.ArrayToList(new Object[]{_params.Get((Object)("callerID"))}));
 //End Sub
return "";
}
/**
 * These fields are created before Initialize runs, so applist and sb exist even before their own
 * Initialize calls.
 */
public String  _class_globals() throws Exception{
 //Sub Class_Globals
 //Private ws 					As WebSocket
_ws = new WebSocket();
 //Private appsStore 			As JQueryElement
_appsstore = new WebSocket.JQueryElement();
 //Private search                    As JQueryElement
_search = new WebSocket.JQueryElement();
 //Private version					As JQueryElement
_version = new WebSocket.JQueryElement();
 //Private link As String
_link = "";
 //Dim appList As Map
_applist = new Map();
 //Private headline As JQueryElement
_headline = new WebSocket.JQueryElement();
 //Private content As JQueryElement
_content = new WebSocket.JQueryElement();
 //Dim sb As StringBuilder
_sb = new StringBuilderWrapper();
 //End Sub
return "";
}
/**
 * params must hold the app name under "app". It becomes the file name target & ".jar" inside the
 * Apps folder.
 */
public void  _download_app(final Map _params) throws Exception{
ResumableSub_download_app rsub = new ResumableSub_download_app(this,_params);
rsub.resume(ba, null);
}
public static class ResumableSub_download_app extends BA.ResumableSub {
public ResumableSub_download_app(de.lannefen.webappstore parent,Map _params) {
this.parent = parent;
this._params = _params;
}
de.lannefen.webappstore parent;
Map _params;
String _target = "";
boolean _error = false;
de.lannefen.httpjob _jar = null;
File.OutputStreamWrapper _out = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
try {

        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
 //Dim target As String = params.Get("app")
_target = BA.ObjectToString(_params.Get((Object)("app")));
// A rejected name ends the download before any message, request or file access, and the user sees
// no feedback.
if (!parent.isInAppsFolder(_target)) {
return;}
 //ws.RunFunction("showMessageNoButton",Array As Object("Downloading " & target,"Please Wait...","info"))
parent._ws.RunFunction("showMessageNoButton",parent.__c.ArrayToList(new Object[]{(Object)("Downloading "+_target),(Object)("Please Wait..."),(Object)("info")}));
 //Sleep(2000)
parent.__c.Sleep(ba,this,2000);
// Sleep schedules a later resume() call. Returning here and setting state 31 makes that call
// continue after the pause.
this.state = 31;
return;
case 31:
this.state = 1;
;
 //Dim error As Boolean = False
_error = parent.__c.False;
 //Dim jar As HttpJob
_jar = new de.lannefen.httpjob();
 //jar.Initialize("download",Me)
_jar._initialize(ba,"download",parent);
 //jar.PostString(link & "?type=downloadApp&name=" & target, Null)
_jar._poststring(parent._link+"?type=downloadApp&name="+_target,BA.ObjectToString(parent.__c.Null));
 //Wait For (jar) JobDone(jar As HttpJob)
parent.__c.WaitFor("jobdone", ba, this, (Object)(_jar));
this.state = 32;
return;
case 32:
this.state = 1;
// The first result is the job passed to JobDone. It replaces the local reference so the later
// Success and Release calls act on the finished job.
_jar = (de.lannefen.httpjob) result[0];
;
 //If jar.Success Then
if (true) break;

case 1:
this.state = 12;
if (_jar._success) { 
this.state = 3;
}else {
this.state = 11;
}if (true) break;

case 3:
this.state = 4;
 //Try
if (true) break;

case 4:
this.state = 9;
// Only the file write in state 6 is covered. A failure to open, copy or close goes to state 8
// instead of propagating.
this.catchState = 8;
this.state = 6;
if (true) break;

case 6:
this.state = 9;
this.catchState = 8;
 //Dim out As OutputStream
_out = new File.OutputStreamWrapper();
 //out = File.OpenOutput(File.Combine(File.DirApp,"Apps"),target & ".jar",False)
_out = parent.__c.File.OpenOutput(parent.__c.File.Combine(parent.__c.File.getDirApp(),"Apps"),_target+".jar",parent.__c.False);
 //File.Copy2(jar.GetInputStream,out)
parent.__c.File.Copy2(_jar._getinputstream().getObject(),_out.getObject());
 //out.Close
_out.Close();
 if (true) break;

case 8:
this.state = 9;
this.catchState = 0;
 //Logger.write("Could not create " & target & ".jar please check write permissions. Exception: ")
parent._logger._write("Could not create "+_target+".jar please check write permissions. Exception: ");
 //Logger.write(LastException)
parent._logger._write(parent.__c.LastException(ba).getObject());
 //error = True
_error = parent.__c.True;
 if (true) break;

case 9:
this.state = 12;
this.catchState = 0;
;
 if (true) break;

case 11:
this.state = 12;
 //Logger.write("Could not download " & target & ".jar")
parent._logger._write("Could not download "+_target+".jar");
 //error = True
_error = parent.__c.True;
 if (true) break;

// The job is released on every path before the error check, so its response is no longer used
// after this point.
case 12:
this.state = 13;
;
 //jar.Release
_jar._release();
 //If error Then
if (true) break;

case 13:
this.state = 30;
if (_error) { 
this.state = 15;
}else {
this.state = 29;
}if (true) break;

case 15:
this.state = 16;
 //Logger.write(target & " download failed!")
parent._logger._write(_target+" download failed!");
 //ws.RunFunction("ShowMessage",Array As Object("Error","There was an error while downloading, please try again"))
parent._ws.RunFunction("ShowMessage",parent.__c.ArrayToList(new Object[]{(Object)("Error"),(Object)("There was an error while downloading, please try again")}));
 if (true) break;

case 16:
// Failure cleanup removes a leftover .ax file and any partial .jar. It then returns at state 27,
// so the plugin scan and list refresh in state 30 are skipped.
this.state = 21;
 //If File.Exists(File.Combine(File.DirApp,"Apps"),target & ".ax") Then
if (parent.__c.File.Exists(parent.__c.File.Combine(parent.__c.File.getDirApp(),"Apps"),_target+".ax")) { 
this.state = 18;
}if (true) break;

case 18:
this.state = 21;
 //File.Delete(File.Combine(File.DirApp,"Apps"),target & ".ax")
parent.__c.File.Delete(parent.__c.File.Combine(parent.__c.File.getDirApp(),"Apps"),_target+".ax");
 if (true) break;

case 21:
this.state = 22;
;
 if (true) break;

case 22:
this.state = 27;
 //If File.Exists(File.Combine(File.DirApp,"Apps"),target & ".jar") Then
if (parent.__c.File.Exists(parent.__c.File.Combine(parent.__c.File.getDirApp(),"Apps"),_target+".jar")) { 
this.state = 24;
}if (true) break;

case 24:
this.state = 27;
 //File.Delete(File.Combine(File.DirApp,"Apps"),target & ".jar")
parent.__c.File.Delete(parent.__c.File.Combine(parent.__c.File.getDirApp(),"Apps"),_target+".jar");
 if (true) break;

case 27:
this.state = 30;
;
 //ws.Flush
parent._ws.Flush();
 //Return
return;

case 29:
this.state = 30;
 //Logger.write(target & " downloaded!")
parent._logger._write(_target+" downloaded!");
 if (true) break;

// The plugin scan runs before the one-second pause, so updateByName sees the newly written jar.
case 30:
this.state = -1;
;
 //main.plugin.CheckForNewPlugins
parent._main._plugin.CheckForNewPlugins();
 //Sleep(1000)
parent.__c.Sleep(ba,this,1000);
this.state = 33;
return;
case 33:
this.state = -1;
;
 //main.updateByName(target,False)
parent._main._updatebyname(_target,parent.__c.False);
 //functions.updates
parent._functions._updates();
 //ws.RunFunction("genDownloadSuccessMessage",Array As Object(target))
parent._ws.RunFunction("genDownloadSuccessMessage",parent.__c.ArrayToList(new Object[]{(Object)(_target)}));
 //ws.Flush
parent._ws.Flush();
 //getApps
parent._getapps();
 //search.SetVal("")
parent._search.SetVal((Object)(""));
 //ws.Flush
parent._ws.Flush();
 //End Sub
if (true) break;

            }
        }
        catch (Exception e) {
			// With catchState 0 the exception lies outside every Try region and is rethrown.
			// Otherwise the loop resumes at the catch state, and LastException returns the stored
			// exception there.
			if (this.catchState == 0) 
				throw e;
			else {
				this.state = this.catchState;
				ba.setLastException(e);
			}
		}
    }
    }
}
public void  _jobdone(de.lannefen.httpjob _j) throws Exception{
}
public Common.ResumableSubWrapper  _getapps() throws Exception{
ResumableSub_getApps rsub = new ResumableSub_getApps(this);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public static class ResumableSub_getApps extends BA.ResumableSub {
public ResumableSub_getApps(de.lannefen.webappstore parent) {
this.parent = parent;
}
de.lannefen.webappstore parent;
boolean _resp = false;
de.lannefen.httpjob _j = null;
JSONParser _parser = null;
List _root = null;
Map _colroot = null;
String _name = "";
BA.IterableList group9;
int index9;
int groupLen9;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
try {

        switch (state) {
            case -1:
{
parent.__c.ReturnFromResumableSub(this,null);return;}
case 0:
this.state = 1;
 //applist.Clear
parent._applist.Clear();
 //Wait For(functions.updates) complete (resp As Boolean)
parent.__c.WaitFor("complete", ba, this, parent._functions._updates());
this.state = 45;
return;
case 45:
this.state = 1;
_resp = (Boolean) result[0];
;
 //If main.verbose Then Logger.write("downloading applist from server")
if (true) break;

case 1:
this.state = 6;
if (parent._main._verbose) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 6;
parent._logger._write("downloading applist from server");
 if (true) break;

case 6:
this.state = 7;
 //Dim j As HttpJob
_j = new de.lannefen.httpjob();
 //j.Initialize("getAppList", Me)
_j._initialize(ba,"getAppList",parent);
 //j.PostString(link & "?type=getAppList", Null)
_j._poststring(parent._link+"?type=getAppList",BA.ObjectToString(parent.__c.Null));
 //Wait For (j) JobDone(j As HttpJob)
parent.__c.WaitFor("jobdone", ba, this, (Object)(_j));
this.state = 46;
return;
case 46:
this.state = 7;
_j = (de.lannefen.httpjob) result[0];
;
 //Try
if (true) break;

case 7:
this.state = 44;
this.catchState = 43;
this.state = 9;
if (true) break;

case 9:
this.state = 10;
this.catchState = 43;
 //If j.Success Then
if (true) break;

case 10:
this.state = 41;
if (_j._success) { 
this.state = 12;
}else {
this.state = 34;
}if (true) break;

case 12:
this.state = 13;
 //Select j.JobName
if (true) break;

case 13:
this.state = 32;
// Only a job named "getAppList" fills the list. Any other job name leaves applist empty and
// nothing is rendered.
if (_j._jobname.equals("getAppList")) { 
this.state = 15;
}if (true) break;

case 15:
this.state = 16;
 //If j.Success Then
if (true) break;

case 16:
this.state = 31;
if (_j._success) { 
this.state = 18;
}else {
this.state = 24;
}if (true) break;

case 18:
this.state = 19;
 //Dim parser As JSONParser
_parser = new JSONParser();
 //parser.Initialize(j.GetString)
_parser.Initialize(_j._getstring());
 //Dim root As List
_root = new List();
 //root = parser.NextArray
_root = _parser.NextArray();
 //For Each colroot As Map In root
if (true) break;

case 19:
this.state = 22;
// A single Map wrapper is reused for every element. This is safe because Put stores the underlying
// map from getObject, not the wrapper.
_colroot = new Map();
group9 = _root;
index9 = 0;
groupLen9 = group9.getSize();
this.state = 47;
if (true) break;

case 47:
this.state = 22;
if (index9 < groupLen9) {
this.state = 21;
_colroot.setObject((Map.MyMap)(group9.Get(index9)));}
if (true) break;

case 48:
this.state = 47;
index9++;
if (true) break;

case 21:
this.state = 48;
 //Dim name As String = colroot.Get("name")
_name = BA.ObjectToString(_colroot.Get((Object)("name")));
 //applist.Put(name,(colroot))
parent._applist.Put((Object)(_name),_colroot.getObject());
 if (true) break;

case 22:
this.state = 31;
;
 //j.Release
_j._release();
 //buildList("")
parent._buildlist("");
 if (true) break;

case 24:
this.state = 25;
 //If main.verbose Then Logger.write("request failed:" & CRLF & j.ErrorMessage)
if (true) break;

case 25:
this.state = 30;
if (parent._main._verbose) { 
this.state = 27;
}if (true) break;

case 27:
this.state = 30;
parent._logger._write("request failed:"+"\n"+_j._errormessage);
 if (true) break;

case 30:
this.state = 31;
;
 if (true) break;

case 31:
this.state = 32;
 if (true) break;

case 32:
this.state = 41;
;
 if (true) break;

case 34:
this.state = 35;
 //If main.verbose Then Logger.write("Could not download Applist")
if (true) break;

case 35:
this.state = 40;
if (parent._main._verbose) { 
this.state = 37;
}if (true) break;

case 37:
this.state = 40;
parent._logger._write("Could not download Applist");
 if (true) break;

case 40:
this.state = 41;
;
_j._release();
 if (true) break;

case 41:
this.state = 44;
;
 if (true) break;

// A parse or render exception is only logged. The job is released, and the sub still finishes with
// True.
case 43:
this.state = 44;
this.catchState = 0;
 //Log("Could not download Applist")
parent.__c.Log("Could not download Applist");
 //Log(LastException)
parent.__c.Log(BA.ObjectToString(parent.__c.LastException(ba)));
_j._release();
 if (true) break;

case 44:
this.state = -1;
this.catchState = 0;
;
 //Return True
{
// Every path ends here, so callers waiting for complete always receive True, even after a failed
// request.
parent.__c.ReturnFromResumableSub(this,(Object)(parent.__c.True));return;}
 //End Sub

            }
        }
        catch (Exception e) {
			if (this.catchState == 0) 
				throw e;
			else {
				this.state = this.catchState;
				ba.setLastException(e);
			}
		}
    }
    }
}
public void  _complete(boolean _success) throws Exception{
}
/**
 * All requests append "?type=..." to link, so cloudserver must be set before this class is
 * initialized.
 */
public String  _initialize(BA ba) throws Exception{
innerInitialize(ba);
 //Sub Initialize
 //applist.Initialize
_applist.Initialize();
 //link = main.cloudserver & "/app"
_link = _main._cloudserver+"/app";
 //End Sub
return "";
}
/**
 * The list is rebuilt only for more than two characters or for an empty box. One or two characters
 * leave the current list unchanged. Nothing happens before the app list has loaded.
 */
public String  _search_keyup(Map _params) throws Exception{
WebSocket.SimpleFuture _f = null;
String _txt = "";
 //Sub search_keyup(params As Map)
 //If applist.Size > 0 Then
if (_applist.getSize()>0) { 
 //Dim f As SimpleFuture = ws.GetElementById("search").GetVal
_f = _ws.GetElementById("search").GetVal();
 //Dim txt As String = f.Value
_txt = BA.ObjectToString(_f.getValue());
 //If txt.Length > 2 Then buildList(f.Value)
if (_txt.length()>2) { 
_buildlist(BA.ObjectToString(_f.getValue()));};
 //If txt.Length = 0 Then buildList("")
if (_txt.length()==0) { 
_buildlist("");};
 };
 //End Sub
return "";
}
public String  _theme_changed(Map _params) throws Exception{
 //Sub theme_changed(params As Map)
 //functions.savethemecolor(params.Get("value"))
_functions._savethemecolor(BA.ObjectToString(_params.Get((Object)("value"))));
 //End Sub
return "";
}
/**
 * getApps waits for functions.updates again itself, so the updates are fetched twice for each
 * click.
 */
public void  _udpatelist_click(Map _params) throws Exception{
ResumableSub_udpatelist_click rsub = new ResumableSub_udpatelist_click(this,_params);
rsub.resume(ba, null);
}
public static class ResumableSub_udpatelist_click extends BA.ResumableSub {
public ResumableSub_udpatelist_click(de.lannefen.webappstore parent,Map _params) {
this.parent = parent;
this._params = _params;
}
de.lannefen.webappstore parent;
Map _params;
boolean _success = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = -1;
 //Wait For (functions.updates) complete (Success As Boolean)
parent.__c.WaitFor("complete", ba, this, parent._functions._updates());
this.state = 1;
return;
case 1:
this.state = -1;
_success = (Boolean) result[0];
;
 //getApps
parent._getapps();
 //End Sub
if (true) break;

            }
        }
    }
}
/**
 * The old jar is deleted only after the new download succeeded. Unlike download_app, the plugin
 * scan runs on both outcomes.
 */
public void  _update_app(final Map _params) throws Exception{
ResumableSub_update_app rsub = new ResumableSub_update_app(this,_params);
rsub.resume(ba, null);
}
public static class ResumableSub_update_app extends BA.ResumableSub {
public ResumableSub_update_app(de.lannefen.webappstore parent,Map _params) {
this.parent = parent;
this._params = _params;
}
de.lannefen.webappstore parent;
Map _params;
String _target = "";
boolean _error = false;
de.lannefen.httpjob _jar = null;
File.OutputStreamWrapper _out = null;
boolean _success = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
try {

        switch (state) {
            case -1:
return;

case 0:
// This jumps past states 1 and 3 straight to the wait. The installed jar is deleted only later,
// once the new download has succeeded.
this.state = 6;
 //Dim target As String = params.Get("app")
_target = BA.ObjectToString(_params.Get((Object)("app")));
// A rejected name ends the update before anything is deleted, so no jar outside Apps can be
// removed or written.
if (!parent.isInAppsFolder(_target)) {
return;}
 //Dim error As Boolean = False
_error = parent.__c.False;
 //Dim jar As HttpJob
_jar = new de.lannefen.httpjob();
 //ws.RunFunction("showMessageNoButton",Array As Object("Updating " & target,"Please Wait...","info"))
parent._ws.RunFunction("showMessageNoButton",parent.__c.ArrayToList(new Object[]{(Object)("Updating "+_target),(Object)("Please Wait..."),(Object)("info")}));
 //If File.Exists(File.Combine(File.DirApp,"Apps"),target & ".jar") Then
if (true) break;

case 1:
this.state = 9;
if (parent.__c.File.Exists(parent.__c.File.Combine(parent.__c.File.getDirApp(),"Apps"),_target+".jar")) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 9;
 //File.Delete(File.Combine(File.DirApp,"Apps"),target & ".jar")
parent.__c.File.Delete(parent.__c.File.Combine(parent.__c.File.getDirApp(),"Apps"),_target+".jar");
 if (true) break;

case 6:
this.state = 7;
;
 //Sleep(2000)
parent.__c.Sleep(ba,this,2000);
this.state = 31;
return;
case 31:
this.state = 7;
;
 //jar.Initialize("download",Me)
_jar._initialize(ba,"download",parent);
 //jar.PostString(link & "?type=downloadApp&name=" & target, Null)
_jar._poststring(parent._link+"?type=downloadApp&name="+_target,BA.ObjectToString(parent.__c.Null));
 //Wait For (jar) JobDone(jar As HttpJob)
parent.__c.WaitFor("jobdone", ba, this, (Object)(_jar));
this.state = 32;
return;
case 32:
this.state = 7;
_jar = (de.lannefen.httpjob) result[0];
;
 //If jar.Success Then
if (true) break;

case 7:
this.state = 18;
// only a downloaded jar replaces the installed one: state 1 deletes it, state 9 writes the new one
if (_jar._success) { 
this.state = 1;
}else {
this.state = 17;
}if (true) break;

case 9:
this.state = 10;
 //Try
if (true) break;

case 10:
this.state = 15;
this.catchState = 14;
this.state = 12;
if (true) break;

case 12:
this.state = 15;
this.catchState = 14;
 //Dim out As OutputStream
_out = new File.OutputStreamWrapper();
 //out = File.OpenOutput(File.Combine(File.DirApp,"Apps"),target & ".jar",False)
_out = parent.__c.File.OpenOutput(parent.__c.File.Combine(parent.__c.File.getDirApp(),"Apps"),_target+".jar",parent.__c.False);
 //File.Copy2(jar.GetInputStream,out)
parent.__c.File.Copy2(_jar._getinputstream().getObject(),_out.getObject());
 //out.Close
_out.Close();
 if (true) break;

case 14:
this.state = 15;
this.catchState = 0;
 //Logger.write("Could not create " & target & ".jar please check write permissions. Exception: ")
parent._logger._write("Could not create "+_target+".jar please check write permissions. Exception: ");
 //Logger.write(LastException)
parent._logger._write(parent.__c.LastException(ba).getObject());
 //error = True
_error = parent.__c.True;
 if (true) break;

case 15:
this.state = 18;
this.catchState = 0;
;
 if (true) break;

case 17:
this.state = 18;
 //Logger.write("Could not download " & target & ".jar")
parent._logger._write("Could not download "+_target+".jar");
 //error = True
_error = parent.__c.True;
 if (true) break;

// The job is released before the error branch, so no later step may read its stream.
case 18:
this.state = 19;
;
 //jar.Release
_jar._release();
 //main.plugin.CheckForNewPlugins
parent._main._plugin.CheckForNewPlugins();
 //Sleep(1000)
parent.__c.Sleep(ba,this,1000);
this.state = 33;
return;
case 33:
this.state = 19;
;
 //If error Then
if (true) break;

case 19:
this.state = 30;
if (_error) { 
this.state = 21;
}else {
this.state = 29;
}if (true) break;

case 21:
this.state = 22;
 //Logger.write(target & " download failed!")
parent._logger._write(_target+" download failed!");
 //ws.RunFunction("ShowMessage",Array As Object("Error","There was an error while downloading, please try again"))
parent._ws.RunFunction("ShowMessage",parent.__c.ArrayToList(new Object[]{(Object)("Error"),(Object)("There was an error while downloading, please try again")}));
 //If File.Exists(File.Combine(File.DirApp,"Apps"),target & ".jar") Then
if (true) break;

case 22:
this.state = 27;
// after a failed download the installed jar is still the old one and stays
if (_jar._success && parent.__c.File.Exists(parent.__c.File.Combine(parent.__c.File.getDirApp(),"Apps"),_target+".jar")) { 
this.state = 24;
}if (true) break;

case 24:
this.state = 27;
 //File.Delete(File.Combine(File.DirApp,"Apps"),target & ".jar")
parent.__c.File.Delete(parent.__c.File.Combine(parent.__c.File.getDirApp(),"Apps"),_target+".jar");
 if (true) break;

case 27:
this.state = 30;
;
 if (true) break;

case 29:
this.state = 30;
 //Logger.write(target & " downloaded!")
parent._logger._write(_target+" downloaded!");
 //Wait For(functions.updates) complete (Success As Boolean)
parent.__c.WaitFor("complete", ba, this, parent._functions._updates());
this.state = 34;
return;
case 34:
this.state = 30;
_success = (Boolean) result[0];
;
 //ws.RunFunction("swal",Array As Object("Whoop!", target & " updated!","success"))
parent._ws.RunFunction("swal",parent.__c.ArrayToList(new Object[]{(Object)("Whoop!"),(Object)(_target+" updated!"),(Object)("success")}));
 if (true) break;

// The list refresh starts without being awaited and runs alongside updateAll. Clearing the search
// box waits only for updateAll.
case 30:
this.state = -1;
;
 //getApps
parent._getapps();
 //Wait For (main.updateAll(True)) complete (Success As Boolean)
parent.__c.WaitFor("complete", ba, this, parent._main._updateall(parent.__c.True));
this.state = 35;
return;
case 35:
this.state = -1;
;
 //search.SetVal("")
parent._search.SetVal((Object)(""));
 //ws.Flush
parent._ws.Flush();
 //End Sub
if (true) break;

            }
        }
        catch (Exception e) {
			if (this.catchState == 0) 
				throw e;
			else {
				this.state = this.catchState;
				ba.setLastException(e);
			}
		}
    }
    }
}
public String  _update_click(Map _params) throws Exception{
 //Sub update_click(params As Map)
 //ws.RunFunction("genUpdateMessage",Array As Object(params.Get("callerID"),params.Get("version")))
_ws.RunFunction("genUpdateMessage",__c.ArrayToList(new Object[]{_params.Get((Object)("callerID")),_params.Get((Object)("version"))}));
 //End Sub
return "";
}
/**
 * The StringBuilder and content are reset on every connection. In offline mode, or while the
 * matrix is not connected, the method returns before getApps, so the store stays empty.
 */
public String  _websocket_connected(WebSocket _websocket1) throws Exception{
 //Sub WebSocket_Connected (WebSocket1 As WebSocket)
 //ws = WebSocket1
_ws = _websocket1;
 //sb.Initialize
_sb.Initialize();
 //content.SetHtml("")
_content.SetHtml("");
 //If functions.offlinemode = True Then
if (_functions._offlinemode==__c.True) { 
 //ws.RunFunction("ShowMessage",Array As Object("Offline mode", ...))
_ws.RunFunction("ShowMessage",__c.ArrayToList(new Object[]{(Object)("Offline mode"),(Object)("Your LANNEFEN is in offline mode. Therefore you cannot access the Appstore"),(Object)("Go online"),(Object)("/pages/hostsettings.html#matrixconnection")}));
 //ws.GetElementById("title").SetHtml($"LANNEFEN <small>Offline Mode</small>"$)
_ws.GetElementById("title").SetHtml(("LANNEFEN <small>Offline Mode</small>"));
 //ws.flush
_ws.Flush();
 //Return
if (true) return "";
 };
 //If Not(matrix.isconnected) Then
if (__c.Not(_matrix._isconnected)) { 
 //ws.RunFunction("ShowMessage",Array As Object("Matrix is not connected", ...))
_ws.RunFunction("ShowMessage",__c.ArrayToList(new Object[]{(Object)("Matrix is not connected"),(Object)("Please make sure that the matrix is turned on and can connect to the Host. Then try again"),(Object)("Matrix connection"),(Object)("/pages/hostsettings.html#matrixconnection")}));
 //ws.flush
_ws.Flush();
 //Return
if (true) return "";
 };
 //getApps
_getapps();
 //End Sub
return "";
}
public String  _websocket_disconnected() throws Exception{
 //Sub WebSocket_Disconnected
 //ws.Close
_ws.Close();
 //End Sub
return "";
}
/**
 * Both paths are made canonical, so "..", "." and symbolic links are resolved before the prefix
 * test. Path.startsWith compares whole path elements, not characters, so a sibling folder named
 * "Apps2" does not count as inside. For example, name "../x" resolves to DirApp/x.jar, which lies
 * outside Apps, and the method returns false. An IOException from getCanonicalFile is passed to
 * the caller.
 */
private boolean isInAppsFolder(String name) throws java.io.IOException {
	java.io.File base = new java.io.File(__c.File.Combine(__c.File.getDirApp(), "Apps")).getCanonicalFile();
	java.io.File target = new java.io.File(base, name + ".jar").getCanonicalFile();
	// The equality test rejects a name that resolves to the Apps folder itself, so a write can
	// only target an entry below it.
	return target.toPath().startsWith(base.toPath()) && !target.equals(base);
}
/**
 * The sender is stored for the called sub. Returning SubNotFound leaves the lookup to the table
 * loaded in innerInitialize.
 */
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
		BA.senderHolder.set(sender);
		return BA.SubDelegator.SubNotFound;
	}
}
