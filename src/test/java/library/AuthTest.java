/*
 * Robolectric tests that feed JSON answers to LoginParser, ServerHostParser and ClientInfoParser
 * and then check what those parsers leave in the shared singletons UsrInfo, HostUtil and
 * AppAdapter and in shared preferences. Every test starts from TestEnv.reset and one registered
 * API host, so the host-list assertions count that host as the first entry. Bodies are written
 * with single quotes and turned into JSON before parsing. Within a test the calls run in sequence
 * over the same singleton state, so later assertions depend on what earlier answers set or
 * cleared.
 */
package library;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.android.hellotv.mobile.R;
import com.linklib.data.Dev;
import com.linklib.data.UpdateApp;
import com.linklib.data.UsrInfo;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.HostUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.auth.ClientInfoParser;
import app.auth.LoginParser;
import app.auth.ServerHostParser;
import start.TestEnv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, host and recharge answers, as ExActManager's tasks hand them to the app.auth parsers. */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {
    private static final String API = "http://api.service.example/api/endpoint";
    private final Application ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The singletons keep state between tests, so they are reset before this test's own values
        // are set.
        TestEnv.reset();
        // what the home screen sets up, and the login address ExActManager.post adds
        Dev.Ins().setContentTag("live");
        UsrInfo.Ins().setConfName("conf");
        // Without a current API host the server urls become data hosts only, as the last part of
        // serverHostsBecomeDataAndApiHosts shows.
        HostUtil.Ins().addApiHost(API);
    }

    /**
     * createNewFile returns false if "img" already exists, so the assertion also proves a fresh
     * empty file; the tests use it to show that a 10015 answer deletes cached files.
     */
    private File cacheFile() throws Exception {
        File file = new File(ctx.getCacheDir(), "img");
        assertTrue(file.createNewFile());
        return file;
    }

    @Test
    public void loginSuccessFillsUserNoticeUpgradesAndHosts() {
        // Installs the player package at version 3, below the version 4 the answer offers, and the
        // test expects that entry in the upgrade list.
        PackageInfo player = new PackageInfo();
        player.packageName = "com.android.hellotv.player";
        player.versionCode = 3;
        player.applicationInfo = new ApplicationInfo();
        player.applicationInfo.packageName = player.packageName;
        shadowOf(ctx.getPackageManager()).installPackage(player);
        long now = System.currentTimeMillis() / 1000;
        // The second dash-separated field is the token's expiry in seconds; with now = 1000 the
        // token is "t-4600-c-d-e" and tokenTime is expected as 4600 * 1000 = 4600000 ms.
        String token = "t-" + (now + 3600) + "-c-d-e";
        String body = "{'code':0,'msg':'ok','data':{'app':{'contact':'mail us',"
                + "'notice':{'live':[{'txt':'Hello','time':'30'}]},'upgrade':["
                + "{'packagename':'com.android.hellotv.mobile','version':'9','url':'http://u/self'},"
                + "{'packagename':'com.android.hellotv.player','version':'4','url':'http://u/player'}]},"
                + "'client':{'expire_time':'1900000000','client_id':'u1','password':'p1',"
                + "'duration':'30',"
                + "'token':'" + token + "','time':" + now + "},"
                + "'server':{'host':[{'url':'http://10.0.0.5:8080'}]}}}";
        LoginParser parser = new LoginParser(ctx, null, null);
        // Swapping quotes makes the body valid JSON.
        assertTrue(parser.parseLoginResponse(body.replace('\'', '"'), "1.0"));

        UsrInfo usr = UsrInfo.Ins();
        assertEquals(Arrays.asList("u1", "p1", "30", token),
                Arrays.asList(usr.usrID, usr.usrPS, usr.expire, usr.usrTOKEN));
        assertEquals(1900000000L, usr.expireTimeStamp);
        assertEquals((now + 3600) * 1000, usr.tokenTime);
        // Remaining time is the token lifetime less 120 s, here 3480 * 1000 = 3480000 ms, with 5 s
        // tolerance for the clock moving between building the token and parsing.
        assertTrue(Math.abs(parser.getRemainTime() - (3600 - 120) * 1000L) < 5000);
        assertFalse(usr.needPay || usr.needPS);
        // The client id is also stored under usr_id in the preferences file named by setConfName
        // in setUp.
        assertEquals("u1", ctx.getSharedPreferences("conf", 0).getString("usr_id", null));

        AppAdapter prefs = AppAdapter.getInstance();
        assertEquals("mail us", prefs.getStr(ctx.getString(R.string.contact_key)));
        // The notice comes from the "live" list because setUp set that content tag.
        assertEquals("Hello", prefs.getStr(ctx.getString(R.string.notice_text)));
        assertEquals(30L, prefs.getLong(ctx.getString(R.string.notice_duration)));

        List<UpdateApp> upgrades = parser.getUpgradeList();
        assertEquals(2, upgrades.size());
        // The own package gets self_check_update_tips and the player gets the first item of
        // key_need_check_update_tips.
        for (UpdateApp app : upgrades) {
            boolean self = app.getPackageName().equals(ctx.getPackageName());
            assertEquals(self ? "http://u/self" : "http://u/player", app.url);
            assertEquals(self ? ctx.getString(R.string.self_check_update_tips) : ctx.getResources()
                    .getStringArray(R.array.key_need_check_update_tips)[0], app.tips);
        }
        // The setUp host stays first and the server url, joined with the current API host's path,
        // is appended.
        assertEquals(Arrays.asList(API, "http://10.0.0.5:8080/endpoint"), HostUtil.Ins().apiHosts);
        assertEquals(Arrays.asList("http://10.0.0.5:8080"), HostUtil.Ins().dataHosts);

        // an entry without url and an own package the array omits: only the flat self-upgrade
        assertTrue(parser.parseLoginResponse(("{'code':0,'data':{'app':{'upgrade':[{'packagename':"
                + "'com.android.hellotv.player','version':'4'}],'upgrade_version':'9',"
                + "'upgrade_url':'http://u/flat'}}}").replace('\'', '"'), "1.0"));
        // The second answer replaces the earlier list rather than adding to it.
        upgrades = parser.getUpgradeList();
        assertEquals(1, upgrades.size());
        assertEquals(Arrays.asList(ctx.getPackageName(), "http://u/flat"),
                Arrays.asList(upgrades.get(0).getPackageName(), upgrades.get(0).url));
    }

    @Test
    public void loginRefusalsAndBadAnswers() throws Exception {
        LoginParser parser = new LoginParser(ctx, null, null);
        // Code 10016 makes the parse fail and sets the need-pay flag in both the parser and
        // UsrInfo.
        assertFalse(parser.parseLoginResponse("{\"code\":10016,\"msg\":\"pay\"}", null));
        assertTrue(parser.isNeedPay() && UsrInfo.Ins().isNeedPay() && !UsrInfo.Ins().needPS);
        File cached = cacheFile();
        // Code 10015 sets needPS, clears the need-pay flag set above and removes the cached file.
        assertFalse(parser.parseLoginResponse("{\"code\":10015,\"msg\":\"again\"}", null));
        assertTrue(parser.isNeedPS() && UsrInfo.Ins().needPS && !UsrInfo.Ins().isNeedPay());
        assertFalse(cached.exists());
        // Each pair is a raw answer and the message expected: empty gives JNULL, an HTML page
        // gives its title, and an array or broken JSON gives JFmtErr.
        String[][] answers = {{"", "JNULL"}, {"<html><head><title>502 Bad Gateway</title></head>",
                "502 Bad Gateway"}, {"[1,2]", "JFmtErr"}, {"oops {", "JFmtErr"}};
        for (String[] answer : answers) {
            assertFalse(parser.parseLoginResponse(answer[0], null));
            assertEquals(answer[1], parser.getMsg());
            assertEquals(answer[1], UsrInfo.Ins().msgStr);
            // Bad answers also clear both flags left over from the 10015 answer.
            assertFalse(UsrInfo.Ins().isNeedPay() || UsrInfo.Ins().needPS);
        }
    }

    @Test
    public void serverHostsBecomeDataAndApiHosts() throws Exception {
        ServerHostParser parser = new ServerHostParser(ctx);
        assertTrue(parser.parseResponse("{\"code\":0,\"msg\":\"ok\",\"data\":{\"server\":{\"host\":"
                + "[{\"url\":\"http://10.0.0.5:80\"},{\"x\":1},{\"url\":\"http://10.0.0.6\"}]}}}"));
        assertEquals(Arrays.asList(API, "http://10.0.0.5:80/endpoint", "http://10.0.0.6/endpoint"),
                HostUtil.Ins().apiHosts);
        assertEquals(Arrays.asList("http://10.0.0.5:80", "http://10.0.0.6"), HostUtil.Ins().dataHosts);
        assertFalse(parser.parseResponse("{\"code\":10016,\"msg\":\"pay\"}"));
        assertTrue(parser.isNeedPay() && UsrInfo.Ins().isNeedPay());
        File cached = cacheFile();
        assertFalse(parser.parseResponse("{\"code\":10015}"));
        // As in the login test, 10015 swaps the pay flag for needPS and deletes cached files.
        assertTrue(UsrInfo.Ins().needPS && !UsrInfo.Ins().isNeedPay() && !cached.exists());

        // no current API host yet: the urls become data hosts alone
        TestEnv.reset();
        // After the reset no API host is registered.
        assertTrue(parser.parseResponse("{\"code\":0,\"data\":{\"server\":{\"host\":[{\"url\":\"http://data.service.example\"}]}}}"));
        assertEquals(Arrays.asList("http://data.service.example"), HostUtil.Ins().dataHosts);
        assertTrue(HostUtil.Ins().apiHosts.isEmpty());
    }

    @Test
    public void rechargeAddsDaysAndStoresExpiry() {
        // Expire is held as a string count of days.
        UsrInfo.Ins().setExpire("10");
        ClientInfoParser parser = new ClientInfoParser();
        parser.parseClientInfo("{\"code\":0,\"msg\":\"paid\",\"data\":{\"client\":"
                + "{\"recharge_days\":\"30\",\"expire_time\":\"1900000000\"}}}");
        // The recharge adds its days to the stored count: 10 + 30 gives "40".
        assertEquals("40", UsrInfo.Ins().getExpire());
        assertEquals(1900000000L, UsrInfo.Ins().expireTimeStamp);
        assertEquals("paid", parser.msg);
    }
}
