/*
 * Stand-in for the Play Store app's in-app update service, which can't run here: Play's
 * app-update library binds to the Play Store (com.android.vending, signed by Google) on a device.
 * A Robolectric shadow of AppUpdateManagerFactory.create (declared in robolectric.properties)
 * hands the app the library's own FakeAppUpdateManager, one per application, answering in the
 * Play Store's place. It answers "no update available" for the installed version; only a test's
 * own call (manager().setUpdateAvailable(..)) sets otherwise.
 */
package standin.google;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import app.util2.DeviceUtils;

@Implements(value = AppUpdateManagerFactory.class, isInAndroidSdk = false)
public class PlayStoreUpdateShadow {

    private static Context app;
    private static FakeAppUpdateManager manager;

    @Implementation
    protected static AppUpdateManager create(Context context) {
        return manager(context.getApplicationContext());
    }

    /** The Play Store's answer for the running application. */
    public static FakeAppUpdateManager manager() {
        return manager(RuntimeEnvironment.getApplication());
    }

    private static synchronized FakeAppUpdateManager manager(Context application) {
        if (app != application) { // each test runs a new application
            app = application;
            manager = new FakeAppUpdateManager(application);
            manager.setUpdateAvailable(DeviceUtils.getVersionCode(application)); // the installed version is the newest
            manager.setUpdateNotAvailable();
        }
        return manager;
    }
}
