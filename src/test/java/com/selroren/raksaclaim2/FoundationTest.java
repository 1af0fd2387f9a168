/*
 * Tests, run under Robolectric, of the local greenDAO storage and several Util helpers:
 * master-data rows stored by key, password hashing, policy expiry and price formatting. Each test
 * reads back only what its own calls wrote, through the session from dao().
 */
package com.selroren.raksaclaim2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.RaksaSetupStorage;
import com.selroren.raksaclaim2.storage.RaksaSetupStorageDao;
import com.selroren.raksaclaim2.storage.VehicleDamagePanelStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** BaseApplication's database and the Util rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest extends AppTestSupport {

    /**
     * Builds one general-table row; jsonParse reads GT_KEY, GT_DESC_1 and GT_DESC_2 from it, and
     * the test below expects the setup row's label from GT_KEY and its URL from GT_DESC_1.
     */
    private static JsonObject row(String key, String desc1, String desc2) {
        JsonObject o = new JsonObject();
        o.addProperty("GT_KEY", key);
        o.addProperty("GT_DESC_1", desc1);
        o.addProperty("GT_DESC_2", desc2);
        return o;
    }

    @Test
    public void masterDataRowIsStoredAndASecondSyncReplacesIt() {
        // Both passes write the same keys with different URLs, so insertOrReplace must overwrite
        // by key; adding a second row would make both counts 2.
        for (String url : new String[]{"https://first", "https://second"}) {
            RaksaSetupStorage setup = new RaksaSetupStorage();
            setup.jsonParse(row("HOTLINE_NO", url, "desc"));
            dao().getRaksaSetupStorageDao().insertOrReplace(setup);
            VehicleDamagePanelStorage panel = new VehicleDamagePanelStorage();
            panel.jsonParse(row("P01", "Depan", "Front"));
            dao().getVehicleDamagePanelStorageDao().insertOrReplace(panel);
        }
        // Clearing the session's cached entities makes the query read the database row instead of
        // returning the object already held in memory.
        dao().clear();
        RaksaSetupStorage stored = dao().getRaksaSetupStorageDao().queryBuilder()
                .where(RaksaSetupStorageDao.Properties.Label.eq("HOTLINE_NO")).unique();
        assertEquals("https://second", stored.getUrl());
        assertEquals(1, dao().getRaksaSetupStorageDao().count());
        assertEquals(1, dao().getVehicleDamagePanelStorageDao().count());
    }

    @Test
    public void md5IsLowercaseHexOfThePassword() {
        // The expected digest is fixed lowercase hex, so a change of letter case or text encoding
        // fails here.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Util.md5("123456"));
    }

    @Test
    public void policyExpiresTheDayAfterItsExpiryDate() {
        SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        Calendar day = Calendar.getInstance();
        // An expiry date of today is still valid and one day earlier counts as expired; an empty
        // date is treated as not expired.
        assertFalse(Util.isPolisExpired(f.format(day.getTime())));
        day.add(Calendar.DATE, -1);
        assertTrue(Util.isPolisExpired(f.format(day.getTime())));
        assertFalse(Util.isPolisExpired(""));
    }

    @Test
    public void pricesAreGroupedByThousands() {
        assertEquals("IDR 1.250.000", Util.priceForLong(1250000));
        // Commas are removed and the digits regrouped, so "1,25000,0" becomes 1250000 and then
        // "1,250,000"; text that is not a number comes back unchanged.
        assertEquals("1,250,000", Util.priceFormatter("1,25000,0"));
        assertEquals("Other", Util.priceFormatter("Other"));
    }
}
