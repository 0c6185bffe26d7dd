/* Stand-in for RxVolley (com.kymjs.rxvolley, not served by any registry), written for this project:
 * request parameters, written as a form-urlencoded body, or as multipart/form-data when a File was put. */
package com.kymjs.rxvolley.client;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {
    private final Map<String, String> texts = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();

    public HttpParams() {
    }

    /** A null value is kept and sent as an empty string. */
    public void put(String key, String value) {
        texts.put(key, value == null ? "" : value);
    }

    public void put(String key, int value) {
        texts.put(key, String.valueOf(value));
    }

    public void put(String key, File file) {
        files.put(key, file);
    }

    /** Sets the content type and writes the body (used by RxVolley). */
    public void writeTo(HttpURLConnection conn) throws IOException {
        if (files.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : texts.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        String boundary = "----allhy" + System.nanoTime();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = conn.getOutputStream()) {
            for (Map.Entry<String, String> e : texts.entrySet()) {
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"\r\n\r\n" + e.getValue() + "\r\n");
            }
            for (Map.Entry<String, File> e : files.entrySet()) {
                File f = e.getValue();
                String type = URLConnection.guessContentTypeFromName(f.getName());
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: "
                        + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
                out.write(Files.readAllBytes(f.toPath()));
                write(out, "\r\n");
            }
            write(out, "--" + boundary + "--\r\n");
        }
    }

    private static void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.UTF_8));
    }
}
