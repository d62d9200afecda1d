/*
 * Handles the accept button of the map dialog. It copies the three edited fields into the
 * one-element arrays owned by the LocationDialogClickListener, then reveals the location row on
 * the parent dialog and shows the address there. The arrays are shared by reference, so anything
 * else holding them sees the accepted values.
 */
package app.selfservice;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import valvotec.mepsanwflow.R;

class LocationAcceptListener implements View.OnClickListener {

    final LocationDialogClickListener dialogListener;
    final Dialog dialog;
    final AppCompatEditText latitudeText;
    final AppCompatEditText longitudeText;
    final AppCompatEditText addressText;

    LocationAcceptListener(LocationDialogClickListener dialogListener, Dialog dialog, AppCompatEditText latitudeText, AppCompatEditText longitudeText, AppCompatEditText addressText) {
        this.dialogListener = dialogListener;
        this.dialog = dialog;
        this.latitudeText = latitudeText;
        this.longitudeText = longitudeText;
        this.addressText = addressText;
    }

    @Override
    public void onClick(View view) {
        // Dismissing first fires the map dialog's dismiss listener, which pauses and destroys its
        // MapView; the text fields are read after that.
        dialog.dismiss();
        dialogListener.latitudes[0] = latitudeText.getText().toString();
        dialogListener.longitudes[0] = longitudeText.getText().toString();
        dialogListener.addresses[0] = addressText.getText().toString();
        // Makes the parent dialog's location row visible and fills its text with the address, not
        // the coordinates.
        dialogListener.parentDialog.findViewById(R.id.locationLayout).setVisibility(View.VISIBLE);
        ((TextView) dialogListener.parentDialog.findViewById(R.id.textLocation)).setText(addressText.getText().toString());
    }
}
