/*
 * ESC/POS commands that the printers are sent. Callers set byte [2], the command's argument,
 * before each use.
 */
package com.ralsadex.zj;

public class Command {
    /** ESC @: initialise the printer. */
    public static byte[] ESC_Init = new byte[]{0x1B, 0x40};
    /** ESC t n: code page n. */
    public static byte[] ESC_t = new byte[]{0x1B, 0x74, 0x00};
    /** FS .: leave the Chinese character mode, so that the code page applies. */
    public static byte[] FS_dot = new byte[]{0x1C, 0x2E};
    /** GS ! n: character size, width in the high nibble and height in the low one. */
    public static byte[] GS_ExclamationMark = new byte[]{0x1D, 0x21, 0x00};
    /** ESC a n: 0 left, 1 centre, 2 right. */
    public static byte[] ESC_Align = new byte[]{0x1B, 0x61, 0x00};
    /** ESC E n: bold on (1) or off (0). */
    public static byte[] ESC_E = new byte[]{0x1B, 0x45, 0x00};
}
