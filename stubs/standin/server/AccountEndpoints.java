/*
 * The stand-in server's endpoints for signing in and signing up: password, cookie, token, QQ and
 * SMS-code sign-in, quick registration, registration by name or by SMS code, the picture captcha,
 * the signed-in player's info and coins, and the client's action log (checked, not kept).
 *
 * Accounts and sign-in sessions are the shared State's. Kept here: the SMS codes (per phone, made
 * and printed by AuthEndpoints.sendSms), how many codes each phone has been sent, the
 * captcha answers (per PHPSESSID cookie, which the captcha image's answer sets), the sign-up
 * sessions (cookie U, which the sign-up's captcha question sets) and their one-time tokens, the
 * QQ users and the quick-registered devices.
 */
package standin.server;

import com.drareria.pay.utils.MD5Utils;
import com.elnezo.http.AesEncrypterV3;
import com.elnezo.http.PhoneData;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

import static standin.server.AuthEndpoints.PHONE;
import static standin.server.AuthEndpoints.RANDOM;
import static standin.server.StandInServer.answer;

public class AccountEndpoints {

    /** A phone is asked for the picture captcha once it has been sent this many codes. */
    public static int codesWithoutCaptcha = 3;
    /** The sign-up page asks for the picture captcha once this many names have been registered. */
    public static int signUpsWithoutCaptcha = 5;

    /** The SMS sign-in / registration code last sent to each phone. */
    public static final Map<String, AuthEndpoints.SmsCode> smsCodes = new ConcurrentHashMap<>();
    /** How many codes each phone has been sent. */
    public static final Map<String, AtomicInteger> codesSent = new ConcurrentHashMap<>();
    /** The answer of the captcha last shown to each PHPSESSID session. */
    public static final Map<String, String> captchas = new ConcurrentHashMap<>();
    /** The answer of the last captcha drawn, whatever its session. */
    public static volatile String lastCaptchaAnswer;
    /** The sign-up sessions (cookie U) the server has opened. */
    public static final Set<String> signUpSessions = ConcurrentHashMap.newKeySet();
    /** The registration token handed to each U session. */
    public static final Map<String, String> signUpTokens = new ConcurrentHashMap<>();
    /** Names registered through the sign-up page. */
    public static final AtomicInteger signUps = new AtomicInteger();
    /** The uid of each QQ user (by openid). */
    public static final Map<String, String> qqUsers = new ConcurrentHashMap<>();
    /** The device each quick-registered uid was made on. */
    public static final Map<String, String> quickDevices = new ConcurrentHashMap<>();

    /** The key SignInController.signInAutoWithToken signs the access token with. */
    static final String TOKEN_SIGN_KEY = "YOUR_SIGN_KEY";

    static void register(StandInServer server) {
        State state = server.state;

        // Password sign-in: the name (or the bound phone) and the MD5 hex of the password.
        server.on("clientapi/login/Username", request -> {
            String name = request.param("username");
            String password = request.param("password");
            if (isEmpty(name) || isEmpty(password)) {
                return answer(400, "请输入账号和密码");
            }
            State.Account account = state.accounts.get(name);
            if (account == null) {
                account = state.byPhone(name);
            }
            if (account == null || account.passwordMd5 == null || !account.passwordMd5.equalsIgnoreCase(password)) {
                return answer(401, "账号或密码错误");
            }
            return signedIn(state, account);
        });

        // Sign-in with the cookie I of an earlier sign-in: a new session replaces it.
        server.on("clientapi/login/Cookie", request -> {
            State.Account account = state.signedIn(request);
            if (account == null) {
                return answer(401, "登录已过期，请重新登录");
            }
            state.sessions.remove(request.cookies.get("I"));
            return signedIn(state, account);
        });

        // Sign-in with the account's access token, which the client sends only signed:
        // access = md5(token + key).
        server.on("clientapi/login/Token", request -> {
            State.Account account = state.byUid(request.param("passid"));
            String access = request.param("access");
            if (account == null || isEmpty(access)
                    || !access.equalsIgnoreCase(MD5Utils.string2MD5(account.toUserInfo().optString("token") + TOKEN_SIGN_KEY))) {
                return answer(401, "登录已过期，请重新登录");
            }
            return signedIn(state, account);
        });

        // The signed-in player, as the SDK's UserInfo parses it.
        server.on("index.php?c=apiGameSdk&d=getGameUserInfo", request -> {
            JSONObject data = request.data();
            if (data == null || !data.has("sdkInfo")) {
                return answer(400, "bad data");
            }
            State.Account account = state.signedIn(request);
            if (account == null) {
                return answer(401, "请先登录");
            }
            AuthEndpoints.decide(account);
            return answer(200, "ok").put("contents", "").put("userInfo", account.toUserInfo());
        });

        // The signed-in player's coins.
        server.on("index.php?c=apiGameSdk&d=getUserCoinNum", request -> {
            JSONObject data = request.data();
            if (data == null || !data.has("sdkInfo")) {
                return answer(400, "bad data");
            }
            State.Account account = state.signedIn(request);
            if (account == null) {
                return answer(401, "请先登录");
            }
            return answer(200, "ok").put("coinNum", account.coinNum);
        });

        // QQ sign-in: one account per QQ user. The QQ user (openid) is what the QQ open platform
        // answers for the access token; the stand-in works it out from the token itself.
        server.on("clientapi/qq/remote", request -> {
            String token = request.param("access_token");
            if (isEmpty(request.param("appid")) || isEmpty(token)) {
                return answer(400, "QQ授权失败，请重试");
            }
            String openId = MD5Utils.string2MD5("qq-openid:" + token).toUpperCase();
            String uid = qqUsers.get(openId);
            State.Account account = uid == null ? null : state.byUid(uid);
            if (account == null) {
                account = state.addAccount("QQ用户" + openId.substring(0, 8), null);
                qqUsers.put(openId, account.uid);
            }
            return signedIn(state, account);
        });

        // The client's action log: each request is checked, and nothing is kept.
        server.on("index.php?c=sdkApi&d=saveLog", request -> {
            JSONObject data = request.data();
            if (data == null || !data.has("request")) {
                return answer(400, "bad data");
            }
            return answer(200, "ok");
        });

        // Whether the phone must pass the picture captcha before a code is sent to it.
        server.on("clientapi/check/IsShowPhoneCaptcha", request -> {
            String phone = request.param("phone");
            if (!isPhone(phone)) {
                return answer(400, "请输入正确的手机号");
            }
            return answer(200, "ok").put("data", new JSONObject().put("is_show", needsCaptcha(phone)));
        });

        // The picture captcha: a PNG of four digits; the answer is kept for the request's
        // PHPSESSID cookie, which is set when the request has none.
        server.on("captcha", request -> {
            String session = request.cookies.get("PHPSESSID");
            if (session == null) {
                session = UUID.randomUUID().toString().replace("-", "");
                request.setCookie("PHPSESSID", session);
            }
            String answer = String.format("%04d", RANDOM.nextInt(10000));
            captchas.put(session, answer);
            lastCaptchaAnswer = answer;
            return new StandInServer.Response(200, "image/png", captchaPng(answer));
        });

        // Whether the phone has an account (data.status 1); the captcha is checked first when the
        // phone needs one.
        server.on("clientapi/check/Phone", request -> {
            String phone = request.param("phone");
            if (!isPhone(phone)) {
                return answer(400, "请输入正确的手机号");
            }
            if (needsCaptcha(phone) && !captchaMatches(request, request.param("check_code"))) {
                return answer(403, "图形验证码错误");
            }
            return answer(200, "ok").put("data", new JSONObject().put("status", state.byPhone(phone) != null ? 1 : 0));
        });

        // The SMS code to sign in with (a phone with an account) or to register with (one without).
        server.on("clientapi/sms/LoginCode", request -> sendCode(state, request, true));
        server.on("clientapi/sms/RegCode", request -> sendCode(state, request, false));

        // Sign-in with the phone's SMS code.
        server.on("clientapi/login/Phone", request -> {
            String phone = request.param("phone");
            if (!codeMatches(phone, request.param("verify_code"))) {
                return answer(400, "验证码错误或已过期");
            }
            State.Account account = state.byPhone(phone);
            if (account == null) {
                return answer(404, "该手机号未注册");
            }
            smsCodes.remove(phone);
            return signedIn(state, account);
        });

        // Registration with the phone's SMS code: the phone becomes the account's name.
        server.on("clientapi/reg/Phone", request -> {
            String phone = request.param("phone");
            if (!codeMatches(phone, request.param("verify_code"))) {
                return answer(400, "验证码错误或已过期");
            }
            if (state.byPhone(phone) != null || state.accounts.containsKey(phone)) {
                return answer(409, "该手机号已注册");
            }
            smsCodes.remove(phone);
            State.Account account = state.addAccount(phone, null);
            account.phone = phone;
            account.regType = 2;
            return signedIn(state, account);
        });

        // Quick registration: a JSON body {data, mid, timestamp, sign}. sign is the MD5 of
        // "data=..&mid=..&timestamp=..&sign=<key>", data the AES of the quoted JSON
        // {"deviceId": ..}. The server makes an account with a name and password of its own.
        server.on("clientapi/reg/Quick", request -> {
            JSONObject body;
            String deviceId;
            try {
                body = new JSONObject(request.body);
                String signed = "data=" + body.getString("data") + "&mid=" + body.getString("mid")
                        + "&timestamp=" + body.getString("timestamp") + "&sign=" + PhoneData.SIGNKEY;
                if (!MD5Utils.string2MD5(signed).equalsIgnoreCase(body.getString("sign"))) {
                    return quickAnswer(403, "签名错误");
                }
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, AesEncrypterV3.key());
                String quoted = new String(cipher.doFinal(Base64.getDecoder().decode(body.getString("data"))), StandardCharsets.UTF_8);
                deviceId = new JSONObject((String) new JSONTokener(quoted).nextValue()).getString("deviceId");
            } catch (Exception e) {
                return quickAnswer(400, "参数错误");
            }
            if (isEmpty(deviceId)) {
                return quickAnswer(400, "参数错误");
            }
            String name;
            do {
                name = "yx" + String.format("%08d", RANDOM.nextInt(100000000));
            } while (state.accounts.containsKey(name));
            String password = randomPassword();
            State.Account account = state.addAccount(name, MD5Utils.string2MD5(password));
            quickDevices.put(account.uid, deviceId);
            // The cookie I of a quick registration carries the uid: "u=<uid>&s=<session>", URL-encoded.
            String cookie = URLEncoder.encode("u=" + account.uid + "&s=" + UUID.randomUUID().toString().replace("-", ""), "UTF-8");
            state.sessions.put(cookie, account.uid);
            return quickAnswer(200, "注册成功").put("data", new JSONObject()
                    .put("username", name).put("password", password).put("I", cookie));
        });

        // Sign-up: whether the captcha is asked (code 1); the answer sets the session cookie U.
        server.on("clientapi/check/IsShowCapCode", request -> {
            if (!signUpSessions.contains(String.valueOf(request.cookies.get("U")))) {
                String session = UUID.randomUUID().toString().replace("-", "");
                signUpSessions.add(session);
                request.setCookie("U", session);
            }
            boolean show = signUpNeedsCaptcha();
            return answer(show ? 1 : 0, show ? "需要验证码" : "不需要验证码");
        });

        // Sign-up: whether the name may still be registered.
        server.on("clientapi/check/CheckRepetitionName", request -> {
            String name = request.param("value");
            if (!isName(name)) {
                return answer(400, "用户名为2-24个字符");
            }
            if (state.accounts.containsKey(name)) {
                return answer(409, "该用户名已被注册");
            }
            return answer(200, "用户名可以使用");
        });

        // Sign-up: the one-time token the registration must carry, for the session U.
        server.on("clientapi/check/AutoMakeToken", request -> {
            String session = request.cookies.get("U");
            if (session == null || !signUpSessions.contains(session)) {
                return answer(401, "页面已过期，请重新打开");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            signUpTokens.put(session, token);
            return answer(200, "ok").put("data", token);
        });

        // Sign-up: registers the name with the password (sent in clear) and signs it in.
        server.on("clientapi/reg/Username", request -> {
            String session = request.cookies.get("U");
            String token = session == null ? null : signUpTokens.remove(session);
            if (token == null || !token.equals(request.param("identityId"))) {
                return answer(401, "页面已过期，请重试");
            }
            if (signUpNeedsCaptcha() && !captchaMatches(request, request.param("captcha_code"))) {
                return answer(406, "请输入正确的验证码");
            }
            String name = request.param("username");
            String password = request.param("password");
            if (!isName(name)) {
                return answer(400, "用户名为2-24个字符");
            }
            if (password == null || password.length() < 6 || password.length() > 20) {
                return answer(400, "密码为6-20位");
            }
            if (state.accounts.containsKey(name)) {
                return answer(409, "该用户名已被注册");
            }
            State.Account account = state.addAccount(name, MD5Utils.string2MD5(password));
            signUps.incrementAndGet();
            return signedIn(state, account);
        });
    }

    /** Opens a session for the account and answers its cookie I as data.I. */
    private static JSONObject signedIn(State state, State.Account account) throws Exception {
        return answer(200, "登录成功").put("data", new JSONObject().put("I", state.signIn(account)));
    }

    /** The quick registration's answer carries its message as "message". */
    private static JSONObject quickAnswer(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message).put("msg", message);
    }

    private static Object sendCode(State state, StandInServer.Request request, boolean toSignIn) throws Exception {
        String phone = request.param("phone");
        if (!isPhone(phone)) {
            return answer(400, "请输入正确的手机号");
        }
        if (needsCaptcha(phone)) {
            if (!captchaMatches(request, request.param("check_code"))) {
                return answer(403, "图形验证码错误");
            }
            // A captcha answer lets one code through.
            captchas.remove(request.cookies.get("PHPSESSID"));
        }
        boolean registered = state.byPhone(phone) != null;
        if (toSignIn && !registered) {
            return answer(404, "该手机号未注册");
        }
        if (!toSignIn && registered) {
            return answer(409, "该手机号已注册");
        }
        smsCodes.put(phone, AuthEndpoints.sendSms(phone));
        codesSent.computeIfAbsent(phone, k -> new AtomicInteger()).incrementAndGet();
        return answer(200, "验证码已发送");
    }

    private static boolean needsCaptcha(String phone) {
        AtomicInteger sent = codesSent.get(phone);
        return (sent == null ? 0 : sent.get()) >= codesWithoutCaptcha;
    }

    private static boolean signUpNeedsCaptcha() {
        return signUps.get() >= signUpsWithoutCaptcha;
    }

    private static boolean captchaMatches(StandInServer.Request request, String given) {
        String session = request.cookies.get("PHPSESSID");
        String expected = session == null ? null : captchas.get(session);
        return expected != null && expected.equalsIgnoreCase(given);
    }

    private static boolean codeMatches(String phone, String given) {
        AuthEndpoints.SmsCode sent = phone == null ? null : smsCodes.get(phone);
        return sent != null && sent.expires > System.currentTimeMillis() && sent.code.equals(given);
    }

    private static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    private static boolean isName(String name) {
        return name != null && name.trim().length() >= 2 && name.length() <= 24;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String randomPassword() {
        String letters = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append(letters.charAt(RANDOM.nextInt(letters.length())));
        }
        return password.toString();
    }

    /** 3x5 bitmap font of the digits: five rows of three bits each, top row first. */
    private static final int[][] DIGITS = {
            {0b111, 0b101, 0b101, 0b101, 0b111}, {0b010, 0b110, 0b010, 0b010, 0b111},
            {0b111, 0b001, 0b111, 0b100, 0b111}, {0b111, 0b001, 0b111, 0b001, 0b111},
            {0b101, 0b101, 0b111, 0b001, 0b001}, {0b111, 0b100, 0b111, 0b001, 0b111},
            {0b111, 0b100, 0b111, 0b101, 0b111}, {0b111, 0b001, 0b010, 0b010, 0b010},
            {0b111, 0b101, 0b111, 0b101, 0b111}, {0b111, 0b101, 0b111, 0b001, 0b111}};

    /** Draws the digits (5 px per font dot, a little shifted up or down each) on a speckled ground. */
    static byte[] captchaPng(String digits) throws Exception {
        int scale = 5;
        int width = 8 + digits.length() * (3 * scale + 6);
        int height = 5 * scale + 12;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, RANDOM.nextInt(8) == 0 ? 0xC8D2E6 : 0xF0F4FA);
            }
        }
        for (int i = 0; i < digits.length(); i++) {
            int[] glyph = DIGITS[digits.charAt(i) - '0'];
            int left = 6 + i * (3 * scale + 6);
            int top = 3 + RANDOM.nextInt(7);
            int color = new int[]{0x1E4FA0, 0x8A2030, 0x207A40, 0x5A3090}[RANDOM.nextInt(4)];
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    if ((glyph[row] >> (2 - col) & 1) == 1) {
                        for (int dx = 0; dx < scale; dx++) {
                            for (int dy = 0; dy < scale; dy++) {
                                image.setRGB(left + col * scale + dx, top + row * scale + dy, color);
                            }
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
