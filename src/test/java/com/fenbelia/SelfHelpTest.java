/*
 * Exercises the Self-Help tab with ACME100's four library items, one of each type: a video, a PDF,
 * a link and an HTML article at positions 0 to 3. Tests tap a row, take the intent it started and
 * build the target screen from it, so the list, the item screens and the favourites and email menu
 * items are checked along the path a user takes. Searches type into the search box and then wait
 * for the filtered count, because the list changes after the text does. The last test polls
 * StubService for the GetSelfHelp request to time its check that topics are not shown before the
 * UI thread takes them.
 */
package com.fenbelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;

import com.fenbelia.stubs.StubService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** The Self-Help tab, its item screens and favourites. */
public class SelfHelpTest extends AppTestCase {

    private SelfHelp openSelfHelp() throws Exception {
        register("ACME100");
        return withRows(Robolectric.buildActivity(SelfHelp.class), R.id.selfHelpList, 4);
    }

    /**
     * Looks the list up on each call, so every assertion reads the adapter it holds at that
     * moment, after a search or favButton has swapped its rows.
     */
    private static ListView list(SelfHelp selfHelp) {
        return selfHelp.findViewById(R.id.selfHelpList);
    }

    @Test
    public void theLibraryListsEachTypeWithItsIcon() throws Exception {
        ListView list = list(openSelfHelp());
        String[] titles = { "Breathing for calm", "Sleep guide", "Money worries", "Talking to your manager" };
        // Icons line up with titles by index: video, PDF, link and HTML drawables for rows 0 to 3.
        int[] icons = { R.drawable.videologo, R.drawable.pdflogo, R.drawable.link, R.drawable.html };
        assertEquals(4, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], rowText(list, i, R.id.listTitle));
            ImageView icon = row(list, i).findViewById(R.id.pdfImage);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        assertEquals("Better rest in seven steps", rowText(list, 1, R.id.listSubTitle));
    }

    /**
     * Types the text and waits until the list holds the given number of rows; the empty string
     * brings back all four.
     */
    private static void search(SelfHelp selfHelp, String text, int rows) throws Exception {
        type(selfHelp, R.id.search, text);
        waitFor(() -> list(selfHelp).getAdapter().getCount() == rows);
    }

    @Test
    public void theSearchFiltersByTitleSubtitleOrTagsAndTapsOpenTheFilteredItem() throws Exception {
        SelfHelp selfHelp = openSelfHelp();
        ListView list = list(selfHelp);

        // "Sleep" matches a title, while "conflict" and "Budgeting" appear in neither matching
        // title, so they must match through a subtitle or tags.
        search(selfHelp, "Sleep", 1);
        assertEquals("Sleep guide", rowText(list, 0, R.id.listTitle));
        search(selfHelp, "conflict", 1);
        assertEquals("Talking to your manager", rowText(list, 0, R.id.listTitle));
        search(selfHelp, "Budgeting", 1);
        // Position 0 of the filtered list must open the filtered item, Money worries, not the item
        // at position 0 of the full list.
        click(list, 0);
        assertEquals("Money worries", nextStarted(selfHelp).getStringExtra("title"));
        search(selfHelp, "", 4);
    }

    @Test
    public void eachTypeOpensItsScreenAndIsTracked() throws Exception {
        SelfHelp selfHelp = openSelfHelp();
        ListView list = list(selfHelp);

        click(list, 0);
        Intent video = nextStarted(selfHelp);
        assertEquals(VideoPlayer.class.getName(), video.getComponent().getClassName());
        // The video row passes its address as the url extra and VideoPlayer gives that same string
        // to its VideoView; the tap records TrackUse with dataId 21.
        assertEquals("https://mobile.helpdesk-backend.example/files/breathing.mp4", video.getStringExtra("url"));
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, video).setup().get();
        assertEquals("Breathing for calm", text(player, R.id.nameTitle));
        assertEquals(video.getStringExtra("url"), shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString());
        assertTrue(recorded("TrackUse").endsWith("&dataType=3&dataId=21"));

        // Rows 1 and 2 both open WebPage and differ only in the type extra: PDF for row 1, LINK
        // for row 2.
        for (int i = 1; i <= 2; i++) {
            click(list, i);
            Intent page = nextStarted(selfHelp);
            assertEquals(WebPage.class.getName(), page.getComponent().getClassName());
            assertEquals(i == 1 ? "PDF" : "LINK", page.getStringExtra("type"));
        }
        // The link page loads HTML data whose markup has a src attribute set to the link address,
        // rather than loading the address itself.
        WebPage link = Robolectric.buildActivity(WebPage.class, nextStartedIntent(selfHelp, list, 2)).setup().get();
        assertTrue(shadowOf(link.webview).getLastLoadData().data.contains("src=\"https://money.example/help\""));

        click(list, 3);
        DetailView article = Robolectric.buildActivity(DetailView.class, nextStarted(selfHelp)).setup().get();
        assertEquals("Talking to your manager", text(article, R.id.nameTitle));
        assertTrue(text(article, R.id.htmlContent).startsWith("Before you talk"));
        // The article tap is tracked too, this time with dataId 24.
        assertTrue(recorded("TrackUse").endsWith("&dataType=3&dataId=24"));
    }

    /**
     * Taps a row and returns the intent it started, so a screen can be built from it in one
     * expression.
     */
    private static Intent nextStartedIntent(SelfHelp selfHelp, ListView list, int position) {
        click(list, position);
        return nextStarted(selfHelp);
    }

    @Test
    public void favouritesAreAddedShownAndRemoved() throws Exception {
        SelfHelp selfHelp = openSelfHelp();
        WebPage page = Robolectric.buildActivity(WebPage.class, nextStartedIntent(selfHelp, list(selfHelp), 1)).setup().get();
        // The options menu is built on a RoboMenu by hand so the favourites item's title can be
        // read as it changes.
        RoboMenu menu = new RoboMenu(page);
        page.onCreateOptionsMenu(menu);
        assertEquals("https://docs.google.com/viewer?url=https://mobile.helpdesk-backend.example/files/guide.pdf",
                shadowOf(page.webview).getLastLoadedUrl());
        assertEquals("Add To Favorites", menu.findItem(R.id.favoritesItem).getTitle());

        // Each click on the item toggles it: added first, removed later, with the toast and the
        // menu title flipping each time.
        shadowOf(page).clickMenuItem(R.id.favoritesItem);
        assertEquals("Added to Favorites", ShadowToast.getTextOfLatestToast());
        assertEquals("Remove From Favorites", menu.findItem(R.id.favoritesItem).getTitle());

        // The favourite added in WebPage shows in the SelfHelp screen, so the two share stored
        // favourites; favButton flips the same list between Favorites with one row and the full
        // library of four.
        selfHelp.findViewById(R.id.favButton).performClick();
        assertEquals("Favorites", text(selfHelp, R.id.nameTitle));
        assertEquals(1, list(selfHelp).getAdapter().getCount());
        assertEquals("Sleep guide", rowText(list(selfHelp), 0, R.id.listTitle));
        selfHelp.findViewById(R.id.favButton).performClick();
        assertEquals("Self-Help", text(selfHelp, R.id.nameTitle));
        assertEquals(4, list(selfHelp).getAdapter().getCount());

        shadowOf(page).clickMenuItem(R.id.favoritesItem);
        assertEquals("Removed From Favorites", ShadowToast.getTextOfLatestToast());
        assertEquals("Add To Favorites", menu.findItem(R.id.favoritesItem).getTitle());
        // page.fav is read directly so the store itself is shown empty, not only the menu title.
        assertEquals(0, page.fav.getAllFavorites().size());
    }

    @Test
    public void emailSendsTheItemWithItsDownloadedAttachment() throws Exception {
        SelfHelp selfHelp = openSelfHelp();
        WebPage page = Robolectric.buildActivity(WebPage.class, nextStartedIntent(selfHelp, list(selfHelp), 1)).setup().get();
        shadowOf(page).clickMenuItem(R.id.emailItem);

        // Email starts a chooser wrapping the send intent, whose stream Uri names the file before
        // it is written, so the test waits for the download to end with %%EOF and a newline.
        Intent chooser = nextStarted(page);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Sleep guide email", email.getStringExtra(Intent.EXTRA_SUBJECT));
        File attachment = new File(Environment.getExternalStorageDirectory(), "EAP/Attachment.pdf");
        assertEquals(Uri.fromFile(attachment), email.getParcelableExtra(Intent.EXTRA_STREAM));
        waitFor(() -> attachment.length() > 0 && new String(Files.readAllBytes(attachment.toPath())).endsWith("%%EOF\n"));
        assertTrue(new String(Files.readAllBytes(attachment.toPath())).startsWith("%PDF"));

        // The link's address can't be fetched, so no file passes for its attachment.
        WebPage link = Robolectric.buildActivity(WebPage.class, nextStartedIntent(selfHelp, list(selfHelp), 2)).setup().get();
        shadowOf(link).clickMenuItem(R.id.emailItem);
        // The same Attachment.pdf path is reused, so emailing the link must remove the PDF the
        // previous send left there.
        waitFor(() -> !attachment.exists());
    }

    @Test
    public void topicsReachTheShownListOnlyOnTheUiThread() throws Exception {
        register("ACME100");
        SelfHelp selfHelp = Robolectric.buildActivity(SelfHelp.class).setup().get();
        // Polls up to 500 times at 20 ms, about ten seconds, until StubService holds a GetSelfHelp
        // record.
        for (int i = 0; i < 500 && StubService.lastRecord("GetSelfHelp") == null; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(500); // the answer has come and the task waits for the UI thread
        // The list must still be empty here, since topics may only reach it on the UI thread; the
        // four rows appear once waitFor runs.
        assertEquals(0, list(selfHelp).getAdapter().getCount());
        waitFor(() -> list(selfHelp).getAdapter().getCount() == 4);
    }
}
