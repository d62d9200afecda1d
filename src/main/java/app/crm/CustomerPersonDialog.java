/*
 * Shows a contact person's details in a borderless, transparent dialog filled from the fragment's
 * arguments bundle, and offers actions on the shown values. onCreateDialog inflates the layout,
 * binds the views to fields and fills them from the argument strings. It hides the rows of absent
 * phone, fax, mail, website and description values, then wires the click handlers. A long press
 * copies a value to the clipboard, and tapping a call, SMS, mail or website icon hands the view's
 * current text to another app through an Intent. onCreate asks for the call permission early so
 * that a later call tap can go straight through.
 */
package app.crm;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.util2.AppUtils;

import androidx.core.app.ActivityCompat;

import valvotec.mepsanwflow.R;

public class CustomerPersonDialog extends DialogFragment {

    /**
     * Views found in onCreateDialog; the click listeners read their current text at click time
     * rather than the original argument values.
     */
    TextView personName;
    TextView title;
    TextView tcNo;
    TextView location;
    TextView gender;
    TextView addUser;
    TextView desc;
    TextView telephone;
    TextView telephone2;
    TextView telephone3;
    TextView fax;
    TextView fax2;
    TextView mail;
    TextView website;
    TextView semt;
    TextView city;
    TextView country;


    /**
     * Places a call directly through ACTION_CALL, which needs the CALL_PHONE runtime permission.
     * If it is not granted, the method requests it with code 1 and returns without calling, so the
     * user has to tap again after granting. The phone string follows the tel: prefix unchanged.
     */
    private void callPhone(String phone){

        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:"+phone));

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 1);
            return;
        }
        getContext().startActivity(intent);

    }

    /**
     * Puts the text on the system clipboard as plain text labelled "data" and shows an info toast.
     * If the clipboard service is unavailable, nothing is copied and no toast appears.
     */
    private void copyToClipboard(String text){
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("data", text);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            AppUtils.showInfoToast(getActivity(),"Panoya Kopyalandı...");
        }
    }

    /**
     * Returns a fixed placeholder for null, empty or whitespace-only text; for example "  " trims
     * to empty and yields the placeholder. Any other text is returned untrimmed.
     */
    private String textOrUndefined(String text){
        if (text ==null || TextUtils.isEmpty(text.trim())){
            return "Tanımlı Değil";
        }
        else{
            return text;
        }
    }

    /**
     * Opens a chooser of apps that accept ACTION_SEND with this address prefilled as the only
     * recipient. No subject or body is set, and the MIME type limits the chooser to apps that
     * handle it.
     */
    private void sendMail(String recipient){

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/html");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});

        getContext().startActivity(Intent.createChooser(i, "Mail Gönder"));
    }

    private void openWebsite(String url){
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getActivity().startActivity(viewIntent);
    }
    /**
     * Opens a messaging app on the given number using the SMS MIME type, with the number in the
     * "address" extra. Unlike callPhone this needs no permission, because the user sends the
     * message from the other app.
     */
    public void sendSms(String phone){

        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.setType("vnd.android-dir/mms-sms");
        intent.putExtra("address", phone);
        startActivity(intent);
    }
    /**
     * Requests CALL_PHONE as soon as the fragment is created, using the same request code 1 as
     * callPhone, so the grant can already be in place when a phone icon is tapped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {

                }
                return;
            }
        }
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflates against a throwaway LinearLayout so the root's layout params are resolved
        // without attaching the view; the Dialog takes the view later through setContentView.
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.fragment_customer_persondet, new LinearLayout(getActivity()), false);

        personName = contentView.findViewById(R.id.personName);
        title = contentView.findViewById(R.id.title);
        tcNo = contentView.findViewById(R.id.tcNo);
        location = contentView.findViewById(R.id.location);
        gender = contentView.findViewById(R.id.gender);
        addUser = contentView.findViewById(R.id.addUser);
        desc = contentView.findViewById(R.id.desc);
        telephone = contentView.findViewById(R.id.telephone);
        telephone2 = contentView.findViewById(R.id.telephone2);
        telephone3 = contentView.findViewById(R.id.telephone3);
        fax = contentView.findViewById(R.id.fax);
        fax2 = contentView.findViewById(R.id.fax2);
        mail = contentView.findViewById(R.id.mail);
        website = contentView.findViewById(R.id.website);
        semt = contentView.findViewById(R.id.semt);
        city = contentView.findViewById(R.id.city);
        country = contentView.findViewById(R.id.country);

        contentView.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        //region Setting up Texts
        String tmpTelephone=null;
        String tmpTelephone2=null;
        String tmpTelephone3=null;
        String tmpFax=null;
        String tmpFax2=null;
        String tmpMail=null;
        String tmpWeb=null;
        String tmpDesc=null;

        // Without arguments every contact value stays null, and each optional row below is then
        // hidden.
        if (getArguments()!=null){
            tmpTelephone=getArguments().getString("telephone");
            tmpTelephone2=getArguments().getString("telephone2");
            tmpTelephone3=getArguments().getString("telephone3");
            tmpFax=getArguments().getString("fax");
            tmpFax2=getArguments().getString("fax2");
            tmpMail=getArguments().getString("mail");
            tmpWeb =getArguments().getString("web");
            tmpDesc=getArguments().getString("desc");
        }

        // The whole phone section is hidden only when all three numbers are null or empty. Each
        // number's own row is then hidden or filled separately, so a single present number keeps
        // the section with just its own row.
        if ((tmpTelephone==null || TextUtils.isEmpty(tmpTelephone))
                && (tmpTelephone2==null || TextUtils.isEmpty(tmpTelephone2))
                && (tmpTelephone3==null || TextUtils.isEmpty(tmpTelephone3)))
            contentView.findViewById(R.id.mainTelephoneLayout).setVisibility(View.GONE);
        if (tmpTelephone==null || TextUtils.isEmpty(tmpTelephone))
            contentView.findViewById(R.id.telephoneLayout).setVisibility(View.GONE);
        else
            telephone.setText(tmpTelephone);

        if (tmpTelephone2==null || TextUtils.isEmpty(tmpTelephone2))
            contentView.findViewById(R.id.telephone2Layout).setVisibility(View.GONE);
        else
            telephone2.setText(tmpTelephone2);

        if (tmpTelephone3==null || TextUtils.isEmpty(tmpTelephone3))
            contentView.findViewById(R.id.telephoneLayout3).setVisibility(View.GONE);
        else
            telephone3.setText(tmpTelephone3);

        // Both fax values share one row and the fax text view. If both are empty the row is
        // hidden; otherwise the first fax is shown when present, with the second as fallback. For
        // example, fax empty and fax2 "123" shows "123".
        if ((tmpFax==null || TextUtils.isEmpty(tmpFax)) && (tmpFax2==null || TextUtils.isEmpty(tmpFax2)))
            contentView.findViewById(R.id.faxLayout).setVisibility(View.GONE);
        else {
            if (tmpFax==null || TextUtils.isEmpty(tmpFax))
                fax.setText(tmpFax2);
            else
                fax.setText(tmpFax);
        } //fax == null ve fax2 null değil - fax != null ve fax2 null

        if (tmpMail==null || TextUtils.isEmpty(tmpMail))
            contentView.findViewById(R.id.mailLayout).setVisibility(View.GONE);
        else
            mail.setText(tmpMail);

        if (tmpWeb==null || TextUtils.isEmpty(tmpWeb))
            contentView.findViewById(R.id.webLayout).setVisibility(View.GONE);
        else
            website.setText(tmpWeb);

        // These fields are always shown, with the placeholder standing in for missing or blank
        // values.
        personName.setText(textOrUndefined(getArguments().getString("personName")));
        title.setText(textOrUndefined(getArguments().getString("title")));

        tcNo.setText(textOrUndefined(getArguments().getString("tcNo")));
        location.setText(textOrUndefined(getArguments().getString("location")));

        gender.setText(textOrUndefined(getArguments().getString("gender")));

        if (tmpDesc==null || TextUtils.isEmpty(tmpDesc))
            contentView.findViewById(R.id.descLayout).setVisibility(View.GONE);
        else
            desc.setText(tmpDesc);

        // The location parts are set as they are, without the placeholder, so a missing value
        // leaves its text view empty.
        semt.setText(getArguments().getString("semt"));
        city.setText(getArguments().getString("city"));
        country.setText(getArguments().getString("country"));
        //endregion

        //region Adding Click Events
        telephone.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Copies whatever the view currently shows. Returning true marks the long press as
                // handled, so it does not also fire a click.
                TextView t = (TextView)view;
                copyToClipboard(t.getText().toString());
                return true;
            }
        });

        telephone2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                TextView t = (TextView)view;
                copyToClipboard(t.getText().toString());
                return true;
            }
        });

        telephone3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                TextView t = (TextView)view;
                copyToClipboard(t.getText().toString());
                return true;
            }
        });

        fax.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                TextView t = (TextView)view;
                copyToClipboard(t.getText().toString());
                return true;
            }
        });

        fax2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                TextView t = (TextView)view;
                copyToClipboard(t.getText().toString());
                return true;
            }
        });

        mail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                TextView t = (TextView)view;
                copyToClipboard(t.getText().toString());
                return true;
            }
        });

        website.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                openWebsite("http://" + website.getText().toString().replace("http://","").replace("https://",""));
            }


        });
        // Each call icon acts on its matching number view, trimmed of surrounding spaces; a hidden
        // row's view still holds its empty text.
        contentView.findViewById(R.id.phone1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                callPhone(telephone.getText().toString().trim());
            }

        });
        contentView.findViewById(R.id.phone2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                callPhone(telephone2.getText().toString().trim());
            }

        });
        contentView.findViewById(R.id.phone3).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                callPhone(telephone3.getText().toString().trim());
            }

        });
        // The SMS icons mirror the call icons, one per number, using the same trimmed text.
        contentView.findViewById(R.id.sms1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendSms(telephone.getText().toString().trim());
            }

        });
        contentView.findViewById(R.id.sms2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendSms(telephone2.getText().toString().trim());
            }

        });
        contentView.findViewById(R.id.sms3).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendSms(telephone3.getText().toString().trim());
            }

        });
        // Tapping the mail icon composes a message to the shown address, while long-pressing the
        // address text copies it instead.
        contentView.findViewById(R.id.mailImage).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendMail(mail.getText().toString().trim());
            }

        });
        //endregion


        Dialog dialog = new Dialog(getActivity());
        // The title feature has to be requested before setContentView, or Android throws. The
        // transparent background lets the layout's own shape show without the default dialog
        // frame.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(contentView);

        return dialog;
    }
}
