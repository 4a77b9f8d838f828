// Backend stand-in for tests; start it on its own as the README says: java -cp <test classes>:<gson jar> backend.Backend PORT
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One request: its path ids, query, body and the signed-in user. Failures are thrown as
 * {@link Fail} and turned into the JSON error body the app's parsers read.
 */
final class Req {
    /** Raw bytes with their content type: an uploaded image or one served back. */
    record Raw(String type, byte[] bytes) {
    }

    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String error;

        Fail(int status, String error, String message) {
            super(message);
            this.status = status;
            this.error = error;
        }
    }

    final String method;
    final String path;
    final String base;
    final List<String> params = new ArrayList<>();
    final Map<String, String> query;
    final byte[] body;
    final String contentType;
    long user = -1;
    private JsonObject json;

    Req(HttpExchange x, int port) throws IOException {
        method = x.getRequestMethod().toUpperCase();
        path = x.getRequestURI().getRawPath();
        String host = x.getRequestHeaders().getFirst("Host");
        base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port : host);
        query = decode(x.getRequestURI().getRawQuery());
        body = x.getRequestBody().readAllBytes();
        String type = x.getRequestHeaders().getFirst("Content-Type");
        contentType = type == null ? "" : type;
    }

    static Fail fail(int status, String message) {
        String error = status == 401 ? "invalid_token" : status == 403 ? "forbidden"
                : status == 404 ? "not_found" : "invalid_request";
        return new Fail(status, error, message);
    }

    String param(int i) {
        return params.get(i);
    }

    /** A numeric id from the path; anything else names nothing. */
    long id(int i) {
        try {
            return Long.parseLong(params.get(i).trim());
        } catch (NumberFormatException e) {
            throw fail(404, "No record " + params.get(i));
        }
    }

    /** The user id in the path: the caller's own, or the caller when a client put something else there. */
    long uid(int i) {
        long id;
        try {
            id = Long.parseLong(params.get(i).trim());
        } catch (NumberFormatException e) {
            return user;
        }
        if (id != user) throw fail(403, "That account is not yours");
        return id;
    }

    String q(String name) {
        return query.get(name);
    }

    JsonObject json() {
        if (json == null) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            try {
                JsonElement e = text.isEmpty() ? null : JsonParser.parseString(text);
                json = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                throw fail(400, "The body is not valid JSON");
            }
        }
        return json;
    }

    Map<String, String> form() {
        return decode(new String(body, StandardCharsets.UTF_8));
    }

    /** The multipart part with this name, else the first file part. */
    Raw part(String name) {
        int at = contentType.toLowerCase().indexOf("boundary=");
        if (at < 0) throw fail(400, "Expected a multipart/form-data body with part '" + name + "'");
        String boundary = contentType.substring(at + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Raw first = null;
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            int headEnd = indexOf(body, blankLine, start);
            int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
            String type = "application/octet-stream";
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) type = line.substring(13).trim();
            }
            Raw raw = new Raw(type, Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2)));
            if (raw.bytes().length > 0) {
                if (head.contains("name=\"" + name + "\"")) return raw;
                if (first == null && head.contains("filename=")) first = raw;
            }
            pos = next;
        }
        if (first == null) throw fail(400, "No file in multipart part '" + name + "'");
        return first;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> decode(String text) {
        Map<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (text == null) return map;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
