/*
 * Stand-in for the EMR workflow web service (not to be had here): a localhost HTTP server that answers the requests
 * of the EMR workflow reader's web client from a folder holding one folder per workspace id:
 * <workspaceId>/datasources.json (a list of data sources, each with id and name) and <workspaceId>/resources/ (the
 * resource files). Resources get ids by their place in the sorted folder tree; the root folder is -1. Answers come
 * in the envelope {"code":0,"msg":"success","data":...}.
 */
package standin.emr;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import standin.LocalHttpStandIn;

public class EmrWorkflowWebStandIn extends LocalHttpStandIn {
    private static final String PREFIX = "/dolphinscheduler/";
    private final File folder;

    public EmrWorkflowWebStandIn(File folder, int port) throws IOException {
        super(PREFIX, port);
        this.folder = folder;
    }

    /**
     * Usage: EmrWorkflowWebStandIn &lt;folder&gt; &lt;port&gt;; the reader then takes endpoint http://localhost:&lt;port&gt;.
     */
    public static void main(String[] args) throws IOException {
        EmrWorkflowWebStandIn standIn = new EmrWorkflowWebStandIn(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("EMR workflow web stand-in serving " + args[0] + " on http://localhost:" + standIn.port());
    }

    @Override
    protected void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        File workspace = new File(folder, query.getOrDefault("workspaceId", ""));
        List<File> tree = new ArrayList<>();
        walk(new File(workspace, "resources"), tree);
        if (path.equals("datasources")) {
            File list = new File(workspace, "datasources.json");
            send(exchange, 200, ok(page(list.isFile() ? JSONArray.parseArray(Files.readString(list.toPath())) : new JSONArray(), query)));
        } else if (path.equals("resources")) {
            String id = query.getOrDefault("id", "-1");
            File dir = "-1".equals(id) ? new File(workspace, "resources") : byId(tree, id);
            JSONArray entries = new JSONArray();
            tree.stream().filter(f -> f.getParentFile().equals(dir)).forEach(f -> entries.add(JSONObject.of("id", tree.indexOf(f) + 1,
                "fileName", f.getName(), "fullName", fullName(workspace, f), "directory", f.isDirectory(), "type", "FILE")));
            send(exchange, 200, ok(page(entries, query)));
        } else if (path.matches("resources/\\d+/download") && byId(tree, path.split("/")[1]) != null
            && byId(tree, path.split("/")[1]).isFile()) {
            send(exchange, 200, Files.readAllBytes(byId(tree, path.split("/")[1]).toPath()));
        } else {
            send(exchange, 404, JSONObject.of("code", 404, "msg", "no such request: " + path).toJSONString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void walk(File dir, List<File> tree) {
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                tree.add(child);
                walk(child, tree);
            }
        }
    }

    private static File byId(List<File> tree, String id) {
        int index = Integer.parseInt(id) - 1;
        return index >= 0 && index < tree.size() ? tree.get(index) : null;
    }

    /**
     * the path under the workspace's resources folder, from a leading slash
     */
    private static String fullName(File workspace, File file) {
        return "/" + new File(workspace, "resources").toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
    }

    private static JSONObject page(JSONArray all, Map<String, String> query) {
        int pageNo = Integer.parseInt(query.getOrDefault("pageNo", "1"));
        int pageSize = Integer.parseInt(query.getOrDefault("pageSize", "10"));
        JSONArray totalList = new JSONArray();
        totalList.addAll(all.subList(Math.min(all.size(), (pageNo - 1) * pageSize), Math.min(all.size(), pageNo * pageSize)));
        return JSONObject.of("total", all.size(), "totalList", totalList, "currentPage", pageNo, "pageSize", pageSize,
            "totalPage", Math.max(1, (all.size() + pageSize - 1) / pageSize));
    }

    private static byte[] ok(JSONObject data) {
        return JSONObject.of("code", 0, "msg", "success", "data", data).toJSONString().getBytes(StandardCharsets.UTF_8);
    }
}
