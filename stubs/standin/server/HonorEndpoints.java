/*
 * The stand-in server's endpoints for the honor pages, the pop-ups after sign-in, the update check
 * and the event notice: the season's honor data of the signed-in account, the season pop (a level
 * or a rank), the activity notice (announcements, vouchers, gifts), the forced update with its APK,
 * the store link of a newer build, and the pay notice that opens the event page. Each account's
 * honor, each account's notices, each game's newer build and each game's event are kept here.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import static standin.server.StandInServer.answer;

public class HonorEndpoints {

    /** The power an account needs to reach each level (index = level). */
    public static final int[] LEVEL_POWER = {0, 100, 300, 600};

    /** The privileges each level brings (index = level - 1). */
    public static final String[][] PRIVILEGES = {
            {"专属头像框", "每日签到礼包"},
            {"专属客服", "生日礼包", "充值返利"},
            {"专属折扣券", "线下活动", "VIP通道", "专属挂件"}};

    /** The season: its name, time, whether it runs, and the rules page. */
    public static volatile String seasonName = "S1财富赛季";
    public static volatile String seasonTime = "2024.01.01-2024.03.31";
    public static volatile boolean seasonActive = true;
    public static volatile String rankTips = "<html><body><h3>财富力规则</h3><p>充值1元得1点财富力。</p></body></html>";

    /** An account's honor in the season. */
    public static class Honor {
        /** 0 to 3. */
        public int level;
        public int power;
        /** Place in the ranking; 0 when not ranked. */
        public int rank;
        /** Places gained since the last ranking (negative: lost). */
        public int rankUp;
        /** The season pop the account gets at its next sign-in: 0 none, 1 "keep going", 2 a level reached. */
        public int levelPop;
        /** A pendant URL, or "". */
        public String pendant = "";
    }

    /** An announcement, voucher or gift of the activity notice. */
    public static class Notice {
        public String title;
        public String activeTime;
        public String desc;

        public Notice(String title, String activeTime, String desc) {
            this.title = title;
            this.activeTime = activeTime;
            this.desc = desc;
        }
    }

    /** What the activity notice holds for an account; a null list is left out of the answer. */
    public static class Notices {
        public List<Notice> payActivity;
        public List<Notice> coupon;
        public List<Notice> gift;
    }

    /** A newer build of a game, with an APK of the server's own making. */
    public static class GameBuild {
        public String packageName;
        public String version;
        public int versionCode;
        /** The APK's bytes; null when the file is gone from the server (its download fails). */
        public byte[] apk;
        /** The size and MD5 the server announces: those of the APK it made. */
        public final long fileLength;
        public final String fileMd5;
        /** How many times the APK was downloaded. */
        public final AtomicInteger downloads = new AtomicInteger();

        public GameBuild(String packageName, String version, int versionCode) {
            this.packageName = packageName;
            this.version = version;
            this.versionCode = versionCode;
            apk = new byte[48 * 1024];
            new Random(packageName.hashCode() * 31L + versionCode).nextBytes(apk);
            apk[0] = 'P';
            apk[1] = 'K';
            fileLength = apk.length;
            fileMd5 = md5(apk);
        }

        public String fileName() {
            return packageName.replace('.', '_') + "_" + versionCode;
        }

        private static String md5(byte[] bytes) {
            try {
                StringBuilder sb = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** An event of a game, shown by the pay notice to each account that asks for it (nothing tracks who saw it). */
    public static class Event {
        public String title;
        public String content;

        public Event(String title, String content) {
            this.title = title;
            this.content = content;
        }
    }

    /** Honor by uid; an account without one is at level 0, not ranked. */
    public static final Map<String, Honor> HONORS = new ConcurrentHashMap<>();
    /** Activity notices by uid. */
    public static final Map<String, Notices> NOTICES = new ConcurrentHashMap<>();
    /** The newer build of each game, by gameId. */
    public static final Map<String, GameBuild> BUILDS = new ConcurrentHashMap<>();
    /** The current event of each game, by gameId. */
    public static final Map<String, Event> EVENTS = new ConcurrentHashMap<>();

    public static Honor honor(String uid) {
        return HONORS.computeIfAbsent(uid, k -> new Honor());
    }

    public static Notices notices(String uid) {
        return NOTICES.computeIfAbsent(uid, k -> new Notices());
    }

    /** The account whose sign cookie ("I=<token>;HttpOnly") the request data carries. */
    private static State.Account bySignCookie(State state, JSONObject data) {
        JSONObject request = data.optJSONObject("request");
        String cookie = request == null ? "" : request.optString("signCookie");
        for (String part : cookie.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals("I")) {
                String uid = state.sessions.get(pair[1]);
                return uid == null ? null : state.byUid(uid);
            }
        }
        return null;
    }

    private static String gameId(JSONObject data) {
        JSONObject sdkInfo = data.optJSONObject("sdkInfo");
        return sdkInfo == null ? "" : sdkInfo.optString("gameId");
    }

    private static String image(StandInServer server, String kind, int level) {
        return server.url + "/honor/image.png?kind=" + kind + "&level=" + level;
    }

    private static JSONArray privileges(int level, int nowLevel) throws Exception {
        JSONArray list = new JSONArray();
        for (String name : PRIVILEGES[level - 1]) {
            list.put(new JSONObject().put("name", name).put("desc", "Lv" + level + "特权")
                    .put("icon", "").put("active", nowLevel >= level));
        }
        return list;
    }

    static void register(StandInServer server) {
        State state = server.state;

        // The honor page: the season, the account's level, power and rank, and each level's privileges.
        server.on("go/ug/vip/season/home", request -> {
            JSONObject data = request.data();
            if (data == null) {
                return answer(400, "bad data");
            }
            State.Account account = bySignCookie(state, data);
            if (account == null) {
                return answer(401, "请先登录");
            }
            JSONArray medals = new JSONArray();
            JSONArray levelConfig = new JSONArray();
            Honor honor = honor(account.uid);
            for (int level = 1; level <= 3; level++) {
                medals.put(new JSONObject().put("level", level).put("icon", image(server, "medal", level)));
                if (seasonActive) {
                    levelConfig.put(new JSONObject().put("level", level).put("privilege", privileges(level, honor.level)));
                }
            }
            JSONObject result = new JSONObject()
                    .put("seasonInfo", new JSONObject().put("name", seasonName).put("time", seasonTime)
                            .put("active", seasonActive).put("medal", medals))
                    .put("rankTips", rankTips)
                    .put("levelConfig", levelConfig)
                    .put("entrance", new JSONArray()
                            .put(new JSONObject().put("pageType", "sdk_user_home").put("icon", image(server, "entrance", honor.level)))
                            .put(new JSONObject().put("pageType", "sdk_menu").put("icon", image(server, "entrance", honor.level))))
                    .put("showHead", true);
            if (seasonActive) {
                int next = Math.min(honor.level + 1, 3);
                result.put("userInfo", new JSONObject().put("uid", Integer.parseInt(account.uid)).put("name", account.name)
                        .put("avatar", account.avatar).put("pendant", honor.pendant).put("nowLevel", honor.level)
                        .put("nowPower", honor.power).put("nextLevel", next).put("nextLevelPower", LEVEL_POWER[next])
                        .put("rank", honor.rank > 0 ? "第" + honor.rank + "名" : "未上榜")
                        .put("rankRiseType", honor.rank == 0 ? "none" : honor.rankUp > 0 ? "up" : honor.rankUp < 0 ? "down" : "flat"));
            }
            return answer(200, "ok").put("data", result);
        });

        // The season pop after sign-in: the level pop when one is due (shown once), else the rank.
        server.on("go/ug/vip/season/popup", request -> {
            JSONObject data = request.data();
            if (data == null) {
                return answer(400, "bad data");
            }
            State.Account account = bySignCookie(state, data);
            if (account == null) {
                return answer(401, "请先登录");
            }
            Honor honor = honor(account.uid);
            int next = Math.min(honor.level + 1, 3);
            JSONArray power = new JSONArray().put(honor.power).put(LEVEL_POWER[next]);
            JSONObject pop = new JSONObject();
            if (seasonActive && honor.levelPop != 0) {
                JSONArray privilege = new JSONArray();
                int shown = honor.levelPop == 1 ? next : Math.max(honor.level, 1);
                for (String name : PRIVILEGES[shown - 1]) {
                    privilege.put(name);
                }
                pop.put("level", new JSONObject().put("type", honor.levelPop).put("level", shown)
                        .put("medal", image(server, "medal", shown)).put("power", power).put("privilege", privilege)
                        .put("btnText", honor.levelPop == 1 ? "提升财富力" : "查看特权"));
                honor.levelPop = 0;
            } else if (seasonActive && honor.rank > 0) {
                pop.put("rank", new JSONObject().put("nowRank", honor.rank)
                        .put("title", honor.rankUp >= 0 ? "本周排名上升__RANK_CHANGE__名" : "本周排名下降__RANK_CHANGE__名")
                        .put("rankUp", honor.rankUp).put("power", power));
            }
            return answer(200, "ok").put("data", pop);
        });

        // The medal, entrance and pendant pictures: a small PNG coloured by kind and level.
        server.on("honor/image.png", request -> {
            int level = Integer.parseInt(request.query.getOrDefault("level", "0"));
            int rgb = request.query.getOrDefault("kind", "").equals("medal")
                    ? new int[]{0x9E9E9E, 0xC8814A, 0xB8C4D0, 0xF2C14E}[Math.max(0, Math.min(level, 3))] : 0xFF792B;
            return new StandInServer.Response(200, "image/png", png(32, 32, rgb));
        });

        // The announcement, voucher or gift pop after sign-in: what the account's notice holds.
        server.on("index.php?c=apiGameSdk&d=activityNotice", request -> {
            JSONObject data = request.data();
            if (data == null) {
                return answer(400, "bad data");
            }
            JSONObject req = data.optJSONObject("request");
            String uid = req == null ? "" : req.optString("uid");
            if (state.byUid(uid) == null) {
                return answer(404, "用户不存在");
            }
            Notices notices = NOTICES.get(uid);
            JSONObject result = new JSONObject();
            if (notices != null) {
                putNotices(result, "payActivity", notices.payActivity);
                putNotices(result, "coupon", notices.coupon);
                putNotices(result, "gift", notices.gift);
            }
            return answer(200, "ok").put("data", result);
        });

        // The forced update: the game's newer build when it is above the version the game runs.
        server.on("index.php?c=sdkApi&d=checkNeedForcedUpdate", request -> {
            JSONObject data = request.data();
            if (data == null) {
                return answer(400, "bad data");
            }
            JSONObject req = data.optJSONObject("request");
            int versionCode = req == null ? 0 : Integer.parseInt(req.optString("versionCode", "0"));
            String gameId = gameId(data);
            GameBuild build = BUILDS.get(gameId);
            if (build == null || build.versionCode <= versionCode) {
                return answer(1, "已是最新版本");
            }
            return answer(0, "ok").put("info", new JSONObject()
                    .put("url", server.url + "/update/apk?game=" + gameId + "&versionCode=" + build.versionCode)
                    .put("filename", build.fileName())
                    .put("fileLength", String.format(java.util.Locale.US, "%.2fM", build.fileLength / 1048576.0))
                    .put("fileMd5", build.fileMd5)
                    .put("packageName", build.packageName)
                    .put("version", build.version)
                    .put("versionCode", build.versionCode));
        });

        // The APK of a game's newer build.
        server.on("update/apk", request -> {
            GameBuild build = BUILDS.get(request.query.getOrDefault("game", ""));
            if (build == null || build.apk == null
                    || !String.valueOf(build.versionCode).equals(request.query.get("versionCode"))) {
                return new StandInServer.Response(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            }
            build.downloads.incrementAndGet();
            return new StandInServer.Response(200, "application/vnd.android.package-archive", build.apk);
        });

        // checkGameUpdate: the store's link to the game's newer build, when there is one.
        server.on("index.php?c=apiGameSdk&d=getGameLink", request -> {
            JSONObject data = request.data();
            if (data == null) {
                return answer(400, "bad data");
            }
            JSONObject req = data.optJSONObject("request");
            int versionCode = req == null ? 0 : Integer.parseInt(req.optString("versionCode", "0"));
            GameBuild build = BUILDS.get(gameId(data));
            if (build == null || build.versionCode <= versionCode) {
                return answer(200, "无更新");
            }
            return answer(200, "ok").put("data", new JSONObject()
                    .put("gameDeeplink", "market2345://com.market2345/detail?packageName=" + build.packageName
                            + "&versionCode=" + build.versionCode)
                    .put("zsDownloadUrl", server.url + "/store/download?packageName=" + build.packageName));
        });

        // The pay notice: the game's event, whenever the client asks with showEventDialog 1.
        server.on("index.php?c=sdkApi&d=getPayNotice", request -> {
            JSONObject data = request.data();
            if (data == null) {
                return answer(400, "bad data");
            }
            JSONObject req = data.optJSONObject("request");
            String uid = req == null ? "" : req.optString("uid");
            String gameId = gameId(data);
            Event event = EVENTS.get(gameId);
            if (event == null || state.byUid(uid) == null || !"1".equals(req.optString("showEventDialog"))) {
                return answer(1, "暂无活动");
            }
            String page = server.url + "/event/page?game=" + gameId;
            return answer(0, "ok").put("info", new JSONObject().put("title", event.title).put("content", event.content)
                    .put("contentUrl", page + "&orientation=portrait").put("contentUrlLand", page + "&orientation=landscape"));
        });

        // The event page the notice links to.
        server.on("event/page", request -> {
            Event event = EVENTS.get(request.query.getOrDefault("game", ""));
            if (event == null) {
                return null;
            }
            return "<html><head><title>" + event.title + "</title></head><body><h3>" + event.title + "</h3><p>"
                    + event.content + "</p></body></html>";
        });
    }

    private static void putNotices(JSONObject result, String key, List<Notice> notices) throws Exception {
        if (notices == null) {
            return;
        }
        JSONArray list = new JSONArray();
        for (Notice notice : new ArrayList<>(notices)) {
            JSONObject item = new JSONObject().put("title", notice.title).put("desc", notice.desc);
            if (notice.activeTime != null) {
                item.put("activeTime", notice.activeTime);
            }
            list.put(item);
        }
        result.put(key, list);
    }

    /** A PNG of one colour. */
    static byte[] png(int width, int height, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
