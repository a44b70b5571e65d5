/*
 * A sale-condition record read by Gson. Its fields take the JSON keys in their annotations, with
 * codigo_condicion mapped to an int.
 */
package com.ralsadex.pedidosmovilesrest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CondicionVenta {
    @SerializedName("codigo_condicion") @Expose public int codigoCondicion;
    @SerializedName("desc_condicion") @Expose public String descCondicion;
    @SerializedName("contado") @Expose public String contado;
}
