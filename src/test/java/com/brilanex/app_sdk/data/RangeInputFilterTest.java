/*
 * Shows that byteRangeFilter judges the text as it would read after an edit, not just the
 * characters typed. Starting from "20", a 5 in front would give 520 and is refused; a 5 in the
 * middle gives 250 and is kept. Typing 7 over all three characters gives "7", which is kept.
 */
package com.brilanex.app_sdk.data;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RangeInputFilterTest {
    @Test
    public void aRangedFieldChecksTheTextAsTheEditLeavesIt() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setFilters(ScannerPreferences.byteRangeFilter);
        field.setText("20");
        // a digit typed in front
        field.getText().insert(0, "5");
        assertEquals("20", field.getText().toString());
        // one typed in the middle
        field.getText().insert(1, "5");
        assertEquals("250", field.getText().toString());
        // a selection typed over
        field.getText().replace(0, 3, "7");
        assertEquals("7", field.getText().toString());
    }
}
