/*
 * Builds models from JSON with one shared Gson and checks two rules they keep. A User grants a
 * code only on an exact match with a held code; a prefix, a longer code or null is refused, as is
 * any code when the user holds none. A GeneralResponse keeps its data as JSON text that a second
 * Gson pass turns into objects, and reads absent fields back as false or null.
 */
package valvotec.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.junit.Test;

/**
 * The rules the jobs rest on in the models: the user's authority check and the answer envelope.
 */
public class ModelRulesTest {

    private final Gson gson = new Gson();

    @Test
    public void authorityCodesGrantOnlyTheCodesHeld() {
        // The held codes share prefixes with the queried ones both ways, so each assertion
        // separates exact matching from prefix matching.
        User user = gson.fromJson("{\"userId\":\"7\",\"authorizations\":[\"MWPL-B20\",\"MWPL-B1010\"]}", User.class);

        assertFalse(user.hasAuthorization("MWPL-B"));
        assertTrue(user.hasAuth("MWPL-B1010"));
        assertFalse(user.hasPermission("MWPL-B10"));
        assertFalse(user.hasAuth("MWPL-B10101020"));
        assertFalse(user.hasPermission("MWPL-B50"));
        assertFalse(user.hasAuthorization(null));
    }

    @Test
    public void userWithoutCodesHasNoAuthority() {
        // With no authorizations key, all three checks must answer false rather than throw.
        User user = gson.fromJson("{\"userId\":\"7\",\"companyCode\":\"01\"}", User.class);

        assertFalse(user.hasAuthorization("MWPL-B"));
        assertFalse(user.hasAuth("MWPL-B"));
        assertFalse(user.hasPermission("MWPL-B10"));
    }

    @Test
    public void envelopeCarriesDataAsJsonText() {
        // data is a JSON string holding an escaped array, so the envelope keeps it as text;
        // rowCount 12 comes back through getTotalCount.
        String answer = "{\"hasError\":false,\"message\":\"\",\"rowCount\":12,"
                + "\"data\":\"[{\\\"name\\\":\\\"Plan A\\\",\\\"id\\\":\\\"3\\\"},{\\\"name\\\":\\\"Plan B\\\",\\\"id\\\":\\\"4\\\"}]\"}";
        GeneralResponse response = gson.fromJson(answer, GeneralResponse.class);

        assertFalse(response.isError());
        assertFalse(response.hasError());
        assertEquals(Integer.valueOf(12), response.getTotalCount());
        // The anonymous TypeToken subclass keeps List<VisitPlan> past erasure, so Gson builds
        // VisitPlan elements.
        List<VisitPlan> plans = gson.fromJson(response.getData(), new TypeToken<List<VisitPlan>>() {
        }.getType());
        assertEquals(2, plans.size());
        assertEquals("4", plans.get(1).getId());
        assertEquals("Plan B", plans.get(1).getName());
    }

    @Test
    public void envelopeErrorAndMissingFields() {
        GeneralResponse error = gson.fromJson("{\"hasError\":true,\"message\":\"Kullanıcı adı veya şifre hatalı\"}", GeneralResponse.class);
        assertTrue(error.isError());
        assertTrue(error.hasError());
        assertEquals("Kullanıcı adı veya şifre hatalı", error.getMessage());
        assertNull(error.getData());

        // With hasError and rowCount absent, the flag reads false and the count null; data is the
        // string literal "123" with its quotes, which the test strips.
        GeneralResponse bare = gson.fromJson("{\"data\":\"\\\"123\\\"\"}", GeneralResponse.class);
        assertFalse(bare.isError());
        assertNull(bare.getTotalCount());
        assertEquals("123", bare.getData().replace("\"", ""));
    }
}
