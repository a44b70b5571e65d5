/*
 * Sends text documents to a Bluetooth receipt printer as raw command bytes, optionally followed by
 * a signature image. The three-argument print composes that image into bmp and then calls the
 * two-argument print. The two-argument print takes the image, splits the text into lines and
 * writes every copy from a background thread. Lines that equal a style marker change the shared
 * Command arrays and send them in place of text.
 */
package com.ralsadex.pedidosmovilesrest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;

import com.ralsadex.zj.Command;
import com.ralsadex.zj.PrintPicture;

import java.io.OutputStream;

class PrinterVoxlinkBT extends BasePrinterBT {
    /**
     * Carries the composed signature from the three-argument print to the next two-argument print;
     * null means no image is printed.
     */
    Bitmap bmp = null;

    PrinterVoxlinkBT(Context c) {
        super(c);

    }

    /**
     * The result has the size of the R.raw.firma template, with the signature scaled to 150 by 150
     * and drawn over the template at the top-left corner. If decoding or drawing throws, the error
     * is only logged and the text still prints.
     */
    @Override
    public void print(String format, int copias, byte[] signature) {
        if (signature != null) {
            try {
                final Bitmap signatureBitmap = BitmapFactory.decodeByteArray(signature, 0, signature.length);
                final Bitmap scaledSignature = Bitmap.createScaledBitmap(signatureBitmap, 150, 150, true);
                final Bitmap template = BitmapFactory.decodeResource(context.getResources(), R.raw.firma);
                final Bitmap bmpOverlay = Bitmap.createBitmap(template.getWidth(), template.getHeight(), template.getConfig());
                // Stored in a field that the print below takes and clears, so only this
                // document carries the image.
                bmp = bmpOverlay;
                final Canvas canvas = new Canvas(bmpOverlay);
                canvas.drawBitmap(template, 0, 0, null);
                canvas.drawBitmap(scaledSignature, 0, 0, null);
            } catch (Exception e) {
                Log.e("BMP", e.getMessage());
            }
        }
        print(format, copias);
    }

    /**
     * Returns at once and does the writing on a new thread, so failures appear only in the log.
     * The pending image is taken and cleared before the connection check, so it is dropped rather
     * than kept for a later document. A copias value below 1 sends nothing.
     */
    @Override
    public void print(String format, final int copias) {
        final Bitmap firma = bmp;
        bmp = null;
        if (!isConnected()) return;
        // String.split drops trailing empty strings, so "A\nB\n" gives two lines and a final
        // newline adds no blank line.
        final String[] imprimir = format.split("\n");

        new Thread() {
            @Override
            public void run() {
                try {
                    OutputStream os = mBluetoothSocket.getOutputStream();
                    for (int k = 1; k <= copias; k++) {
                        // These command arrays are shared and mutated in place, so every copy
                        // starts by resetting byte 2 to code page 16 (WPC1252) and plain,
                        // left-aligned, non-bold output.
                        Command.ESC_t[2] = 0x10;
                        Command.ESC_Align[2] = 0x00;
                        Command.GS_ExclamationMark[2] = 0x00;
                        Command.ESC_E[2] = 0x00;
                        byte[] cd = Utils.byteArraysToBytes(new byte[][]{
                                Command.ESC_Init, Command.ESC_t, Command.FS_dot, Command.GS_ExclamationMark,
                                Command.ESC_Align, Command.ESC_E
                        });
                        SendDataByte(os, cd);
                        String atributo;
                        for (int i = 0; i < imprimir.length; i++) {
                            boolean definido = false;
                            // A marker must equal the whole line, and its style holds until the
                            // next marker or copy. With "@TITULO\nTotal\n@NORMAL\nGracias", Total
                            // prints in the title style and Gracias in the default one, and
                            // neither marker is printed.
                            atributo = imprimir[i];
                            if (atributo.equals("@NORMAL")) {
                                Command.ESC_Align[2] = 0x00;
                                Command.GS_ExclamationMark[2] = 0x00;
                                Command.ESC_E[2] = 0x00;
                                definido = true;
                            }
                            if (atributo.equals("@NEGRITA")) {
                                Command.ESC_Align[2] = 0x00;
                                Command.GS_ExclamationMark[2] = 0x00;
                                Command.ESC_E[2] = 0x01;
                                definido = true;
                            }
                            if (atributo.equals("@TITULO")) {
                                Command.ESC_Align[2] = 0x01;
                                Command.GS_ExclamationMark[2] = 0x11;
                                Command.ESC_E[2] = 0x00;
                                definido = true;
                            }
                            if (!definido) {
                                atributo = imprimir[i] + "\n";
                                // getBytes with cp1252 turns characters that code page lacks into
                                // question marks.
                                SendDataByte(os, atributo.getBytes("cp1252"));
                            } else {
                                byte[] cs = Utils.byteArraysToBytes(new byte[][]{
                                        Command.GS_ExclamationMark, Command.ESC_Align, Command.ESC_E
                                });
                                SendDataByte(os, cs);
                            }
                        }
                        // The same image follows the text on every copy, passed to
                        // PrintPicture.POS_PrintBMP with 384 and 0, and then two blank lines end
                        // the copy.
                        if(firma!=null){
                            byte[] data = PrintPicture.POS_PrintBMP(firma, 384, 0);
                            SendDataByte(os,data);
                        }
                        SendDataByte(os, "\n\n".getBytes("cp1252"));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error print: " + e.getMessage());
                }
            }
        }.start();
    }

    @Override
    public void test() {
        new Thread() {
            @Override
            public void run() {
                try {
                    OutputStream os = mBluetoothSocket.getOutputStream();
                    SendDataByte(os, Command.ESC_Init);
                    Command.ESC_t[2] = 0x10;
                    SendDataByte(os, Command.ESC_t);
                    SendDataByte(os, Command.FS_dot);
                    Command.ESC_Align[2] = 0x01;
                    SendDataByte(os, Command.ESC_Align);
                    Command.GS_ExclamationMark[2] = 0x11;
                    SendDataByte(os, Command.GS_ExclamationMark);
                    SendDataByte(os, "Felicitaciones\n\n".getBytes("cp1252"));
                    Command.ESC_Align[2] = 0x00;
                    SendDataByte(os, Command.ESC_Align);
                    Command.GS_ExclamationMark[2] = 0x00;
                    SendDataByte(os, Command.GS_ExclamationMark);
                    SendDataByte(os, "La comunicacion entre el dispositivo y la impresora bluetooth a sido creada exitosamente.\n\n\n".getBytes("cp1252"));
                } catch (Exception e) {
                    Log.e(TAG, "error test: " + e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Write failures are logged and swallowed, so the caller keeps sending the rest of the
     * document after one fails.
     */
    private void SendDataByte(OutputStream os, byte[] data) {
        try {
            os.write(data);
        } catch (Exception e) {
            Log.e(TAG, "error write: " + e.getMessage());
        }
    }
}
