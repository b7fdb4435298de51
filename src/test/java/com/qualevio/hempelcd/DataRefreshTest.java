/*
 * Checks what the data downloader stores locally: the ten lists and the handling fee after login,
 * only objects marked changed on a return from background, colour-system names filled in by a
 * later refresh, and a refresh that ends with no server. The tests edit the stub server's lists
 * under its lock, call server.touch to mark objects changed, and call waitForDownloads before
 * reading the database.
 */
package com.qualevio.hempelcd;

import static org.junit.Assert.assertEquals;

import android.view.WindowManager;

import com.google.gson.JsonObject;
import com.qualevio.hempelcd.data.AdditionalCost;
import com.qualevio.hempelcd.data.Address;
import com.qualevio.hempelcd.data.Brand;
import com.qualevio.hempelcd.data.BussinessContact;
import com.qualevio.hempelcd.data.BussinessUnit;
import com.qualevio.hempelcd.data.ColorSystem;
import com.qualevio.hempelcd.data.ColorSystemProduct;
import com.qualevio.hempelcd.data.Favourite;
import com.qualevio.hempelcd.data.Notification;
import com.qualevio.hempelcd.data.Order;
import com.qualevio.hempelcd.data.Product;
import com.qualevio.hempelcd.data.Term;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.qualevio.hempelcd.database.DatabaseQueries;
import com.qualevio.hempelcd.framework.DataDownloader;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import stubserver.StubServer;

public class DataRefreshTest extends AppTestBase {
    /**
     * The lists the login is expected to fill; each must end up with at least one stored row.
     */
    private static final Class<?>[] LISTS = {Address.class, ColorSystem.class, Product.class, Order.class,
            Brand.class, BussinessContact.class, BussinessUnit.class, Notification.class, Term.class, Favourite.class};

    @Test
    public void listsAreStoredAfterLoginAndOnlyChangesOnReturnFromBackground() throws Exception {
        logIn(USER, PASS);
        waitForText("Nordcoat Primer 100 NP100");
        waitFor("the ten lists and the handling fee stored", () -> {
            for (Class<?> list : LISTS)
                if (DatabaseManager.dao(list).countOf() == 0) return false;
            return DatabaseQueries.getHandlingFee() != null;
        });
        // The handling fee the stub server serves by default, the same 25.00 the basket totals
        // use.
        assertEquals(25.0, DatabaseQueries.getHandlingFeeValue(), 0.001);
        waitForDownloads();

        synchronized (server) {
            server.touch(StubServer.find(server.products, 11)).addProperty("name", "Nordcoat Primer 110");
            // Both addresses get new labels, but only the second is touched, so the refresh keeps
            // the first as Shipyard and stores Depot for the second.
            List<JsonObject> addresses = server.user(USER).addresses;
            addresses.get(0).addProperty("label", "Dock");               // changed, not marked changed
            server.touch(addresses.get(1)).addProperty("label", "Depot"); // changed and marked
        }
        returnFromBackground();
        waitForText("Nordcoat Primer 110 NP100");
        waitForDownloads();
        // After the downloads the window must no longer keep the screen on.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(new TreeSet<>(java.util.Arrays.asList("Shipyard", "Depot")), addressLabels());
    }

    /** Colour systems stored after the products give the products' colour-system rows their names. */
    @Test
    public void colourSystemsStoredAfterTheProductsNameTheirRows() throws Exception {
        // The colour systems are held back at login so the products are stored first, then served
        // again as changed objects.
        List<JsonObject> systems = new ArrayList<>(server.colorSystems);
        server.colorSystems.clear();
        logIn(USER, PASS);
        waitForText("Nordcoat Primer 100 NP100");
        waitForDownloads();
        synchronized (server) {
            for (JsonObject system : systems) server.colorSystems.add(server.touch(system));
        }
        // Refreshes the ColorSystem list only.
        DataDownloader.getInstance().refreshData(null, activity, null, false, ColorSystem.class);
        waitForDownloads();
        TreeSet<String> names = new TreeSet<>();
        // Rows for product 12 with a null name are skipped, so the assertion sees only names the
        // later refresh filled in.
        for (ColorSystemProduct cp : DatabaseManager.dao(ColorSystemProduct.class).queryForEq("productId", 12))
            if (cp.getName() != null) names.add(cp.getName());
        assertEquals(new TreeSet<>(java.util.Arrays.asList("NCS", "RAL")), names);
    }

    /** A refresh while the server is out of reach ends, so a later refresh can run. */
    @Test
    public void refreshWithTheServerOutOfReachEnds() throws Exception {
        logIn(USER, PASS);
        waitForText("Nordcoat Primer 100 NP100");
        waitForDownloads();
        int port = server.port();
        // With the server stopped, waitForDownloads below has to return, which needs the failing
        // refresh to finish; a new server on the same port then goes back into the shared field.
        server.stop();
        DataDownloader.getInstance().refreshData(null, activity, null, false, null);
        waitForDownloads();
        server = StubServer.start(port);
    }

    private static TreeSet<String> addressLabels() throws Exception {
        TreeSet<String> labels = new TreeSet<>();
        // A sorted set makes the comparison ignore the stored order.
        for (Object a : DatabaseManager.dao(Address.class).queryForAll()) labels.add(((Address) a).label);
        return labels;
    }
}
