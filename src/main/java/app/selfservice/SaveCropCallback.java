package app.selfservice;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.IOException;

import app.util2.AppUtils;
import app.util2.UriPathUtils;

/**
 * <p>
 * Bu Class kırpılan dosyayı kaydettiğimiz alan
 * </p>
 */
class SaveCropCallback implements SaveCallback
{

    final CropResultCallback resultCallback;
    final Bitmap croppedBitmap;

    SaveCropCallback( CropResultCallback callback,Bitmap bitmap )
    {
        this.resultCallback = callback;
        this.croppedBitmap = bitmap;
    }

    @Override
    public void onError( Throwable e )
    {
        // Closes both dialogs before reporting. Dismissing photoDialog also runs deleteOldImages
        // through its dismiss listener.
        resultCallback.buttonListener.profileFragment.photoDialog.dismiss();
        resultCallback.dialog.dismiss();
        AppUtils.showErrorSnackbar( resultCallback.buttonListener.profileFragment.getActivity(),e.getMessage() );
    }

    @Override
    public void onSuccess( Uri uri )
    {
        resultCallback.buttonListener.profileFragment.photoDialog.dismiss();
        resultCallback.dialog.dismiss();
        try
        {
            // The bitmap is decoded from the saved URI rather than taken from croppedBitmap, so
            // the upload uses what was written to storage.
            Bitmap selectedImage = MediaStore.Images.Media.getBitmap( resultCallback.buttonListener.profileFragment.getActivity().getContentResolver(),uri );

            // The saved file is removed before the upload; uploadCroppedBitmap needs only the
            // decoded bitmap and photoUri.
            resultCallback.buttonListener.profileFragment.deleteFile( UriPathUtils.getRealPath( resultCallback.buttonListener.profileFragment.getActivity(),uri ) );
            resultCallback.buttonListener.profileFragment.uploadCroppedBitmap( selectedImage,resultCallback.buttonListener.cropFlag );
            // Writes croppedBitmap to a new MediaStore entry through saveBitmapToUri, then deletes
            // the file behind that entry.
            resultCallback.buttonListener.profileFragment.deleteFile( UriPathUtils.getRealPath( resultCallback.buttonListener.profileFragment.getActivity(),resultCallback.buttonListener.profileFragment.saveBitmapToUri( resultCallback.buttonListener.profileFragment.getActivity(),croppedBitmap ) ) );
        }
        catch( IOException e )
        {
            e.printStackTrace();
            AppUtils.showErrorSnackbar( resultCallback.buttonListener.profileFragment.getActivity(),e.getMessage() );
        }
    }
}
