/*
 * The stand-in server's endpoints for the float ball's menu: changing the password, the gift list
 * and gift codes, the pay activities and taking part in one, the bill list, and the customer-service
 * page. Gifts, activities and who took part are kept here; accounts and orders in State.
 */
package standin.server;

import com.drareria.pay.utils.MD5Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static standin.server.StandInServer.answer;

public class FloatingEndpoints {

    /** A gift with its codes; each account gets one code of it. */
    public static class Gift {
        public String giftId;
        public String name;
        public String content = "";
        public String endDate = "2099-12-31";
        public String tip = "";
        /** Only an account with a phone may claim it. */
        public boolean needPhone;
        /** The codes not handed out yet. */
        public final List<String> codes = new CopyOnWriteArrayList<>();
        /** The code each uid got. */
        public final Map<String, String> claimed = new ConcurrentHashMap<>();
    }

    /** A pay activity of the events tab. */
    public static class Activity {
        public int id;
        public String title;
        public String activeTime = "";
        public String keyword = "";
        /** HTML. */
        public String desc = "";
        public String buttonName = "";
        /** The uids that took part. */
        public final Set<String> participants = ConcurrentHashMap.newKeySet();
    }

    /** Gifts in list order. */
    public static final List<Gift> GIFTS = new CopyOnWriteArrayList<>();

    /** Pay activities in list order. */
    public static final List<Activity> ACTIVITIES = new CopyOnWriteArrayList<>();

    public static Gift addGift(String giftId, String name, boolean needPhone, String... codes) {
        Gift gift = new Gift();
        gift.giftId = giftId;
        gift.name = name;
        gift.needPhone = needPhone;
        gift.codes.addAll(List.of(codes));
        GIFTS.add(gift);
        return gift;
    }

    public static Activity addActivity(int id, String title, String buttonName) {
        Activity activity = new Activity();
        activity.id = id;
        activity.title = title;
        activity.buttonName = buttonName;
        ACTIVITIES.add(activity);
        return activity;
    }

    static void register(StandInServer server) {
        State state = server.state;

        // Password change with the sign-in cookie I: password (old, plain) and password_new. On
        // success the old session ends and data.I is the new one's cookie value.
        server.on("clientapi/password", request -> {
            State.Account account = state.signedIn(request);
            if (account == null) {
                return answer(401, "请先登录");
            }
            if (!MD5Utils.string2MD5(request.param("password")).equals(account.passwordMd5)) {
                return answer(403, "原密码错误");
            }
            account.passwordMd5 = MD5Utils.string2MD5(request.param("password_new"));
            state.sessions.remove(request.cookies.get("I"));
            return answer(200, "密码修改成功").put("data", new JSONObject().put("I", state.signIn(account)));
        });

        // Gift list; data = strCode({"request":{uid},"sdkInfo"}). btnStatus: 1 can claim, 2 sold
        // out, 4 claimed (with the account's code).
        server.on("index.php?c=sdkApi&d=getGiftList", request -> {
            State.Account account = account(state, request);
            if (account == null) {
                return answer(1, "用户不存在");
            }
            JSONArray info = new JSONArray();
            for (Gift gift : GIFTS) {
                String code = gift.claimed.get(account.uid);
                info.put(new JSONObject().put("giftId", gift.giftId).put("name", gift.name).put("content", gift.content)
                        .put("endDate", gift.endDate).put("tip", gift.tip).put("userGiftCode", code == null ? "" : code)
                        .put("btnStatus", code != null ? 4 : gift.codes.isEmpty() ? 2 : 1));
            }
            return answer(0, "ok").put("info", info);
        });

        // A gift's code; data = strCode({"request":{uid,giftId},"sdkInfo"}). code 0 a new code, 4
        // the code the account already has, 5 sold out, 9 bind a phone first.
        server.on("index.php?c=sdkApi&d=getGiftCode", request -> {
            State.Account account = account(state, request);
            JSONObject data = request.data();
            Gift gift = data == null ? null : gift(data.getJSONObject("request").optString("giftId"));
            if (account == null || gift == null) {
                return answer(1, "用户或礼包不存在");
            }
            synchronized (gift) {
                String code = gift.claimed.get(account.uid);
                if (code != null) {
                    return giftAnswer(answer(4, "您已领取过该礼包"), gift).put("gift", code);
                }
                if (gift.needPhone && account.phone.isEmpty()) {
                    return giftAnswer(answer(9, "请先绑定手机"), gift);
                }
                if (gift.codes.isEmpty()) {
                    return giftAnswer(answer(5, "礼包已抢光"), gift);
                }
                code = gift.codes.remove(0);
                gift.claimed.put(account.uid, code);
                return giftAnswer(answer(0, "领取成功"), gift).put("gift", code);
            }
        });

        // Pay activities; data = strCode({"request":{uid},"sdkInfo"}).
        server.on("index.php?c=apiGameSdk&d=payActivity", request -> {
            if (account(state, request) == null) {
                return answer(401, "用户不存在");
            }
            JSONArray list = new JSONArray();
            for (Activity activity : ACTIVITIES) {
                list.put(new JSONObject().put("id", activity.id).put("title", activity.title).put("activeTime", activity.activeTime)
                        .put("keyword", activity.keyword).put("desc", activity.desc).put("buttonName", activity.buttonName));
            }
            return answer(200, "ok").put("data", new JSONObject().put("list", list));
        });

        // Taking part; data = strCode({"request":{uid,payActivityId}}).
        server.on("index.php?c=apiGameSdk&d=participatePayActivity", request -> {
            State.Account account = account(state, request);
            JSONObject data = request.data();
            int id = data == null ? 0 : data.getJSONObject("request").optInt("payActivityId");
            for (Activity activity : ACTIVITIES) {
                if (account != null && activity.id == id) {
                    activity.participants.add(account.uid);
                    return answer(200, "参与成功");
                }
            }
            return answer(404, "用户或活动不存在");
        });

        // The account's paid orders of the last 7, 30 or 90 days (dateType 0, 1, 2), newest first;
        // data = strCode({"request":{uid,page,limit,dateType}}). The stand-in knows games by id
        // only, so a row names what was bought.
        server.on("index.php?c=apiGameSdk&d=getUserConsumerOrders", request -> {
            State.Account account = account(state, request);
            if (account == null) {
                return answer(401, "用户不存在");
            }
            JSONObject query = request.data().getJSONObject("request");
            int[] days = {7, 30, 90};
            long since = System.currentTimeMillis() - days[query.optInt("dateType")] * 24L * 3600 * 1000;
            List<State.Order> bills = new ArrayList<>();
            for (State.Order order : state.orders) {
                if (order.paid && account.uid.equals(order.uid) && order.time >= since) {
                    bills.add(order);
                }
            }
            bills.sort((a, b) -> Long.compare(b.time, a.time));
            int limit = query.optInt("limit", 500);
            int from = Math.max(query.optInt("page", 1) - 1, 0) * limit;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            JSONArray list = new JSONArray();
            for (State.Order order : bills.subList(Math.min(from, bills.size()), Math.min(from + limit, bills.size()))) {
                list.put(new JSONObject().put("gameName", order.productName).put("addDate", format.format(new Date(order.time)))
                        .put("isZy", 0).put("realFee", order.money));
            }
            return answer(200, "ok").put("data", new JSONObject().put("list", list));
        });

        // The customer-service pages (portrait S, landscape H, and the VIP channels' own), with the
        // contacts of the default settings and a way back to the personal centre.
        for (String page : new String[]{"kefuS", "kefuH", "kefuVipS", "kefuVipH"}) {
            server.on("index.php?c=pay&d=" + page, request -> {
                State.GameConfig config = state.config(null);
                return "<html><head><meta charset=\"utf-8\"><title>常见问题</title></head><body>"
                        + "<h3>" + (page.contains("Vip") ? "VIP专属客服" : "常见问题") + "</h3>"
                        + "<p>客服电话：" + config.contactTel + "</p><p>客服QQ：" + config.contactQQ + "</p>"
                        + "<a href=\"javascript:window.bindPhone.returnToUserCenter()\">返回个人中心</a></body></html>";
            });
        }
    }

    /** The account named by the uid of the request's data. */
    private static State.Account account(State state, StandInServer.Request request) {
        JSONObject data = request.data();
        JSONObject query = data == null ? null : data.optJSONObject("request");
        return query == null ? null : state.byUid(query.optString("uid"));
    }

    private static Gift gift(String giftId) {
        for (Gift gift : GIFTS) {
            if (gift.giftId.equals(giftId)) {
                return gift;
            }
        }
        return null;
    }

    private static JSONObject giftAnswer(JSONObject answer, Gift gift) throws Exception {
        return answer.put("giftSend", gift.claimed.size()).put("giftTotal", gift.claimed.size() + gift.codes.size());
    }
}
