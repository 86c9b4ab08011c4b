/*
 * Follows the path from More's second row to Legal and then through each Legal row in turn,
 * building every screen from the intent its predecessor started. One table drives the loop: for
 * each row index it gives the expected activity class, the title, the id of the text view and the
 * text's opening words.
 */
package com.fenbelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Legal, opened from More: each row opens its text under its title. */
public class LegalTest extends AppTestCase {

    @Test
    public void eachLegalRowOpensItsTextUnderItsTitle() {
        More more = Robolectric.buildActivity(More.class).setup().get();
        click((ListView) more.findViewById(R.id.moreOptions), 1);
        Intent legalIntent = nextStarted(more);
        Legal legal = Robolectric.buildActivity(Legal.class, legalIntent).setup().get();
        assertEquals("Legal", text(legal, R.id.nameTitle));

        Object[][] screens = {
                { PrivacyPolicy.class, "Privacy Policy", R.id.policyText, "Privacy Policy: how this app" },
                { TermsOfUse.class, "Terms of Use", R.id.termsText, "Terms of Use: the conditions" },
                { Disclaimer.class, "Disclaimer", R.id.disclaimerText, "Disclaimer: the content of this app" } };
        ListView options = legal.findViewById(R.id.legalOptions);
        for (int i = 0; i < screens.length; i++) {
            // Row i of legalOptions must match screens[i], so the table's order is the list's
            // order; the casts read the columns back as Class, String, Integer and String.
            click(options, i);
            Intent intent = nextStarted(legal);
            assertEquals(((Class<?>) screens[i][0]).getName(), intent.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<Activity>) screens[i][0], intent).setup().get();
            assertEquals(screens[i][1], text(screen, R.id.nameTitle));
            assertTrue(text(screen, (Integer) screens[i][2]).startsWith((String) screens[i][3]));
        }
    }
}
