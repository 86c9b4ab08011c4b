/*
 * Covers the Services tab, a service's detail screen, the booking form it opens and the contact
 * and feedback forms. Forms are filled with type and sent by clicking submitButton. A failed field
 * check answers with a toast at once, while a request to the service is awaited by its toast and
 * then read back from recorded() as the encoded query it sent. Setting the orgId preference to 999
 * is how the tests get a refused request and its error toast.
 */
package com.fenbelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The Services tab, booking, and the contact and feedback forms. */
public class ServicesTest extends AppTestCase {

    /**
     * Lists ACME100's three services, taps the given position and builds the detail screen from
     * the started intent, which must name Services as its back page.
     */
    private ServicesDetailView openService(int position) throws Exception {
        register("ACME100");
        EAPServices services = withRows(Robolectric.buildActivity(EAPServices.class), R.id.serviceList, 3);
        click((ListView) services.findViewById(R.id.serviceList), position);
        Intent intent = nextStarted(services);
        assertEquals("Services", intent.getStringExtra("backPage"));
        return Robolectric.buildActivity(ServicesDetailView.class, intent).setup().get();
    }

    @Test
    public void aServiceShowsItsContentDialsAndOpensItsBookingForm() throws Exception {
        ServicesDetailView detail = openService(0);

        assertEquals("Counselling", text(detail, R.id.nameTitle));
        TextView content = detail.findViewById(R.id.htmlContent);
        assertTrue(content.getText().toString().startsWith("Up to six free sessions."));
        // getSpans over the whole text returns every link span in no fixed order, so the URLs are
        // compared as a set.
        URLSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), URLSpan.class);
        assertEquals(2, links.length); // the web address that Linkify finds and the HTML's own link
        assertEquals(new HashSet<String>(Arrays.asList("https://acme.example/counselling", "https://acme.example/book")),
                new HashSet<String>(Arrays.asList(links[0].getURL(), links[1].getURL())));
        // Counselling can be booked, so btnService is VISIBLE; Crisis below hides it as INVISIBLE,
        // not GONE.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnService).getVisibility());

        detail.findViewById(R.id.callNumButton).performClick();
        confirm();
        assertEquals("tel:8005551234", nextStarted(detail).getDataString());

        detail.findViewById(R.id.btnService).performClick();
        Intent booking = nextStarted(detail);
        assertEquals(ServiceRequest.class.getName(), booking.getComponent().getClassName());
        // The service title reaches ServiceRequest as serviceTitle, which the form shows and
        // sends.
        assertEquals("Counselling", booking.getStringExtra("serviceTitle"));
    }

    @Test
    public void crisisCannotBeBooked() throws Exception {
        ServicesDetailView detail = openService(1);
        assertEquals("Crisis", text(detail, R.id.nameTitle));
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.btnService).getVisibility());
    }

    /**
     * Builds the form from an intent carrying only serviceTitle, without opening the list; the org
     * values it sends come from whatever was registered or written to the preferences beforehand.
     */
    private ServiceRequest bookingForm() {
        Intent intent = new Intent().putExtra("serviceTitle", "Counselling");
        return Robolectric.buildActivity(ServiceRequest.class, intent).setup().get();
    }

    /**
     * Sets all three fields each time, so an empty string leaves that field empty whatever an
     * earlier fill put there.
     */
    private static void fill(Activity form, String name, String phone, String email) {
        type(form, R.id.nameText, name);
        type(form, R.id.phoneText, phone);
        type(form, R.id.emailText, email);
    }

    /**
     * Clicks submit and waits for the given toast, because the service's answer comes after the
     * click returns.
     */
    private static void submitAndWait(Activity form, String toast) throws Exception {
        form.findViewById(R.id.submitButton).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theBookingFormChecksItsFieldsAndSendsTheRequest() throws Exception {
        register("ACME100");
        ServiceRequest form = bookingForm();
        assertEquals("Counselling", text(form, R.id.serviceToBook));

        // Three submits step through the checks: an empty phone gives the fill-out toast,
        // jane@example gives the email toast, and only the third, complete set is sent.
        fill(form, "Jane", "", "jane@example.com");
        form.findViewById(R.id.submitButton).performClick();
        assertEquals("Please Fill out all text fields", ShadowToast.getTextOfLatestToast());

        fill(form, "Jane", "5551234", "jane@example");
        form.findViewById(R.id.submitButton).performClick();
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());

        fill(form, "Jane Doe", "5551234", "jane@example.com");
        submitAndWait(form, "Thank you for your Appointment Submission. A Representative will be in touch you shortly");
        // Values are percent-encoded, the space as %20 and @ as %40, between ACME100's orgid 101
        // and its clientType 2 and groupId 7.
        assertEquals("RequestService orgid=101&name=Jane%20Doe&phone=5551234&email=jane%40example.com&clientType=2&groupId=7&ServiceToBook=Counselling",
                recorded("RequestService"));
        // A success clears the typed fields but keeps the service name.
        assertEquals("", text(form, R.id.nameText));
        assertEquals("Counselling", text(form, R.id.serviceToBook));
    }

    @Test
    public void aRefusedBookingShowsTheErrorToast() throws Exception {
        // Nothing is registered here: orgId 999 alone makes the request fail, and the name stays
        // typed after the error.
        prefs().edit().putString("orgId", "999").commit();
        ServiceRequest form = bookingForm();
        fill(form, "Jane", "5551234", "jane@example.com");
        submitAndWait(form, "Some error while submitting your appointment");
        assertEquals("Jane", text(form, R.id.nameText));
    }

    @Test
    public void theContactRequestReachesTheService() throws Exception {
        register("GLOBEX200");
        ContactRequest form = Robolectric.buildActivity(ContactRequest.class).setup().get();
        fill(form, "Sam", "5550000", "sam@example.org");
        submitAndWait(form, "Thank you for your Appointment Submission. A Representative will be in touch you shortly");
        // Same shape as the booking query without ServiceToBook, carrying GLOBEX200's orgid 202,
        // clientType 1 and groupId 9.
        assertEquals("RequestContact orgid=202&name=Sam&phone=5550000&email=sam%40example.org&clientType=1&groupId=9",
                recorded("RequestContact"));
    }

    @Test
    public void feedbackIsCheckedSentAndAnswered() throws Exception {
        register("ACME100");
        Feedback form = Robolectric.buildActivity(Feedback.class).setup().get();
        assertEquals("Feedback", text(form, R.id.nameTitle));

        // Name and email with no comment fail the fill-out check first; then a comment with an
        // email lacking @ fails the email check.
        type(form, R.id.nameText, "Jane");
        type(form, R.id.emailText, "jane@example.com");
        form.findViewById(R.id.submitButton).performClick();
        assertEquals("Please Fill out all text fields", ShadowToast.getTextOfLatestToast());

        type(form, R.id.commentText, "Very helpful & quick");
        type(form, R.id.emailText, "jane.example.com");
        form.findViewById(R.id.submitButton).performClick();
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());

        type(form, R.id.emailText, "jane@example.com");
        submitAndWait(form, "Thank you for your Feedback");
        // The ampersand in the comment is sent as %26 so it cannot split the query; feedback
        // carries no clientType or groupId.
        assertEquals("SubmitFeedback orgid=101&name=Jane&email=jane%40example.com&comment=Very%20helpful%20%26%20quick",
                recorded("SubmitFeedback"));
        assertEquals("", text(form, R.id.commentText));

        // Switching orgId to 999 on the already open form makes the next submit fail, so the id is
        // read when the form is sent, not when it opened.
        prefs().edit().putString("orgId", "999").commit();
        type(form, R.id.nameText, "Jane");
        type(form, R.id.emailText, "jane@example.com");
        type(form, R.id.commentText, "Again");
        submitAndWait(form, "Some error while submitting your feedback");
    }
}
