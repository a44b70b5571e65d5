/*
 * Shows an about screen whose HTML text gives the app version, the company line and the device's
 * Android release. Taps on the logo are counted. On the seventh tap a raw resource is read as
 * Base64 text, decoded, passed through a Tea instance's decrypt and shown in place of the logo as
 * a 128x128 bitmap. A second embedded Base64 string is then decrypted the same way and shown,
 * trimmed, in a message dialog, and the counter returns to zero.
 */
package com.ralsadex.pedidosmovilesrest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;

public class AcercaDeActivity extends AppCompatActivity{
    TextView etInfo;
    Context context;
    ImageView logo;
    /**
     * Logo taps since the last reveal. It is reset in onCreate and after the seventh tap succeeds.
     */
    int click_count=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String abt;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acercade);
        Utils.setActivityTitle(this,"Acerca de PMRV");

        context=this;
        click_count=0;
        logo=(ImageView)findViewById(R.id.logo);
        etInfo=(TextView) findViewById(R.id.txtAcercaDe);

        // Built as HTML so that Html.fromHtml turns the br and b tags into line breaks and bold
        // text.
        abt="<br><b>Versión " + MainActivity.APP_VERSION + "</b> - Ralsadex SRL<br>Todos los Derechos Reservados<br>Versión Android " + Build.VERSION.RELEASE;
        etInfo.setText(Html.fromHtml(abt));

        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Tea instance with the same 16-byte key is built on every tap, so nothing
                // carries over between taps except the counter.
                Tea tea = new Tea("1234567890123456".getBytes());

                click_count++;
                try {
                    if (click_count==7) {
                        InputStream inputStream = getResources().openRawResource(R.raw.msl64);

                        // The buffer is sized from available() and filled by a single read of the
                        // raw resource.
                        byte[] buffer = new byte[inputStream.available()];
                        inputStream.read(buffer);
                        inputStream.close();

                        // The resource holds Base64 text, so it becomes a String, then decoded
                        // bytes, then decrypted image bytes for BitmapFactory.
                        byte[] img_buffer = tea.decrypt(Base64.decode(new String(buffer).getBytes(),Base64.DEFAULT));
                        Bitmap bitmap = BitmapFactory.decodeByteArray(img_buffer, 0, img_buffer.length);
                        bitmap=Bitmap.createScaledBitmap(bitmap,128,128,true);
                        logo.setImageBitmap(bitmap);
                        byte[] msg_buffer=Base64.decode("j4MbPbveXCgyCMTt5eskBgB+vmIjsToxb7jOf8v89gQuQrLL1jrn0Q==".getBytes(),Base64.DEFAULT);
                        msg_buffer=tea.decrypt(msg_buffer);
                        String msg=new String(msg_buffer);
                        // trim removes leading and trailing whitespace or control characters left
                        // in the decrypted text before it is shown.
                        Utils.showMessage(context,msg.trim());
                        click_count=0;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

}
