/*
 * Stand-in for a DolphinScheduler server (not to be had here): a localhost HTTP server that answers the 1.x and the
 * 2.x/3.x REST requests the tool's DolphinScheduler clients send, from an export folder in the layout the package
 * loaders read (projects.json, projects/<name>/processDefinition/, datasource/, resource/ with resources.json and the
 * files, udfFunction/). Answers come in the DolphinScheduler envelope {"code":0,"msg":"success","data":...}.
 */
package standin.dolphinscheduler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import standin.LocalHttpStandIn;

/**
 * Answers only from the export folder and reads no token or session, unlike a DolphinScheduler
 * server, which refuses API requests that carry no valid login token; every request here only
 * reads files and changes nothing.
 */
public class DolphinSchedulerStandIn extends LocalHttpStandIn {
    private static final String PREFIX = "/dolphinscheduler/";
    private final File folder;

    public DolphinSchedulerStandIn(File folder, int port) throws IOException {
        super(PREFIX, port);
        this.folder = folder;
    }

    /**
     * Usage: DolphinSchedulerStandIn &lt;export folder&gt; &lt;port&gt;; a reader then takes endpoint http://localhost:&lt;port&gt;.
     */
    public static void main(String[] args) throws IOException {
        DolphinSchedulerStandIn standIn = new DolphinSchedulerStandIn(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("DolphinScheduler stand-in serving " + args[0] + " on http://localhost:" + standIn.port());
    }

    @Override
    protected void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String[] parts = path.split("/");
        try {
            if (path.equals("projects/query-project-list") || path.equals("projects/list")) {
                send(exchange, ok(list("projects.json")));
            } else if (path.matches("projects/[^/]+/process/list")) {
                JsonArray definitions = new JsonArray();
                JsonArray all = processDefinitions(parts[1]);
                for (int i = 0; i < all.size(); i++) {
                    JsonObject definition = new JsonObject();
                    definition.addProperty("id", processDefinitionId(all.get(i).getAsJsonObject(), i));
                    definition.add("name", all.get(i).getAsJsonObject().get("processDefinitionName"));
                    definitions.add(definition);
                }
                send(exchange, ok(definitions));
            } else if (path.matches("projects/[^/]+/process/export")) {
                JsonArray exported = new JsonArray();
                JsonArray all = processDefinitions(parts[1]);
                for (int i = 0; i < all.size(); i++) {
                    if (Arrays.asList(query.get("processDefinitionIds").split(",")).contains(processDefinitionId(all.get(i).getAsJsonObject(), i))) {
                        exported.add(all.get(i));
                    }
                }
                send(exchange, exported);
            } else if (path.matches("projects/\\d+/process-definition/all")) {
                String name = list("projects.json").asList().stream().map(JsonElement::getAsJsonObject)
                    .filter(p -> p.get("code").getAsString().equals(parts[1])).map(p -> p.get("name").getAsString()).findFirst().orElse("");
                send(exchange, ok(processDefinitions(name)));
            } else if (path.startsWith("datasources")) {
                send(exchange, ok(page(list("datasource"), query)));
            } else if (path.startsWith("resources/udf-func")) {
                send(exchange, ok(page(list("udfFunction"), query)));
            } else if (path.equals("resources") || path.equals("resources/list-paging")) {
                JsonArray children = new JsonArray();
                JsonObject dir = resource(list("resource/resources.json"), query.get("fullName"), query.get("id"));
                (dir == null ? list("resource/resources.json") : dir.getAsJsonArray("children")).forEach(child -> {
                    JsonObject entry = child.getAsJsonObject().deepCopy();
                    entry.remove("children");
                    children.add(entry);
                });
                send(exchange, ok(page(children, query)));
            } else if (path.equals("resources/download") || path.matches("resources/\\d+/download")) {
                String id = query.getOrDefault("id", parts[1]);
                JsonObject entry = resource(list("resource/resources.json"), query.get("fullName"), id);
                sendFile(exchange, entry == null ? null : entry.get("fullName").getAsString());
            } else {
                // An unknown path gets HTTP status 200 with code 404 inside the envelope, whereas
                // a real DolphinScheduler server answers an unmapped path with an HTTP 404 error.
                send(exchange, error(404, "no such request: " + path));
            }
        } catch (RuntimeException e) {
            send(exchange, error(500, String.valueOf(e)));
        }
    }

    /**
     * the id the 1.x API gives a process definition: its own, else its place in the project
     */
    private static String processDefinitionId(JsonObject definition, int index) {
        JsonElement id = definition.get("processDefinitionId");
        return id == null || id.isJsonNull() ? String.valueOf(index + 1) : id.getAsString();
    }

    private JsonArray processDefinitions(String projectName) {
        return list("projects/" + projectName + "/processDefinition");
    }

    /**
     * a JSON list file, or the lists of all JSON files of a folder in name order
     */
    private JsonArray list(String path) {
        File file = new File(folder, path);
        File[] files = file.isDirectory() ? file.listFiles((d, name) -> name.endsWith(".json")) : new File[] {file};
        JsonArray all = new JsonArray();
        if (files == null) {
            return all;
        }
        Arrays.sort(files);
        for (File page : files) {
            if (page.isFile()) {
                try {
                    all.addAll(JsonParser.parseString(Files.readString(page.toPath())).getAsJsonArray());
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read " + page, e);
                }
            }
        }
        return all;
    }

    /**
     * the resource entry of that full name, else of that id, in the tree; null for the root
     */
    private static JsonObject resource(JsonArray tree, String fullName, String id) {
        for (JsonElement element : tree) {
            JsonObject entry = element.getAsJsonObject();
            boolean byName = fullName != null && !fullName.isEmpty();
            if (byName ? fullName.equals(entry.get("fullName").getAsString()) : entry.has("id") && entry.get("id").getAsString().equals(id)) {
                return entry;
            }
            JsonObject found = entry.has("children") ? resource(entry.getAsJsonArray("children"), fullName, id) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static JsonObject page(JsonArray all, Map<String, String> query) {
        // Page parameters are not checked here, unlike DolphinScheduler's controllers, which
        // refuse them with a parameter error: pageNo 0 with pageSize 10 starts the loop at index
        // -10, so the read throws and is answered as code 500, and pageSize 0 gives an empty page.
        int pageNo = Integer.parseInt(query.getOrDefault("pageNo", "1"));
        int pageSize = Integer.parseInt(query.getOrDefault("pageSize", "10"));
        JsonArray totalList = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(all.size(), pageNo * pageSize); i++) {
            totalList.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("totalList", totalList);
        data.addProperty("total", all.size());
        data.addProperty("currentPage", pageNo);
        data.addProperty("pageSize", pageSize);
        return data;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject response = error(0, "success");
        response.add("data", data);
        return response;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject response = new JsonObject();
        response.addProperty("code", code);
        response.addProperty("msg", msg);
        return response;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private void send(HttpExchange exchange, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        send(exchange, 200, bytes);
    }

    /**
     * the file of a resource full name, under resource/ (a 3.2 storage path counts from its "/resources/")
     */
    private void sendFile(HttpExchange exchange, String fullName) throws IOException {
        String local = fullName == null ? "" : fullName.contains("/resources/") ? fullName.substring(fullName.indexOf("/resources/") + 11) : fullName;
        File file = new File(folder, "resource/" + local);
        if (fullName == null || !file.isFile()) {
            send(exchange, error(20006, "resource not found: " + fullName));
            return;
        }
        exchange.getResponseHeaders().set("Content-Disposition",
            "attachment; filename=\"" + URLEncoder.encode(file.getName(), StandardCharsets.UTF_8) + "\"");
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }
}
