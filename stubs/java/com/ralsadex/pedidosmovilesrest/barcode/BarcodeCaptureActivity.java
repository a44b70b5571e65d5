/*
 * Stand-in for the camera barcode reader: the camera is a device that these machines lack. The
 * code is typed into a field instead, and "Leer" returns it as a play-services-vision Barcode
 * under "Barcode" with CommonStatusCodes.SUCCESS, as the real reader does.
 */
package com.ralsadex.pedidosmovilesrest.barcode;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.ralsadex.pedidosmovilesrest.R;

public class BarcodeCaptureActivity extends AppCompatActivity {

    EditText edCodigo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        edCodigo = new EditText(this);
        Button btnLeer = new Button(this);
        btnLeer.setText(R.string.btnScan);
        btnLeer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Barcode barcode = new Barcode();
                barcode.rawValue = edCodigo.getText().toString().trim();
                barcode.displayValue = barcode.rawValue;
                barcode.format = Barcode.TEXT;
                Intent data = new Intent();
                data.putExtra("Barcode", barcode);
                setResult(CommonStatusCodes.SUCCESS, data);
                finish();
            }
        });
        root.addView(edCodigo);
        root.addView(btnLeer);
        setContentView(root);
    }
}
