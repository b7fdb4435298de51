/*
 * Exercises the pl.zennevik dialogs through the library's public calls, hosted by
 * LibraryTest.HostActivity in Robolectric. The annotation tests build a form from the fields of
 * Shade and Tint, then check the values shown, what is written back and which listener events
 * fire. The block tests run DialogBlocks in turn, and the file selector tests cover choosing files
 * and directories, new files, thumbnails, the sensor listener and the window's size. Each step
 * idles the main looper and then takes the newest dialog from ShadowDialog, so the asserts see the
 * dialog a step opened. Callbacks add strings to reported, which the asserts compare as a whole.
 */
package pl.zennevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.qualevio.hempelcd.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.zennevik.annotations.dialogdisplay.AutoTextCompleteFlags;
import pl.zennevik.annotations.dialogdisplay.DialogDisplay;
import pl.zennevik.annotations.dialogdisplay.DialogDisplayBoolean;
import pl.zennevik.annotations.dialogdisplay.DialogDisplayField;
import pl.zennevik.annotations.dialogdisplay.DialogDisplayTitle;
import pl.zennevik.dialogblocks.DialogBlock;
import pl.zennevik.dialogblocks.DialogBlockCallback;
import pl.zennevik.dialogdisplay.AnnotationDialogListener;
import pl.zennevik.dialogdisplay.AutoTextCompleteProvider;
import pl.zennevik.dialogdisplay.DialogDisplayProcessor;
import pl.zennevik.examples.DialogBlockExample;
import pl.zennevik.fileselector.FileSelectDialogBuilder;
import pl.zennevik.interfaces.FileSelectDialog;
import pl.zennevik.util.util.ColorBase;

/** The pl.zennevik dialogs, through the library's public calls. */
@RunWith(RobolectricTestRunner.class)
public class LibraryDialogsTest {

    @DialogDisplay(title = "Shade")
    public static class Shade {
        /**
         * No editField, so the form shows this value as plain text, without an input.
         */
        @DialogDisplayField(order = 0)
        public String code = "NC100";
        @DialogDisplayField(order = 1, editField = true, nonEmpty = true, hint = "Name")
        public String name = "Ivory";
        @DialogDisplayField(order = 2, editField = true)
        public int litres = 5;
        @DialogDisplayField(order = 3, editField = true)
        public double gloss = 0.5;
        /**
         * A boolean with booleanFields is shown by the label for its state: left for false, right
         * for true.
         */
        @DialogDisplayField(order = 4, editField = true, booleanFields = @DialogDisplayBoolean(left = "Matt", right = "Shiny"))
        public boolean shiny;
        /**
         * With text set, the boolean is shown as a checkable box labelled with that text.
         */
        @DialogDisplayField(order = 5, editField = true, text = "Tinted")
        public boolean tinted = true;
    }

    @DialogDisplay(title = "Tint")
    public static class Tint implements AutoTextCompleteProvider {
        /**
         * A private field marked as the title supplies the dialog's title.
         */
        @DialogDisplayTitle
        private String heading = "Tint NC100";
        @DialogDisplayField(order = 0, editField = true)
        private char grade = 'A';
        /**
         * A spinner whose entries come from getDialogDataForAdapter, plus an empty entry labelled
         * with R.string.select.
         */
        @DialogDisplayField(order = 1, autoTextComplete = @AutoTextCompleteFlags(isSpinner = true, spinnerEmptyFieldId = R.string.select))
        public String base = "Ivory";

        public List<String> getDialogDataForAdapter(String fieldName, Context ctx) {
            // The same two values for every field and context.
            return new ArrayList<>(Arrays.asList("Ivory", "Oxide"));
        }

        public MultiAutoCompleteTextView.Tokenizer getAutoTextCompleteTokenizer(String fieldName, Context ctx) {
            // No tokenizer is given to the library.
            return null;
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;
    /**
     * Collects callback reports as strings; JUnit makes a new instance for each test, so the list
     * starts empty.
     */
    private final List<String> reported = new ArrayList<>();

    @Before
    public void start() {
        // setup() takes the host activity to resumed, so dialogs can be shown on it.
        activity = Robolectric.buildActivity(LibraryTest.HostActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    private static List<TextView> textViews(View v, List<TextView> out) {
        // Only visible TextViews are collected, depth-first, so hidden parts of a dialog are left
        // out.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add((TextView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textViews(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** The texts of the form's fields, in order (the dialog's own title and buttons left out). */
    private static List<TextView> fields(Dialog dialog) {
        List<TextView> out = new ArrayList<>();
        for (TextView v : textViews(dialog.getWindow().getDecorView(), new ArrayList<>()))
            if (v instanceof EditText || v instanceof CompoundButton || v.getId() == View.NO_ID) out.add(v);
        return out;
    }

    private static List<String> texts(List<TextView> views) {
        List<String> out = new ArrayList<>();
        for (TextView v : views) out.add(v.getText().toString());
        return out;
    }

    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    @Test
    public void annotationDialogEditsTheObject() {
        final Shade shade = new Shade();
        final List<String> events = new ArrayList<>();
        DialogDisplayProcessor<Shade> processor = new DialogDisplayProcessor<>(activity, shade, new AnnotationDialogListener<Shade>() {
            public void onDialogAccepted(Shade s) {
                events.add("accepted");
            }

            public void onDialogNeutral() {
                events.add("neutral");
            }

            public void onDialogCancelled() {
                events.add("cancelled");
            }

            public void onDialogDismissed() {
                events.add("dismissed");
            }
        });
        processor.show();
        idle();
        AlertDialog dialog = (AlertDialog) latest();
        List<TextView> fields = fields(dialog);
        // Each type shows as text: the int 5 as "5", the double as "0.5", the false boolean as its
        // left label "Matt", and the tinted box by its label.
        assertEquals(Arrays.asList("NC100", "Ivory", "5", "0.5", "Matt", "Tinted"), texts(fields));
        assertTrue(((CompoundButton) fields.get(5)).isChecked());

        // An empty required field keeps the dialog open and the object as it was.
        fields.get(1).setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The dialog stays open and the object keeps its name.
        assertTrue(dialog.isShowing());
        assertEquals("Ivory", shade.name);
        // The hint of the empty field turns fully opaque: its alpha is 255.
        assertEquals(255, android.graphics.Color.alpha(fields.get(1).getCurrentHintTextColor()));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Cancelling reports only the cancel; no dismiss event is recorded.
        assertEquals(Arrays.asList("cancelled"), events);

        processor.show();
        idle();
        dialog = (AlertDialog) latest();
        fields = fields(dialog);
        // Showing again reads the object afresh, so the cleared text is back to "Ivory".
        assertEquals("Ivory", fields.get(1).getText().toString());
        fields.get(1).setText("Oxide");
        fields.get(2).setText("10");
        fields.get(3).setText("0.75");
        fields.get(4).performClick();
        // A click switches the boolean to its right label.
        assertEquals("Shiny", fields.get(4).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("cancelled", "accepted"), events);
        assertEquals("Oxide", shade.name);
        assertEquals(10, shade.litres);
        assertEquals(0.75, shade.gloss, 0);
        assertTrue(shade.shiny);
        // Accepting writes every edited field back, and tinted keeps its true value.
        assertTrue(shade.tinted);
    }

    @Test
    public void annotationDialogTakesPrivateFieldsCharsAndTheSpinnersEmptyEntry() {
        Tint tint = new Tint();
        new DialogDisplayProcessor<>(activity, tint, new AnnotationDialogListener<Tint>() {
            public void onDialogAccepted(Tint t) {}
            public void onDialogNeutral() {}
            public void onDialogCancelled() {}
            public void onDialogDismissed() {}
        }).show();
        idle();
        AlertDialog dialog = (AlertDialog) latest();
        // The title comes from the private field marked as the title.
        assertEquals("Tint NC100", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        TextView grade = fields(dialog).get(0);
        assertEquals("A", grade.getText().toString());
        // The spinner for base is the second child of the grade field's parent.
        Spinner base = (Spinner) ((ViewGroup) grade.getParent()).getChildAt(1);
        assertEquals("Ivory", base.getSelectedItem());
        grade.setText("B");
        // Position 0 is the spinner's empty entry, so accepting writes null into base.
        base.setSelection(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The char field takes the single typed character.
        assertEquals('B', tint.grade);
        assertNull(tint.base);
    }

    @Test
    public void dialogBlocksRunInTurnAndCheckTheirInput() {
        // The callback records each report as "success value action id" and returns 0.
        DialogBlockCallback callback = (success, value, action, id) -> {
            reported.add(success + " " + value + " " + action + " " + id);
            return 0;
        };
        new DialogBlock.Builder(activity)
                .addBlock(new DialogBlock(callback, DialogBlock.BlockAction.INSERT_EMAIL, 1, false).setCustomTitle("E-mail"))
                .addBlock(new DialogBlock(callback, DialogBlock.BlockAction.YES_NO, 2, false).setDetails("Send?"))
                .addBlock(new DialogBlock(callback, DialogBlock.BlockAction.INFORM, 3, false).setDetails("Sent"))
                .start();
        idle();
        Dialog email = latest();
        assertEquals("E-mail", ((TextView) email.findViewById(R.id.insert_title)).getText().toString());
        EditText input = email.findViewById(R.id.insert_input);
        // The e-mail block's input is a text field for e-mail addresses.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, input.getInputType());
        input.setText("ann@example");
        // "ann@example" is refused: the dialog stays open, a toast gives the error and the
        // callback is not called.
        click(email, R.id.button_select);
        assertTrue(email.isShowing());
        assertEquals(activity.getString(R.string.insertDialog_error), ShadowToast.getTextOfLatestToast());
        assertTrue(reported.isEmpty());
        input.setText("ann@example.com");
        click(email, R.id.button_select);
        // A valid address closes this block and the next one opens.
        assertFalse(email.isShowing());

        Dialog question = latest();
        // The yes/no block hides the input and shows its details.
        assertEquals(View.GONE, question.findViewById(R.id.insert_input).getVisibility());
        assertEquals("Send?", ((TextView) question.findViewById(R.id.insert_details)).getText().toString());
        // Cancel reports false with a null value.
        click(question, R.id.button_cancel);

        Dialog inform = latest();
        // The inform block has no cancel button.
        assertEquals(View.GONE, inform.findViewById(R.id.button_cancel).getVisibility());
        click(inform, R.id.button_select);
        assertFalse(inform.isShowing());
        // After the last block, a BLOCKS_FINISHED report follows with id -1.
        assertEquals(Arrays.asList("true ann@example.com INSERT_EMAIL 1", "false null YES_NO 2",
                "true null BLOCKS_FINISHED -1"), reported);
    }

    @Test
    public void dialogBlockExampleAsksNameThenSurname() {
        Intent intent = new Intent(activity, DialogBlockExample.class);
        // The example activity must be declared in the manifest for the intent to resolve.
        assertNotNull(activity.getPackageManager().resolveActivity(intent, 0));
        Activity example = Robolectric.buildActivity(DialogBlockExample.class, intent).setup().get();
        example.findViewById(R.id.button).performClick();
        idle();
        Dialog name = latest();
        assertEquals("Wpisz imie", ((TextView) name.findViewById(R.id.insert_title)).getText().toString());
        // An empty name is refused and the dialog stays open.
        click(name, R.id.button_select);
        assertTrue(name.isShowing());
        ((EditText) name.findViewById(R.id.insert_input)).setText("Jan");
        click(name, R.id.button_select);
        Dialog surname = latest();
        ((EditText) surname.findViewById(R.id.insert_input)).setText("Kowalski");
        click(surname, R.id.button_select);
        // The typed name and surname end up in the example's two text views.
        assertEquals("Jan", ((TextView) example.findViewById(R.id.name)).getText().toString());
        assertEquals("Kowalski", ((TextView) example.findViewById(R.id.surname)).getText().toString());
    }

    private FileSelectDialogBuilder selector(File root) {
        // Reports give the path relative to root, the action and whether the item is a directory;
        // setAction(7) makes every report carry 7.
        FileSelectDialogBuilder dialog = new FileSelectDialogBuilder(activity, (file, action, isDir) ->
                reported.add(file.substring(root.getPath().length()) + " " + action + " " + isDir));
        dialog.setRootDirectory(root.getPath()).setStartDirectory(root.getPath()).setAction(7);
        return dialog;
    }

    private void tap(Dialog dialog, int position) {
        GridView grid = dialog.findViewById(R.id.file_select_grid);
        // Taps the row at position, using the position as its id; there is no view to pass.
        grid.performItemClick(null, position, position);
        idle();
    }

    @Test
    public void fileSelectorPicksFilesDirectoriesAndNewFiles() throws Exception {
        File root = tmp.getRoot();
        assertTrue(new File(root, "sub").mkdir());
        assertTrue(new File(root, "sub/inner.txt").createNewFile());
        assertTrue(new File(root, "a.txt").createNewFile());
        assertTrue(new File(root, "b.txt").createNewFile());
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added so the selector has a sensor to listen to while it shows.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        // A file: nothing is chosen until a row is tapped. Rows: sub, a.txt, b.txt.
        FileSelectDialogBuilder files = selector(root);
        files.setSelectFile();
        files.show();
        idle();
        GridView grid = files.findViewById(R.id.file_select_grid);
        // Only root's entries are listed: sub, a.txt and b.txt; inner.txt is inside sub.
        assertEquals(3, grid.getChildCount());
        View select = files.findViewById(R.id.file_select_select);
        // Select is disabled until a row is tapped; tapping row 2 (b.txt) enables it.
        assertFalse(select.isEnabled());
        tap(files, 2);
        assertTrue(select.isEnabled());
        click(files, R.id.file_select_select);
        assertEquals(Arrays.asList("/b.txt 7 false"), reported);
        assertFalse(files.isShowing());
        files.show();
        idle();
        // Showing again clears the earlier choice.
        assertFalse(files.findViewById(R.id.file_select_select).isEnabled());
        // One sensor listener is registered while the dialog shows, and none is left after
        // dismiss.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        files.dismiss();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());

        // A directory, in one column as asked for portrait: open sub and choose it.
        reported.clear();
        // One column in portrait and three in landscape; the assert below checks the portrait
        // count.
        FileSelectDialog dirs = selector(root).setSelectDirectory().setNumOfColumns(1, 3);
        dirs.show();
        idle();
        Dialog dirDialog = latest();
        assertEquals(1, ((GridView) dirDialog.findViewById(R.id.file_select_grid)).getNumColumns());
        tap(dirDialog, 0);
        click(dirDialog, R.id.file_select_select);
        assertEquals(Arrays.asList("/sub 7 true"), reported);

        // A new file: a tapped row gives its name; an existing one asks first.
        reported.clear();
        FileSelectDialogBuilder create = selector(root);
        create.setCreateNewFile(".txt");
        create.show();
        idle();
        // Tapping row 1, a.txt, puts its name in the field without the extension that
        // setCreateNewFile gives.
        tap(create, 1);
        EditText name = create.findViewById(R.id.file_select_fileName);
        assertEquals("a", name.getText().toString());
        click(create, R.id.file_select_select);
        Dialog overwrite = latest();
        // Choosing an existing name opens an overwrite question first.
        assertEquals(activity.getString(R.string.fileSelectDialog_overwrite),
                ((TextView) overwrite.findViewById(R.id.insert_title)).getText().toString());
        click(overwrite, R.id.button_cancel);
        assertTrue(reported.isEmpty());
        // Cancelling the question reports nothing and keeps the selector open; confirming it on
        // the next try reports a.txt.
        assertTrue(create.isShowing());
        click(create, R.id.file_select_select);
        click(latest(), R.id.button_select);
        assertEquals(Arrays.asList("/a.txt 7 false"), reported);
        assertFalse(create.isShowing());

        reported.clear();
        create.show();
        idle();
        ((EditText) create.findViewById(R.id.file_select_fileName)).setText("new/notes");
        click(create, R.id.file_select_select);
        assertEquals(Arrays.asList("/new/notes.txt 7 false"), reported);
        // A name with a slash creates the directory under root, and the extension is added to the
        // last part.
        assertTrue(new File(root, "new").isDirectory());
    }

    @Test
    public void fileSelectorRowReusedWhileItsThumbnailLoadsKeepsItsIcon() throws Exception {
        File root = tmp.newFolder("pics");
        try (FileOutputStream out = new FileOutputStream(new File(root, "a.png"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(new File(root, "b.txt").createNewFile());
        // The mapping lets the selector treat .png files as images, whose rows load a thumbnail.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        FileSelectDialogBuilder files = selector(root);
        files.setSelectFile();
        files.show();
        GridView grid = files.findViewById(R.id.file_select_grid);
        // a.png's row queues its thumbnail, then is reused for b.txt before the thumbnail arrives.
        View row = grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
        TextView text = row.findViewById(R.id.file_select_element_text);
        // Index 1 of the compound drawables is the top icon.
        Drawable icon = text.getCompoundDrawables()[1];
        // The grid's own a.png row gets the thumbnail after the reused row's load is delivered.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            Drawable shown = grid.getChildCount() == 0 ? null
                    : ((TextView) grid.getChildAt(0).findViewById(R.id.file_select_element_text)).getCompoundDrawables()[1];
            if (shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 96) break;
        }
        // The loop ended by a break, not by running out of time.
        assertTrue(System.currentTimeMillis() < end);
        // The reused row, now showing b.txt, keeps its own icon instead of the thumbnail that
        // arrived for a.png.
        assertSame(icon, text.getCompoundDrawables()[1]);
    }

    private static int colorOf(StateListDrawable selector, int... state) {
        selector.setState(state);
        // Reads the drawable the selector picks for the state; the cast fails if that drawable is
        // not a plain colour.
        return ((ColorDrawable) selector.getCurrent()).getColor();
    }

    @Test
    public void dialogColoursComeFromTheBaseAndSizeFromTheScreen() {
        ColorBase base = new ColorBase(activity, android.graphics.Color.rgb(200, 40, 40));
        float[] hsv = new float[3];
        android.graphics.Color.colorToHSV(android.graphics.Color.rgb(200, 40, 40), hsv);
        StateListDrawable selector = base.getSelector(true);
        // Pressed uses the base colour's hue with saturation 0.1 and value 0.8; enabled is the
        // base colour itself.
        assertEquals(android.graphics.Color.HSVToColor(new float[]{hsv[0], 0.1f, 0.8f}),
                colorOf(selector, android.R.attr.state_pressed));
        assertEquals(android.graphics.Color.rgb(200, 40, 40), colorOf(selector, android.R.attr.state_enabled));
        // The selector made with false is white when enabled; the text colour has the base hue
        // with saturation 0.35 and value 0.4.
        assertEquals(android.graphics.Color.WHITE, colorOf(base.getSelector(false), android.R.attr.state_enabled));
        assertEquals(android.graphics.Color.HSVToColor(new float[]{hsv[0], 0.35f, 0.4f}), base.getTextColor());

        // The file selector, a CustomDialog, is coloured from the library's base colour and sized
        // from the longest screen side: taller than wide in portrait.
        FileSelectDialogBuilder portrait = selector(tmp.getRoot());
        portrait.setSelectFile();
        portrait.show();
        idle();
        assertEquals(activity.getColor(R.color.fileSelectDialog_colorBase),
                ((ColorDrawable) portrait.findViewById(R.id.file_select_title).getBackground().getCurrent()).getColor());
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The long side is two thirds of the longer screen side. For an 800-pixel side that is 533
        // pixels, so a portrait window is 399 wide (533 x 0.75 cut down) and 533 tall.
        int longSide = (int) (Math.max(metrics.widthPixels, metrics.heightPixels) * 0.6666666666667f);
        WindowManager.LayoutParams params = portrait.getWindow().getAttributes();
        assertEquals((int) (longSide * 0.75f), params.width);
        assertEquals(longSide, params.height);
        portrait.dismiss();

        // Landscape needs a new activity so its resources and display metrics follow the new
        // qualifier.
        RuntimeEnvironment.setQualifiers("+land");
        activity = Robolectric.buildActivity(LibraryTest.HostActivity.class).setup().get();
        FileSelectDialogBuilder landscape = selector(tmp.getRoot());
        landscape.setSelectFile();
        // With a ratio of 0.5 and an 800-pixel long side, the landscape window is 400 wide and 300
        // tall: width and height swap compared with portrait.
        landscape.setFillScreenRatio(0.5f);
        landscape.show();
        idle();
        metrics = activity.getResources().getDisplayMetrics();
        longSide = (int) (Math.max(metrics.widthPixels, metrics.heightPixels) * 0.5f);
        params = landscape.getWindow().getAttributes();
        assertEquals(longSide, params.width);
        assertEquals((int) (longSide * 0.75f), params.height);
    }
}
