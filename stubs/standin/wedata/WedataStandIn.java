/*
 * Stand-in for the WeData OpenAPI service (a Tencent Cloud service, not to be had here): a localhost HTTP server that
 * answers each action the Tencent Cloud SDK sends (header X-TC-Action, JSON body) from a folder of JSON files.
 * <folder>/<Action>.json holds a list of cases {"Request": {field: value, ...}, "Response": {...}}; the first case
 * whose Request fields all equal those sent is answered, a case without Request matches any call. An action without
 * file or matching case is answered with the error ResourceNotFound.
 */
package standin.wedata;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import standin.LocalHttpStandIn;

public class WedataStandIn extends LocalHttpStandIn {
    private final Path folder;

    public WedataStandIn(Path folder, int port) throws IOException {
        super("/", port);
        this.folder = folder;
    }

    /**
     * Usage: WedataStandIn <folder> <port>; the client is then pointed at it with -Dwedata.endpoint=http://localhost:<port>.
     */
    public static void main(String[] args) throws IOException {
        WedataStandIn standIn = new WedataStandIn(Paths.get(args[0]), Integer.parseInt(args[1]));
        System.out.println("WeData stand-in serving " + args[0] + " on http://localhost:" + standIn.port());
    }

    @Override
    protected void answer(HttpExchange exchange) throws IOException {
        // No signature is checked here; the real endpoint rejects a request whose TC3-HMAC-SHA256
        // Authorization header is missing or wrong.
        String action = exchange.getRequestHeaders().getFirst("X-TC-Action");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject request = body.isBlank() ? new JSONObject() : JSONObject.parseObject(body);
        JSONObject response = findResponse(action, request);
        if (response == null) {
            response = JSONObject.of("Error", JSONObject.of("Code", "ResourceNotFound",
                "Message", "no answer for " + action + " " + request));
        }
        response.put("RequestId", UUID.randomUUID().toString());
        byte[] out = JSONObject.of("Response", response).toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, 200, out);
    }

    private JSONObject findResponse(String action, JSONObject request) throws IOException {
        Path file = folder.resolve(action + ".json");
        if (action == null || !Files.isRegularFile(file)) {
            return null;
        }
        JSONArray cases = JSONArray.parseArray(Files.readString(file));
        for (int i = 0; i < cases.size(); i++) {
            JSONObject expected = cases.getJSONObject(i).getJSONObject("Request");
            if (expected == null || expected.keySet().stream()
                .allMatch(key -> expected.getString(key).equals(request.getString(key)))) {
                return cases.getJSONObject(i).getJSONObject("Response");
            }
        }
        return null;
    }
}
