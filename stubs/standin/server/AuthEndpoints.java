/*
 * The stand-in server's endpoints for the real-name check, the anti-addiction play-time report
 * and binding a phone. The real-name result is kept on the account (State.Account realName, idNo,
 * birthDay, realNameStatus); play time and SMS codes are kept here, per uid. The SMS code itself
 * (SmsCode, sendSms, PHONE) is shared with AccountEndpoints.
 */
package standin.server;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import static standin.server.StandInServer.answer;

public class AuthEndpoints {

    /** Players under 18, and players whose age is not known, may play this long a day. */
    public static final int LIMITED_MINUTES_PER_DAY = 60;
    /** The client reports every five minutes while the game runs. */
    static final long REPORT_INTERVAL_SECONDS = 5 * 60;
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    static final long CODE_LIFETIME_MILLIS = 10 * 60 * 1000;

    /** Play time per uid. */
    public static final Map<String, PlayTime> playTime = new ConcurrentHashMap<>();

    /** The SMS codes sent, per uid + ":" + purpose ("bind", "verify" the bound phone, "edit" to the new one). */
    public static final Map<String, SmsCode> codes = new ConcurrentHashMap<>();

    private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*$");
    private static final Pattern ID_NO = Pattern.compile("^\\d{17}[0-9X]$");
    static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_DIGITS = "10X98765432";
    static final SecureRandom RANDOM = new SecureRandom();

    public static class PlayTime {
        /** The day being counted, and the seconds played on it. */
        public LocalDate day;
        public long seconds;
        /** The last report's time, epoch seconds; 0 before the first. */
        public long lastReport;
    }

    public static class SmsCode {
        public final String phone;
        public final String code;
        public final long expires;
        /** For a "verify" code: the player has entered it correctly. */
        public boolean checked;

        SmsCode(String phone, String code) {
            this.phone = phone;
            this.code = code;
            this.expires = System.currentTimeMillis() + CODE_LIFETIME_MILLIS;
        }
    }

    /** An endpoint for the player of the request's sign-in cookie. */
    interface SignedInEndpoint {
        Object handle(StandInServer.Request request, State.Account account) throws Exception;
    }

    /** Serves route to a signed-in player; without a session it answers 401. */
    private static void onSignedIn(StandInServer server, String route, SignedInEndpoint endpoint) {
        server.on(route, request -> {
            State.Account account = server.state.signedIn(request);
            return account == null ? answer(401, "请先登录") : endpoint.handle(request, account);
        });
    }

    static void register(StandInServer server) {
        State state = server.state;

        // The signed-in player's real-name status.
        onSignedIn(server, "index.php?c=apiGameSdk&d=getUserRealInfo", (request, account) -> {
            JSONObject data = request.data();
            if (data == null || !account.uid.equals(uid(data))) {
                return answer(400, "bad data");
            }
            return realInfo(account, answer(200, "ok"));
        });

        // A name and ID number submitted: the name must be Chinese characters (a "·" may join
        // parts), the ID 18 characters with a valid date of birth and check digit.
        onSignedIn(server, "index.php?c=apiGameSdk&d=realNameAuth", (request, account) -> {
            JSONObject data = request.data();
            if (data == null || !account.uid.equals(uid(data))) {
                return answer(400, "bad data");
            }
            if (account.realNameStatus == 1) {
                return answer(409, "该账号已完成实名认证");
            }
            JSONObject submitted = data.getJSONObject("request");
            String name = submitted.optString("realName").trim();
            String idNo = submitted.optString("idNo").trim().toUpperCase();
            if (name.length() < 2 || name.length() > 20 || !NAME.matcher(name).matches()) {
                account.realNameStatus = 3;
                return answer(400, "请输入正确的姓名");
            }
            LocalDate birthDay = birthDay(idNo);
            if (birthDay == null) {
                account.realNameStatus = 3;
                return answer(400, "身份证号码有误，请重新输入");
            }
            account.realName = name;
            account.idNo = idNo;
            account.birthDay = birthDay.toString();
            account.realNameStatus = 1;
            return realInfo(account, answer(200, "认证成功"));
        });

        // Play time, reported every few minutes: each report counts the time since the previous
        // one (one period when there was none lately), and the answer says whether the player
        // may go on.
        onSignedIn(server, "index.php?c=apiGameSdk&d=behaviorDataReport", (request, account) -> {
            JSONObject data = request.data();
            if (data == null || !data.has("request")) {
                return answer(400, "bad data");
            }
            long now = data.getJSONObject("request").optLong("timestamps", System.currentTimeMillis() / 1000);
            PlayTime time = playTime.computeIfAbsent(account.uid, k -> new PlayTime());
            synchronized (time) {
                LocalDate day = Instant.ofEpochSecond(now).atZone(ZONE).toLocalDate();
                if (!day.equals(time.day)) {
                    time.day = day;
                    time.seconds = 0;
                    time.lastReport = 0;
                }
                long since = now - time.lastReport;
                time.seconds += time.lastReport > 0 && since >= 0 && since <= 2 * REPORT_INTERVAL_SECONDS
                        ? since : REPORT_INTERVAL_SECONDS;
                time.lastReport = now;
            }
            decide(account);
            return answer(200, "ok").put("userCanPlay", account.userCanPlay)
                    .put("antiAddictionTips", account.antiAddictionTips).put("sessionUid", account.uid);
        });

        // Binding a phone to an account that has none.
        onSignedIn(server, "clientapi/phone/SendBindCode", (request, account) -> {
            String tel = request.param("tel");
            Object refused = refuseNewPhone(state, account, tel);
            if (refused != null) {
                return refused;
            }
            if (!account.phone.isEmpty()) {
                return answer(409, "账号已绑定手机");
            }
            codes.put(account.uid + ":bind", sendSms(tel));
            return answer(200, "验证码已发送");
        });
        onSignedIn(server, "clientapi/phone/Bind", (request, account) -> {
            String tel = request.param("tel");
            if (!account.phone.isEmpty()) {
                return answer(409, "账号已绑定手机");
            }
            if (!matches(account.uid, "bind", tel, request.param("checkcode"))) {
                return answer(400, "验证码错误或已过期");
            }
            Object refused = refuseNewPhone(state, account, tel);
            if (refused != null) {
                return refused;
            }
            account.phone = tel;
            codes.remove(account.uid + ":bind");
            return answer(200, "绑定成功");
        });

        // Changing the bound phone: the bound phone's code first, then the new phone's.
        onSignedIn(server, "clientapi/phone/SendVerifyCode", (request, account) -> {
            if (account.phone.isEmpty()) {
                return answer(400, "账号未绑定手机");
            }
            codes.put(account.uid + ":verify", sendSms(account.phone));
            return answer(200, "验证码已发送至原手机");
        });
        onSignedIn(server, "clientapi/phone/CheckVerifyCode", (request, account) -> {
            if (!matches(account.uid, "verify", account.phone, request.param("verifyCode"))) {
                return answer(400, "验证码错误或已过期");
            }
            codes.get(account.uid + ":verify").checked = true;
            return answer(200, "验证成功");
        });
        onSignedIn(server, "clientapi/phone/SendEditCode", (request, account) -> {
            if (!oldPhoneChecked(account, request.param("validata"))) {
                return answer(403, "请先验证原手机号");
            }
            String tel = request.param("tel");
            Object refused = refuseNewPhone(state, account, tel);
            if (refused != null) {
                return refused;
            }
            codes.put(account.uid + ":edit", sendSms(tel));
            return answer(200, "验证码已发送");
        });
        onSignedIn(server, "clientapi/phone/Edit", (request, account) -> {
            SmsCode verified = codes.get(account.uid + ":verify");
            String tel = request.param("newtel");
            if (verified == null || !oldPhoneChecked(account, verified.code)) {
                return answer(403, "请先验证原手机号");
            }
            if (!matches(account.uid, "edit", tel, request.param("checkcode"))) {
                return answer(400, "验证码错误或已过期");
            }
            Object refused = refuseNewPhone(state, account, tel);
            if (refused != null) {
                return refused;
            }
            account.phone = tel;
            codes.remove(account.uid + ":verify");
            codes.remove(account.uid + ":edit");
            return answer(200, "修改成功");
        });
    }

    private static String uid(JSONObject data) {
        JSONObject request = data.optJSONObject("request");
        return request == null ? null : request.optString("uid");
    }

    /** The status answer: the fields AuthenticationCallResult reads, at the top level. */
    private static JSONObject realInfo(State.Account account, JSONObject answer) throws Exception {
        decide(account);
        Integer age = age(account);
        return answer.put("realNameStatus", account.realNameStatus).put("verifyStatus", account.realNameStatus)
                .put("isRealName", account.realNameStatus == 1 ? 1 : 0).put("realName", account.realName)
                .put("idNo", account.idNo).put("birthDay", account.birthDay).put("age", age == null ? 0 : age)
                .put("oversea", false).put("phone", account.phone).put("userCanPlay", account.userCanPlay)
                .put("antiAddictionTips", account.antiAddictionTips).put("sessionUid", account.uid);
    }

    /**
     * The server's rule: adults play freely; a minor, or a player whose age is not known (no
     * verified ID), may play LIMITED_MINUTES_PER_DAY minutes a day.
     */
    static void decide(State.Account account) {
        Integer age = age(account);
        if (age != null && age >= 18) {
            account.userCanPlay = 1;
            account.antiAddictionTips = "";
            return;
        }
        PlayTime time = playTime.get(account.uid);
        long seconds = time != null && LocalDate.now(ZONE).equals(time.day) ? time.seconds : 0;
        if (seconds >= LIMITED_MINUTES_PER_DAY * 60L) {
            account.userCanPlay = 0;
            account.antiAddictionTips = (age == null ? "您尚未完成实名认证，" : "您是未成年人，")
                    + "今日累计游戏时间已满" + LIMITED_MINUTES_PER_DAY + "分钟，根据防沉迷规定，请明天再来。";
        } else {
            account.userCanPlay = 1;
            account.antiAddictionTips = "";
        }
    }

    /** Whole years since the verified ID's date of birth; null while the real name is not verified. */
    static Integer age(State.Account account) {
        if (account.realNameStatus != 1 || account.birthDay == null || account.birthDay.isEmpty()) {
            return null;
        }
        return Period.between(LocalDate.parse(account.birthDay), LocalDate.now(ZONE)).getYears();
    }

    /**
     * The date of birth of an 18-character ID number (digits 7-14, yyyyMMdd), or null when the
     * form, the date or the ISO 7064 mod 11-2 check character is wrong.
     */
    static LocalDate birthDay(String idNo) {
        if (idNo == null || !ID_NO.matcher(idNo).matches()) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNo.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        if (idNo.charAt(17) != ID_CHECK_DIGITS.charAt(sum % 11)) {
            return null;
        }
        LocalDate birthDay;
        try {
            birthDay = LocalDate.parse(idNo.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (Exception e) {
            return null;
        }
        return birthDay.getYear() < 1900 || birthDay.isAfter(LocalDate.now(ZONE)) ? null : birthDay;
    }

    /** Why a phone cannot become the account's new one, or null when it can. */
    private static Object refuseNewPhone(State state, State.Account account, String tel) throws Exception {
        if (tel == null || !PHONE.matcher(tel).matches()) {
            return answer(400, "请输入正确的手机号");
        }
        if (tel.equals(account.phone)) {
            return answer(400, "该手机号已绑定当前账号");
        }
        State.Account other = state.byPhone(tel);
        if (other != null && other != account) {
            return answer(409, "该手机号已被其他账号绑定");
        }
        return null;
    }

    /** Sends a new code to the phone, as the SMS gateway would: here it is printed, and returned to be kept. */
    static SmsCode sendSms(String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        System.out.println("[SMS to " + phone + "] 验证码 " + code);
        return new SmsCode(phone, code);
    }

    private static boolean matches(String uid, String purpose, String phone, String code) {
        SmsCode sent = codes.get(uid + ":" + purpose);
        return sent != null && sent.expires > System.currentTimeMillis() && sent.phone.equals(phone) && sent.code.equals(code);
    }

    private static boolean oldPhoneChecked(State.Account account, String validata) {
        SmsCode verified = codes.get(account.uid + ":verify");
        return verified != null && verified.checked && verified.expires > System.currentTimeMillis()
                && verified.phone.equals(account.phone) && verified.code.equals(validata);
    }
}
