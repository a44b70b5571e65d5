/*
 * Sends plain text to a network receipt printer over a raw TCP socket, using the byte command
 * arrays from the Command and PrinterCommand classes. print splits the text into lines and, for
 * each copy, resets the format, sends lines encoded as cp1252, and treats the exact lines @NORMAL,
 * @NEGRITA and @TITULO as format switches rather than text. Each copy ends with an optional
 * bitmap, two line feeds and a cut command. print and test each open their own socket on a new
 * thread, so calls return at once and report failures only to the log. Both change the third byte
 * of the shared Command arrays in place, so those values persist between calls.
 */
package com.ralsadex.pedidosmovilesrest;

import android.graphics.Bitmap;
import android.util.Log;

import com.ralsadex.zj.Command;
import com.ralsadex.zj.PrintPicture;
import com.ralsadex.zj.PrinterCommand;

import java.io.OutputStream;
import java.net.Socket;

class PrinterESCNetwork {

    String ip;
    int port;

    final static String TAG = "PRINTER_NETWORK";

    /**
     * When non-null it is printed after the text of every copy at a width of 384.
     */
    Bitmap bmp = null;

    PrinterESCNetwork(String ip,int port){
        this.ip = ip;
        this.port = port;
    }

    /**
     * The extra argument is ignored; copies and text go on unchanged to the two-argument print.
     */
    public void print(String printContent,int copies, byte[] logobytes) {

        // el logo no se envia; solo se imprime el texto
        print(printContent,copies);

    }

    public void print(String printContent, int copies) {

        //In the printing content, "\r\n" represents a new line
        String lines[] = printContent.split("\r\n");

        // Socket I/O runs on its own thread because Android rejects network calls on the main
        // thread.
        Thread thread = new Thread() {

            @Override
            public void run() {
                try {
                    Socket socket = new Socket(ip, port);

                    OutputStream os = socket.getOutputStream();

                    // Counts from 1 to copies inclusive; zero or a negative count opens the socket
                    // but prints nothing.
                    for (int i = 1; i <= copies; i++) {

                        // Reset at the start of every copy so a format switched on by a marker in
                        // the previous copy does not carry over.
                        Command.ESC_t[2] = 0x10; // code page 16, WPC1252
                        Command.ESC_Align[2] = 0x0;
                        Command.GS_ExclamationMark[2] = 0x0;
                        Command.ESC_E[2] = 0x0; // bold

                        // The init command goes first and the code page after it, so the page set
                        // here is the one in effect for the text.
                        byte[] instruction = Utils.byteArraysToBytes(new byte[][]{
                                Command.ESC_Init,

                                //esto es para imprimir con acentos
                                Command.ESC_t,// set code page to other countries
                                Command.FS_dot,

                                Command.GS_ExclamationMark,
                                Command.ESC_Align,
                                Command.ESC_E,
                        });

                        SendDataByte(os,instruction);

                        for(int j=0; j<lines.length; j++) {

                            String linea = lines[j];
                            // Marks a line that only changes the format; such a line is never
                            // printed itself.
                            boolean comando = false;

                            if (linea.equals("@NORMAL")) {
                                //formato de fuente

                                Command.ESC_Align[2] = 0x00;
                                Command.GS_ExclamationMark[2] = 0x00;
                                Command.ESC_E[2] = 0x00; // bold

                                comando = true;
                            }

                            if (linea.equals("@NEGRITA")) {
                                //formato de fuente

                                Command.ESC_Align[2] = 0x00;
                                Command.GS_ExclamationMark[2] = 0x00;
                                Command.ESC_E[2] = 0x01; // bold

                                comando = true;
                            }

                            if (linea.equals("@TITULO")) {
                                //formato de fuente

                                Command.ESC_Align[2] = 0x01;
                                Command.GS_ExclamationMark[2] = 0x11;
                                Command.ESC_E[2] = 0x00; // bold

                                comando = true;
                            }

                            if (!comando){

                                // Each printed line gets its own "\n", since the CRLF pairs were
                                // removed by the split.
                                linea = linea + "\n";

                                SendDataByte(os,linea.getBytes("cp1252")); // imprime asi con acentos

                            } else {

                                // esto es para formatear la impresion, es indepentiente de la impresion con acentos!!

                                byte[] formatInstruction = Utils.byteArraysToBytes(new byte[][]{
                                        Command.GS_ExclamationMark,
                                        Command.ESC_Align,
                                        Command.ESC_E,
                                });

                                SendDataByte(os,formatInstruction);

                            }
                        }


                        if (bmp != null) {

                            byte[] bmpBytes = PrintPicture.POS_PrintBMP(bmp, 384, 0);

                            SendDataByte(os,bmpBytes);
                        }

                        // The feed lines push the last printed text past the cutter before the cut
                        // command.
                        SendDataByte(os,"\n\n".getBytes("cp1252"));

                        SendDataByte(os,PrinterCommand.POS_Set_Cut(0));

                    }

                    socket.close();

                } catch (Exception e) {
                    // Any connection or encoding failure ends the thread here and is only logged.
                    Log.e(TAG, "error print: " + e.getMessage());
                }
            }
        };

        thread.start();
    }

    public void test() {

        Thread thread = new Thread() {

            @Override
            public void run() {
                try {
                    Socket socket = new Socket(ip, port);
                    OutputStream os = socket.getOutputStream();

                    SendDataByte(os,Command.ESC_Init);

                    // Set before sending so the printer receives the same code page as print uses.
                    Command.ESC_t[2] = 0x10;
                    SendDataByte(os,Command.ESC_t);
                    SendDataByte(os,Command.FS_dot); // Cancel Chinese character print

                    Command.ESC_Align[2] = 0x01;
                    SendDataByte(os,Command.ESC_Align);
                    Command.GS_ExclamationMark[2] = 0x11;
                    SendDataByte(os,Command.GS_ExclamationMark);
                    SendDataByte(os,"Felicitaciones\n\n".getBytes("cp1252"));

                    Command.ESC_Align[2] = 0x00;
                    SendDataByte(os,Command.ESC_Align);
                    Command.GS_ExclamationMark[2] = 0x00;
                    SendDataByte(os,Command.GS_ExclamationMark);

                    SendDataByte(os,"La comunicacion entre el dispositivo y la impresora a sido creada exitosamente.\n\n\n".getBytes("cp1252"));
                    SendDataByte(os,PrinterCommand.POS_Set_Cut(0));


                    socket.close();

                } catch (Exception e) {
                    Log.e(TAG, "error test: " + e.getMessage());
                }
            }
        };

        thread.start();


    }

    /**
     * Write errors are logged and swallowed, so the caller keeps sending the remaining commands
     * after one fails.
     */
    private void SendDataByte(OutputStream os,byte[] data) {

        try {

            os.write(data);

        } catch (Exception e) {
            Log.e(TAG, "error write: " + e.getMessage());
        }
    }
}
