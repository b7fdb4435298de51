/*
 * Activity that, on a button press, runs two DialogBlock text-input steps and shows the results in
 * two TextViews. The first step reports straight to the inner Data callback. The second wraps it
 * in an anonymous listener that forwards the same arguments. Data stores each value by its block
 * id and calls refreshData when it receives BLOCKS_FINISHED.
 */
package pl.zennevik.examples;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pl.zennevik.dialogblocks.DialogBlock;
import pl.zennevik.dialogblocks.DialogBlockCallback;
import pl.zennevik.util.R;

public class DialogBlockExample extends Activity {

    Button button;
    TextView nameField;
    TextView surnameField;
    Data data = new Data();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.examle_dialog_block);

        nameField = (TextView) findViewById(R.id.name);
        surnameField = (TextView) findViewById(R.id.surname);

        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                new DialogBlock.Builder(DialogBlockExample.this)
                        .addBlock(new DialogBlock(data, DialogBlock.BlockAction.INSERT_TEXT, Data.NAME, false)
                                .setCustomTitle("Wpisz imie"))
                        .addBlock(new DialogBlock(new DialogBlock.DialogBlockListener() {
                            @Override
                            public int onValueReturned(boolean success, String value, DialogBlock.BlockAction blockAction, int id) {
                                data.onValueReturned(success, value, blockAction, id);
                                // Returns 0 whatever Data returned, so the -1 for empty input is
                                // not passed on from this block.
                                return 0;
                            }
                        }, DialogBlock.BlockAction.INSERT_TEXT, Data.SURNAME, true)
                                .setCustomTitle("Wpisz nazwisko"))
                        .start();
            }
        });

    }

    public void refreshData() {

        nameField.setText(data.name);
        surnameField.setText(data.surname);
    }

    /**
     * Non-static inner class, so it can call the enclosing activity's refreshData.
     */
    class Data implements DialogBlockCallback {

        static final int NAME = 1;
        static final int SURNAME = 2;
        static final int REFRESH = 3;

        String name;
        String surname;

        public int onValueReturned(boolean success, String value, DialogBlock.BlockAction blockAction, int id) {

            // The finish signal is checked before the value, so it refreshes even when its value
            // is empty or null.
            if (blockAction == DialogBlock.BlockAction.BLOCKS_FINISHED) {
                refreshData();
                return 0;
            }

            // Null or empty input returns -1 and keeps the stored field unchanged. Ids other than
            // NAME and SURNAME fall through the switch and still return 0.
            if (value == null || value.length() == 0) {
                return -1;
            }

            switch (id) {
                case NAME:
                    name = value;
                    break;

                case SURNAME:
                    surname = value;
                    break;
            }

            return 0;
        }
    }
}
