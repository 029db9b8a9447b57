/*
 * Robolectric test of ZoneResponse.parse on one letter section of the country list. It checks the
 * section key, both zones, and that each zone takes the section's key. A zone missing its zone and
 * pattern fields must make parse throw JSONException rather than be skipped.
 */
package app.region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZoneResponseTest {

    @Test
    public void parsesSectionOfCountriesAndRejectsMissingField() throws Exception {
        ZoneResponse section = new ZoneResponse();
        // The doubled escaping becomes \\d in the JSON, which parses to a single backslash-d in
        // the pattern string.
        section.parse(new JSONObject("{\"key\":\"C\",\"datas\":[{\"state\":\"China\",\"zone\":\"+86\",\"pattern\":\"^1\\\\d{10}$\"},"
                + "{\"state\":\"Chile\",\"zone\":\"+56\",\"pattern\":\"^\\\\d{9}$\"}]}"));
        assertEquals("C", section.getKey());
        assertEquals(2, section.getZones().size());
        ZoneItem chile = section.getZones().get(1);
        assertEquals("Chile", chile.getState());
        assertEquals("+56", chile.getZone());
        assertEquals("^\\d{9}$", chile.getPattern());
        assertEquals("C", chile.getKey());
        assertThrows(JSONException.class, () -> section.parse(new JSONObject("{\"key\":\"D\",\"datas\":[{\"state\":\"Denmark\"}]}")));
    }
}
