package app.crm;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.github.mikephil.charting.charts.PieChart;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import valvotec.mepsanwflow.R;

/**
 * Part E1, activities and visit plans (E33-E38, E40), opened in CrmHost as MainActivity's
 * navigateTo("activity") opens the list (the user under "user").
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSpinnerShadow.class)
public class ActivitiesTest {

    @After
    public void networkOff() {
        E1Views.networkOff();
    }


    @Test
    public void activityListShowsTheUsersActivitiesAndOpensOnesDetail() {
        CrmHost host = E1Views.open(new CrmActivityFragment());
        View root = host.screen();
        E1Views.waitForText(root, "Yeni pompa tanıtımı");
        // a tap opens the activity's detail (E37), read from the server
        E1Views.clickRow(root.findViewById(R.id.recycleActivityList), "Yeni pompa tanıtımı");
        View detail = E1Views.current(host);
        E1Views.waitForText(detail, "Yeni pompa tanıtımı - Yıldız Petrol Ltd. Şti.");
    }

    @Test
    public void visitPlanListOpensThePlanWithItsActivities() {
        CrmHost host = E1Views.open(new CrmActivityFragment());
        View root = host.screen();
        E1Views.waitForText(root, "Yeni pompa tanıtımı");
        // the toolbar's title spinner: position 0 is the visit plans (it starts there while the
        // activities are shown, so the user picks another position first)
        Spinner title = root.findViewById(R.id.spinnerTitle);
        title.setSelection(1);
        CrmHost.idle(java.time.Duration.ofMillis(200));
        title.setSelection(0);
        E1Views.waitForText(root, "Aralık Marmara Turu");
        E1Views.clickRow(root.findViewById(R.id.recyclePlanList), "Aralık Marmara Turu");
        View plan = E1Views.current(host);
        E1Views.waitForText(plan, "İstanbul ve Bursa istasyon ziyaretleri");
    }

    @Test
    public void activityAnalysisChartsTheStatusesOfTheUsersActivities() {
        CrmHost host = E1Views.open(new ActivityAnalyzeFragment());
        View root = host.screen();
        PieChart status = root.findViewById(R.id.chartStatus);
        CrmHost.waitFor("the status chart", () -> status.getData() != null);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < status.getData().getDataSetByIndex(0).getEntryCount(); i++) {
            labels.add(((com.github.mikephil.charting.data.PieEntry) status.getData().getDataSetByIndex(0).getEntryForIndex(i)).getLabel());
        }
        assertTrue(labels.toString(), labels.contains("Tamamlandı"));
        assertTrue(labels.toString(), labels.contains("Devam Ediyor"));
        assertTrue(status.isShown());
    }

    @Test
    public void newVisitPlanIsStoredAndSentForManagerApproval() {
        CrmHost host = E1Views.open(new CrmActivityFragment());
        View root = host.screen();
        E1Views.waitForText(root, "Yeni pompa tanıtımı");
        Spinner title = root.findViewById(R.id.spinnerTitle);
        title.setSelection(1);
        CrmHost.idle(Duration.ofMillis(200));
        title.setSelection(0);
        E1Views.waitForText(root, "Aralık Marmara Turu");
        root.findViewById(R.id.fab_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.planName)).setText("Karadeniz Turu");
        ((EditText) dialog.findViewById(R.id.desc)).setText("Samsun ve Trabzon bayileri");
        dialog.findViewById(R.id.btn_accept).performClick();
        // the stored plan opens, read back from the server
        CrmHost.waitFor("the new plan", () -> host.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame) instanceof VisitPlanDetailFragment);
        View plan = E1Views.current(host);
        E1Views.waitForText(plan, "Samsun ve Trabzon bayileri");

        plan.findViewById(R.id.sendAcceptPlan).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // reloaded from the server with the new status: only unlocking is offered now
        CrmHost.waitFor("the plan sent for approval", () -> {
            E1Views.layout(plan);
            return plan.findViewById(R.id.tvUnlock).isShown();
        });
        assertTrue(!plan.findViewById(R.id.tvAcceptPlan).isShown());
    }

    @Test
    public void swipedActivityIsDeletedOnTheServer() {
        CrmHost host = E1Views.open(new CrmActivityFragment());
        View root = host.screen();
        E1Views.waitForText(root, "Bakım sözleşmesi görüşmesi");
        E1Views.swipeRowLeft(root.findViewById(R.id.recycleActivityList), "Bakım sözleşmesi görüşmesi");
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // a new list from the server no longer holds it
        CrmHost.idle(Duration.ofSeconds(1));
        View again = E1Views.open(new CrmActivityFragment()).screen();
        E1Views.waitForText(again, "Yeni pompa tanıtımı");
        assertTrue(!E1Views.showsText(again, "Bakım sözleşmesi görüşmesi"));
    }

    @Test
    public void newActivityForACompanyIsStoredAndOpens() {
        CrmHost host = E1Views.open(new CrmActivityFragment());
        View root = host.screen();
        E1Views.waitForText(root, "Yeni pompa tanıtımı");
        CrmHost.idle(Duration.ofSeconds(2));
        root.findViewById(R.id.fab_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View form = dialog.getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.activitySubject)).setText("Kampanya görüşmesi");
        ((EditText) dialog.findViewById(R.id.desc)).setText("Kış kampanyası fiyatları");
        ((EditText) dialog.findViewById(R.id.activityLocation)).setText("Bursa");
        Spinner type = dialog.findViewById(R.id.spinnerType);
        Spinner location = dialog.findViewById(R.id.spinnerLocation);
        CrmHost.waitFor("the activity lists", () -> {
            E1Views.layout(form);
            return type.getCount() > 1 && location.getCount() > 1;
        });
        type.setSelection(1);
        location.setSelection(1);
        // the company is picked from the suggestions to the typed text
        AutoCompleteTextView customer = dialog.findViewById(R.id.customerName);
        customer.setText("ANA");
        CrmHost.waitFor("the company suggestions", () -> {
            E1Views.layout(form);
            return customer.getAdapter() != null && customer.getAdapter().getCount() > 0;
        });
        customer.getOnItemClickListener().onItemClick(null, null, 0, 0);
        CrmHost.idle(Duration.ofMillis(500));
        E1Views.layout(form);
        dialog.findViewById(R.id.btn_accept).performClick();
        // the stored activity opens, read back from the server
        CrmHost.waitFor("the new activity", () -> host.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame) instanceof ActivityDetailFragment);
        E1Views.waitForText(E1Views.current(host), "Kış kampanyası fiyatları");
    }
}
