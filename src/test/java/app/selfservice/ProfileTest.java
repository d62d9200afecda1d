/*
 * Opens my profile from the dashboard and checks its sections, social media link, hierarchy, photo
 * and business card against what the screens show and what ScreenHost.ask reads from the server.
 * openProfile waits until my e-mail is shown, myCard opens the card from the toolbar menu's first
 * item, and myPhotoColor reads the centre pixel of the kept photo file. Photo and card tests grant
 * storage permissions before opening the profile; the @After method calls CrmHost.release after
 * each test.
 */
package app.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import app.crm.CrmHost;
import valvotec.mepsanwflow.R;

/** My profile (the drawer's profile row), its photo and my business card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ProfileTest {

    @After
    public void release() {
        CrmHost.release();
    }

    /**
     * The profile is ready once its e-mail field shows my address, so every test starts from
     * filled data.
     */
    private static ScreenHost openProfile() {
        ScreenHost host = ScreenHost.fromDashboard(R.id.profile_lay);
        ScreenHost.waitFor("my profile", () -> "ahmet.yilmaz@company.example".equals(CrmHost.text(host.screen(), R.id.pr_email)));
        return host;
    }

    @Test
    public void showsTheAssetsAssignedToMe() {
        View root = openProfile().screen();
        ListView sections = root.findViewById(R.id.settingList);
        // Position 1 of the section list must be the presence entry, which the click below opens.
        assertEquals(root.getResources().getString(R.string.profilePresence), sections.getItemAtPosition(1));
        // performItemClick with position 1 and id 1 opens that section.
        sections.performItemClick(null, 1, 1);
        ScreenHost.waitFor("my assets", () -> ScreenHost.rows(root, R.id.personelTrack).contains("34 MEP 101"));
        List<String> others = ScreenHost.rows(root, R.id.personelOtherPresence);
        // Both other assets must be listed, not just the vehicle plate above.
        assertTrue(others.toString(), others.contains("DM-1029") && others.contains("TL-5531"));
    }

    /** My LinkedIn link, edited in its dialog after the shown base address, is stored and offered again. */
    @Test
    public void editsMySocialMediaLink() {
        ScreenHost host = openProfile();
        host.screen().findViewById(R.id.ic_linkedin).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the base address, and the typed user name is stored after it.
        assertEquals("https://www.linkedin.com/in/", CrmHost.text(dialog.getWindow().getDecorView(), R.id.tvURL));
        ((EditText) dialog.findViewById(R.id.socialUsername)).setText("ahmet-yilmaz");
        dialog.findViewById(R.id.btn_accept).performClick();
        ScreenHost.waitFor("the saved link", () -> "Sosyal Medya Bilgisi Güncellenmiştir.".equals(host.snackbar()));
        // The server copy of profile P1001 must hold the full link.
        assertTrue(ScreenHost.ask("profiledetail", "{\"personCode\":\"P1001\"}").contains("https://www.linkedin.com/in/ahmet-yilmaz"));

        ScreenHost.waitFor("the link offered again", () -> { // once the profile is read again
            // Each poll opens a new dialog and dismisses it; getLatestDialog still returns that
            // dismissed dialog, whose field shows the name once the profile was read again.
            host.screen().findViewById(R.id.ic_linkedin).performClick();
            ShadowDialog.getLatestDialog().dismiss();
            return "ahmet-yilmaz".equals(CrmHost.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.socialUsername));
        });
    }

    /** Read again after a saved link, my hierarchy (manager, me, my staff) still shows each row once. */
    @Test
    public void myHierarchyShowsEachRowOnceAfterALinkIsSaved() {
        ScreenHost host = openProfile();
        android.widget.LinearLayout hierarchy = host.screen().findViewById(R.id.hier_holder);
        ScreenHost.waitFor("my hierarchy", () -> hierarchy.getChildCount() > 0);
        // The row count before the save is kept to compare with the count after the profile is
        // read again.
        int rows = hierarchy.getChildCount();
        host.screen().findViewById(R.id.ic_linkedin).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.socialUsername)).setText("ahmet-y");
        dialog.findViewById(R.id.btn_accept).performClick();
        // The same open, dismiss and read loop proves the profile was re-read before the rows are
        // counted.
        ScreenHost.waitFor("the profile read again", () -> {
            host.screen().findViewById(R.id.ic_linkedin).performClick();
            ShadowDialog.getLatestDialog().dismiss();
            return "ahmet-y".equals(CrmHost.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.socialUsername));
        });
        assertEquals(rows, hierarchy.getChildCount());
    }

    /** The color of the photo the profile keeps of me (its private copy), or 0 when it has none. */
    private static int myPhotoColor() {
        // decodeFile gives null for a missing or unreadable file, which makes this return 0.
        Bitmap photo = BitmapFactory.decodeFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "1001.png").getPath());
        // The centre pixel of a 40x40 image is (20, 20).
        return photo == null ? 0 : photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
    }

    /** A photo picked from the gallery becomes mine; reset, the default one comes back. */
    @Test
    public void changesMyPhotoAndResetsItToTheDefault() throws IOException {
        // Picking from storage needs these permissions granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ScreenHost host = openProfile();
        // The PNG is lossless, so every pixel of the saved red image stays pure red.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "red.png");
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        host.screen().findViewById(R.id.prof_image).performClick();
        // The storage option starts an activity for a result; the result is fed back below.
        ShadowDialog.getLatestDialog().findViewById(R.id.lyt_storage).performClick();
        Activity main = host.activity();
        // getNextStartedActivityForResult returns the chooser started by that click, and
        // receiveResult answers it with the file's URI.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The crop dialog must be the latest dialog and be showing before its confirm icon is
        // clicked.
        ScreenHost.waitFor("the crop dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.ivChecked) != null
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.ivChecked).performClick();
        ScreenHost.waitFor("the changed photo", () -> "Profil Fotoğrafı Değiştirilmiştir.".equals(host.snackbar()));
        // No toast may appear while the photo is changed.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        host.screen().findViewById(R.id.prof_image).performClick();
        // Reset also asks for confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.lyt_reset).performClick();
        ScreenHost.confirm();
        // The reset's snackbar shows once the earlier one has left, and may leave again before the
        // default photo has arrived: each is kept as it is seen.
        String[] resetSnackbar = new String[1];
        ScreenHost.waitFor("the default photo and its snackbar, shown once the earlier one has left", () -> {
            String shown = host.snackbar();
            if (shown != null && !"Profil Fotoğrafı Değiştirilmiştir.".equals(shown)) {
                resetSnackbar[0] = shown;
            }
            // Done only once the kept photo's centre is grey (158, 158, 158) and a reset snackbar
            // has been seen.
            return myPhotoColor() == Color.rgb(158, 158, 158) && resetSnackbar[0] != null;
        });
        assertEquals("Resminiz varsayılan olarak ayarlandı.", resetSnackbar[0]);
    }

    /** My business card, from my profile's menu: edited, saved, and its image saved and opened. */
    @Test
    public void editsAndSavesMyBusinessCard() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ScreenHost host = openProfile();
        Toolbar bar = host.screen().findViewById(R.id.toolbar);
        // Rebuilding the options menu and idling 50 ms fills the toolbar, so item 0 can be checked
        // and clicked.
        host.activity().invalidateOptionsMenu();
        ScreenHost.idle(Duration.ofMillis(50));
        assertEquals(bar.getResources().getString(R.string.dijital_kartvizit), String.valueOf(bar.getMenu().getItem(0).getTitle()));
        // performIdentifierAction runs item 0 as if it were tapped, opening the card.
        bar.getMenu().performIdentifierAction(bar.getMenu().getItem(0).getItemId(), 0);
        // The card is ready when the title field shows the stored title.
        ScreenHost.waitFor("my card", () -> host.screen().findViewById(R.id.unvan_textview) != null
                && "Satış Müdürü".equals(CrmHost.text(host.screen(), R.id.unvan_textview)));
        View card = host.screen();

        card.findViewById(R.id.bussiness_card_edit_button).performClick();
        ((EditText) card.findViewById(R.id.etUnvan)).setText("Bölge Satış Müdürü");
        card.findViewById(R.id.bussiness_card_save).performClick();
        // The card shows the new title after saving, and the server copy of user 1001 holds it
        // too.
        ScreenHost.waitFor("the saved card", () -> "Bölge Satış Müdürü".equals(CrmHost.text(card, R.id.unvan_textview)));
        assertTrue(ScreenHost.ask("getbussinesscard", "{\"userId\":\"1001\"}").contains("Bölge Satış Müdürü"));

        // as on a device, the public Pictures folder lies in external storage (Robolectric keeps them apart)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // Clearing earlier started activities makes getNextStartedActivity below return the one
        // started by the image save.
        shadowOf(host.activity()).clearNextStartedActivities();
        card.findViewById(R.id.card_image_save).performClick();
        // Saving the image shows a toast with the saveed string.
        assertEquals(card.getResources().getString(R.string.saveed), ShadowToast.getTextOfLatestToast());
        Intent view = shadowOf(host.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent opens the saved image, whose path ends in .jpg.
        assertTrue(view.getData().getPath(), view.getData().getPath().endsWith(".jpg"));
    }

    /** My business card from my profile's menu, once its company is shown. */
    private static View myCard(ScreenHost host) {
        // Same menu steps as the card test; the card counts as ready once its company name is
        // non-empty.
        host.activity().invalidateOptionsMenu();
        ScreenHost.idle(Duration.ofMillis(50));
        Toolbar bar = host.screen().findViewById(R.id.toolbar);
        bar.getMenu().performIdentifierAction(bar.getMenu().getItem(0).getItemId(), 0);
        ScreenHost.waitFor("my card", () -> host.screen().findViewById(R.id.company_name_textview) != null
                && !CrmHost.text(host.screen(), R.id.company_name_textview).isEmpty());
        return host.screen();
    }

    /** A card of another company than the list's first keeps that company when saved again. */
    @Test
    public void myBusinessCardKeepsItsCompanyWhenSavedAgain() {
        ScreenHost host = openProfile();
        View card = myCard(host);
        card.findViewById(R.id.bussiness_card_edit_button).performClick();
        ((android.widget.Spinner) card.findViewById(R.id.spinnerCompany)).setSelection(1); // Firma B
        ((EditText) card.findViewById(R.id.etAddress)).setText("Tuzla OSB 2, İstanbul");
        // The wait uses the address because it changes on save, and the company is checked
        // afterwards.
        card.findViewById(R.id.bussiness_card_save).performClick();
        ScreenHost.waitFor("the saved card", () -> "Tuzla OSB 2, İstanbul".equals(CrmHost.text(card, R.id.address_textview)));
        assertEquals("Firma B", CrmHost.text(card, R.id.company_name_textview));
        host.activity().onBackPressed();
        // Back must lead to the profile before the card is opened again.
        ScreenHost.waitFor("my profile", () -> host.screen() != null && host.screen().findViewById(R.id.pr_email) != null);
        // opened again, the card is saved with another address only
        View again = myCard(host);
        again.findViewById(R.id.bussiness_card_edit_button).performClick();
        ((EditText) again.findViewById(R.id.etAddress)).setText("Tuzla OSB 3, İstanbul");
        again.findViewById(R.id.bussiness_card_save).performClick();
        ScreenHost.waitFor("the card saved again", () -> "Tuzla OSB 3, İstanbul".equals(CrmHost.text(again, R.id.address_textview)));
        // Saved again with only a new address, the card must still show Firma B.
        assertEquals("Firma B", CrmHost.text(again, R.id.company_name_textview));
    }
}
