/*
 * Checks two account screens reached from openAccount and a row click: terms and conditions, whose
 * HTML is loaded into a WebView, and the contact list of business units and people with photos.
 */
package com.qualevio.hempelcd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

public class InfoScreensTest extends AccountJobsBase {

    @Test
    public void termsListOpensTheirHtml() {
        // Term 302 gets its HTML before the app starts, so the first download carries it.
        stubserver.StubServer.find(server.terms, 302).addProperty("condition",
                "<h3>Sales conditions</h3><p>Payment within 30 days of delivery; orders from $500 ship free.</p>");
        openAccount();
        clickRow("Terms and conditions");
        waitForText(string(R.string.sales_conditons_title));
        // The title appears twice: as the screen title and as the account row.
        assertEquals(2, viewsWithText(string(R.string.terms_and_conditions_title)).size()); // title and row
        click(string(R.string.sales_conditons_title));
        WebView web = activity.findViewById(R.id.webView);
        // Robolectric records what was last loaded into the WebView; the condition must arrive
        // wrapped in body tags.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<body><h3>Sales conditions</h3><p>Payment within 30 days of delivery; orders from $500 ship free.</p></body>"));
        assertTrue(shows(string(R.string.sales_conditons_title)));
    }

    /**
     * A tall screen lets the list lay out every row as a child, which the photo count below walks
     * through.
     */
    @Test
    @Config(qualifiers = "h1400dp") // the whole list on one screen
    public void contactsShowUnitsAndContactsWithPhotos() {
        openAccount();
        clickRow("Contact us");
        waitForText("Piotr Lis");
        List<String> shown = texts();
        String[] inOrder = {string(R.string.office_address), "Gdynia office", "81-001 Gdynia", "gdynia@example.com",
                "Hamburg office", string(R.string.contact_to_local_sales), "Anna Berg", "Tel.: +48 22 100 20 30",
                "E-mail: anna.berg@example.com", "Piotr Lis"};
        // Each entry must appear, with its first occurrence before the first occurrence of the
        // next.
        for (int i = 1; i < inOrder.length; i++)
            assertTrue(inOrder[i - 1] + " before " + inOrder[i] + " in " + shown,
                    shown.indexOf(inOrder[i - 1]) >= 0 && shown.indexOf(inOrder[i - 1]) < shown.indexOf(inOrder[i]));
        ListView list = activity.findViewById(R.id.listView);
        int photos = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView photo = list.getChildAt(i).findViewById(R.id.avatar);
            // Rows without a visible avatar are skipped; the rest must load their image, and
            // exactly two do.
            if (photo == null || photo.getVisibility() != View.VISIBLE) continue;
            waitForImage("contact photo " + i, photo);
            photos++;
        }
        assertEquals(2, photos);
    }
}
