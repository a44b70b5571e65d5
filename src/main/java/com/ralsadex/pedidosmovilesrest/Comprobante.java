/*
 * A voucher record read by Gson. Each field takes the JSON key named in its annotation, and a
 * missing key leaves the Java default, such as 0.0 for importe.
 */
package com.ralsadex.pedidosmovilesrest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Comprobante {
    @SerializedName("tipo_comprobante") @Expose public String tipoComprobante;
    @SerializedName("numero_comprobante") @Expose public String numeroComprobante;
    @SerializedName("vencimiento") @Expose public String vencimiento;
    @SerializedName("importe") @Expose public double importe;
}
