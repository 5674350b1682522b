// Stand-in for the app server's account part: SMS codes (printed to this log; no SMS leaves the
// machine), tokens, login, feedback, the update check and the policy pages. Setting: the system
// property "stub.version" (default 1.0.1) is the newest app version the update check offers.
package stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AppApi {
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Token → the phone logged in with it ("" until a login). */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    public final List<Map<?, ?>> feedback = new ArrayList<>();
    private final Random random = new Random();

    AppApi(StubServer server) {
        server.route("/app/sms", req -> {
            String phone = req.query.get("phone");
            if (phone == null || !phone.matches("1[3-9]\\d{9}")) return StubServer.result(400, "手机号码格式错误", null);
            String code = String.format("%04d", random.nextInt(10000));
            codes.put(phone, code);
            System.out.println("SMS code for " + phone + ": " + code);
            return StubServer.result(200, "发送成功", null);
        });
        server.route("/app/token", req -> {
            String token = UUID.randomUUID().toString();
            tokens.put(token, "");
            return StubServer.result(200, "success", Map.of("token", token));
        });
        server.route("/app/login", req -> {
            String token = req.query.getOrDefault("token", req.token);
            if (token == null || !tokens.containsKey(token)) return StubServer.result(401, "token过期，请重新登录", null);
            String phone = req.query.get("phone");
            String code = phone == null ? null : codes.get(phone);
            if (code == null || !code.equals(req.query.get("code"))) return StubServer.result(400, "验证码错误", null);
            tokens.put(token, phone);
            return StubServer.result(200, "登录成功", Map.of("token", token));
        });
        server.route("/app/update", req -> {
            String latest = System.getProperty("stub.version", "1.0.1");
            Map<?, ?> body = req.json(Map.class);
            if (compare(latest, String.valueOf(body.get("appVersion"))) > 0) {
                return StubServer.result(200, "success", Map.of("version", latest, "content", "修复已知问题，提升稳定性"));
            }
            return StubServer.result(201, "已是最新版本", null);
        });
        server.route("/app/feedback", req -> {
            if (phoneOf(req.token) == null) return StubServer.result(501, "请先登录", null);
            synchronized (feedback) {
                feedback.add(req.json(Map.class));
            }
            return StubServer.result(200, "success", "提交成功，感谢您的反馈");
        });
        server.route("/policy/user_agreement", req -> page("用户协议", "使用本应用即表示您同意本协议的全部条款。"));
        server.route("/policy/privacy_agreement", req -> page("隐私政策", "我们仅在提供服务所需的范围内使用您的信息。"));
    }

    /** The phone logged in with this token, or null for a missing or unknown token. */
    public String phoneOf(String token) {
        String phone = token == null ? null : tokens.get(token);
        return phone == null || phone.isEmpty() ? null : phone;
    }

    /** The last SMS code issued to this phone, or null. */
    public String codeFor(String phone) {
        return codes.get(phone);
    }

    private static String page(String title, String text) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + text + "</p></body></html>";
    }

    /** Compares dotted versions part by part as numbers ("1.0.10" is newer than "1.0.9"). */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static int num(String s) {
        return s.matches("\\d+") ? Integer.parseInt(s) : 0;
    }
}
