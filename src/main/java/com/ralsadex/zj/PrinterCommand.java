/*
 * ESC/POS commands built from an argument.
 */
package com.ralsadex.zj;

public class PrinterCommand {

    /** GS V 66 n: feed n dots and cut the paper. */
    public static byte[] POS_Set_Cut(int cut) {
        return new byte[]{0x1D, 0x56, 0x42, (byte) cut};
    }
}
