package com.galmezo.petpartner;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command (mvn test -Dtest=StartApp): starts the app from its launcher
 * activity with the backend stand-in running, follows each screen the app opens on its own, and
 * writes each as target/screens/NN-Activity.png with its visible text beside it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        File dir = new File("target/screens");
        AppRunner runner = new AppRunner();
        try {
            Activity activity = runner.launch();
            for (int n = 1; activity != null && n <= 10; n++) {
                String name = String.format("%02d-%s", n, activity.getClass().getSimpleName());
                runner.capture(dir, name);
                System.out.println("screen " + name + ":\n" + AppRunner.visibleText(activity));
                Intent[] next = new Intent[1];
                runner.waitFor(5000, () -> (next[0] = runner.nextStarted()) != null);
                activity = next[0] == null ? null : runner.start(next[0]);
            }
        } finally {
            runner.close();
        }
    }
}
