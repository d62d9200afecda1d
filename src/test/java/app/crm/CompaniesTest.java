package app.crm;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import valvotec.mepsanwflow.R;

/**
 * Part E1, companies (E2-E9). Each screen is opened in CrmHost with the arguments MainActivity or
 * the calling screen gives it (navigateTo("customers") puts the user under "user"); CrmSummaryTest
 * reaches the companies from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSpinnerShadow.class)
public class CompaniesTest {

    @After
    public void networkOff() {
        E1Views.networkOff();
    }


    private static View openCompanies(CrmHost host) {
        View root = host.screen();
        RecyclerView list = root.findViewById(R.id.rvCustomers);
        CrmHost.waitFor("the companies", () -> list.getAdapter().getItemCount() > 0);
        E1Views.layout(root);
        return root;
    }

    @Test
    public void companiesTabListsTheCompaniesOfTheUsersFirm() {
        View root = openCompanies(E1Views.open(new CustomersFragment()));
        RecyclerView list = root.findViewById(R.id.rvCustomers);
        assertTrue(E1Views.texts(list).toString(), E1Views.showsText(list, "Yıldız Petrol Ltd. Şti."));
    }

    @Test
    public void tappingACompanyOpensItsCardWithTheGeneralInformation() {
        CrmHost host = E1Views.open(new CustomersFragment());
        View root = openCompanies(host);
        E1Views.clickRow(root.findViewById(R.id.rvCustomers), "Yıldız Petrol Ltd. Şti.");
        View card = E1Views.current(host);
        assertTrue(E1Views.texts(card).toString(), E1Views.showsText(card, "Yetkililer"));
        assertTrue(E1Views.showsText(card, "İstasyon"));
        // the Genel tab: customerdetail of C100
        E1Views.waitForText(card, "1234567800");
    }

    private static View openCard(int tab) {
        CrmHost host = E1Views.open(new CustomerDetailFragment(), "customerName", "Yıldız Petrol Ltd. Şti.",
                "customerCode", "C100", "customerId", "C100", "isStation", true, "isPotential", false,
                "isEditMode", false, "isList", false);
        View card = host.screen();
        ((ViewPager) card.findViewById(R.id.view_pager)).setCurrentItem(tab);
        return E1Views.current(host);
    }

    @Test
    public void contactPersonsTabListsTheCompanysPersons() {
        View card = openCard(1);
        E1Views.waitForText(card, "GENEL MÜDÜR");
        assertTrue(E1Views.showsTextContaining(card, "Hasan Koç"));
        assertTrue(E1Views.showsTextContaining(card, "Elif Kara"));
    }

    @Test
    public void stationTabShowsTheFuelAndLpgDistributors() {
        View card = openCard(4);
        E1Views.waitForText(card, "AYG-778");
        assertTrue(E1Views.showsText(card, "AYG"));
    }

    @Test
    public void newProspectiveCompanyIsStoredAndItsCardOpens() {
        CrmHost host = E1Views.open(new PotentialCustomerFragment());
        View root = host.screen();
        // the add form is built once the filter lists have come
        E1Views.waitForText(root, "Marmara Filo Hizmetleri");
        CrmHost.idle(Duration.ofSeconds(2));
        root.findViewById(R.id.fabNewCustomer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("Trakya Enerji");
        ((EditText) dialog.findViewById(R.id.tradeName)).setText("Trakya Enerji A.Ş.");
        Spinner group = dialog.findViewById(R.id.spinnerGroup);
        Spinner city = dialog.findViewById(R.id.spinnerCity);
        CrmHost.waitFor("the groups and cities", () -> {
            E1Views.layout(dialog.getWindow().getDecorView());
            return group.getCount() > 1 && city.getCount() > 1;
        });
        group.setSelection(1);
        city.setSelection(1);
        CrmHost.idle(Duration.ofMillis(100));
        E1Views.layout(dialog.getWindow().getDecorView());
        CrmHost.idle(Duration.ofMillis(100));
        dialog.findViewById(R.id.btn_accept).performClick();
        // the answer opens the stored company's card
        CrmHost.waitFor("the new company's card", () -> host.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame) instanceof CustomerDetailFragment);
        View card = E1Views.current(host);
        E1Views.waitForText(card, "Trakya Enerji");
    }

    private static View openProspectiveCard() {
        return E1Views.open(new CustomerDetailFragment(), "customerName", "Marmara Filo Hizmetleri",
                "customerCode", "C104", "customerId", "C104", "isStation", false, "isPotential", true,
                "isEditMode", false, "isList", true).screen();
    }

    @Test
    public void extraLinkAddedInEditModeIsStoredWithTheCompany() {
        View card = openProspectiveCard();
        E1Views.waitForText(card, "0212 555 1004");
        ((Toolbar) card.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_edit, 0);
        E1Views.layout(card);
        card.findViewById(R.id.ibAddExtraLink).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText url = dialog.findViewById(R.id.url);
        url.append("filo.c104.example");
        ((EditText) dialog.findViewById(R.id.desc)).setText("Filo portalı");
        dialog.findViewById(R.id.btn_accept).performClick();
        CrmHost.waitFor("the dialog to close", () -> !dialog.isShowing());
        // a new card reads the link back from the server
        E1Views.waitForText(openProspectiveCard(), "https://filo.c104.example");
    }

    @Test
    public void stationsDistributorLicenceIsEditedAndStored() {
        View card = openCard(4);
        E1Views.waitForText(card, "PO-1234");
        Toolbar toolbar = card.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0);
        E1Views.layout(card);
        ((EditText) card.findViewById(R.id.editAkrCode)).setText("PO-5678");
        toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
        // the read-only labels change only on the server's success; a new card reads it back
        E1Views.waitForText(card, "PO-5678");
        E1Views.waitForText(openCard(4), "PO-5678");
    }

    @Test
    public void contactPersonAddedToAProspectiveCompanyIsStored() {
        CrmHost host = E1Views.open(new CustomerDetailFragment(), "customerName", "Marmara Filo Hizmetleri",
                "customerCode", "C104", "customerId", "C104", "isStation", false, "isPotential", true,
                "isEditMode", false, "isList", true);
        View card = host.screen();
        ((ViewPager) card.findViewById(R.id.view_pager)).setCurrentItem(1);
        card = E1Views.current(host);
        CrmHost.idle(Duration.ofSeconds(2));
        ((Toolbar) card.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_edit, 0);
        E1Views.layout(card);
        card.findViewById(R.id.ibAddPerson).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("Kemal");
        ((EditText) dialog.findViewById(R.id.surname)).setText("Aydın");
        ((EditText) dialog.findViewById(R.id.title)).setText("Filo Müdürü");
        Spinner city = dialog.findViewById(R.id.spinnerCity);
        CrmHost.waitFor("the cities", () -> {
            E1Views.layout(dialog.getWindow().getDecorView());
            return city.getCount() > 1;
        });
        city.setSelection(1);
        E1Views.layout(dialog.getWindow().getDecorView());
        dialog.findViewById(R.id.btn_accept).performClick();
        CrmHost.waitFor("the dialog to close", () -> !dialog.isShowing());
        // a new card's persons tab reads the person back from the server
        View again = openCard4Persons();
        CrmHost.waitFor("the new person", () -> {
            E1Views.layout(again);
            return E1Views.showsTextContaining(again, "Kemal Aydın");
        });
    }

    private static View openCard4Persons() {
        CrmHost host = E1Views.open(new CustomerDetailFragment(), "customerName", "Marmara Filo Hizmetleri",
                "customerCode", "C104", "customerId", "C104", "isStation", false, "isPotential", true,
                "isEditMode", false, "isList", true);
        ((ViewPager) host.screen().findViewById(R.id.view_pager)).setCurrentItem(1);
        return E1Views.current(host);
    }

    @Test
    public void stationsVisitFormOpensWithItsDetails() {
        View card = openCard(4);
        E1Views.waitForText(card, "Ekleyen: Ahmet Yılmaz");
        E1Views.clickRow(card.findViewById(R.id.forms), "Ekleyen: Ahmet Yılmaz");
        CrmHost.waitFor("the visit form", () -> ShadowDialog.getLatestDialog() != null);
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        E1Views.waitForText(form, "Yıldız Petrol Kadıköy");
        assertTrue(E1Views.showsText(form, "Murat Usta"));
    }
}
