/*
 * Drives the CRM companies screens end to end under Robolectric, on a fixed phone-sized screen
 * with DeviceSpinnerShadow in place. The helpers build on each other: companies opens the
 * companies tile on a tab and scrolls a named row into view, card taps that row to reach a
 * company's card, and station moves that card to its İstasyon tab and waits for a given text. Each
 * test then acts through menus, dialogs, spinners, long presses and swipes. It checks both the
 * views on screen and the records read back with CrmHost.stored, so a change that only shows on
 * screen would not pass. CrmHost.release runs after every test.
 */
package app.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import valvotec.mepsanwflow.MainActivity;
import valvotec.mepsanwflow.R;

/**
 * Companies, from the app's start: the drawer's CRM item, the companies tile, a tab, a
 * company's row, its card's tabs, menus and buttons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp", shadows = DeviceSpinnerShadow.class)
public class CompaniesTest {

    /**
     * JUnit runs this after each test, also after one that fails, so CrmHost's release is never
     * skipped between tests.
     */
    @After
    public void release() {
        CrmHost.release();
    }

    /** The companies screen on this tab (0 companies, 1 candidates), its list filled. */
    private static MainActivity companies(int tab, int listId, String shown) {
        // The tab position given by the caller then indexes the tab strip of the screen this
        // opens.
        MainActivity main = CrmHost.card(R.id.customersLayout);
        tab(main, tab);
        // An empty list means the tab's data has not arrived yet, and scrolling before that would
        // look for the name among no rows.
        CrmHost.waitFor("the companies", () -> !CrmHost.rows(CrmHost.shownScreen(main), listId).isEmpty());
        // Scrolls the named row into view so that later row lookups and taps by the caller find it
        // on screen.
        CrmHost.scrollTo(CrmHost.shownScreen(main), listId, shown);
        return main;
    }

    /** Taps the tab at this position in the shown screen's tab strip. */
    private static void tab(MainActivity main, int position) {
        // Looked up on the screen shown at this moment, so the same helper serves both the
        // companies list and a company's card, whose tabs tests also switch.
        TabLayout tabs = CrmHost.shownScreen(main).findViewById(R.id.tab_layout);
        // getTabAt returns null for a position past the last tab, so a wrong position fails here
        // with a NullPointerException rather than an assertion.
        tabs.getTabAt(position).view.performClick();
        // The 300 ms idle lets the tab switch and its content settle before the caller reads any
        // view.
        CrmHost.idle(Duration.ofMillis(300));
    }

    /** A company's card, opened by a tap on its row in the list of the tab. */
    private static View card(int tab, int listId, String name) {
        MainActivity main = companies(tab, listId, name);
        // The returned view is the one the row tap leads to; callers cast its context to
        // MainActivity to reach the menu.
        return CrmHost.tapRowTo(main, listId, name);
    }

    @Test
    public void companiesTabListsTheFirmsCompaniesAndItsSearchFindsOne() {
        MainActivity main = companies(0, R.id.rvCustomers, "Yıldız Petrol Ltd. Şti.");
        View list = CrmHost.shownScreen(main);
        // The companies tab must not hold this candidate, which the candidate tests find on tab 1.
        assertFalse(CrmHost.allRows(list, R.id.rvCustomers).contains("Marmara Filo Hizmetleri"));
        // The search field is a menu action view, so the menu item is tapped first to open it;
        // setQuery with true then submits the query.
        CrmHost.tapMenu(main, R.id.searchBar);
        ((SearchView) CrmHost.actionView(main, R.id.searchBar)).setQuery("ege", true);
        // on a phone the list shows the found company before the search too: the search's answer is the list without the others
        CrmHost.waitFor("the search's answer", () -> CrmHost.rows(list, R.id.rvCustomers).contains("Ege Enerji Petrol")
                && !CrmHost.rows(list, R.id.rvCustomers).contains("Yıldız Petrol Ltd. Şti."));
        assertTrue(CrmHost.rows(list, R.id.rvCustomers).contains("Ege Enerji Petrol"));
    }

    @Test
    public void candidateIsDeletedByItsCreatorAndANewOneGetsACode() {
        MainActivity main = companies(1, R.id.rvPotentialCustomers, "Kuzey Lojistik A.Ş.");
        View list = CrmHost.shownScreen(main);
        // past the list's double-tap guard; the add form is built once the filter lists have come
        CrmHost.idle(Duration.ofSeconds(2));
        // The deletion starts with a long press on the row's lyt_parent, and the question's text
        // is checked before confirming.
        CrmHost.row(list, R.id.rvPotentialCustomers, "Kuzey Lojistik A.Ş.").findViewById(R.id.lyt_parent).performLongClick();
        assertEquals("Müşteriyi silmek istediğinize emin misiniz?", CrmHost.dialogMessage());
        CrmHost.confirm();
        // Waiting on the result dialog's text, not on the list, orders the checks below after the
        // deletion's answer has come.
        CrmHost.waitFor("the answer", () -> "Müşteri Silinmiştir.".equals(CrmHost.dialogMessage()));
        assertFalse(CrmHost.allRows(list, R.id.rvPotentialCustomers).contains("Kuzey Lojistik A.Ş."));
        // Checked in the stored CT records as well as in the list, so a row that only left the
        // screen would not pass.
        assertFalse(CrmHost.stored("customers", "status", "CT").contains("Kuzey Lojistik"));

        list.findViewById(R.id.fabNewCustomer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("Trakya Enerji");
        ((EditText) dialog.findViewById(R.id.tradeName)).setText("Trakya Enerji A.Ş.");
        Spinner group = dialog.findViewById(R.id.spinnerGroup);
        Spinner city = dialog.findViewById(R.id.spinnerCity);
        // Position 1 is picked below, so each spinner needs at least two items first.
        CrmHost.waitFor("the groups and cities", () -> group.getCount() > 1 && city.getCount() > 1);
        group.setSelection(1);
        city.setSelection(1);
        // The 200 ms idle lets the spinners' selection reach the form before the accept tap reads
        // it.
        CrmHost.idle(Duration.ofMillis(200));
        // The accept tap leads to the new company's card, whose view is returned.
        View card = CrmHost.tapTo(main, dialog.findViewById(R.id.btn_accept));
        CrmHost.waitFor("the new company's card", () -> CrmHost.texts(card).contains("Trakya Enerji"));
        String code = CrmHost.text(card, R.id.customerCode);
        // The generated code must not be empty, since the stored lookup below uses it as its key.
        assertFalse(code.isEmpty());
        // stored as the user's own, so that the user may delete it
        assertTrue(CrmHost.stored("customerdetail", "customerId", code).contains("\"addUser\":\"1001\""));
    }

    @Test
    public void companysCardShowsItsGeneralInformationAndTabs() {
        View card = card(0, R.id.rvCustomers, "Yıldız Petrol Ltd. Şti.");
        CrmHost.waitFor("the general information", () -> CrmHost.texts(card).contains("1234567800"));
        // The card's full text list is the failure message, so a missing tab title shows what the
        // card held instead.
        assertTrue(CrmHost.texts(card).toString(), CrmHost.texts(card).contains("Yetkililer"));
        assertTrue(CrmHost.texts(card).contains("İstasyon"));
    }

    @Test
    public void candidatesEditedGeneralInformationIsStored() {
        View card = card(1, R.id.rvPotentialCustomers, "Marmara Filo Hizmetleri");
        MainActivity main = (MainActivity) card.getContext();
        // Waits for a value from the stored details, so the edit starts from fully loaded fields.
        CrmHost.waitFor("the general information", () -> CrmHost.texts(card).contains("0212 555 1004"));
        // Edit mode comes first; the save is a separate menu item tapped once the fields have
        // changed.
        CrmHost.tapMenu(main, R.id.action_edit);
        ((EditText) card.findViewById(R.id.editMail)).setText("filo@c104.example");
        // the account type is required; the user picks one
        ((Spinner) card.findViewById(R.id.spinnerAccountType)).setSelection(1);
        CrmHost.tapMenu(main, R.id.action_save);
        // The snackbar's text is the answer to the save, so the wait ends on any snackbar and the
        // assertion then checks its exact text.
        CrmHost.waitFor("the answer", () -> CrmHost.snackbar(main) != null);
        assertEquals("Müşteri Bilgileri Güncellendi!", CrmHost.snackbar(main));
        assertTrue(CrmHost.stored("customerdetail", "customerId", "C104").contains("filo@c104.example"));
    }

    @Test
    public void extraLinkIsAddedAndRemovedInEditMode() {
        View card = card(1, R.id.rvPotentialCustomers, "Marmara Filo Hizmetleri");
        MainActivity main = (MainActivity) card.getContext();
        CrmHost.waitFor("the general information", () -> CrmHost.texts(card).contains("0212 555 1004"));
        CrmHost.tapMenu(main, R.id.action_edit);
        card.findViewById(R.id.ibAddExtraLink).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.url)).append("filo.c104.example");
        ((EditText) dialog.findViewById(R.id.desc)).setText("Filo portalı");
        dialog.findViewById(R.id.btn_accept).performClick();
        CrmHost.waitFor("the new link", () -> CrmHost.rows(card, R.id.extraInfoList).contains("https://filo.c104.example"));
        assertTrue(CrmHost.stored("customerdetail", "customerId", "C104").contains("https://filo.c104.example"));

        // A left swipe on the link's row asks for deletion; the question's text is checked before
        // confirming.
        CrmHost.swipeLeft(card, R.id.extraInfoList, "https://filo.c104.example");
        assertEquals("Ek bilgiyi silmek istediğinize emin misiniz?", CrmHost.dialogMessage());
        CrmHost.confirm();
        // the row leaves the list on the stand-in's answer
        CrmHost.waitFor("the answer", () -> !CrmHost.rows(card, R.id.extraInfoList).contains("https://filo.c104.example"));
        // The link must leave the stored C104 record too, not just the list.
        assertFalse(CrmHost.stored("customerdetail", "customerId", "C104").contains("https://filo.c104.example"));
    }

    @Test
    public void contactPersonIsAddedAndRemovedInEditMode() {
        View card = card(1, R.id.rvPotentialCustomers, "Marmara Filo Hizmetleri");
        MainActivity main = (MainActivity) card.getContext();
        // The contacts live on the card's second tab, reached with the same tab helper as the
        // list's tabs.
        tab(main, 1);
        // The 2 second idle lets the tab's data arrive before edit mode is turned on.
        CrmHost.idle(Duration.ofSeconds(2));
        CrmHost.tapMenu(main, R.id.action_edit);
        card.findViewById(R.id.ibAddPerson).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("Kemal");
        ((EditText) dialog.findViewById(R.id.surname)).setText("Aydın");
        ((EditText) dialog.findViewById(R.id.title)).setText("Filo Müdürü");
        Spinner city = dialog.findViewById(R.id.spinnerCity);
        // Position 1 is picked next, so the city list must hold at least two items.
        CrmHost.waitFor("the cities", () -> city.getCount() > 1);
        city.setSelection(1);
        CrmHost.idle(Duration.ofMillis(200));
        dialog.findViewById(R.id.btn_accept).performClick();
        CrmHost.waitFor("the new person", () -> "Kişi Bilgisi Eklendi.".equals(CrmHost.snackbar(main)));
        // The whole row text holding the name is kept so the removal checks compare exact rows;
        // get throws NoSuchElementException if no row holds the name.
        String person = CrmHost.rows(card, R.id.contacts).stream().filter(t -> t.contains("Kemal Aydın")).findFirst().get();
        assertTrue(CrmHost.stored("customercontacts", "customerId", "C104").contains("Kemal"));

        // The helper is given both the question and the answer texts it expects for a contact's
        // removal.
        CrmHost.swipeToDelete(main, card, R.id.contacts, person, "Yetkiliyi silmek istediğinize emin misiniz?", "Kişi Bilgisi Silindi!");
        assertFalse(CrmHost.rows(card, R.id.contacts).contains(person));
        assertFalse(CrmHost.stored("customercontacts", "customerId", "C104").contains("Kemal"));
    }

    /** A station's card on its İstasyon tab, once its data has come. */
    private static View station(String name, String shown) {
        View card = card(0, R.id.rvCustomers, name);
        // Tab 4 of a company's card is its İstasyon tab.
        tab((MainActivity) card.getContext(), 4);
        // A timeout is rethrown with every text on the card as its message and the original error
        // as the cause, so a failure shows what the tab held.
        try {
            CrmHost.waitFor("the station", () -> CrmHost.texts(card).contains(shown));
        } catch (AssertionError e) {
            throw new AssertionError(CrmHost.texts(card).toString(), e);
        }
        return card;
    }

    @Test
    public void stationsBrandAndLicenceAreEditedAndStored() {
        View card = station("Yıldız Petrol Ltd. Şti.", "Petrol Ofisi");
        MainActivity main = (MainActivity) card.getContext();
        CrmHost.tapMenu(main, R.id.action_edit);
        ((Spinner) card.findViewById(R.id.spinnerAkr)).setSelection(3); // past the select row: Petrol Ofisi, Opet, Shell
        ((EditText) card.findViewById(R.id.editAkrCode)).setText("SHL-5678");
        // The labels checked next change only once the save has succeeded, so the wait also tells
        // that the save went through.
        CrmHost.tapMenu(main, R.id.action_save);
        // the read-only labels change only on the server's success
        CrmHost.waitFor("the stored licence", () -> CrmHost.texts(card).contains("SHL-5678"));
        // the card reopened shows the stored brand, and a save of a licence code alone keeps it
        View again = CrmHost.reopen(main, R.id.customersLayout, R.id.rvCustomers, "Yıldız Petrol Ltd. Şti.");
        // The reopened card is a new view, so the İstasyon tab is picked on it again.
        tab(main, 4);
        CrmHost.waitFor("the stored brand", () -> CrmHost.texts(again).contains("Shell"));
        CrmHost.tapMenu(main, R.id.action_edit);
        ((EditText) again.findViewById(R.id.editLpgCode)).setText("AYG-999");
        CrmHost.tapMenu(main, R.id.action_save);
        CrmHost.waitFor("the stored licence", () -> CrmHost.texts(again).contains("AYG-999"));
        // The brand stored for C100 is still the one picked in the first save, so the second save,
        // which touched only the LPG code, kept it.
        assertTrue(CrmHost.stored("customerdist", "customerId", "C100").contains("\"distFuel\":\"Shell\""));
    }

    @Test
    public void stationsVisitFormOpensWithItsDetails() {
        View card = station("Yıldız Petrol Ltd. Şti.", "Ekleyen: Ahmet Yılmaz");
        // A tap on the form row's llStockItem opens the form in a dialog, so the wait reads the
        // latest dialog's whole window.
        CrmHost.row(card, R.id.forms, "Ekleyen: Ahmet Yılmaz").findViewById(R.id.llStockItem).performClick();
        CrmHost.waitFor("the visit form", () -> ShadowDialog.getLatestDialog() != null
                && CrmHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Yıldız Petrol Kadıköy"));
        assertTrue(CrmHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Murat Usta"));
    }

    /** Picks the item at this position of a dialog's spinner, as a tap on it does. */
    private static void pick(Dialog dialog, int spinnerId, int position) {
        Spinner spinner = dialog.findViewById(spinnerId);
        // Waits until the spinner has more items than the position; position 1 needs at least 2. A
        // chain such as type, brand, model is picked in order, each after this wait.
        CrmHost.waitFor("the spinner's items", () -> spinner.getCount() > position);
        spinner.setSelection(position);
        // The 200 ms idle lets the selection's listeners run before the next pick or tap.
        CrmHost.idle(Duration.ofMillis(200));
    }

    /** The visit form dialog, once its lists have come. */
    private static Dialog visitForm() {
        // The dialog must be the form, which has spinnerResp, and its progress view must be GONE;
        // either alone is not taken as ready.
        CrmHost.waitFor("the visit form", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.spinnerResp) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.progress).getVisibility() == View.GONE);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void stationsNewVisitFormWithAPumpAndAnEquipmentIsListedForTheStation() {
        View card = station("Ege Enerji Petrol", "PO-1234");
        MainActivity main = (MainActivity) card.getContext();
        CrmHost.tapMenu(main, R.id.action_edit);
        // Ege has no forms yet: the add button shows all the same
        View add = card.findViewById(R.id.ibAddForm);
        // The add button must show even with no forms listed.
        assertTrue(add.isShown());
        add.performClick();
        Dialog form = visitForm();
        pick(form, R.id.spinnerResp, 1); // Ege's only contact, past "no responsible"
        pick(form, R.id.spinnerLPG, 1); // Aygaz, past the select row; no fuel or CNG brand
        // Each lyt_next tap moves the form on one page; the pump and equipment buttons are on the
        // second and third pages.
        form.findViewById(R.id.lyt_next).performClick();
        form.findViewById(R.id.ibAddPompDispenser).performClick();
        Dialog pump = ShadowDialog.getLatestDialog();
        pick(pump, R.id.spinnerType, 1);
        pick(pump, R.id.spinnerBrand, 1);
        pick(pump, R.id.spinnerModel, 1);
        // "123".split("") gives "1", "2" and "3", so the field gets three separate edits as a
        // keyboard would give.
        for (String key : "123".split("")) { // typed one key at a time: the field's mask adds the dashes
            ((EditText) pump.findViewById(R.id.ute)).append(key);
        }
        ((EditText) pump.findViewById(R.id.imalDate)).setText("2020");
        // Accepting the pump dialog returns to the form, where the next page is opened.
        pump.findViewById(R.id.btn_accept).performClick();
        form.findViewById(R.id.lyt_next).performClick();
        form.findViewById(R.id.ibAddEquipment).performClick();
        Dialog equipment = ShadowDialog.getLatestDialog();
        pick(equipment, R.id.spinnerType, 1);
        pick(equipment, R.id.spinnerBrand, 1);
        equipment.findViewById(R.id.btn_accept).performClick();
        form.findViewById(R.id.lyt_next).performClick();
        // This fourth lyt_next tap is the one that saves the form.
        form.findViewById(R.id.lyt_next).performClick(); // KAYDET
        // The form dialog closing marks the end of the save.
        CrmHost.waitFor("the saved form", () -> !form.isShowing());
        // the station's card, reloaded after the save, lists the form the stand-in holds for it
        CrmHost.waitFor("the station's new form", () -> CrmHost.texts(card).contains("Yetkili: Murat Ekinci"));
        // dated the day of its save, on the device's clock
        assertTrue(CrmHost.rows(card, R.id.forms).contains(java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy"))));
        // The stored C102 record must hold the pump and equipment picked above and the station's
        // name.
        String stored = CrmHost.stored("customerdist", "customerId", "C102");
        assertTrue(stored, stored.contains("Akaryakıt Pompası 4 Tabancalı") && stored.contains("Otomasyon") && stored.contains("\"stationName\":\"Ege Enerji Petrol\""));
        // Reads the first entry of distributor.forms from the stored record.
        JsonObject saved = JsonParser.parseString(stored).getAsJsonObject().getAsJsonObject("distributor").getAsJsonArray("forms").get(0).getAsJsonObject();
        // Joins the LPG brand's name with the fuel and CNG brands' codes by bars; the expected
        // text is the LPG name followed by two bars, that is, empty codes for the two unpicked
        // brands.
        assertEquals("Aygaz||", saved.getAsJsonObject("lpgBrand").get("name").getAsString() + "|" + saved.getAsJsonObject("fuelBrand").get("code").getAsString()
                + "|" + saved.getAsJsonObject("cngBrand").get("code").getAsString());
    }

    @Test
    public void stationsEditedVisitFormKeepsItsDateAndStationName() {
        View card = station("Anadolu Akaryakıt A.Ş.", "Ekleyen: Ahmet Yılmaz");
        CrmHost.tapMenu((MainActivity) card.getContext(), R.id.action_edit);
        // Here the swipe on the first form row opens that form for editing, which the visitForm
        // wait then needs.
        app.approval.ApprovalTest.swipe(card.findViewById(R.id.forms), 0, true);
        Dialog form = visitForm();
        // Four lyt_next taps with nothing changed: the fourth one saves the form as it was loaded.
        for (int step = 0; step < 4; step++) { // the last one saves
            form.findViewById(R.id.lyt_next).performClick();
        }
        CrmHost.waitFor("the saved form", () -> !form.isShowing());
        String stored = CrmHost.stored("customerdist", "customerId", "C101");
        // The save must keep the date and the station name it was loaded with.
        assertTrue(stored, stored.contains("2026-12-06") && stored.contains("\"stationName\":\"Anadolu Akaryakıt Çankaya\""));
    }

    @Test
    public void stationsVisitFormIsDeletedAndStaysDeleted() {
        View card = station("Anadolu Akaryakıt A.Ş.", "Ekleyen: Ahmet Yılmaz");
        MainActivity main = (MainActivity) card.getContext();
        CrmHost.tapMenu(main, R.id.action_edit);
        // A left swipe on the form's row asks for deletion, unlike the swipe that opens a form for
        // editing.
        CrmHost.swipeLeft(card, R.id.forms, "Ekleyen: Ahmet Yılmaz");
        assertEquals("Formu Silmek İstediğinize Emin Misiniz?", CrmHost.dialogMessage());
        CrmHost.confirm();
        // An empty forms list is the sign that the deletion's answer has come.
        CrmHost.waitFor("the answer", () -> CrmHost.rows(card, R.id.forms).isEmpty());
        // the station's forms are those the stand-in holds for it
        assertFalse(CrmHost.stored("customerdist", "customerId", "C101").contains("Anadolu Akaryakıt Çankaya"));
    }

    @Test
    public void newCandidatesCityIsStoredAsThePickedCity() {
        MainActivity main = companies(1, R.id.rvPotentialCustomers, "Marmara Filo Hizmetleri");
        View list = CrmHost.shownScreen(main);
        // past the list's double-tap guard; the add form is built once the filter lists have come
        CrmHost.idle(Duration.ofSeconds(2));
        list.findViewById(R.id.fabNewCustomer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("Boğaz Enerji");
        ((EditText) dialog.findViewById(R.id.tradeName)).setText("Boğaz Enerji A.Ş.");
        Spinner group = dialog.findViewById(R.id.spinnerGroup);
        Spinner city = dialog.findViewById(R.id.spinnerCity);
        // Both group and city are set to position 1, so each spinner must hold at least two items.
        CrmHost.waitFor("the groups and cities", () -> group.getCount() > 1 && city.getCount() > 1);
        group.setSelection(1);
        city.setSelection(1);
        CrmHost.idle(Duration.ofMillis(200));
        // The city at position 1 is checked by name before saving, which ties the stored key
        // checked below to a known city.
        assertEquals("İstanbul", ((valvotec.model.General) city.getSelectedItem()).getName());
        // The accept tap leads to the new company's card, whose code is the key for the stored
        // lookup.
        View card = CrmHost.tapTo(main, dialog.findViewById(R.id.btn_accept));
        CrmHost.waitFor("the new company's card", () -> CrmHost.texts(card).contains("Boğaz Enerji"));
        String stored = CrmHost.stored("customerdetail", "customerId", CrmHost.text(card, R.id.customerCode));
        // the city's own key (lookups: İstanbul is 34), not its country's
        assertTrue(stored, stored.contains("\"city\":\"34\""));
    }

    @Test
    public void stationsNewVisitFormKeepsItsLpgTermDateWithoutACngOne() {
        View card = station("Ege Enerji Petrol", "PO-1234");
        MainActivity main = (MainActivity) card.getContext();
        CrmHost.tapMenu(main, R.id.action_edit);
        card.findViewById(R.id.ibAddForm).performClick();
        Dialog form = visitForm();
        pick(form, R.id.spinnerResp, 1);
        pick(form, R.id.spinnerLPG, 1); // Aygaz; no CNG brand and no CNG date
        // The date field opens a picker shown as a fragment tagged "datepick"; the 50 ms idle lets
        // it be added before the lookup.
        form.findViewById(R.id.lpgTermDate).performClick();
        CrmHost.idle(Duration.ofMillis(50));
        // the picker's day, today
        ((androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("datepick")).getDialog()
                .findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        // As in the edit test, the fourth lyt_next tap saves.
        for (int step = 0; step < 4; step++) { // the last one saves
            form.findViewById(R.id.lyt_next).performClick();
        }
        CrmHost.waitFor("the saved form", () -> !form.isShowing());
        String stored = CrmHost.stored("customerdist", "customerId", "C102");
        // Only the key's presence is checked: the LPG date set through the picker is stored,
        // though no CNG brand or date was set.
        assertTrue(stored, stored.contains("lpgTermDate"));
    }
}
