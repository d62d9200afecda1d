package valvotec.mepsanwflow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import valvotec.tutorial.IntroActivity;

/**
 * The README's start command (mvn -B -q test -Dtest=RunApp): starts the server's stand-in, runs
 * the app from SplashActivity with a user from its data (-Dapp.user, default ahmet.yilmaz; its
 * password comes from stubs/data/users.json), prints each screen's title and texts and saves the
 * dashboard as target/dashboard.png. Not a test: surefire's default name patterns leave it out
 * of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class RunApp {

    @Test
    public void run() throws IOException {
        String user = System.getProperty("app.user", AppStart.USER);
        String password = AppStart.password(user);

        LoginActivity login = AppStart.launch(LoginActivity.class);
        print(login);
        IntroActivity intro = AppStart.logIn(login, user, password, false, IntroActivity.class);
        print(intro);
        MainActivity main = AppStart.passIntro(intro);
        AppStart.idle(Duration.ofSeconds(3));
        print(main);

        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/dashboard.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
