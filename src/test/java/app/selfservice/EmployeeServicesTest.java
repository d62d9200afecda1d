package app.selfservice;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;


import app.crm.CrmHost;
import valvotec.mepsanwflow.R;
import valvotec.model.RequestSingleton;
import valvotec.model.GeneralResponse;

/**
 * Part C1's jobs (jobs.md C). Each screen is opened in CrmHost with the Bundle keys that
 * MainActivity.navigateTo gives it ("userId" always, "user" for the screens it names) or, for the
 * screens a screen opens, the keys that screen gives; HomeTest reaches the dashboard and the
 * drawer's pages from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class EmployeeServicesTest {

    private static final String USER_ID = "1001";

    /** Answers still on their way are dropped and Glide is let go, so nothing runs in the next test. */
    @After
    public void release() {
        RequestSingleton.getInstance(RuntimeEnvironment.getApplication()).cancelAll("MEP_WF");
        Glide.tearDown();
    }

    /** True when some shown TextView under root reads exactly text. */
    private static boolean showsText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(String.valueOf(((TextView) root).getText()))) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (showsText(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static View open(Fragment fragment, String... keyValues) {
        CrmHost host = CrmHost.open(fragment, keyValues);
        return host.getWindow().getDecorView();
    }

    /** What the server's stand-in answers to a call, as the app would send it. */
    static String ask(String path, JsonObject body) {
        return new com.google.gson.Gson().fromJson(ScreenHost.ask(path, body.toString()), GeneralResponse.class).getData();
    }

    static JsonObject body(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.addProperty(keyValues[i], keyValues[i + 1]);
        return o;
    }

    @Test
    public void thePhoneBookListsTheColleagues() {
        View root = open(new ContactListFragment(), "userId", USER_ID);
        CrmHost.waitFor("the persons", () -> showsText(root, "Ahmet Yılmaz"));
    }

    @Test
    public void corporateListsThePublishedDecisions() {
        View root = open(new CorporateFragment(), "userId", USER_ID);
        CrmHost.idle(Duration.ofSeconds(1));
        root.findViewById(R.id.navigation_pub).performClick();
        CrmHost.waitFor("the decisions", () -> showsText(root, "Eğitim bütçesi"));
    }

    @Test
    public void anEditedBusinessCardIsSaved() {
        View root = open(new BusinessCardFragment(), "userId", USER_ID);
        CrmHost.waitFor("the card", () -> "Satış Müdürü".equals(CrmHost.text(root, R.id.unvan_textview)));
        root.findViewById(R.id.bussiness_card_edit_button).performClick();
        ((EditText) root.findViewById(R.id.etUnvan)).setText("Bölge Satış Müdürü");
        root.findViewById(R.id.bussiness_card_save).performClick();
        CrmHost.waitFor("the saved card", () -> "Bölge Satış Müdürü".equals(CrmHost.text(root, R.id.unvan_textview)));
        assertTrue(ask("getbussinesscard", body("userId", USER_ID)).contains("Bölge Satış Müdürü"));
    }
}

