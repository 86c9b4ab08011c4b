/*
 * Checks More and the screens reached from it, each test registering an organisation code first so
 * that links, numbers and ids come from that organisation. Rows are tapped by position and the
 * activity each starts is read back with nextStarted; where the target screen matters it is built
 * from that intent. Robolectric's checkActivities switch is turned on to make intents with no
 * matching activity fail, which reaches the toast branches, and it is turned off again before the
 * test goes on.
 */
package com.fenbelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.fenbelia.liveperson.ChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** More's rows, the social pages, the self-help tools and Get Help. */
public class MoreTest extends AppTestCase {

    @Test
    public void aboutShowsTheAboutText() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        assertEquals("About", text(about, R.id.nameTitle));
        assertTrue(text(about, R.id.aboutText).startsWith("About this app: the employee assistance programme"));
    }

    @Test
    public void moreListsItsRowsAndSocialOnlyWhenALinkIsSet() throws Exception {
        // GLOBEX200 starts with no Twitter link, so More shows four rows, whose order is the
        // screens array's order.
        register("GLOBEX200");
        More more = Robolectric.buildActivity(More.class).setup().get();
        ListView options = more.findViewById(R.id.moreOptions);
        assertEquals(4, options.getAdapter().getCount());
        Class<?>[] screens = { Settings.class, Legal.class, About.class, Feedback.class };
        for (int i = 0; i < screens.length; i++) {
            click(options, i);
            assertEquals(screens[i].getName(), nextStarted(more).getComponent().getClassName());
        }

        more.findViewById(R.id.urgentNumButton).performClick();
        confirm();
        // The urgent call is tracked with GLOBEX200's orgId 202, groupId 9 and clientTypeId 1
        // before it dials 8885550100.
        assertTrue(recorded("TrackPhoneUse").startsWith("TrackPhoneUse orgId=202&groupId=9&clientTypeId=1"));
        Intent call = nextStarted(more);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:8885550100", call.getDataString());
        // With activity checks on, the dial intent finds no handler and More answers with the
        // no-phone-app toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        more.findViewById(R.id.urgentNumButton).performClick();
        confirm();
        assertEquals("There are no phone apps installed.", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // Writing the Twitter preference adds a fifth row, Social, at position 4; a new More is
        // built since the first one's list was made before the preference existed.
        prefs().edit().putString("Twitter", "https://twitter.example/globex").commit();
        More withSocial = Robolectric.buildActivity(More.class).setup().get();
        ListView rows = withSocial.findViewById(R.id.moreOptions);
        assertEquals("Social", rowText(rows, 4, R.id.slistTitle));
        click(rows, 4);
        assertEquals(Social.class.getName(), nextStarted(withSocial).getComponent().getClassName());
    }

    @Test
    public void socialListsTheSetLinksAndOpensThePage() throws Exception {
        register("ACME100");
        Social social = Robolectric.buildActivity(Social.class).setup().get();
        ListView list = social.findViewById(R.id.socialList);
        // ACME100 has two social links, so two rows; row 1 reads "LinkedIn" while its intent's
        // site extra is "Linkedin", with a lower-case i, and SocialMedia loads the organisation's
        // page from it.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("LinkedIn", rowText(list, 1, R.id.slistTitle));

        click(list, 1);
        Intent intent = nextStarted(social);
        assertEquals("Linkedin", intent.getStringExtra("site"));
        SocialMedia page = Robolectric.buildActivity(SocialMedia.class, intent).setup().get();
        assertEquals("Social", text(page, R.id.nameTitle));
        assertEquals("https://linkedin.example/acme", shadowOf(page.webview).getLastLoadedUrl());
    }

    @Test
    public void aSelfHelpToolOpensTheOrganisationsPageForIt() throws Exception {
        register("GLOBEX200");
        Calculator tools = Robolectric.buildActivity(Calculator.class).setup().get();
        // Row 3 of the tools list leads to GLOBEX200's depression page, opened in SocialMedia
        // under the Self Help Tools title.
        click((ListView) tools.findViewById(R.id.getHelpOptions), 3);

        SocialMedia page = Robolectric.buildActivity(SocialMedia.class, nextStarted(tools)).setup().get();
        assertEquals("Self Help Tools", text(page, R.id.nameTitle));
        assertEquals("https://selfhelp.example/globex/depression", shadowOf(page.webview).getLastLoadedUrl());
    }

    @Test
    public void getHelpOffersAVideoCallAndAChat() throws Exception {
        register("ACME100");
        LiveCounselorOption options = Robolectric.buildActivity(LiveCounselorOption.class).setup().get();
        ListView list = options.findViewById(R.id.counselorOptions);

        // Row 0 starts a video call action to 8005551250 with the videocall extra set to true; row
        // 1 opens the chat screen.
        click(list, 0);
        Intent video = nextStarted(options);
        assertEquals("com.android.phone.videocall", video.getAction());
        assertEquals("tel:8005551250", video.getDataString());
        assertTrue(video.getBooleanExtra("videocall", false));

        // With checks on, the same tap finds no video call app and a toast is shown.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(list, 0);
        assertEquals("No video call app available for use", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        click(list, 1);
        assertEquals(ChatActivity.class.getName(), nextStarted(options).getComponent().getClassName());
    }
}
