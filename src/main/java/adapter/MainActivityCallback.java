package adapter;

import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * What the fragments ask of the main activity: open a screen by its key, open a list of a type,
 * show the user's photo in the drawer.
 */
public interface MainActivityCallback {

    void navigateTo(String key, Bundle data);

    void openListByType(String listType, String type, Bundle data);

    void setProfileImage(Bitmap image);

    default void openScreen(String listType, String type, Bundle data) {
        openListByType(listType, type, data);
    }

    default void onProfilePhotoLoaded(Bitmap image) {
        setProfileImage(image);
    }
}
