/*
 * Gson model pairing a transport code with its description.
 */
package com.ralsadex.pedidosmovilesrest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Transporte {
	@Expose
	@SerializedName("codigo_transporte")
	public String codigoTransporte;
	@Expose
	@SerializedName("desc_transporte")
	public String descTransporte;
}
