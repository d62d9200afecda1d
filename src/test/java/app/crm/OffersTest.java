package app.crm;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import valvotec.mepsanwflow.R;

/** E23-E27: an offer's detail as the offer list opens it ("offerId", "editMode"), and what it leads to. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class OffersTest {

    private static CrmHost openOffer(String offerId) {
        CrmHost host = CrmHost.open(new OfferDetailFragment(), "offerId", offerId);
        CrmHost.waitFor("the offer", () -> CrmHost.texts(host.screen()).contains("Akaryakıt Pompası 4 Tabancalı"));
        return host;
    }

    @Test
    public void offerPdfIsMailedToTheTypedAddress() {
        CrmHost host = openOffer("OF1");
        host.tapMenu(R.id.action_mail);
        DialogFragment mail = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("screen")
                .getChildFragmentManager().findFragmentByTag("pdfreview");
        View sheet = mail.getView();
        ((EditText) sheet.findViewById(R.id.et_tag)).setText("muhasebe@c100.example\n");
        sheet.findViewById(R.id.bt_submit).performClick();
        CrmHost.confirm();
        CrmHost.waitFor("the answer", () -> "E-Mail gönderim işlemi tamamlandı...".equals(ShadowToast.getTextOfLatestToast()));
    }
}
