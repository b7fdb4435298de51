/*
 * Drives the library's view binding, validation, in-memory store, toasts, context menu, debug
 * console, LRU cache, background worker, rectangle scaling, call limiting and bitmap saving
 * through their public calls under Robolectric. Before each test, start() builds a fresh resumed
 * HostActivity that the test passes to the library as its context. Tests that post work from other
 * threads call idle() to run the main looper's queue before asserting. Toasts, media scans and
 * posted tasks are observed through Robolectric shadows rather than a screen.
 */
package pl.zennevik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.data.FilterElement;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import pl.zennevik.annotations.listcontextmenu.ListContextMenu;
import pl.zennevik.annotations.listelement.ViewInsert;
import pl.zennevik.debugconsole.ConsoleObject;
import pl.zennevik.debugconsole.DebugConsole;
import pl.zennevik.debugconsole.DebugConsoleView;
import pl.zennevik.dialogdisplay.TextViewValidator;
import pl.zennevik.interfaces.ThreadWorkerProvider;
import pl.zennevik.listcontextmenu.ListContextMenuManager;
import pl.zennevik.listelement.ViewInsertProcessor;
import pl.zennevik.lrumanager.LRUManagerBuilder;
import pl.zennevik.rectscaler.RectScaler;
import pl.zennevik.threadworker.ThreadWorkerBuilder;
import pl.zennevik.util.util.BitmapHelper;
import pl.zennevik.util.util.CallLimiter;
import pl.zennevik.util.util.DatabaseInMemory;
import pl.zennevik.util.util.Toaster;

/** The pl.zennevik jobs other than its dialogs, through the library's public calls. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /** A plain host activity in the app's theme. */
    public static class HostActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate so the AppCompat delegate and the widgets created later
            // from this activity, such as TextInputLayout, resolve their attributes from this
            // theme.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }

    /**
     * Bound by ViewInsertProcessor: the int field and the method result are shown as text because
     * of asString, and the private field is bound too, as the assertions below expect.
     */
    public static class Person {
        @ViewInsert(id = R.id.name, asString = true)
        public int age;

        @ViewInsert(id = R.id.surname, asString = true)
        public String surname() {
            return "Age " + age;
        }

        @ViewInsert(id = R.id.button, asString = true)
        private String nick;
    }

    /**
     * Literal titles; the test expects each item's menu id to be its index, so "Delete" arrives as
     * id 1.
     */
    @ListContextMenu(list = {"Edit", "Delete"})
    public static class Item {
    }

    @ListContextMenu(idList = {R.string.ok, R.string.cancel})
    public static class Other {
    }

    /**
     * Gives each test a fresh directory that JUnit deletes afterwards; only the bitmap test writes
     * into it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HostActivity activity;

    @Before
    public void start() {
        // setup() runs the activity through create, start and resume, so every test starts with a
        // live activity and a fresh theme.
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    /**
     * Runs every task queued on the main looper so far, so results that worker threads post
     * through a Handler reach the test's lists and toasts before it asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Assumes the id exists in root and is a TextView; otherwise the cast or the null lookup fails
     * the test.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void viewInsertBindsAnnotatedFieldsAndMethodsToRowViews() {
        // The app's own filter row: a String as text and an int through setVisibility.
        FilterElement filter = FilterElement.builder().isChecked(View.INVISIBLE).title("Primer").build();
        // Inflates the layout and fills its views from the annotated members of the object; the
        // String goes in as text and the int as the visibility checked below.
        View row = ViewInsertProcessor.getFilledView(R.layout.filter_element, filter, activity);
        assertEquals("Primer", text(row, R.id.title));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.isChecked).getVisibility());

        Person first = new Person();
        first.age = 42;
        first.nick = "Ann";
        View card = ViewInsertProcessor.getFilledView(R.layout.examle_dialog_block, first, activity);
        assertEquals("42", text(card, R.id.name));
        assertEquals("Age 42", text(card, R.id.surname));
        assertEquals("Ann", text(card, R.id.button));

        // The holder kept in the tag binds the next object and reports clicks with its position.
        final Object[] clicked = new Object[2];
        Person second = new Person();
        second.age = 7;
        @SuppressWarnings("unchecked")
        ViewInsertProcessor.ViewHolder<Person> holder = (ViewInsertProcessor.ViewHolder<Person>) card.getTag();
        // The listener gets the bound object, and the position passed here (3) comes back as id.
        holder.insertData(second, (object, id, view) -> {
            clicked[0] = object;
            clicked[1] = id;
        }, 3);
        assertEquals("Age 7", text(card, R.id.surname));
        // second.nick is null, and the button is expected to show an empty string, not the old
        // "Ann" or "null".
        assertEquals("", text(card, R.id.button));
        // The click is on the root card, which is where the holder is expected to report it.
        card.performClick();
        assertSame(second, clicked[0]);
        assertEquals(3, clicked[1]);
    }

    @Test
    public void validatorChainColoursEveryInvalidFieldUntilItIsEdited() {
        EditText name = new EditText(activity), email = new EditText(activity);
        TextInputLayout nameLayout = new TextInputLayout(activity);
        nameLayout.addView(name);
        LinearLayout form = new LinearLayout(activity);
        form.addView(nameLayout);
        form.addView(email);
        activity.setContentView(form);
        // Captured before any validation, so the test can check that editing restores exactly
        // these values.
        int normal = name.getCurrentTextColor();
        ColorStateList normalLabel = nameLayout.getDefaultHintTextColor();
        TextViewValidator validator = new TextViewValidator.EditTextValidatorBuilder()
                .add(TextViewValidator.nonEmptyValidator(name, "empty", Color.RED))
                .add(TextViewValidator.emailValidator(email, "bad", Color.RED))
                .build();

        email.setText("ann@example");
        // firstInvalid follows the order of add calls, and name is empty. Every invalid field is
        // still coloured, as the next asserts show.
        assertSame(name, validator.firstInvalid());
        assertEquals(Color.RED, name.getCurrentTextColor());
        assertEquals(Color.RED, email.getCurrentTextColor());
        // The hint colour of the TextInputLayout that wraps the field turns red as well.
        assertEquals(Color.RED, nameLayout.getDefaultHintTextColor().getDefaultColor());

        name.setText("Ann");
        assertEquals(normal, name.getCurrentTextColor());
        // assertSame: the original ColorStateList instance is put back, not an equal copy.
        assertSame(normalLabel, nameLayout.getDefaultHintTextColor());
        assertSame(email, validator.firstInvalid());
        email.setText("ann@example.com");
        assertTrue(validator.isValid());
    }

    @Test
    public void inMemoryStoreKeepsValuesByTypeAndKey() {
        DatabaseInMemory<String> db = new DatabaseInMemory<>();
        db.addData("brand", "1", "Nordcoat");
        db.addData("brand", "2", "Old");
        db.addData("brand", "2", "Hempathane");
        db.addData("unit", "1", "litre");

        assertEquals("litre", db.getData("unit", "1"));
        assertNull(db.getData("unit", "2"));
        // An unknown type gives null rather than an exception.
        assertNull(db.getData("colour", "1"));
        assertEquals(new HashSet<>(Arrays.asList("brand", "unit")), new HashSet<>(db.getDataTypes()));
        assertEquals(new HashSet<>(Arrays.asList("Nordcoat", "Hempathane")), new HashSet<>(db.getDataWithType("brand")));

        // Without a type the iterator runs through every type; its remove deletes from the store.
        List<String> all = new ArrayList<>();
        for (Iterator<String> it = db.getIterator(null); it.hasNext(); ) {
            String value = it.next();
            all.add(value);
            if (value.equals("litre")) it.remove();
        }
        // Sorted because the test does not rely on the order in which types are visited.
        Collections.sort(all);
        assertEquals(Arrays.asList("Hempathane", "Nordcoat", "litre"), all);
        assertNull(db.getData("unit", "1"));
        assertFalse(new DatabaseInMemory<String>().getIterator(null).hasNext());

        // Which brand value is popped is not asserted; only that it leaves the store and one value
        // remains.
        String popped = db.popNextValueWithType("brand");
        assertFalse(db.getDataWithType("brand").contains(popped));
        assertEquals(1, db.getDataWithType("brand").size());
    }

    @Test
    public void toasterReplacesItsLastToastAndToastsFromOtherThreads() throws Exception {
        Toaster toaster = new Toaster(activity);
        // With auto-remove on, each new toast cancels the one this Toaster showed before.
        toaster.setAutoRemove(true);
        toaster.toast("Saved");
        Toast first = ShadowToast.getLatestToast();
        toaster.toast(R.string.ok);
        assertTrue(shadowOf(first).isCancelled());
        assertEquals(activity.getString(R.string.ok), ShadowToast.getTextOfLatestToast());

        // Called from a non-main thread. The toast only appears after idle(), so the call hands
        // its work to the main looper.
        Thread worker = new Thread(() -> Toaster.intentServiceToast(activity, "From a service"));
        worker.start();
        // join makes sure the post has happened before idle() drains the queue.
        worker.join();
        idle();
        assertEquals("From a service", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contextMenuReportsItemDataAndPosition() {
        final Item fromList = new Item();
        final Other own = new Other();
        final List<Object> picked = new ArrayList<>();
        // The listener receives menu id, title, data object and position. The second lambda
        // supplies the data for views registered without their own object; here it ignores the
        // position and returns fromList.
        ListContextMenuManager manager = new ListContextMenuManager(activity,
                (menuId, itemName, object, position) -> picked.addAll(Arrays.asList(menuId, itemName, object, position)),
                position -> fromList);
        View list = new View(activity), single = new View(activity);
        manager.addView(list);
        manager.addView(single, own);

        // A view registered without data is answered by the global provider.
        manager.onDisplayMenu(list);
        Menu menu = new RoboMenu(activity);
        manager.addMenuItems(menu, Item.class);
        assertTrue(manager.onContextItemSelected(menu.getItem(1)));
        // The expected position is -1 for both of these plain views.
        assertEquals(Arrays.asList(1, "Delete", fromList, -1), picked);

        // Titles from string resources keep the resource ids as menu ids.
        picked.clear();
        manager.onDisplayMenu(single);
        menu = new RoboMenu(activity);
        manager.addMenuItems(menu, Other.class);
        manager.onContextItemSelected(menu.getItem(0));
        assertEquals(Arrays.asList(R.string.ok, activity.getString(R.string.ok), own, -1), picked);
    }

    @Test
    public void debugConsoleAnswersQueriesTypedIntoItsView() {
        DebugConsoleView view = new DebugConsoleView(activity);
        // The console reaches this view through the activity by this id, as toggleVisibility below
        // shows, so the id and content view are set before it is built.
        view.setId(R.id.debugConsoleView);
        activity.setContentView(view);
        // The fallback answers keys the console does not know. It gets the remaining dot-separated
        // parts as args, so "server.ping" gives "stub [ping]", and it returns null for any other
        // key.
        DebugConsole console = new DebugConsole(activity, (key, args) -> key.equals("server") ? "stub " + args : null);
        assertEquals(View.GONE, view.getVisibility());
        console.toggleVisibility();
        assertEquals(View.VISIBLE, view.getVisibility());

        console.addStringQuery("version", "1.5.1");
        console.addStringQuery("user", "{\"name\":\"Ann\",\"id\":7}");
        console.addQuery("fps", (ConsoleObject) args -> "fps " + args);
        // Registered on the class, not on this console instance, yet this console answers it.
        DebugConsole.addStaticQuery("build", 26);
        EditText input = view.findViewById(R.id.debugConsoleText);
        // Each pair is a typed query and its expected toast. Keys match regardless of case;
        // "fps.2.Max" reaches the fps query with args printed as [2, max], lower-cased; "$name"
        // reads a field of the stored JSON; an unknown key yields "No result for" plus the
        // notation string.
        String[][] answers = {
                {"Version", "1.5.1"},
                {"fps.2.Max", "fps [2, max]"},
                {"user$name", "Ann"},
                {"build", "26"},
                {"server.ping", "stub [ping]"},
                {"colour", "No result for colour " + activity.getString(R.string.notation)},
        };
        for (String[] qa : answers) {
            input.setText(qa[0]);
            view.findViewById(R.id.debugConsoleButton).performClick();
            // The query is used as the failure message, so a failing row names itself.
            assertEquals(qa[0], qa[1], ShadowToast.getTextOfLatestToast());
        }
        // The log flag keeps the answer out of a toast.
        int shown = ShadowToast.shownToastCount();
        // The "log" flag before the comma sends the answer elsewhere; the toast count must not
        // change.
        console.query("log, version");
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void lruCacheKeepsFirstEntryAndEvictsLeastRecentlyUsed() {
        // Capacity and sizes in KiB: room for two 1 KiB entries.
        LRUManagerBuilder<String, byte[]> lru = new LRUManagerBuilder<>(bytes -> bytes.length, 2);
        byte[] a = new byte[1024], b = new byte[1024];
        lru.addToMemoryCache("a", a);
        lru.addToMemoryCache("b", b);
        // Adding under an existing key keeps the stored array, so the later get still returns a.
        lru.addToMemoryCache("a", new byte[1024]);
        assertSame(a, lru.getFromMemCache("a"));

        lru.addToMemoryCache("c", new byte[1024]);
        assertNull(lru.getFromMemCache("b"));
        assertNotNull(lru.getFromMemCache("c"));
        lru.removeFromCache("a");
        assertNull(lru.getFromMemCache("a"));
    }

    @Test
    public void threadWorkerProcessesOffTheMainThreadAndReusesCachedResults() throws Exception {
        final List<String> processedOn = new ArrayList<>(), results = new ArrayList<>();
        final CountDownLatch started = new CountDownLatch(1), release = new CountDownLatch(1);
        ThreadWorkerProvider<String, String, String> provider = new ThreadWorkerProvider<String, String, String>() {
            // Runs on the worker thread and records which thread it ran on. "slow" blocks until
            // released, or for up to 3 s.
            public String processObject(String obj) {
                processedOn.add(Thread.currentThread().getName());
                if (obj.equals("slow")) {
                    started.countDown();
                    try {
                        release.await(3, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                return obj.toUpperCase();
            }

            public void handleResult(String id, String obj, String result) {
                results.add(id + "=" + result);
            }

            // "gone" is reported as not needed, so it is skipped: only two objects are processed
            // and no v2 result arrives.
            public boolean isStillNeeded(String obj) {
                return !obj.equals("gone");
            }

            // Results are posted to the main looper, which is why the test must call idle() before
            // it sees them.
            public void runOnUiThread(Runnable runnable) {
                new Handler(Looper.getMainLooper()).post(runnable);
            }
        };
        ThreadWorkerBuilder<String, String, String> worker =
                new ThreadWorkerBuilder<>(provider, new LRUManagerBuilder<String, String>(s -> 0));
        worker.addToQueue("v1", "red");
        worker.addToQueue("v2", "gone");
        worker.addToQueue("v3", "blue");
        long end = System.currentTimeMillis() + 10000;
        while (results.size() < 2 && System.currentTimeMillis() < end) idle();
        assertEquals(Arrays.asList("v1=RED", "v3=BLUE"), results);
        assertEquals(2, processedOn.size());
        assertFalse(processedOn.contains(Thread.currentThread().getName()));

        // A cached result is handed over at once, without processing again.
        worker.addToQueue("v4", "red");
        // No idle() is needed: a cache hit for "red" hands the result over within addToQueue, and
        // processedOn stays at 2.
        assertEquals("v4=RED", results.get(2));
        assertEquals(2, processedOn.size());

        // Adding while a slow object is processed does not wait for it.
        worker.addToQueue("v5", "slow");
        // Waits until the worker is inside the slow processObject, so the next add happens while
        // it is blocked.
        assertTrue(started.await(5, TimeUnit.SECONDS));
        long before = System.currentTimeMillis();
        worker.addToQueue("v6", "green");
        // addToQueue must return in under a second even though the worker is held by the latch.
        assertTrue(System.currentTimeMillis() - before < 1000);
        release.countDown();
        end = System.currentTimeMillis() + 10000;
        while (results.size() < 5 && System.currentTimeMillis() < end) idle();
        // Results keep the queue order: the slow object's result arrives before the one added
        // behind it.
        assertEquals(Arrays.asList("v5=SLOW", "v6=GREEN"), results.subList(3, 5));
    }

    @Test
    public void rectScalerScalesAboutTheFocusAndMapsPointsBack() {
        // The asserts fit a 200 by 100 rectangle centred on (100, 50), i.e. (0, 0, 200, 100).
        // Scaling by 2 about (100, 50) gives (-100, -50, 300, 150).
        RectScaler scaler = new RectScaler(100, 50, 200, 100, null);
        scaler.setScale(2, 100, 50);
        assertEquals(new RectF(-100, -50, 300, 150), scaler.getResult());
        // processPoint inverts the scaling: (300 - 100) / 2 + 100 = 200 and (150 - 50) / 2 + 50 =
        // 100.
        assertArrayEquals(new float[]{200, 100}, scaler.processPoint(300, 150), 0.001f);

        scaler.moveBy(10, 0);
        // The numbers fit an absolute scale: the move makes the result (-90, -50, 310, 150) with
        // centre x 110, and going from 2 to 1 about (0, 0) halves every coordinate, giving centre
        // 55 and (-45, -25, 155, 75).
        scaler.setScale(1, 0, 0);
        assertEquals(55, scaler.getCenterX(), 0.001f);
        assertEquals(new RectF(-45, -25, 155, 75), scaler.getResult());
    }

    @Test
    public void callLimiterRunsOncePerInterval() throws Exception {
        final int[] runs = {0};
        // The second call falls within the 60 s interval and is skipped, so the runnable runs only
        // once.
        CallLimiter limiter = new CallLimiter(60000, () -> runs[0]++);
        limiter.runIfReady();
        limiter.runIfReady();
        assertEquals(1, runs[0]);

        CallLimiter shortOne = new CallLimiter(300);
        // isReady returns true and starts a new interval, so the immediate second check is false;
        // after 400 ms, past the 300 ms interval, it is true again.
        assertTrue(shortOne.isReady());
        assertFalse(shortOne.isReady());
        Thread.sleep(400);
        assertTrue(shortOne.isReady());
    }

    @Test
    public void bitmapSavesAsPngAndRefreshesThumbnailOfAnExistingFile() throws Exception {
        File file = new File(tmp.getRoot(), "shade.png");
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        BitmapHelper.saveBitmap(bitmap, file.getPath(), activity);
        assertTrue(file.length() > 0);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        assertEquals(4, options.outWidth);
        assertEquals(3, options.outHeight);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());

        // Saving over the existing file requests a scan of its absolute path, which is the only
        // path recorded.
        BitmapHelper.saveBitmap(bitmap, file.getPath(), activity);
        assertEquals(Collections.singleton(file.getAbsolutePath()), ShadowMediaScannerConnection.getSavedPaths());
    }
}
