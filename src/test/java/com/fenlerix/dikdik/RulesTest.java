/*
 * Checks three helpers without any screen: RestClient turning a JSON object into a query string,
 * Utils formatting report dates, and Utils checking and formatting phone numbers for a country.
 */
package com.fenlerix.dikdik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenlerix.dikdik.entity.SMSMessageTrafficRequest;
import com.fenlerix.dikdik.service.RestClient;
import com.fenlerix.dikdik.tool.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The query, date and number rules that the reports and the send screen rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void requestQueriesKeepFieldOrderAndLeaveOutNulls() {
        RestClient client = new RestClient();
        assertEquals("?limit=5&offset=2", client.requestCriteria("{\"limit\":5,\"offset\":2}"));
        // Fields come out in the request's serialized order, starting with offset and limit, and
        // the four null fields are left out.
        assertEquals("?offset=1&limit=20&status=delivered", client.requestCriteria(client.toJson(
                new SMSMessageTrafficRequest(1, 20, null, null, "delivered", null, null))));
        // An empty object gives an empty string, not a lone question mark.
        assertEquals("", client.requestCriteria("{}"));
    }

    @Test
    public void reportDatesKeepTheOffsetTheyCameWith() {
        // The clock time is printed as given, in the string's own offset, not moved to the
        // device's zone.
        assertEquals("17 Dec 2026  21:30", Utils.getFormatDate("2026-12-17 21:30:00 +0800"));
        assertEquals("01 Jan 2027  00:30", Utils.getFormatDate("2027-01-01 00:30:00 +1100"));
    }

    @Test
    public void numbersAreCheckedAndFormattedForTheAccountsCountry() {
        assertEquals("+61412345678", Utils.formatNumber("AU", "0412 345 678"));
        // A number already in international form is returned as typed.
        assertEquals("+44 20 7946 0958", Utils.formatNumber("AU", "+44 20 7946 0958"));
        // With no country, the input is returned unchanged.
        assertEquals("0412 345 678", Utils.formatNumber("", "0412 345 678"));
        // Two digits cannot be a number in the country, so the result is null.
        assertNull(Utils.formatNumber("AU", "12"));
        assertTrue(Utils.isValidPhoneNumber("0412345678"));
        assertTrue(Utils.isValidPhoneNumber("+442079460958"));
        // Six digits are too few to be valid.
        assertFalse(Utils.isValidPhoneNumber("041234"));
    }
}
