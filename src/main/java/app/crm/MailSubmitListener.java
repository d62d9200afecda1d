/*
 * Submit handler of the mail dialog. It checks every chip in the fragment's tag view as an email
 * address, then opens a confirmation dialog whose buttons are ConfirmListener, which sends, and
 * CancelListener, which only closes the confirmation.
 */
package app.crm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import app.util2.AppUtils;

import com.hootsuite.nachos.chip.Chip;

import java.util.ArrayList;
import java.util.List;

class MailSubmitListener implements View.OnClickListener {
    final PaymentsFragment fragment;
    final Dialog dialog;
    final EditText descInput;
    final String orderId;

    MailSubmitListener(PaymentsFragment fragment, Dialog dialog, EditText descInput, String orderId) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.descInput = descInput;
        this.orderId = orderId;
    }

    @Override
    public void onClick(View view) {
        // With no chips at all, only an error toast is shown and nothing is sent.
        if (fragment.mailTags.getAllChips().size() > 0) {
            List<Chip> chips = fragment.mailTags.getAllChips();

            List<String> mails = new ArrayList<>();
            // One invalid chip aborts the whole submit with an info toast, so a partial list is
            // never confirmed. Chips that pass are trimmed before they are collected.
            for (Chip chip : chips) {
                if (AppUtils.isValidEmail(chip.getText())) {
                    mails.add(chip.getText().toString().trim());
                } else {
                    AppUtils.showInfoToast(fragment.getActivity(), "Mail Listenizde Geçersiz Mailler Mevcut!");
                    return;
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            builder.setTitle("Mail Gönderme Onayı");
            builder.setMessage("Seçilen kişilere mail göndermek istediğinize emin misiniz?");
            // The confirmation cannot be dismissed by back or by touching outside, so one of its
            // two buttons must close it.
            builder.setCancelable(false).setPositiveButton("Evet", new ConfirmListener(this, mails)).setNegativeButton("Vazgeç", new CancelListener(this));
            builder.create().show();
        } else {
            AppUtils.showErrorToast(fragment.getActivity(), "Lütfen mail gönderilecek kullanıcıları ekleyiniz!!!");
        }
    }
}
