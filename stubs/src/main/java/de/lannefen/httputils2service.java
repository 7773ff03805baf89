// Stand-in for the outside HTTP-job library module httputils2service: holds the shared
// java.net.http client and sends the jobs' requests, raising JobDone(job) on the job's target.
package de.lannefen;

import anywheresoftware.b4a.BA;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CompletionException;

public class httputils2service {
    static final HttpClient client = HttpClient.newBuilder()
            .version(HttpClient.Version.HTTP_1_1)
            .connectTimeout(Duration.ofSeconds(30))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();

    /** Sends the job's request once the caller's code returned to the loop (so it can still set the request up). */
    public static void _submitjob(httpjob job) {
        BA.post(() -> send(job));
    }

    /** Ends the job as failed (posted, so a Wait For registered after the call still gets it). */
    public static void _failjob(httpjob job, String error) {
        job.done(false, null, error);
        job.target.raiseEventFromDifferentThread(job, "jobdone", job);
    }

    private static void send(httpjob job) {
        httpjob.HttpRequest r = job.request;
        java.net.http.HttpRequest req;
        try {
            java.net.http.HttpRequest.Builder b = java.net.http.HttpRequest.newBuilder(URI.create(r.url))
                    .timeout(Duration.ofSeconds(30));
            String ct = r.contentType;
            if (ct != null && r.boundary != null && !ct.contains("boundary="))
                ct = ct + "; boundary=" + r.boundary;
            if (ct != null && r.body != null)
                b.setHeader("Content-Type", ct);
            r.headers.forEach(b::setHeader);
            if (r.body == null)
                b.GET();
            else
                b.method(r.method, BodyPublishers.ofByteArray(r.body));
            req = b.build();
        } catch (RuntimeException e) {
            _failjob(job, e.toString());
            return;
        }
        client.sendAsync(req, HttpResponse.BodyHandlers.ofByteArray()).whenComplete((resp, ex) -> {
            if (ex != null) {
                Throwable t = ex instanceof CompletionException && ex.getCause() != null ? ex.getCause() : ex;
                job.done(false, null, t.getMessage() != null ? t.getMessage() : t.toString());
            } else if (resp.statusCode() / 100 == 2) {
                job.done(true, resp.body(), null);
            } else {
                String text = new String(resp.body(), StandardCharsets.UTF_8);
                job.done(false, null, text.isEmpty() ? "HTTP " + resp.statusCode() : text);
            }
            job.target.raiseEventFromDifferentThread(job, "jobdone", job);
        });
    }
}
