/*
 * Handles a grid item's delete button by asking for confirmation in a modal dialog. Only on the
 * positive answer does it forward the captured view, path and position to the adapter's listener.
 */
package app.adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

class DeleteConfirmListener implements View.OnClickListener {

    final ImageGridAdapter adapter;
    final String path;
    final int position;

    DeleteConfirmListener(ImageGridAdapter adapter, String path, int position) {
        this.adapter = adapter;
        this.path = path;
        this.position = position;
    }

    public void onClick(final View view) {
        // With no listener there is nothing to notify, so no dialog is shown.
        if (adapter.clickListener == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        builder.setMessage("Mediayı kaldırmak istediğinize emin misiniz?");
        // Not cancelable, so back or outside taps cannot dismiss the dialog; only a button closes
        // it.
        builder.setCancelable(false).setPositiveButton("Evet", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                adapter.clickListener.onDeleteClick(view, path, position);
            }
        }).setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.create().show();
    }
}
