/*
 * Drives HttpTransactionBuilder against a server started for each test, checking four things: an
 * encoded config request is decoded and parsed, failures come back as codes, paged requests send
 * the next page number, and GET values with spaces or Chinese text arrive. Each request either
 * goes through send or is built by hand with keepResult as its callback. keepResult stores the
 * answer's code and parsed result in fields, and the test waits until code is non-zero. Because of
 * that wait, code must be set back to 0 before each request, and the fields hold only the latest
 * answer.
 */
package com.elnezo.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServer.answer;

import android.content.Context;
import android.net.ConnectivityManager;

import com.drareria.pay.utils.EncryptionUtils;
import com.elnezo.TestSupport;
import com.elnezo.account.model.CommonCallResult;
import com.elnezo.account.model.ConfigInfoCallResult;
import com.elnezo.account.model.SmsCallResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpTransactionBuilderTest {

    private StandInServer server;
    private Context context;
    /**
     * Status of the latest answer; 0 means no answer yet, which is what every wait in this class
     * polls for.
     */
    private int code;
    private ResponseCluster result;

    @Before
    public void setUp() {
        server = StandInServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    /** Keeps the code and result of the answer. */
    private final HttpCallback keepResult = new HttpCallback() {
        @Override
        public void callback(int c, ResponseCluster r) {
            code = c;
            result = r;
        }
    };

    /**
     * Sends data and the platform as parameters, parses the answer into parseTo, and blocks until
     * keepResult has stored a non-zero code. Clearing code first keeps an earlier answer from
     * ending the wait at once.
     */
    private void send(String url, String data, Class<? extends ResponseCluster> parseTo) {
        code = 0;
        new HttpTransactionBuilder(context).setURL(url).putParam("data", data).putParam("platform", PhoneData.PLATFORM)
                .setParseTo(parseTo).setCallback(keepResult).build().execute();
        TestSupport.await(() -> code != 0);
    }

    @Test
    public void configRequestIsDecodedByTheServerAndParsed() throws Exception {
        // The server answers getSdkConfig for g1 from this entry, so the contact number set on the
        // next line is what the parsed result must carry.
        server.state.configs.put("g1", new standin.server.State.GameConfig());
        server.state.configs.get("g1").contactTel = "021-1234";
        String config = Constants.BASE_BUSINESS_URL + "/index.php?c=apiGameSdk&d=getSdkConfig";
        JSONObject request = new JSONObject().put("sdkInfo", DataUtils.getSDKInfo("g1", context));

        // DataUtils.strCode encodes the JSON body with the SDK's own key, which the server can
        // decode.
        send(config, DataUtils.strCode(request.toString()), ConfigInfoCallResult.class);
        assertTrue(NetUtils.isSuccessResponseCode(code));
        ConfigInfoCallResult parsed = (ConfigInfoCallResult) result;
        assertTrue(parsed.isOk());
        assertEquals("021-1234", parsed.contactTel);
        assertEquals(1, parsed.showQQLogin);

        // Encoded with another key, the same request is not understood by the server.
        send(config, EncryptionUtils.strCode("another key", request.toString()), ConfigInfoCallResult.class);
        // The transport still succeeds with 200; the refusal shows only as code 400 inside the
        // parsed body.
        assertEquals(200, code);
        assertEquals(400, ((ConfigInfoCallResult) result).code);
    }

    @Test
    public void errorCodes() {
        // An unknown path comes back as the HTTP status itself, 404, which isSuccessResponseCode
        // rejects.
        send(Constants.BASE_URL + "no/such/path", "", ConfigInfoCallResult.class);
        assertEquals(404, code);
        assertTrue(!NetUtils.isSuccessResponseCode(code));

        // The same existing page, parsed into SmsCallResult, yields 600103 instead of an HTTP
        // status.
        send(Constants.BASE_URL + "page/privacy", "", SmsCallResult.class);
        assertEquals(600103, code);

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the same request report 600100 to the callback.
        shadowOf(manager).setActiveNetworkInfo(null);
        send(Constants.BASE_URL + "page/privacy", "", ConfigInfoCallResult.class);
        assertEquals(600100, code);
    }

    /** A list result that has more pages and keeps the body it got. */
    public static class PageResult extends ResponseCluster {
        String content;

        @Override
        public void fill(String content) {
            this.content = content;
        }

        @Override
        public boolean hasMore() {
            return true;
        }
    }

    @Test
    public void eachPageAsksForItsOwnPageNumber() throws Exception {
        // The route echoes the page parameter it received, so each result shows which page number
        // was sent.
        server.on("test/pages", request -> answer(200, "ok").put("page", request.param("page")));
        // setInitialPage names the page parameter and its first value; the transaction is kept in
        // a variable so executeNextPage can reuse it.
        HttpTransaction pages = new HttpTransactionBuilder(context).setURL(Constants.BASE_URL + "test/pages")
                .putParam("platform", PhoneData.PLATFORM).setInitialPage("page", 1).setParseTo(PageResult.class)
                .setCallback(keepResult).build();
        pages.execute();
        TestSupport.await(() -> code != 0);
        assertEquals("1", new JSONObject(((PageResult) result).content).getString("page"));

        // Cleared by hand because this request bypasses send.
        code = 0;
        pages.executeNextPage();
        TestSupport.await(() -> code != 0);
        // One next page moves the counter from 1 to 2, and the server saw 2 as well.
        assertEquals(2, pages.getCurrentPage());
        assertEquals("2", new JSONObject(((PageResult) result).content).getString("page"));
    }

    @Test
    public void aGetValueWithASpaceOrChineseIsSent() {
        code = 0;
        // As a GET, the value with a space and Chinese characters has to reach the server intact
        // for it to answer 200 in both the status and the body.
        new HttpTransactionBuilder(context).setURL(Constants.BASE_URL + "clientapi/check/CheckRepetitionName")
                .putParam("value", "新 玩家").putParam("mid", PhoneData.MID).setMethod(HttpTransactionBuilder.Method.GET)
                .setParseTo(CommonCallResult.class).setCallback(keepResult).build().execute();
        TestSupport.await(() -> code != 0);
        assertEquals(200, code);
        assertEquals(200, ((CommonCallResult) result).code);
    }
}
