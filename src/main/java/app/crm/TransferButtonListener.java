/*
 * Handles the accept button of the gun setup dialog by asking for confirmation and then collecting
 * every spinner choice from its two flexbox columns. Each spinner becomes its own PumpConfigure,
 * alternately holding an efficiency or a bgd value, and the parity carries on from the first
 * column into the second. A missing choice aborts with an error toast; otherwise
 * ProductConfigFragment.splitPumpConfig joins the values, and saveSubConfig stores them and closes
 * the dialog on success.
 */
package app.crm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.widget.AppCompatSpinner;

import app.util2.AppUtils;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

import valvotec.model.General;
import valvotec.model.PumpConfigure;

class TransferButtonListener implements View.OnClickListener {
    final ProductConfigFragment productConfigFragment;
    final FlexboxLayout flexBoxLayout;
    final FlexboxLayout flexBoxLayout2;
    /**
     * The gun setup dialog itself, handed on so it is dismissed only after a successful save.
     */
    final Dialog utvDialog;

    TransferButtonListener(ProductConfigFragment productConfigFragment, FlexboxLayout flexBoxLayout, FlexboxLayout flexBoxLayout2, Dialog utvDialog) {
        this.productConfigFragment = productConfigFragment;
        this.flexBoxLayout = flexBoxLayout;
        this.flexBoxLayout2 = flexBoxLayout2;
        this.utvDialog = utvDialog;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(productConfigFragment.getActivity());
        builder.setTitle("Ütv Aktarma");
        builder.setMessage("Seçilen ÜTV ayarlarını aktarmak istediğinize emin misiniz?");
        builder.setCancelable(false).setPositiveButton("Evet",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        List<PumpConfigure> subConfigure = new ArrayList<>();
                        // Parity counter shared by both loops: the first spinner of each pair is
                        // stored as efficiency and the second as bgd.
                        int spinnerPosition = 0;
                        for (View myView : flexBoxLayout.getTouchables()) {
                            if (myView instanceof AppCompatSpinner) {
                                AppCompatSpinner s = (AppCompatSpinner) myView;
                                PumpConfigure configure = new PumpConfigure();
                                General efficiency = (General) s.getSelectedItem();
                                // A selection without an id cancels the whole transfer; nothing is
                                // sent and only the confirmation dialog is closed.
                                if (efficiency.getId() == null || efficiency.getId().equals("")) {
                                    AppUtils.showErrorToast(productConfigFragment.getActivity(), "Lütfen ÜTV ayarlarını yapınız...");
                                    dialog.dismiss();
                                    return;
                                } else {
                                    if (spinnerPosition == 0) {
                                        configure.setEfficiency(efficiency.getId());
                                        spinnerPosition++;
                                    } else {
                                        configure.setBgd(efficiency.getId());
                                        spinnerPosition = 0;
                                    }
                                }
                                subConfigure.add(configure);
                            }
                        }
                        // The second column continues the same parity, so both columns together
                        // form one alternating list.
                        for (View myView : flexBoxLayout2.getTouchables()) {
                            if (myView instanceof AppCompatSpinner) {
                                AppCompatSpinner s = (AppCompatSpinner) myView;
                                PumpConfigure configure = new PumpConfigure();
                                General efficiency = (General) s.getSelectedItem();
                                if (efficiency.getId() == null || efficiency.getId().equals("")) {
                                    AppUtils.showErrorToast(productConfigFragment.getActivity(), "Lütfen ÜTV ayarlarını yapınız...");
                                    dialog.dismiss();
                                    return;
                                } else {
                                    if (spinnerPosition == 0) {
                                        configure.setEfficiency(efficiency.getId());
                                        spinnerPosition++;
                                    } else {
                                        configure.setBgd(efficiency.getId());
                                        spinnerPosition = 0;
                                    }
                                }
                                subConfigure.add(configure);
                            }
                        }

                        // An empty list means neither column had a spinner, so nothing is saved.
                        if (!subConfigure.isEmpty()) {
                            String[] configure = productConfigFragment.splitPumpConfig(subConfigure);
                            productConfigFragment.saveSubConfig(configure, utvDialog);
                        } else {
                            AppUtils.showInfoToast(productConfigFragment.getActivity(), "Lütfen ÜTV ayarlarını yapınız...");
                        }
                    }
                }).setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
