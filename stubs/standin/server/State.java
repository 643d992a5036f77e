/*
 * The stand-in server's in-memory state: the games' settings, and what the later endpoints keep.
 */
package standin.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class State {

    /** The SDK settings each game gets; a game without its own gets the default ones. */
    public final Map<String, GameConfig> configs = new ConcurrentHashMap<>();

    public GameConfig config(String gameId) {
        GameConfig config = configs.get(gameId == null ? "" : gameId);
        return config != null ? config : configs.computeIfAbsent("", k -> new GameConfig());
    }

    public static class GameConfig {
        public int showQQLogin = 1;
        public int antiAddiction = 1;
        public int bindPhone = 0;
        public String contactTel = "400-000-0000";
        public String contactQQ = "10000";
        public String tipsForQQLogin = "QQ sign-in";
        public String tipsAuthen = "Real-name check is required";
        public String userAgreement = "/page/agreement";
        public String privacyAgreement = "/page/privacy";
        public String teenProtocol = "/page/teen";
    }
}
