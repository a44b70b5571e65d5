/*
 * Gson data holder pairing a zone code with its description, read from the codigo_zona and
 * desc_zona keys.
 */
package com.ralsadex.pedidosmovilesrest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Zona {

    @Expose
    @SerializedName("codigo_zona")
    public String codigoZona;

    @Expose
    @SerializedName("desc_zona")
    public String descZona;
}
