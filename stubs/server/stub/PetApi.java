// Stand-in for the pet data server (ApiClient type 3): serves the pets of pets.json beside this
// file, by type with paging and by name, answering {status, msg, result}. Only the key of the
// system property "pet.key" (default: the KeyInfro stand-in's setting pet_api_key) gets status 0.
// pets.json lists one name twice in type 1, as a list with repeats that the app keeps once.
package stub;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PetApi {
    static void register(StubServer server) throws IOException {
        List<Map<String, Object>> pets = load();
        server.route("/pet/list", req -> {
            if (!keyOk(req)) return answer(101, "APPKEY错误", null);
            int type = Integer.parseInt(req.query.get("type"));
            int page = Integer.parseInt(req.query.get("page"));
            int size = Integer.parseInt(req.query.get("pagesize"));
            List<Map<String, Object>> ofType = new ArrayList<>();
            for (Map<String, Object> pet : pets) {
                if (((Number) pet.get("type")).intValue() == type) ofType.add(pet);
            }
            int from = Math.min(Math.max(page - 1, 0) * size, ofType.size());
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("page", page);
            result.put("total", ofType.size());
            result.put("list", ofType.subList(from, Math.min(from + size, ofType.size())));
            return answer(0, "ok", result);
        });
        server.route("/pet/detail", req -> {
            if (!keyOk(req)) return answer(101, "APPKEY错误", null);
            for (Map<String, Object> pet : pets) {
                if (pet.get("name").equals(req.query.get("name"))) return answer(0, "ok", pet);
            }
            return answer(201, "没有该宠物", null);
        });
    }

    private static boolean keyOk(StubServer.Request req) {
        return System.getProperty("pet.key", "stdwf-local-key").equals(req.query.get("appkey"));
    }

    private static Map<String, Object> answer(int status, String msg, Object result) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("status", status);
        map.put("msg", msg);
        map.put("result", result);
        return map;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> load() throws IOException {
        InputStream in = PetApi.class.getResourceAsStream("pets.json");
        if (in == null) in = Files.newInputStream(Paths.get("stubs/server/stub/pets.json"));
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return StubServer.GSON.fromJson(reader, List.class);
        }
    }
}
