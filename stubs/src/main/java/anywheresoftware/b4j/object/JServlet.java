// Stand-in for the outside library class anywheresoftware.b4j.object.JServlet: the request, response,
// session and upload-part wrappers handed to handlers and filters, over the javax servlet API (Jetty 9.4).
package anywheresoftware.b4j.object;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.util.MultiPartInputStreamParser;

public class JServlet {

    public static class ServletRequestWrapper extends AbsObjectWrapper<HttpServletRequest> {
        /** The URL with its query string. */
        public String getFullRequestURI() {
            HttpServletRequest r = getObject();
            String q = r.getQueryString();
            return r.getRequestURL() + (q == null ? "" : "?" + q);
        }

        public String getMethod() {
            return getObject().getMethod();
        }

        public String getContentType() {
            return getObject().getContentType();
        }

        public File.InputStreamWrapper getInputStream() throws IOException {
            File.InputStreamWrapper in = new File.InputStreamWrapper();
            in.setObject(getObject().getInputStream());
            return in;
        }

        /** Query and form parameters, each value a String[]; a copy the caller may change. */
        public Map getParameterMap() {
            Map m = new Map();
            m.Initialize();
            for (java.util.Map.Entry<String, String[]> e : getObject().getParameterMap().entrySet())
                m.Put(e.getKey(), e.getValue());
            return m;
        }

        /** The parameter's value, "" when the request has none. */
        public String GetParameter(String name) {
            String value = getObject().getParameter(name);
            return value == null ? "" : value;
        }

        /**
         * The parts of a multipart/form-data request by name, each a Jetty MultiPart (read with
         * PartWrapper); larger parts are kept as files in the folder. Fails above maxSize bytes.
         */
        public Map GetMultipartData(String folder, long maxSize) throws IOException, ServletException {
            MultipartConfigElement config = new MultipartConfigElement(folder, maxSize, maxSize, 0);
            MultiPartInputStreamParser parser = new MultiPartInputStreamParser(getObject().getInputStream(),
                    getObject().getContentType(), config, new java.io.File(folder));
            Map m = new Map();
            m.Initialize();
            for (javax.servlet.http.Part p : parser.getParts())
                m.Put(p.getName(), p);
            return m;
        }

        /** The request's session, made when there is none yet. */
        public HttpSessionWrapper GetSession() {
            HttpSessionWrapper s = new HttpSessionWrapper();
            s.setObject(getObject().getSession(true));
            return s;
        }
    }

    public static class ServletResponseWrapper extends AbsObjectWrapper<HttpServletResponse> {
        /** Set once the server has answered the request (e.g. after a timeout); later writes are dropped. */
        volatile boolean finished;

        public ServletResponseWrapper Write(String text) throws IOException {
            if (!finished)
                getObject().getWriter().write(text);
            return this;
        }

        public void setStatus(int status) {
            if (!finished)
                getObject().setStatus(status);
        }

        public void SendError(int status, String message) throws IOException {
            if (!finished)
                getObject().sendError(status, message);
        }

        public void setContentType(String type) {
            if (!finished)
                getObject().setContentType(type);
        }

        public void SendRedirect(String location) throws IOException {
            if (!finished)
                getObject().sendRedirect(location);
        }
    }

    /** The HTTP session, shared by requests and the web sockets opened from the same browser. */
    public static class HttpSessionWrapper extends AbsObjectWrapper<HttpSession> {
        public void Invalidate() {
            getObject().invalidate();
        }

        public void SetAttribute(String name, Object value) {
            getObject().setAttribute(name, value);
        }

        public Object GetAttribute(String name) {
            return getObject().getAttribute(name);
        }

        public Object GetAttribute2(String name, Object defaultValue) {
            Object v = getObject().getAttribute(name);
            return v == null ? defaultValue : v;
        }

        public long getLastAccessedTime() {
            return getObject().getLastAccessedTime();
        }
    }

    /** One part of a multipart upload. */
    public static class PartWrapper extends AbsObjectWrapper<MultiPartInputStreamParser.MultiPart> {
        private String tempFile;

        @Override
        public void setObject(MultiPartInputStreamParser.MultiPart part) {
            super.setObject(part);
            tempFile = null;
        }

        public String getSubmittedFilename() {
            return getObject().getContentDispositionFilename();
        }

        /** The path of a file holding the part's data (written out when the part is kept in memory). */
        public String getTempFile() throws IOException {
            if (tempFile == null) {
                java.io.File f = getObject().getFile();
                if (f == null) {
                    f = Files.createTempFile("upload", ".tmp").toFile();
                    try (InputStream in = getObject().getInputStream()) {
                        Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                tempFile = f.getAbsolutePath();
            }
            return tempFile;
        }
    }
}
