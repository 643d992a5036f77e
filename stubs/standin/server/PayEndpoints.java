/*
 * The stand-in server's endpoints for one area of the SDK (see its register method).
 *
 * Payment: the H5 pages the SDK opens in its WebViews with the `pay` bridge (the cashier page,
 * the coin top-up page, the voucher list), the orders those pages make, the H5 pay status and
 * the gold a payment earns. The pages read the order through the bridge, post it here to make
 * the order, and get back each provider's order already encoded with the client's protocol
 * (EncryptionUtils.strCode), which they hand to pay.payUseAlipay / payUseIpaynow /
 * payUseUnionPaySdk. Orders stay unpaid: no provider stand-in tells this server anything, and a
 * test may mark an order of state.orders paid itself.
 */
package standin.server;

import com.drareria.pay.utils.EncryptionUtils;
import com.drareria.pay.utils.MD5Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static standin.server.StandInServer.answer;

/**
 * Routes each pay path to a handler that answers from the shared State and the static VOUCHERS
 * map, all kept in memory. register wires these handlers. The pages they serve post their order
 * info back to createOrder. createOrder either finds or adds a cashier order, keyed by idThird and
 * the cookie's player, or adds a new coin order numbered by a counter shared by the whole process.
 * It then returns each provider's order text, built here rather than obtained from any provider. A
 * cashier order that is found again is reused only while it is unpaid and has the same fee string,
 * so a repeated createOrder for it returns the same encoded orders.
 */
public class PayEndpoints {

    /** A voucher a player holds; gameId "" means any game. */
    public static class Voucher {
        public String name;
        /** Yuan taken off an order. */
        public int amount;
        /** The least order, in yuan, it can be used on. */
        public int minFee;
        public String gameId = "";
        public boolean used;
    }

    /** Vouchers by uid. */
    public static final Map<String, List<Voucher>> VOUCHERS = new ConcurrentHashMap<>();

    /** Coins per yuan on the coin top-up page. */
    public static final int COINS_PER_YUAN = 10;

    /** Gold per yuan paid. */
    public static final int GOLD_PER_YUAN = 10;

    private static final AtomicInteger nextCoinOrder = new AtomicInteger(1);

    public static void addVoucher(String uid, String name, int amount, int minFee, String gameId) {
        Voucher v = new Voucher();
        v.name = name;
        v.amount = amount;
        v.minFee = minFee;
        v.gameId = gameId == null ? "" : gameId;
        VOUCHERS.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).add(v);
    }

    static void register(StandInServer server) {
        State state = server.state;

        // The cashier page PayActivity opens (landscape and portrait), with the sign-in cookie I.
        server.on("index.php?c=pay&d=indexH", request -> cashierPage(state, request, true));
        server.on("index.php?c=pay&d=indexS", request -> cashierPage(state, request, false));

        // The coin top-up page PayFragment opens.
        server.on("index.php?c=pay&d=buyCoin", request -> buyCoinPage(request));

        // The voucher list VoucherFragment opens; data = strCode({"request":{uid,screen},"sdkInfo"}).
        server.on("index.php?c=apiGameSdk&d=getCouponList", request -> voucherPage(request));

        // The pages' own request: makes (or finds) the order and gives each provider's order encoded.
        // Form field info = the JSON the page got from pay.getListInfo() (cashier) or from
        // pay.getInfoForbuyCoin() plus "fee" (coin top-up).
        server.on("index.php?c=pay&d=createOrder", request -> createOrder(state, request));

        // The cashier page's H5 pay: whether the signed-in player's order is paid.
        server.on("index.php?c=pay&d=wapPayQuery", request -> {
            State.Account account = state.signedIn(request);
            if (account == null) {
                return answer(401, "not signed in");
            }
            State.Order order = findOrder(state, request.param("orderId"), account.uid);
            if (order == null) {
                return answer(404, "no such order");
            }
            return answer(0, order.paid ? "paid" : "not paid").put("orderId", order.orderId)
                    .put("fee", order.money).put("paid", order.paid);
        });

        // The gold a payment earned: data = strCode({"request":{uid,passid,fee}}) -> {code,msg,gold}.
        server.on("index.php?c=sdkApi&d=getGoldNum", request -> {
            JSONObject data = request.data();
            if (data == null || !data.has("request")) {
                return answer(400, "bad data");
            }
            JSONObject r = data.getJSONObject("request");
            State.Account account = state.byUid(r.optString("uid"));
            if (account == null || !account.passid.equals(r.optString("passid"))) {
                return answer(1, "no such user").put("gold", 0);
            }
            int gold = (int) Math.floor(r.optDouble("fee", 0) * GOLD_PER_YUAN);
            if (gold <= 0) {
                return answer(2, "no gold").put("gold", 0);
            }
            return answer(0, "ok").put("gold", gold);
        });
    }

    // ---- orders ----

    private static Object createOrder(State state, StandInServer.Request request) throws Exception {
        JSONObject info;
        try {
            info = new JSONObject(request.param("info"));
        } catch (Exception e) {
            return answer(400, "bad info");
        }
        String fee = info.optString("fee");
        double yuan;
        try {
            yuan = Double.parseDouble(fee);
        } catch (Exception e) {
            return answer(400, "bad fee");
        }
        if (yuan <= 0) {
            return answer(400, "bad fee");
        }
        boolean debug = info.optInt("debug") == 1;
        State.Order order;
        if (info.has("idThird")) {
            // Cashier: the player of the cookie, the game's order, and the fee the client vouched for.
            State.Account account = state.signedIn(request);
            if (account == null) {
                return answer(401, "not signed in");
            }
            if (!account.uid.equals(info.optString("userId"))) {
                return answer(403, "not this player's order");
            }
            String feeCheck = decode(info.optString("feeCheck"));
            if (!("" + (yuan * 100d)).equals(feeCheck)) {
                return answer(400, "fee check failed");
            }
            String orderId = info.optString("idThird");
            order = findOrder(state, orderId, account.uid);
            if (order == null) {
                order = new State.Order();
                order.orderId = orderId;
                order.uid = account.uid;
                order.productName = info.optString("subject");
                order.money = fee;
                state.orders.add(order);
            } else if (order.paid) {
                return answer(409, "order already paid");
            } else if (!fee.equals(order.money)) {
                return answer(409, "order amount differs");
            }
        } else {
            // Coin top-up: the player named in the encoded uid field of getInfoForbuyCoin.
            JSONObject who;
            try {
                who = new JSONObject(decode(info.optString("uid")));
            } catch (Exception e) {
                return answer(400, "bad uid");
            }
            State.Account account = state.byUid(who.optString("uid"));
            if (account == null) {
                return answer(401, "no such user");
            }
            order = new State.Order();
            order.orderId = "coin" + nextCoinOrder.getAndIncrement();
            order.uid = account.uid;
            order.productName = (int) Math.round(yuan * COINS_PER_YUAN) + " coins";
            order.money = fee;
            state.orders.add(order);
        }
        String cents = String.valueOf(Math.round(Double.parseDouble(order.money) * 100));
        // The Alipay order carries the fixed partner and seller "standin" and is signed with the
        // MD5 of the parameter string alone, whereas Alipay's MD5 signing hashes the string
        // together with the merchant's key.
        String alipay = "partner=\"standin\"&seller_id=\"standin\"&out_trade_no=\"" + order.orderId
                + "\"&subject=\"" + order.productName + "\"&total_fee=\"" + order.money + "\"";
        alipay += "&sign=\"" + MD5Utils.string2MD5(alipay) + "\"&sign_type=\"MD5\"";
        String ipaynow = "appId=standin&mhtOrderNo=" + order.orderId + "&mhtOrderName=" + order.productName
                + "&mhtOrderAmt=" + cents + "&mhtCurrencyType=156&payChannelType=13";
        ipaynow += "&mhtSignature=" + MD5Utils.string2MD5(ipaynow);
        // The UnionPay tn is only "tn" plus the order id, made up here, whereas the UnionPay SDK
        // takes a tn that UnionPay's backend issues for the transaction.
        JSONObject unionpay = new JSONObject().put("tn", "tn" + order.orderId).put("usetestmode", debug);
        return answer(0, "ok").put("orderId", order.orderId).put("fee", order.money)
                .put("alipay", EncryptionUtils.strCode(alipay))
                .put("ipaynow", EncryptionUtils.strCode(ipaynow))
                .put("unionpay", EncryptionUtils.strCode(unionpay.toString()));
    }

    private static State.Order findOrder(State state, String orderId, String uid) {
        for (State.Order order : state.orders) {
            if (order.orderId != null && order.orderId.equals(orderId) && order.uid != null && order.uid.equals(uid)) {
                return order;
            }
        }
        return null;
    }

    private static String decode(String encoded) {
        try {
            return EncryptionUtils.strDeCode(encoded);
        } catch (Exception e) {
            return "";
        }
    }

    // ---- pages ----

    /** Script every pay page has: popFail() and closeWxRedirect(), which the SDK calls. */
    private static final String COMMON_SCRIPT = """
            function show(id) { document.getElementById(id).style.display = 'block'; }
            function hide(id) { document.getElementById(id).style.display = 'none'; }
            // Called by the SDK after a payment failed or was cancelled.
            function popFail() { show('fail'); }
            // Called by the SDK when the player comes back from an H5 pay redirect.
            function closeWxRedirect() { hide('redirect'); }
            function post(path, params, done) {
              var body = [];
              for (var k in params) { body.push(encodeURIComponent(k) + '=' + encodeURIComponent(params[k])); }
              var x = new XMLHttpRequest();
              x.open('POST', path, true);
              x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
              x.onload = function () { done(JSON.parse(x.responseText)); };
              x.onerror = function () { popFail(); };
              x.send(body.join('&'));
            }
            """;

    private static final String STYLE = """
            <style>
            body { font-family: sans-serif; margin: 0; background: #fff; color: #333; }
            .bar { background: #ff7a00; color: #fff; padding: 10px; font-size: 18px; }
            .bar button { float: right; background: none; border: none; color: #fff; font-size: 16px; }
            .box { padding: 12px; }
            .pay { display: block; width: 100%; margin: 8px 0; padding: 12px; font-size: 16px;
                   background: #ff7a00; color: #fff; border: none; border-radius: 4px; }
            .pay:active { background: #c25d00; }
            .pick { margin: 4px; padding: 10px 14px; border: 1px solid #ff7a00; background: #fff; color: #ff7a00; }
            .pick.on { background: #ff7a00; color: #fff; }
            .layer { display: none; position: fixed; left: 10%; right: 10%; top: 30%; padding: 16px;
                     background: #fff; border: 1px solid #999; border-radius: 8px; text-align: center; }
            .voucher { border: 1px dashed #ff7a00; margin: 8px 0; padding: 10px; }
            .voucher.used { color: #999; border-color: #999; }
            </style>
            """;

    private static String cashierPage(State state, StandInServer.Request request, boolean landscape) {
        State.Account account = state.signedIn(request);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>收银台</title>")
                .append(STYLE).append("</head><body class=\"").append(landscape ? "landscape" : "portrait").append("\">")
                .append("<div class=\"bar\">收银台<button onclick=\"pay.closePage()\">关闭</button></div><div class=\"box\">");
        if (account == null) {
            html.append("<p id=\"signin\">请先登录后再充值</p>");
        } else {
            html.append("<p id=\"player\" data-uid=\"").append(esc(account.uid)).append("\">账号：")
                    .append(esc(account.name)).append("</p>")
                    .append("<p id=\"order\"></p>")
                    .append("<button class=\"pay\" onclick=\"payBy('alipay')\">支付宝支付</button>")
                    .append("<button class=\"pay\" onclick=\"payBy('ipaynow')\">微信支付</button>")
                    .append("<button class=\"pay\" onclick=\"payBy('unionpay')\">银联支付</button>")
                    .append("<button class=\"pay\" onclick=\"wapPay()\">网页支付</button>");
        }
        html.append("</div>")
                .append("<div id=\"fail\" class=\"layer\"><p>支付未完成</p><button onclick=\"hide('fail')\">知道了</button></div>")
                .append("<div id=\"redirect\" class=\"layer\"><p>请在打开的页面中完成支付</p>")
                .append("<button onclick=\"wapDone()\">我已支付</button> <button onclick=\"closeWxRedirect()\">取消</button></div>")
                .append("<script>").append(COMMON_SCRIPT).append("""
                        var info = JSON.parse(pay.getListInfo());
                        var order = null;
                        pay.cachePayPageUrl(location.href);
                        pay.showPayPage(0);
                        var o = document.getElementById('order');
                        if (o) { o.textContent = '订单 ' + info.idThird + '  金额 ' + info.fee + ' 元'; }
                        function withOrder(done) {
                          if (order) { done(order); return; }
                          post('index.php?c=pay&d=createOrder', { info: JSON.stringify(info) }, function (r) {
                            if (r.code !== 0) { pay.toast(r.msg); popFail(); return; }
                            order = r;
                            done(r);
                          });
                        }
                        function payBy(kind) {
                          pay.clickPayButton(0);
                          withOrder(function (o) {
                            pay.canShowGold(o.fee);
                            if (kind === 'alipay') { pay.payUseAlipay(o.alipay); }
                            if (kind === 'ipaynow') { pay.payUseIpaynow(o.ipaynow); }
                            if (kind === 'unionpay') { pay.payUseUnionPaySdk(o.unionpay); }
                          });
                        }
                        function wapPay() {
                          withOrder(function (o) { pay.canShowGold(o.fee); show('redirect'); });
                        }
                        function wapDone() {
                          post('index.php?c=pay&d=wapPayQuery', { orderId: order.orderId }, function (r) {
                            hide('redirect');
                            pay.wapPayResult(r.paid ? 1 : 2, JSON.stringify(r));
                          });
                        }
                        """).append("</script></body></html>");
        return html.toString();
    }

    private static String buyCoinPage(StandInServer.Request request) {
        boolean landscape = "h".equals(request.param("screenType"));
        boolean topBar = !"false".equals(request.param("needTopBar"));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>充值中心</title>")
                .append(STYLE).append("</head><body class=\"").append(landscape ? "landscape" : "portrait").append("\">");
        if (topBar) {
            html.append("<div class=\"bar\">充值中心<button onclick=\"pay.closePage()\">关闭</button></div>");
        }
        html.append("<div class=\"box\"><p>选择充值金额（1元 = ").append(COINS_PER_YUAN).append(" 财富点）</p><div id=\"picks\">");
        for (int yuan : new int[]{6, 30, 98, 198}) {
            html.append("<button class=\"pick\" data-fee=\"").append(yuan).append("\" onclick=\"pick(this)\">")
                    .append(yuan).append("元 / ").append(yuan * COINS_PER_YUAN).append("财富点</button>");
        }
        html.append("</div><button class=\"pay\" onclick=\"payBy('alipay')\">支付宝支付</button>")
                .append("<button class=\"pay\" onclick=\"payBy('ipaynow')\">微信支付</button>")
                .append("<button class=\"pay\" onclick=\"payBy('unionpay')\">银联支付</button></div>")
                .append("<div id=\"fail\" class=\"layer\"><p>支付未完成</p><button onclick=\"hide('fail')\">知道了</button></div>")
                .append("<div id=\"redirect\" class=\"layer\"><p>请在打开的页面中完成支付</p>")
                .append("<button onclick=\"closeWxRedirect()\">关闭</button></div>")
                .append("<script>").append(COMMON_SCRIPT).append("""
                        var info = JSON.parse(pay.getInfoForbuyCoin());
                        var fee = null;
                        pay.cachePayPageUrl(location.href);
                        pay.showPayPage(1);
                        pay.reflushUserCoin();
                        function pick(b) {
                          var all = document.querySelectorAll('.pick');
                          for (var i = 0; i < all.length; i++) { all[i].className = 'pick'; }
                          b.className = 'pick on';
                          fee = b.getAttribute('data-fee');
                        }
                        function payBy(kind) {
                          if (!fee) { pay.toast('请选择充值金额'); return; }
                          pay.clickPayButton(1);
                          var order = JSON.parse(JSON.stringify(info));
                          order.fee = fee;
                          post('index.php?c=pay&d=createOrder', { info: JSON.stringify(order) }, function (o) {
                            if (o.code !== 0) { pay.toast(o.msg); popFail(); return; }
                            if (kind === 'alipay') { pay.payUseAlipay(o.alipay); }
                            if (kind === 'ipaynow') { pay.payUseIpaynow(o.ipaynow); }
                            if (kind === 'unionpay') { pay.payUseUnionPaySdk(o.unionpay); }
                          });
                        }
                        """).append("</script></body></html>");
        return html.toString();
    }

    private static Object voucherPage(StandInServer.Request request) throws Exception {
        JSONObject data = request.data();
        if (data == null || !data.has("request")) {
            return new StandInServer.Response(400, "text/plain", "bad data".getBytes("UTF-8"));
        }
        JSONObject r = data.getJSONObject("request");
        String uid = r.optString("uid");
        String gameId = data.has("sdkInfo") ? data.getJSONObject("sdkInfo").optString("gameId") : "";
        boolean portrait = "1".equals(r.optString("screen"));
        JSONArray shown = new JSONArray();
        StringBuilder list = new StringBuilder();
        for (Voucher v : VOUCHERS.getOrDefault(uid, List.of())) {
            if (!v.gameId.isEmpty() && !v.gameId.equals(gameId)) {
                continue;
            }
            shown.put(v.name);
            list.append("<div class=\"voucher").append(v.used ? " used" : "").append("\"><b>").append(v.amount)
                    .append("元</b> ").append(esc(v.name)).append("<br>满").append(v.minFee).append("元可用")
                    .append(v.used ? "（已使用）" : " <button onclick=\"useIt()\">去使用</button>").append("</div>");
        }
        if (list.length() == 0) {
            list.append("<p id=\"empty\">暂无代金券</p>");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>代金券</title>" + STYLE
                + "</head><body class=\"" + (portrait ? "portrait" : "landscape") + "\" data-uid=\"" + esc(uid)
                + "\" data-count=\"" + shown.length() + "\"><div class=\"box\">" + list + "</div>"
                + "<div id=\"fail\" class=\"layer\"><p>操作失败</p><button onclick=\"hide('fail')\">知道了</button></div>"
                + "<div id=\"redirect\" class=\"layer\"></div>"
                + "<script>" + COMMON_SCRIPT
                + "function useIt() { pay.toast('充值时可选择代金券抵扣'); }\n"
                + "</script></body></html>";
    }

    private static String esc(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
