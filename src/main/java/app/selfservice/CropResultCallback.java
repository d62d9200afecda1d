/*
 * Receives the result of the asynchronous crop started by CropButtonClickListener. On success it
 * saves the cropped bitmap to the fragment's photoUri and hands off to SaveCropCallback. On
 * failure it closes the crop and progress dialogs and shows an error snackbar.
 */
package app.selfservice;

import android.app.Dialog;
import android.graphics.Bitmap;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;

import app.util2.AppUtils;

class CropResultCallback implements CropCallback
{

    final CropButtonClickListener buttonListener;
    final CropImageView cropView;
    final Dialog dialog;

    /**
     * <p>
     * Class 'yı Çağırdığı yerde kendi içinde parametreye atanan değerleri buradaki
     * değişkenlere atadık
     * </p>
     */
    CropResultCallback( CropButtonClickListener listener,CropImageView view,Dialog d )
    {
        this.buttonListener = listener;
        this.cropView = view;
        this.dialog = d;
    }

    @Override
    public void onSuccess( final Bitmap bitmap )
    {
        // The save target is photoUri, so saving starts only when that URI is set.
        if( buttonListener.profileFragment.photoUri != null ) //crop başarıyla biterse
        {
            //imageview'dan crop işlemini alıyoruz
            cropView.save( bitmap )
                    .execute( buttonListener.profileFragment.photoUri,new SaveCropCallback( this,bitmap ) );
        }
    }

    @Override
    public void onError( Throwable e )
    {
        // Dismissing photoDialog also fires its dismiss listener, which runs deleteOldImages on
        // the fragment.
        buttonListener.profileFragment.photoDialog.dismiss();
        dialog.dismiss();
        AppUtils.showErrorSnackbar( buttonListener.profileFragment.getActivity(),"Resim kırpma işlemi başarısız!" );
    }
}
