package app.crm;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import valvotec.mepsanwflow.R;

/**
 * Part E1, CRM contacts (E10-E12), opened in CrmHost as MainActivity's navigateTo("contacts")
 * opens the list (the user under "user").
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSpinnerShadow.class)
public class ContactsTest {

    @After
    public void networkOff() {
        E1Views.networkOff();
    }


    @Test
    public void contactListShowsThePeopleAndOpensOnesCard() {
        CrmHost host = E1Views.open(new CrmContactListFragment());
        View root = host.screen();
        E1Views.waitForText(root, "Hasan Koç");
        E1Views.clickRow(root.findViewById(R.id.recycleContactList), "Hasan Koç");
        View card = E1Views.current(host);
        E1Views.waitForText(card, "hasan.koc@c100.example");
        assertTrue(E1Views.showsText(card, "Genel Müdür"));
    }

    @Test
    public void newContactIsStoredAndItsCardOpens() {
        CrmHost host = E1Views.open(new NewContactFragment());
        View form = host.screen();
        ((EditText) form.findViewById(R.id.persname)).setText("Deniz");
        ((EditText) form.findViewById(R.id.perssurname)).setText("Akın");
        ((EditText) form.findViewById(R.id.perstitle)).setText("Teknik Müdür");
        ((EditText) form.findViewById(R.id.email)).setText("deniz.akin@c102.example");
        Toolbar toolbar = form.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.ic_save, 0);
        // the answer opens the new contact's card, read back from the server
        CrmHost.waitFor("the new contact's card", () -> host.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame) instanceof CrmContactDetailFragment);
        View card = E1Views.current(host);
        E1Views.waitForText(card, "deniz.akin@c102.example");
        assertTrue(E1Views.showsText(card, "Teknik Müdür"));
    }

    private static View openCard() {
        return E1Views.open(new CrmContactDetailFragment(), "personCode", "K1", "personName", "Hasan Koç").screen();
    }

    @Test
    public void contactsCreatorEditsTheCardAndTheServerKeepsIt() {
        View card = openCard();
        E1Views.waitForText(card, "hasan.koc@c100.example");
        Toolbar toolbar = card.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0);
        ((EditText) card.findViewById(R.id.perstitle)).setText("Yönetim Kurulu Başkanı");
        toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
        // the card reloads from the server's answer; a new card reads the stored title too
        E1Views.waitForText(card, "Yönetim Kurulu Başkanı");
        E1Views.waitForText(openCard(), "Yönetim Kurulu Başkanı");
    }
}
