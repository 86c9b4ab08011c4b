package com.fenbelia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (mvn test -Dtest=Start): starts the stand-in service, opens the launcher,
 * HomeScreen, under Robolectric as a device would, and prints the texts on its screen.
 */
public class Start extends AppTestCase {

    /**
     * setup() takes the activity through create, start and resume, so the screen printed below is
     * the one a user would first see.
     */
    @Test
    public void openHomeScreen() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        System.out.println("HomeScreen shows:");
        print(home.getWindow().getDecorView());
    }

    private static void print(View view) {
        // EditText is a TextView, so it is tested first to print its hint in brackets before its
        // text; it prints even when hidden, while other text views print only when shown.
        if (view instanceof EditText) {
            System.out.println("  [" + ((EditText) view).getHint() + "] " + ((EditText) view).getText());
        } else if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
