/*
 * The stand-in server's endpoints for the statistics reports and the game's role reports.
 */
package standin.server;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static standin.server.StandInServer.answer;

public class StatsEndpoints {

    /** Statistics reports as they came: {"path", "header", "body"}. */
    public static final List<JSONObject> reports = new CopyOnWriteArrayList<>();

    /** Role reports as they came: the decoded request, with the uid of the sign-in it names. */
    public static final List<JSONObject> roleReports = new CopyOnWriteArrayList<>();

    static void register(StandInServer server) {
        StandInServer.Endpoint statistics = request -> {
            JSONObject report = new JSONObject(request.body);
            if (!report.has("header") || !report.has("body")) {
                return answer(400, "no header or body");
            }
            reports.add(report.put("path", request.path));
            return answer(reports.size(), "ok");
        };
        server.on("statistics/appStart", statistics);
        server.on("statistics/appActivate", statistics);
        server.on("statistics/serviceCreate", statistics);

        server.on("index.php?c=sdkApi&d=saveUserGameInfo", request -> {
            JSONObject data = request.data();
            if (data == null || !data.has("request")) {
                return answer(400, "bad data");
            }
            JSONObject role = data.getJSONObject("request");
            if (server.state.byUid(role.optString("uid")) == null) {
                return answer(401, "unknown user");
            }
            roleReports.add(role);
            return answer(200, "ok");
        });
    }
}
