/*
 * Handles a tap on the crop dialog's confirm icon. It disables that icon, shows a progress dialog
 * that cannot be cancelled, and starts an asynchronous crop of the fragment's current photo. The
 * result goes to a CropResultCallback that holds this listener, the crop view and the progress
 * dialog, so the later save and upload steps can reach the fragment and close both dialogs.
 */
package app.selfservice;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.isseiaoki.simplecropview.CropImageView;

import valvotec.mepsanwflow.R;

class CropButtonClickListener implements View.OnClickListener
{

    /**
     * Fragment that owns the crop flow. Its photoDialog, photoBitmap and photoUri are read here
     * and by the callbacks that follow the crop.
     */
    final ProfileFragment profileFragment;
    /**
     * Passed unchanged to uploadCroppedBitmap as its screenPosition. showCropDialog gets 0 for a
     * gallery pick and 1 for the other photo sources.
     */
    final int cropFlag;

    CropButtonClickListener( ProfileFragment fragment,int flag )
    {
        this.profileFragment = fragment;
        this.cropFlag = flag;
    }

    @Override
    public void onClick( final View v )
    {
        // Disabling the icon before the crop starts keeps a second tap from launching another crop
        // while this one runs.
        profileFragment.photoDialog.findViewById( R.id.ivChecked ).setEnabled( false );
        profileFragment.photoDialog.findViewById( R.id.ivChecked ).setClickable( false );

        ///////////////////////////////////////////////////////
            /*
                            YÜKLEME İŞLEMİ...
             */
        /////////////////////////////////////////////////////
        final Dialog progressDialog = new Dialog( profileFragment.getActivity() );
        progressDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        progressDialog.setContentView( R.layout.dialog_loading );
        progressDialog.getWindow().setBackgroundDrawableResource( android.R.color.transparent );
        progressDialog.setCancelable( false );

        RelativeLayout layout = progressDialog.findViewById( R.id.lyt_progress );
        TextView messageContent = progressDialog.findViewById( R.id.message );

        messageContent.setText( "İşlem Yapılıyor. Lütfen Bekleyiniz." );
        layout.setAlpha( 1.0f );
        progressDialog.show();

        final CropImageView imageView = profileFragment.photoDialog.findViewById( R.id.cropImageView );
        // The crop source is a new MediaStore copy of photoBitmap made by saveBitmapToUri, not
        // photoUri. The result arrives later on CropResultCallback.
        imageView.crop( profileFragment.saveBitmapToUri( profileFragment.getActivity(),profileFragment.photoBitmap ) ).execute( new CropResultCallback( this,imageView,progressDialog ) );
    }
}
