/*
 * Robolectric tests of the CRM activity screen, driven from the app's real start through the
 * CrmHost helper. Each test reaches the list through plans() or activities(), acts on a row, the
 * add dialog or a detail's toolbar menu, and then checks both the shown views and the record that
 * CrmHost.stored returns as JSON text. Much of the screen fills in asynchronously, so each step
 * waits with CrmHost.waitFor on a visible condition before acting on it. Waiting on a condition
 * rather than a fixed sleep keeps timing out of the assertions. Fixed idles remain only where the
 * screens need time to pass.
 */
package app.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import valvotec.mepsanwflow.AppStart;
import valvotec.mepsanwflow.LoginActivity;
import valvotec.mepsanwflow.MainActivity;
import valvotec.mepsanwflow.R;
import valvotec.tutorial.IntroActivity;

/**
 * Activities and visit plans, from the app's start: the drawer's CRM item, the
 * activities tile, the title spinner, rows, swipes, the add button and the detail's menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp", shadows = DeviceSpinnerShadow.class)
public class ActivitiesTest {

    @After
    public void release() {
        // Runs after every test, failed or not, so one test's host is not left behind for the next
        // test.
        CrmHost.release();
    }

    /** The activity screen, which opens on the user's visit plans (the title spinner's first entry). */
    private static MainActivity plans() {
        // Opens the activities tile. The screen starts on the plans list, which fills later, so
        // rows are read only after the wait below.
        MainActivity main = CrmHost.card(R.id.activityLayout);
        // Scrolling before any rows exist would find nothing, so this waits until the plan list
        // has at least one row.
        CrmHost.waitFor("the plans", () -> !CrmHost.rows(CrmHost.shownScreen(main), R.id.recyclePlanList).isEmpty());
        // Scrolls to a known plan so that its row is bound and can be tapped or read by later
        // steps.
        CrmHost.scrollTo(CrmHost.shownScreen(main), R.id.recyclePlanList, "Aralık Marmara Turu");
        return main;
    }

    /** The activity screen switched by its title spinner to the user's activities. */
    private static MainActivity activities() {
        // Starts from the loaded plans so that the spinner switch below acts on a screen that is
        // already filled.
        return activities(plans());
    }

    /**
     * Selection index 1 is the second entry of R.array.activityTitle. The test at the top asserts
     * that this entry is shown once the switch is made.
     */
    private static MainActivity activities(MainActivity main) {
        ((Spinner) CrmHost.shownScreen(main).findViewById(R.id.spinnerTitle)).setSelection(1);
        CrmHost.waitFor("the activities", () -> !CrmHost.rows(CrmHost.shownScreen(main), R.id.recycleActivityList).isEmpty());
        CrmHost.scrollTo(CrmHost.shownScreen(main), R.id.recycleActivityList, "Yeni pompa tanıtımı");
        // past the lists' one-second double-tap guard
        CrmHost.idle(Duration.ofSeconds(2));
        // Returns the same activity it was given, so callers can chain this after plans().
        return main;
    }

    private static String title(MainActivity main) {
        // A spinner shows only the selected item's view. Its text is what the tests compare
        // against the activityTitle string array.
        return String.valueOf(((TextView) ((Spinner) CrmHost.shownScreen(main).findViewById(R.id.spinnerTitle)).getSelectedView()).getText());
    }

    /** The stored record of the collection's answer whose field holds this value. */
    private static JsonObject record(String data, String field, String value) {
        // Parses the whole stored text as a JSON array and returns the first object whose field
        // equals the value. If no object matches, it fails with the data in the message. With two
        // matching records, only the earlier one is returned.
        for (JsonElement e : JsonParser.parseString(data).getAsJsonArray()) {
            if (value.equals(e.getAsJsonObject().get(field).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no record with " + field + " " + value + " in " + data);
    }

    @Test
    public void titleTellsTheShownListAndAnActivitysDetailReturnsToIt() {
        MainActivity main = plans();
        // Index 0 of the title array goes with the plan list, which is the screen's starting
        // state.
        assertEquals(main.getResources().getStringArray(R.array.activityTitle)[0], title(main));
        activities(main);
        assertEquals(main.getResources().getStringArray(R.array.activityTitle)[1], title(main));
        // tapRowTo returns the view of the detail that the tap opens.
        View detail = CrmHost.tapRowTo(main, R.id.recycleActivityList, "Yeni pompa tanıtımı");
        CrmHost.waitFor("the detail", () -> CrmHost.texts(detail).contains("Yeni pompa tanıtımı - Yıldız Petrol Ltd. Şti."));
        // the customer search that the shown name starts has answered
        CrmHost.waitFor("the customer search", () -> ((android.widget.AutoCompleteTextView) detail.findViewById(R.id.edtCustomerName)).getAdapter() != null);
        // Going back before the customer search has answered could let a late answer land on the
        // list, so the wait above comes first.
        main.onBackPressed();
        // Both the fragment type and a non-null screen are checked before the rows, so that rows()
        // is never handed a missing screen.
        CrmHost.waitFor("the list again", () -> CrmHost.fragment(main) instanceof CrmActivityFragment && CrmHost.shownScreen(main) != null
                && !CrmHost.rows(CrmHost.shownScreen(main), R.id.recycleActivityList).isEmpty());
        // Lets pending work run for half a second, so that a late reset of the spinner or a
        // visibility change would show up in the assertions below.
        CrmHost.idle(Duration.ofMillis(500));
        assertEquals(main.getResources().getStringArray(R.array.activityTitle)[1], title(main));
        assertTrue(CrmHost.shown(CrmHost.shownScreen(main), R.id.recycleActivityList));
        assertFalse(CrmHost.shown(CrmHost.shownScreen(main), R.id.recyclePlanList));
    }

    @Test
    public void activitysDetailLeftBeforeItsAnswersReturnsToTheList() {
        MainActivity main = activities();
        // Clicks the row's inner lyt_parent directly instead of using tapRowTo. One pass of the
        // main looper then opens the detail without processing its later answers.
        CrmHost.row(CrmHost.shownScreen(main), R.id.recycleActivityList, "Yeni pompa tanıtımı").findViewById(R.id.lyt_parent).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(CrmHost.fragment(main) instanceof ActivityDetailFragment);
        main.onBackPressed();
        // the detail's answers come after it was left
        CrmHost.idle(Duration.ofSeconds(2));
        // The answers that arrive after leaving must not pull the app back into the detail.
        assertTrue(CrmHost.fragment(main) instanceof CrmActivityFragment);
    }

    /**
     * The new activity dialog filled in: subject, description, place "Bursa", the first type and place,
     * the customer type at this position, and the first company suggested for the typed text.
     */
    private static Dialog newActivity(MainActivity main, String subject, String description, int customerType, String typed) {
        // The add button opens a dialog, and ShadowDialog's latest dialog is that one.
        CrmHost.shownScreen(main).findViewById(R.id.fab_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.activitySubject)).setText(subject);
        ((EditText) dialog.findViewById(R.id.desc)).setText(description);
        ((EditText) dialog.findViewById(R.id.activityLocation)).setText("Bursa");
        Spinner type = dialog.findViewById(R.id.spinnerType);
        Spinner location = dialog.findViewById(R.id.spinnerLocation);
        // Both spinners are filled by a request, and index 0 is the placeholder row. A count above
        // 1 therefore means there is a real entry to select.
        CrmHost.waitFor("the activity lists", () -> type.getCount() > 1 && location.getCount() > 1);
        // the lists' first real entries, after their "-Seçiniz-" row
        type.setSelection(1);
        location.setSelection(1);
        ((Spinner) dialog.findViewById(R.id.spinnerCustomerType)).setSelection(customerType);
        // Gives the customer type's change time to settle before the company field is typed into,
        // so the suggestions follow the chosen type.
        CrmHost.idle(Duration.ofMillis(200));
        // the company is picked from the suggestions to the typed text
        AutoCompleteTextView customer = dialog.findViewById(R.id.customerName);
        customer.setText(typed);
        CrmHost.waitFor("the company suggestions", () -> customer.getAdapter() != null && customer.getAdapter().getCount() > 0);
        // Position 0 is the first suggestion. The listener is called directly with no parent or
        // view, the same as a tap on that entry.
        customer.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Lets the pick's follow-up work run, such as loading the company's contacts that a later
        // step waits for.
        CrmHost.idle(Duration.ofMillis(500));
        return dialog;
    }

    @Test
    public void newActivityTakesTheFirstTypeAndPlaceAndOpens() {
        MainActivity main = activities();
        Dialog dialog = newActivity(main, "Kampanya görüşmesi", "Kış kampanyası fiyatları", 0, "ANA");
        // tapTo returns the detail view that the accept button opens.
        View detail = CrmHost.tapTo(main, dialog.findViewById(R.id.btn_accept));
        CrmHost.waitFor("the new activity", () -> CrmHost.texts(detail).contains("Kış kampanyası fiyatları"));
        // stored returns the saved activities as JSON text, and the new record is found by its
        // subject.
        JsonObject stored = record(CrmHost.stored("activities", "type", "OWN"), "subject", "Kampanya görüşmesi");
        // The codes stored for the first real entries of the type and place lists.
        assertEquals("ZYR", stored.get("type").getAsString());
        assertEquals("B", stored.get("locationtype").getAsString());
    }

    @Test
    public void newActivityKeepsThePickedPotentialCustomer() {
        MainActivity main = activities();
        // "Potansiyel Müşteri"
        Dialog dialog = newActivity(main, "Filo ziyareti", "Filo yakıt kartları", 1, "MAR");
        CrmHost.tapTo(main, dialog.findViewById(R.id.btn_accept));
        JsonObject stored = record(CrmHost.stored("activities", "type", "OWN"), "subject", "Filo ziyareti");
        // The customer code of the first potential-customer suggestion for "MAR". This shows that
        // the pick survives the save.
        assertEquals("C104", stored.getAsJsonObject("relatedCorpOrPerson").get("code").getAsString());
    }

    @Test
    public void activitysStatusIsChangedAndItsNameShown() {
        MainActivity main = activities();
        View detail = CrmHost.tapRowTo(main, R.id.recycleActivityList, "Yeni pompa tanıtımı");
        // The detail shows index 0 of the status list until it is edited.
        CrmHost.waitFor("the detail", () -> CrmHost.text(detail, R.id.statu).equals("Tamamlandı"));
        CrmHost.tapMenu(main, R.id.action_edit);
        // the owner field offers the persons
        AutoCompleteTextView owner = detail.findViewById(R.id.edtActivityOwner);
        // Saving before the owner list arrives could send an empty owner, so this waits for the
        // person suggestions.
        CrmHost.waitFor("the owners", () -> owner.getAdapter() != null && owner.getAdapter().getCount() > 0);
        // the statuses: Tamamlandı, Devam Ediyor, ...
        ((Spinner) detail.findViewById(R.id.edtSpinnerStatu)).setSelection(1);
        CrmHost.idle(Duration.ofMillis(200));
        // The save is only checked through the message and the re-read detail, which confirms the
        // screen reloads from what was stored.
        CrmHost.tapMenu(main, R.id.action_save);
        CrmHost.waitFor("the answer", () -> "Aktivite bilgileri güncellendi...".equals(CrmHost.dialogMessage()));
        CrmHost.waitFor("the detail read back", () -> CrmHost.text(detail, R.id.statu).equals("Devam Ediyor"));
        JsonObject stored = record(CrmHost.stored("activities", "type", "OWN"), "id", "AC1");
        // The stored code of the status that was selected by index 1.
        assertEquals("A2", stored.get("status").getAsString());
        assertEquals("Devam Ediyor", stored.get("statusDesc").getAsString());
    }

    @Test
    public void activitySavedWithoutASubjectKeepsItsSaveForTheRetry() {
        MainActivity main = activities();
        View detail = CrmHost.tapRowTo(main, R.id.recycleActivityList, "Yeni pompa tanıtımı");
        EditText subject = detail.findViewById(R.id.edtActivitySubject);
        CrmHost.waitFor("the form", () -> subject.length() > 0);
        CrmHost.tapMenu(main, R.id.action_edit);
        // Clears the required subject so that the form's check rejects the save.
        subject.setText("");
        CrmHost.tapMenu(main, R.id.action_save);
        // The check runs when the menu item is tapped, so the error is already set without any
        // wait.
        assertTrue(subject.getError() != null);
        // still offered, for the save once the subject is given
        assertTrue(((androidx.appcompat.widget.Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_save).isVisible());
    }

    /** A stored activity moved to a customer with one contact is saved with none of the former customer's contacts. */
    @Test
    public void activityMovedToACustomerWithOneContactDropsTheFormersContact() {
        MainActivity main = activities();
        View detail = CrmHost.tapRowTo(main, R.id.recycleActivityList, "Yeni pompa tanıtımı");
        // The contact list belongs to the first customer and needs more than its placeholder
        // before index 1 can be chosen.
        Spinner responsible = detail.findViewById(R.id.edtSpinnerCustomerResp);
        CrmHost.waitFor("the responsibles", () -> responsible.getAdapter() != null && responsible.getCount() > 1);
        CrmHost.tapMenu(main, R.id.action_edit);
        // Yıldız Petrol's second contact, Elif Kara
        responsible.setSelection(1);
        AutoCompleteTextView customer = detail.findViewById(R.id.edtCustomerName);
        customer.setText("Ege");
        CrmHost.waitFor("the company suggestions", () -> customer.getAdapter() != null && customer.getAdapter().getCount() > 0);
        // Takes the first company suggested for "Ege", which replaces the customer.
        customer.getOnItemClickListener().onItemClick(null, null, 0, 0);
        CrmHost.idle(Duration.ofMillis(500));
        CrmHost.tapMenu(main, R.id.action_save);
        CrmHost.waitFor("the answer", () -> "Aktivite bilgileri güncellendi...".equals(CrmHost.dialogMessage()));
        JsonObject stored = record(CrmHost.stored("activities", "type", "OWN"), "id", "AC1");
        // The new customer's code is stored, and the contact id below is empty instead of the
        // former contact's id.
        assertEquals("C102", stored.getAsJsonObject("relatedCorpOrPerson").get("code").getAsString());
        assertEquals("", stored.getAsJsonObject("relatedOfComp").get("id").getAsString());
    }

    /**
     * In the shown detail's edit form: picks the day three days on at 14:15 on the date's pickers
     * and saves; returns the stored date, as the form's date sends it.
     */
    private static String editDateAndSave(MainActivity main, View detail) {
        CrmHost.tapMenu(main, R.id.action_edit);
        // Tapping the date field opens the material date picker under the tag "datepick" and then
        // a time dialog.
        detail.findViewById(R.id.edtDate).performClick();
        CrmHost.idle(Duration.ofMillis(50));
        // Three days ahead stays a valid future day whenever the test is run.
        java.time.LocalDate day = java.time.LocalDate.now().plusDays(3);
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog picker =
                (com.wdullaer.materialdatetimepicker.date.DatePickerDialog) main.getSupportFragmentManager().findFragmentByTag("datepick");
        // The picker takes a zero-based month, so December, for example, is passed as 11.
        picker.onDayOfMonthSelected(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        CrmHost.idle(Duration.ofMillis(50));
        // After the date's OK, the time dialog is the newest dialog.
        android.app.TimePickerDialog time = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 15);
        time.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        CrmHost.idle(Duration.ofMillis(200));
        CrmHost.tapMenu(main, R.id.action_save);
        CrmHost.waitFor("the answer", () -> "Aktivite bilgileri güncellendi...".equals(CrmHost.dialogMessage()));
        // LocalDate.toString gives the year-month-day form, and the picked 14:15 is appended with
        // a Z suffix. This asserts that the form sends the clock time it was given, with no shift.
        return day + "T14:15:00.000Z";
    }

    @Test
    public void storedActivitysNewDateIsSavedWithItsCustomer() {
        MainActivity main = activities();
        View detail = CrmHost.tapRowTo(main, R.id.recycleActivityList, "Yeni pompa tanıtımı");
        // Waiting for the loaded heading makes sure the form holds the stored record before it is
        // edited.
        CrmHost.waitFor("the detail", () -> CrmHost.texts(detail).contains("Yeni pompa tanıtımı - Yıldız Petrol Ltd. Şti."));
        String date = editDateAndSave(main, detail);
        JsonObject stored = record(CrmHost.stored("activities", "type", "OWN"), "id", "AC1");
        assertEquals(date, stored.get("date").getAsString());
        // The customer code must stay the same after a save that changes only the date.
        assertEquals("C100", stored.getAsJsonObject("relatedCorpOrPerson").get("code").getAsString());
    }

    @Test
    public void newActivitysNewDateIsSavedWithItsCustomerAndResponsible() {
        MainActivity main = activities();
        Dialog dialog = newActivity(main, "Saha denetimi", "Tank kalibrasyonu", 0, "C10");
        // Yıldız Petrol's second contact, Elif Kara
        Spinner responsible = dialog.findViewById(R.id.spinnerCustomerResp);
        // The new activity's customer has at least two contacts, and index 1 selects the second
        // one.
        CrmHost.waitFor("the responsibles", () -> responsible.getAdapter() != null && responsible.getCount() > 1);
        responsible.setSelection(1);
        View detail = CrmHost.tapTo(main, dialog.findViewById(R.id.btn_accept));
        CrmHost.waitFor("the new activity", () -> CrmHost.texts(detail).contains("Tank kalibrasyonu"));
        String date = editDateAndSave(main, detail);
        JsonObject stored = record(CrmHost.stored("activities", "type", "OWN"), "subject", "Saha denetimi");
        assertEquals(date, stored.get("date").getAsString());
        assertEquals("C100", stored.getAsJsonObject("relatedCorpOrPerson").get("code").getAsString());
        // Both the customer and the chosen contact must still be stored after the later date edit.
        assertEquals("CC2", stored.getAsJsonObject("relatedOfComp").get("id").getAsString());
    }

    @Test
    public void activityWhoseRelatedPartyHasNoNameIsListedWithAQuestionMark() {
        // Stores an activity whose related party has an empty name before the screen opens, so
        // that the loaded list includes it.
        app.selfservice.ScreenHost.ask("activityinup", "{\"userId\":\"1001\",\"companyCode\":\"MEP\",\"activity\":{\"id\":\"0\","
                + "\"subject\":\"Bölge toplantısı\",\"status\":\"A2\",\"relatedCorpOrPerson\":{\"id\":\"\",\"code\":\"\",\"name\":\"\"}}}");
        View list = CrmHost.shownScreen(activities());
        CrmHost.scrollTo(list, R.id.recycleActivityList, "Bölge toplantısı");
        // With no name to take a letter from, the row's letter badge shows "?".
        assertEquals("?", CrmHost.text(CrmHost.row(list, R.id.recycleActivityList, "Bölge toplantısı"), R.id.image_letter));
    }

    @Test
    public void swipedActivityIsDeleted() {
        MainActivity main = activities();
        View list = CrmHost.shownScreen(main);
        CrmHost.scrollTo(list, R.id.recycleActivityList, "Bakım sözleşmesi görüşmesi");
        // Swipes the row, answers the question shown by the first text, and waits for the second
        // text to report that the delete is done.
        CrmHost.swipeToDelete(main, list, R.id.recycleActivityList, "Bakım sözleşmesi görüşmesi", "Aktiviteyi Silmek İstediğinize Emin Misiniz?", "Aktivite Silme İşlemi Tamamlandı...");
        // The row must be gone from the shown list and also from the stored activities.
        assertFalse(CrmHost.allRows(list, R.id.recycleActivityList).contains("Bakım sözleşmesi görüşmesi"));
        assertFalse(CrmHost.stored("activities", "type", "OWN").contains("Bakım sözleşmesi görüşmesi"));
    }

    @Test
    public void newVisitPlanIsSentForApprovalAndJoinsThePlanList() {
        MainActivity main = plans();
        // past the list's double-tap guard
        CrmHost.idle(Duration.ofSeconds(2));
        CrmHost.shownScreen(main).findViewById(R.id.fab_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.planName)).setText("Karadeniz Turu");
        ((EditText) dialog.findViewById(R.id.desc)).setText("Samsun ve Trabzon bayileri");
        // Accepting the dialog opens the new plan's detail.
        View plan = CrmHost.tapTo(main, dialog.findViewById(R.id.btn_accept));
        CrmHost.waitFor("the new plan", () -> CrmHost.texts(plan).contains("Samsun ve Trabzon bayileri"));
        // sent for the manager's approval, it is read back with only unlocking offered
        plan.findViewById(R.id.sendAcceptPlan).performClick();
        // Confirms the question that the send button asks.
        CrmHost.confirm();
        // Once the plan is sent, only the unlock control remains and the accept control is hidden.
        CrmHost.waitFor("the plan sent for approval", () -> plan.findViewById(R.id.tvUnlock).isShown());
        assertFalse(plan.findViewById(R.id.tvAcceptPlan).isShown());
        main.onBackPressed();
        CrmHost.waitFor("the plans again", () -> CrmHost.fragment(main) instanceof CrmActivityFragment && CrmHost.shownScreen(main) != null);
        // the user's plans, fetched again by their tab
        CrmHost.shownScreen(main).findViewById(R.id.tabMyTask).performClick();
        CrmHost.waitFor("the new plan in the list", () -> CrmHost.allRows(CrmHost.shownScreen(main), R.id.recyclePlanList).contains("Karadeniz Turu"));
        // The stored status code of a plan that has been sent for approval.
        assertEquals("D", record(CrmHost.stored("visitplans", "type", "OWN"), "name", "Karadeniz Turu").get("status").getAsString());
    }

    @Test
    public void planListsAddButtonAsksForThePlanAddRight() {
        // zeynep.celik may add activities but not visit plans
        MainActivity main = AppStart.passIntro(AppStart.logIn(AppStart.launch(LoginActivity.class), "zeynep.celik",
                AppStart.password("zeynep.celik"), true, IntroActivity.class));
        // Opens the CRM section and its activity tile for this user, without the plan scroll that
        // plans() performs.
        CrmHost.crm(main);
        CrmHost.card(main, R.id.activityLayout);
        // past the list's double-tap guard
        CrmHost.idle(Duration.ofSeconds(2));
        CrmHost.shownScreen(main).findViewById(R.id.fab_add).performClick();
        // The add button is refused with the not-authorised snackbar and no dialog is opened.
        CrmHost.waitFor("the refusal", () -> main.getString(R.string.notAuthMessage).equals(CrmHost.snackbar(main)));
    }

    @Test
    public void swipedVisitPlanIsDeleted() {
        MainActivity main = plans();
        View list = CrmHost.shownScreen(main);
        CrmHost.scrollTo(list, R.id.recyclePlanList, "Ege Bölge Ziyareti");
        CrmHost.swipeToDelete(main, list, R.id.recyclePlanList, "Ege Bölge Ziyareti", "Aktivite Planını Silmek İstediğinize Emin Misiniz?", "Aktivite Planı Silme İşlemi Tamamlandı...");
        assertFalse(CrmHost.allRows(list, R.id.recyclePlanList).contains("Ege Bölge Ziyareti"));
        assertFalse(CrmHost.stored("visitplans", "type", "OWN").contains("Ege Bölge Ziyareti"));
    }

    /** The plan's detail, opened by a tap on its row. */
    private static View plan(MainActivity main, String name, String shown) {
        // Idles past the list's double-tap guard, then waits for the given text so the detail is
        // known to have loaded.
        CrmHost.idle(Duration.ofSeconds(2));
        View plan = CrmHost.tapRowTo(main, R.id.recyclePlanList, name);
        CrmHost.waitFor("the plan", () -> CrmHost.texts(plan).contains(shown));
        return plan;
    }

    @Test
    public void visitPlansExpenseIsAdded() {
        MainActivity main = plans();
        // "Otel konaklama" is one of this plan's existing expenses and marks its loaded detail.
        View plan = plan(main, "Aralık Marmara Turu", "Otel konaklama");
        CrmHost.tapMenu(main, R.id.action_edit);
        plan.findViewById(R.id.ibAddExpenditure).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.spendingAmount)).setText("420");
        ((EditText) dialog.findViewById(R.id.desc)).setText("Yakıt gideri");
        // The expense is accepted from the dialog while the plan is in edit mode.
        dialog.findViewById(R.id.btn_accept).performClick();
        CrmHost.waitFor("the answer", () -> "Harcama Ekleme İşlemi Tamamlandı...".equals(CrmHost.snackbar(main)));
        CrmHost.waitFor("the expense in the plan", () -> CrmHost.texts(plan).contains("Yakıt gideri"));
        // The plan's stored record, fetched by its id, must now include the new expense.
        assertTrue(CrmHost.stored("visitplan", "planId", "VP1").contains("Yakıt gideri"));
    }

    @Test
    public void visitPlansHeaderIsSavedWithItsOwnDatesOnceItsMissingNameIsGiven() {
        MainActivity main = plans();
        View plan = plan(main, "Aralık Marmara Turu", "Otel konaklama");
        CrmHost.tapMenu(main, R.id.action_edit);
        // the owner field offers the persons
        AutoCompleteTextView owner = plan.findViewById(R.id.edtPlanOwner);
        CrmHost.waitFor("the owners", () -> owner.getAdapter() != null && owner.getAdapter().getCount() > 0);
        EditText name = plan.findViewById(R.id.edtPlanName);
        // The name is required, so clearing it makes the first save fail.
        name.setText("");
        CrmHost.tapMenu(main, R.id.action_save);
        // still offered, for the save once the name is given
        assertTrue(((androidx.appcompat.widget.Toolbar) plan.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_save).isVisible());
        name.setText("Aralık Marmara Turu");
        CrmHost.tapMenu(main, R.id.action_save);
        // This save reports through a toast, unlike the expense, which uses a snackbar.
        CrmHost.waitFor("the answer", () -> "Aktivite planı güncellenmiştir.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        JsonObject stored = JsonParser.parseString(CrmHost.stored("visitplan", "planId", "VP1")).getAsJsonObject().getAsJsonObject("visitPlan");
        // The start and end dates are stored as they were loaded, so saving the header does not
        // change them.
        assertEquals("2026-12-14T09:00:00.000Z", stored.get("startDate").getAsString());
        assertEquals("2026-12-18T18:00:00.000Z", stored.get("endDate").getAsString());
    }

    @Test
    public void visitPlansExpenseAsksForAMissingAmountAndTakesADecimalComma() {
        MainActivity main = plans();
        View plan = plan(main, "Aralık Marmara Turu", "Otel konaklama");
        CrmHost.tapMenu(main, R.id.action_edit);
        plan.findViewById(R.id.ibAddExpenditure).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText amount = dialog.findViewById(R.id.spendingAmount);
        ((EditText) dialog.findViewById(R.id.desc)).setText("Otopark");
        // the amount's "0" cleared
        amount.setText("");
        dialog.findViewById(R.id.btn_accept).performClick();
        // The dialog stays open with the error set, and nothing is sent.
        assertTrue(dialog.isShowing() && amount.getError() != null);
        // A comma as the decimal mark must be read as 42.5, not rejected and not read as 425.
        amount.setText("42,5");
        dialog.findViewById(R.id.btn_accept).performClick();
        CrmHost.waitFor("the answer", () -> "Harcama Ekleme İşlemi Tamamlandı...".equals(CrmHost.snackbar(main)));
        JsonObject stored = JsonParser.parseString(CrmHost.stored("visitplan", "planId", "VP1")).getAsJsonObject();
        // Finds the expense by its description in the stored expenditures and compares the amount
        // with a tolerance of 0, so the match must be exact.
        assertEquals(42.5, record(stored.getAsJsonArray("expenditures").toString(), "desc", "Otopark").get("amount").getAsDouble(), 0);
    }
}
