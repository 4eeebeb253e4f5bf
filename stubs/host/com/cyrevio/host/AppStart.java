// The start: runs the app from its launcher under Robolectric as the phone would, on the contacts of the
// file named by -Dcontacts, and prints each screen's visible texts from the splash to the home screen.
package com.cyrevio.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrevio.MainActivity;
import com.cyrevio.R;
import com.cyrevio.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = Host.boot();
        String file = System.getProperty("contacts", "");
        int count = file.isEmpty() ? 0 : ContactsFile.load(app.getContentResolver(), new File(file));
        System.out.println("Contacts loaded into the phone: " + count);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        print(screen);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        screen = Host.next(screen);
        if (!(screen instanceof MainActivity)) {
            print(screen);
            System.out.println("(pressing Skip)");
            screen.findViewById(R.id.btn_skip).performClick();
            screen = Host.next(screen);
        }
        Activity main = screen;
        Host.runUntil(() -> Host.homeCounted(main));
        print(main);
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        texts(screen.getWindow().getDecorView());
    }

    private static void texts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i));
        }
    }
}
