/*
 * Gson model of a company entry: its database name under nombre_base and its display name under
 * nombre_empresa.
 */
package com.ralsadex.pedidosmovilesrest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Empresa {
    @Expose
    @SerializedName("nombre_base")
    public String nombreBase;
    @Expose
    @SerializedName("nombre_empresa")
    public String nombreEmpresa;
}
