/*
 * Gson model of one entry in ErrorResponse's errores list: a numeric code, a short description and
 * the detail text.
 */
package com.ralsadex.pedidosmovilesrest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Error {
    @Expose
    @SerializedName("detalle_error")
    public String detalleError;
    @Expose
    @SerializedName("desc_error")
    public String descError;
    @Expose
    @SerializedName("codigo_error")
    public int codigoError;
}
