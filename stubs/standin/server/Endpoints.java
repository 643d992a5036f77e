/*
 * The stand-in server's endpoints, area by area.
 */
package standin.server;

import org.json.JSONObject;

import static standin.server.StandInServer.answer;

class Endpoints {

    static void register(StandInServer server) {
        State state = server.state;
        for (String page : new String[]{"agreement", "privacy", "teen"}) {
            server.on("page/" + page, request -> "<html><body><h1>" + page + "</h1></body></html>");
        }

        // The SDK's settings for the game named in sdkInfo.
        server.on("index.php?c=apiGameSdk&d=getSdkConfig", request -> {
            JSONObject data = request.data();
            if (data == null || !data.has("sdkInfo")) {
                return answer(400, "bad data");
            }
            State.GameConfig c = state.config(data.getJSONObject("sdkInfo").optString("gameId"));
            JSONObject config = new JSONObject()
                    .put("showQQLogin", c.showQQLogin).put("antiAddiction", c.antiAddiction).put("bindPhone", c.bindPhone)
                    .put("contactTel", c.contactTel).put("contactQQ", c.contactQQ).put("qq", c.contactQQ).put("telephone", c.contactTel)
                    .put("tipsForQQLogin", c.tipsForQQLogin).put("tipsAuthen", c.tipsAuthen)
                    .put("userAgreement", server.url + c.userAgreement).put("privacyAgreement", server.url + c.privacyAgreement)
                    .put("teenProtocol", server.url + c.teenProtocol);
            return answer(200, "ok").put("sdkConfig", config);
        });
        AccountEndpoints.register(server);
        AuthEndpoints.register(server);
        PayEndpoints.register(server);
        FloatingEndpoints.register(server);
        HonorEndpoints.register(server);
        StatsEndpoints.register(server);
    }
}
