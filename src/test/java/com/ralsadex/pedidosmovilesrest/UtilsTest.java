/*
 * Checks the Utils parsing and formatting helpers, spinner filling and ESC/POS byte joining.
 */
package com.ralsadex.pedidosmovilesrest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void numbersAndMoney() {
        // A dot groups thousands and a comma separates decimals; getInt gives -1 for text it
        // cannot parse, and getNum reads 0 for an empty string.
        assertEquals("1.234,50", Utils.FormatoMoneda(1234.5, 2));
        assertEquals(-1, Utils.getInt("12a"));
        assertEquals(2.5, Utils.getNum("2,5"), 0);
        assertEquals(0, Utils.getNum(""), 0);
    }

    @Test
    public void datesAreChecked() {
        // 2024 is a leap year, so 29/02 passes and 30/02 does not; the yyyy-MM-dd form is
        // rejected.
        assertTrue(Utils.isDate("29/02/2024"));
        assertFalse(Utils.isDate("30/02/2024"));
        assertFalse(Utils.isDate("2024-02-01"));
        assertTrue(Utils.isDate(Utils.getCurrentDate()));
    }

    @Test
    public void spinnerSelectsByKey() {
        Spinner s = new Spinner(RuntimeEnvironment.getApplication());
        // The row of nulls is dropped, leaving two entries; setSpinner then selects by key, not by
        // label.
        Utils.fillSpinner(s, new String[][]{{"Uno", "1"}, new String[2], {"Dos", "2"}});
        assertEquals(2, s.getCount());
        Utils.setSpinner(s, "2");
        assertEquals("Dos", s.getSelectedItem().toString());
        assertEquals("2", ((RegSpinner) s.getSelectedItem()).key);
    }

    @Test
    public void escPosCommands() {
        // The arrays are joined in order: ESC_Init's 1B 40, then POS_Set_Cut(0)'s 1D 56 42 00.
        assertArrayEquals(new byte[]{0x1B, 0x40, 0x1D, 0x56, 0x42, 0}, Utils.byteArraysToBytes(
                new byte[][]{com.ralsadex.zj.Command.ESC_Init, com.ralsadex.zj.PrinterCommand.POS_Set_Cut(0)}));
    }
}
