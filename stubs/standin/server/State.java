/*
 * The stand-in server's in-memory state: the games' settings, the accounts and their sign-in
 * sessions. Each area's endpoints keep what is theirs alone beside their own code.
 */
package standin.server;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class State {

    /** The SDK settings each game gets; a game without its own gets the default ones. */
    public final Map<String, GameConfig> configs = new ConcurrentHashMap<>();

    /** Accounts by user name. */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();

    /** Sign-in sessions: the value of the cookie I, to the account's uid. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();

    /** Orders the server has seen, in the order they came. */
    public final java.util.List<Order> orders = new java.util.concurrent.CopyOnWriteArrayList<>();

    private final AtomicInteger nextUid = new AtomicInteger(100001);

    public GameConfig config(String gameId) {
        GameConfig config = configs.get(gameId == null ? "" : gameId);
        return config != null ? config : configs.computeIfAbsent("", k -> new GameConfig());
    }

    /** Makes an account; the password is kept as the MD5 hex that the client sends. */
    public Account addAccount(String name, String passwordMd5) {
        Account account = new Account();
        account.uid = String.valueOf(nextUid.getAndIncrement());
        account.passid = account.uid;
        account.name = name;
        account.passwordMd5 = passwordMd5;
        accounts.put(name, account);
        return account;
    }

    public Account byUid(String uid) {
        for (Account account : accounts.values()) {
            if (account.uid.equals(uid)) {
                return account;
            }
        }
        return null;
    }

    public Account byPhone(String phone) {
        for (Account account : accounts.values()) {
            if (phone != null && phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    /** Opens a session for the account and returns the value of its cookie I. */
    public String signIn(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, account.uid);
        return token;
    }

    /** The account signed in with the request's cookie I, or null. */
    public Account signedIn(StandInServer.Request request) {
        String token = request.cookies.get("I");
        String uid = token == null ? null : sessions.get(token);
        return uid == null ? null : byUid(uid);
    }

    public static class Account {
        public String uid;
        public String passid;
        public String name;
        public String passwordMd5;
        public String phone = "";
        public String avatar = "";
        public int regType = 1;
        public int coinNum;
        public int payActRedPoint;
        /** 0 none, 1 verified, 2 pending, 3 failed. */
        public int realNameStatus;
        public String realName = "";
        public String idNo = "";
        public String birthDay = "";
        public int userCanPlay = 1;
        public String antiAddictionTips = "";

        /** The userInfo object that the SDK's UserInfo parses. */
        public JSONObject toUserInfo() throws Exception {
            return new JSONObject().put("uname", name).put("uid", uid).put("passid", passid).put("avatar", avatar)
                    .put("regType", regType).put("phone", phone).put("coinNum", coinNum).put("payActRedPoint", payActRedPoint)
                    .put("isRealName", realNameStatus == 1 ? 1 : 0).put("birthDay", birthDay).put("realName", realName)
                    .put("idNo", idNo).put("realNameStatus", realNameStatus).put("userCanPlay", userCanPlay)
                    .put("antiAddictionTips", antiAddictionTips).put("sessionUid", uid).put("token", passid);
        }
    }

    public static class Order {
        public String orderId;
        public String uid;
        public String productName;
        /** Amount in yuan, as the game sent it. */
        public String money;
        public boolean paid;
        public long time = System.currentTimeMillis();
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
