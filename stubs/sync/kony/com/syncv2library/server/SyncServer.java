// Stands in for the offline-sync server, which can't be had: a small local HTTP server written
// from what the sync library sends and reads. It keeps records per object, each with a change
// number, and answers POST /upload, GET /download?object=&since= and GET /binary?id=. It listens
// on a free port of this machine's loopback address; the library's setup parameter serverUrl
// takes the URL that start() returns.
package sync.kony.com.syncv2library.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SyncServer {

    private static class Record {
        JSONObject data;
        boolean deleted;
        int version;
    }

    private final Map<String, Map<String, Record>> objects = new HashMap<>();
    private final Map<String, byte[]> binaries = new HashMap<>();
    private int version;
    private HttpServer http;

    public String start() throws IOException {
        InetAddress host = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(host, 0), 0);
        http.createContext("/", this::handle);
        http.start();
        return "http://" + host.getHostAddress() + ":" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Creates or replaces a record, as another device's upload would. */
    public synchronized void putRecord(String object, Map<String, Object> keys, Map<String, Object> data) {
        store(object, new JSONObject(keys), new JSONObject(data), false);
    }

    public synchronized void putBinary(String fileId, byte[] bytes) {
        binaries.put(fileId, bytes);
    }

    /** The object's records that are not deleted. */
    public synchronized List<JSONObject> getRecords(String object) {
        List<JSONObject> records = new ArrayList<>();
        for (Record record : table(object).values()) {
            if (!record.deleted) {
                records.add(record.data);
            }
        }
        return records;
    }

    private Map<String, Record> table(String object) {
        Map<String, Record> table = objects.get(object);
        if (table == null) {
            table = new HashMap<>();
            objects.put(object, table);
        }
        return table;
    }

    private void store(String object, JSONObject keys, JSONObject data, boolean deleted) {
        Record record = new Record();
        record.data = data;
        record.deleted = deleted;
        record.version = ++version;
        table(object).put(keyOf(keys), record);
    }

    private static String keyOf(JSONObject keys) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Iterator<String> names = keys.keys(); names.hasNext(); ) {
            String name = names.next();
            sorted.put(name, String.valueOf(keys.opt(name)));
        }
        return sorted.toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        byte[] body;
        try {
            synchronized (this) {
                String path = exchange.getRequestURI().getPath();
                Map<String, String> query = new HashMap<>();
                String raw = exchange.getRequestURI().getRawQuery();
                for (String pair : raw == null ? new String[0] : raw.split("&")) {
                    String[] nameValue = pair.split("=", 2);
                    query.put(nameValue[0], URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", "UTF-8"));
                }
                if (path.equals("/upload")) {
                    JSONObject answer = upload(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                    code = answer.has("errors") ? 409 : 200;
                    body = answer.toString().getBytes(StandardCharsets.UTF_8);
                } else if (path.equals("/download")) {
                    body = download(query.get("object"), Integer.parseInt(query.get("since"))).toString().getBytes(StandardCharsets.UTF_8);
                } else if (path.equals("/binary") && binaries.containsKey(query.get("id"))) {
                    body = binaries.get(query.get("id"));
                } else {
                    code = 404;
                    body = "{\"message\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (JSONException | RuntimeException e) {
            code = 400;
            body = ("{\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Applies all the changes, or none when an update or delete names a record the server does
     * not have (answer: "errors", record key to message). A create with one negative key gets the
     * next free number, returned in "generatedKeys" (old key to new).
     */
    private JSONObject upload(JSONObject request) throws JSONException {
        String object = request.getString("object");
        JSONArray records = request.getJSONArray("records");
        JSONObject errors = new JSONObject();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            String key = keyOf(record.getJSONObject("primaryKeys"));
            Record stored = table(object).get(key);
            if (!"create".equals(record.getString("changeType")) && (stored == null || stored.deleted)) {
                errors.put(key, "record does not exist on the server");
            }
        }
        if (errors.length() > 0) {
            return new JSONObject().put("message", "upload of " + object + " rejected").put("errors", errors);
        }
        JSONObject generatedKeys = new JSONObject();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            JSONObject keys = record.getJSONObject("primaryKeys");
            JSONObject data = record.getJSONObject("data");
            String name = keys.keys().next();
            if (keys.length() == 1 && "create".equals(record.getString("changeType")) && keys.optLong(name) < 0) {
                long next = 1;
                for (Record stored : table(object).values()) {
                    next = Math.max(next, stored.data.optLong(name) + 1);
                }
                generatedKeys.put(keys.get(name).toString(), next);
                keys.put(name, next);
                data.put(name, next);
            }
            store(object, keys, "delete".equals(record.getString("changeType")) ? keys : data,
                    "delete".equals(record.getString("changeType")));
        }
        return new JSONObject().put("generatedKeys", generatedKeys);
    }

    private JSONObject download(String object, int since) throws JSONException {
        JSONArray records = new JSONArray();
        for (Record record : table(object).values()) {
            if (record.version > since) {
                records.put(new JSONObject().put("data", record.data).put("deleted", record.deleted));
            }
        }
        return new JSONObject().put("records", records).put("token", version);
    }
}
