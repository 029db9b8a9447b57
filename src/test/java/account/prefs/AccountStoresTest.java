/*
 * Robolectric test of three round trips. A TokenInfo turned into an Account and parsed back from
 * JSON keeps its qid, cookies and username. AccountInfoStore saves and reloads the last phone with
 * its country, and SessionStore does the same for the login type. Each value is read through a new
 * store instance, so it must come from storage and not from an object's fields.
 */
package account.prefs;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.Account;
import app.model.TokenInfo;
import app.region.ZoneItem;
import app.resources.AssetsReader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountStoresTest {

    @Test
    public void savesAndReadsBackAccountLastPhoneAndLoginType() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AssetsReader.init(context, ""); // as App.onCreate does
        TokenInfo token = new TokenInfo();
        token.qid = "42";
        token.q = "qq";
        token.t = "tt";
        token.username = "alice";
        token.originalJson = new JSONObject("{\"qid\":\"42\"}");
        // Goes through JSON text, so Account's parser is tested as well as toAccount.
        Account account = new Account(new JSONObject(token.toAccount().toJson().toString()));
        assertEquals("42", account.qid);
        assertEquals("qq", account.qCookie);
        assertEquals("tt", account.tCookie);
        assertEquals("alice", account.getUsername());

        new AccountInfoStore(context).save(new ClientInfo("13800138000", new ZoneItem("Japan", "+81", "^\\d{10}$", "J")));
        ClientInfo last = new AccountInfoStore(context).load();
        // getPackageName holds the saved phone number.
        assertEquals("13800138000", last.getPackageName());
        assertEquals("+81", last.getCountry().getZone());
        assertEquals("^\\d{10}$", last.getCountry().getPattern());
        // A ClientInfo with no zone reloads with a default country whose state is China, not a
        // null country.
        new AccountInfoStore(context).save(new ClientInfo("555", null));
        assertEquals("China", new AccountInfoStore(context).load().getCountry().getState());

        new SessionStore(context).save("SMS");
        assertEquals("SMS", new SessionStore(context).load());
    }
}
