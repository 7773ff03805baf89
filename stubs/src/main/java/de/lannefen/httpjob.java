// Stand-in for the outside HTTP-job library class httpjob: one HTTP request (GET, POST of a string,
// multipart POST) sent with java.net.http; raises JobDone(job) on its target when done.
package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;

public class httpjob {
    public String _jobname = "";
    public boolean _success;
    public String _errormessage = "";

    /** The BA that receives JobDone. */
    BA target;
    HttpRequest request;
    /**
     * The response body is kept in memory here. The library's HttpJob instead writes it to a file
     * in the service's temp folder, and GetString and GetInputStream read that file.
     */
    private byte[] response;

    /** name: the job name; target: a code module (its class) or a class instance. */
    public String _initialize(BA ba, String name, Object target) {
        _jobname = name;
        this.target = target == null ? ba : BA.baOf(target);
        return "";
    }

    public String _download(String url) {
        request = new HttpRequest("GET", url, null, null);
        httputils2service._submitjob(this);
        return "";
    }

    /** GET with the query built from name, value pairs. */
    public String _download2(String url, String[] params) {
        StringBuilder sb = new StringBuilder(url);
        for (int i = 0; i + 1 < params.length; i += 2) {
            sb.append(i == 0 ? (url.contains("?") ? "&" : "?") : "&");
            sb.append(URLEncoder.encode(params[i], StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
        }
        return _download(sb.toString());
    }

    public String _poststring(String url, String text) {
        request = new HttpRequest("POST", url, text.getBytes(StandardCharsets.UTF_8),
                "application/x-www-form-urlencoded");
        httputils2service._submitjob(this);
        return "";
    }

    /** multipart/form-data POST of the name/value pairs and the files (a list of _multipartfiledata). */
    public String _postmultipart(String url, Map nameValues, List files) {
        String boundary = "----------" + Long.toHexString(System.nanoTime());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String error = null;
        try {
            if (nameValues != null && nameValues.IsInitialized()) {
                for (java.util.Map.Entry<Object, Object> e : nameValues.getObject().entrySet())
                    writePart(out, boundary, "name=\"" + e.getKey() + "\"", null,
                            BA.ObjectToString(e.getValue()).getBytes(StandardCharsets.UTF_8));
            }
            if (files != null && files.IsInitialized()) {
                for (int i = 0; i < files.getSize(); i++) {
                    _multipartfiledata fd = (_multipartfiledata) files.Get(i);
                    writePart(out, boundary, "name=\"" + fd.KeyName + "\"; filename=\"" + fd.FileName + "\"",
                            fd.ContentType, Files.readAllBytes(Paths.get(File.Combine(fd.Dir, fd.FileName))));
                }
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            error = e.toString();
        }
        request = new HttpRequest("POST", url, out.toByteArray(), "multipart/form-data; boundary=" + boundary);
        request.boundary = boundary;
        if (error != null)
            httputils2service._failjob(this, error);
        else
            httputils2service._submitjob(this);
        return "";
    }

    private static void writePart(ByteArrayOutputStream out, String boundary, String disposition, String contentType,
            byte[] data) throws IOException {
        String head = "--" + boundary + "\r\nContent-Disposition: form-data; " + disposition + "\r\n"
                + (contentType == null ? "" : "Content-Type: " + contentType + "\r\n") + "\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.write(data);
        out.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    /** The request of the last Download/Post call; changes apply until the loop sends it. */
    public HttpRequest _getrequest() {
        return request;
    }

    /** The response body as UTF-8 text. */
    public String _getstring() {
        return response == null ? "" : new String(response, StandardCharsets.UTF_8);
    }

    public File.InputStreamWrapper _getinputstream() {
        File.InputStreamWrapper w = new File.InputStreamWrapper();
        w.setObject(new ByteArrayInputStream(response == null ? new byte[0] : response));
        return w;
    }

    /** Drops the response body. */
    public String _release() {
        response = null;
        return "";
    }

    /** Called by httputils2service when the request ended (any thread). */
    void done(boolean success, byte[] body, String error) {
        _success = success;
        response = body;
        _errormessage = error == null ? "" : error;
    }

    /** A file part of a multipart POST. */
    public static class _multipartfiledata {
        public String Dir = "";
        public String FileName = "";
        public String KeyName = "";
        public String ContentType = "";

        public void Initialize() {
            Dir = "";
            FileName = "";
            KeyName = "";
            ContentType = "";
        }
    }

    /** The request of a job: method, address, body, content type and headers. */
    public static class HttpRequest {
        final String method;
        final String url;
        final byte[] body;
        String contentType;
        String boundary;
        final LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();

        HttpRequest(String method, String url, byte[] body, String contentType) {
            this.method = method;
            this.url = url;
            this.body = body;
            this.contentType = contentType;
        }

        public void SetContentType(String contentType) {
            this.contentType = contentType;
        }

        /** Sets a header; Content-Type sets the content type (a multipart body keeps its boundary). */
        public void SetHeader(String name, String value) {
            if (name.equalsIgnoreCase("Content-Type"))
                contentType = value;
            else
                headers.put(name, value);
        }
    }
}
