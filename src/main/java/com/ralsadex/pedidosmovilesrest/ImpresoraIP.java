/*
 * Gson model of a network printer record: id, description, IP address or DNS name, and port, each
 * starting at zero or empty.
 */
package com.ralsadex.pedidosmovilesrest;

import com.google.gson.annotations.SerializedName;

public class ImpresoraIP {
    ///gson serialize
    @SerializedName("id_impresora_ip")
    int IdImpresoraIP = 0;
    @SerializedName("descripcion")
    String Descripcion = "";
    @SerializedName("ip_dns")
    String IP = "";
    @SerializedName("puerto")
    int Puerto = 0;
}
