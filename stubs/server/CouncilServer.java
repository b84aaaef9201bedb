/*
 * Server replacement, not the council's own service: a small HTTP server that stands in for it on
 * this machine. It serves the paths that the app calls from stubs/data.json, keeps the edit
 * requests that it is sent in memory, and answers PendingRequest from them.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouncilServer {
    private final JSONObject data;
    private final List<JSONObject> requests = new ArrayList<>();
    private final HttpServer http;

    /**
     * Reads stubs/data.json, relative to the working folder, and serves it on localhost:port.
     */
    public CouncilServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "data.json")), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/Services/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Serves until stopped, at the port of the app's server_url setting unless one is given.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        new CouncilServer(port);
        System.out.println("Council server replacement on http://localhost:" + port + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        Object answer;
        int code = 200;
        try {
            switch (path.substring("/Services/".length())) {
                case "COHSEM.svc/GetAllBoards":
                    answer = data.getJSONArray("boards");
                    break;
                case "COHSEM.svc/GetAllExaminations":
                    answer = data.getJSONArray("examinations");
                    break;
                case "COHSEM.svc/GetAllMIL":
                    answer = data.getJSONArray("mil");
                    break;
                case "COHSEM.svc/GetSubjectsByStream":
                    answer = data.getJSONObject("subjects").optJSONArray(query.get("stream"));
                    break;
                case "Students.svc/GetStudent":
                    answer = findStudent("EnrollNo", query.get("en"), "DateOfBirth", query.get("dob"));
                    break;
                case "Students.svc/GetStudentByXDetail":
                    answer = findStudent("XRollNo", query.get("xrollno"), "XYear", query.get("xyear"),
                            "XBoard", query.get("board"));
                    break;
                case "Students.svc/RequestEdit":
                    JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    // Only a request that names a student of the data is kept.
                    answer = null;
                    if (findStudent("EnrollNo", request.optString("EnrollNo")) != null) {
                        synchronized (requests) {
                            requests.add(request);
                        }
                        answer = true;
                    }
                    break;
                case "Students.svc/PendingRequest":
                    JSONObject student = findStudent("EnrollNo", query.get("en"), "DateOfBirth", query.get("dob"));
                    answer = student != null && hasRequest(student.getString("EnrollNo"));
                    break;
                default:
                    answer = null;
            }
        } catch (JSONException e) {
            answer = "Bad request: " + e.getMessage();
            code = 400;
        }
        if (answer == null) {
            answer = "Not found";
            code = 404;
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The first student whose fields equal the values, given as key, value pairs. Values are
     * compared trimmed; a missing value matches no student.
     */
    private JSONObject findStudent(String... keysAndValues) throws JSONException {
        JSONArray students = data.getJSONArray("students");
        for (int i = 0; i < students.length(); i++) {
            JSONObject student = students.getJSONObject(i);
            boolean match = true;
            for (int k = 0; k < keysAndValues.length && match; k += 2) {
                String value = keysAndValues[k + 1];
                match = value != null && student.getString(keysAndValues[k]).trim().equals(value.trim());
            }
            if (match)
                return student;
        }
        return null;
    }

    private boolean hasRequest(String enrollNo) {
        synchronized (requests) {
            for (JSONObject request : requests) {
                if (request.optString("EnrollNo").trim().equals(enrollNo))
                    return true;
            }
        }
        return false;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }
}
