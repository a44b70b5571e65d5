/*
 * Gson model of one talonario: its numeric id, its description and its tipo_comprobante.
 */
package com.ralsadex.pedidosmovilesrest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Talonario {

	@Expose
	@SerializedName("desc_talonario")
	public String descTalonario;
	@Expose
	@SerializedName("talonario")
	public int talonario;
	@Expose
	@SerializedName("tipo_comprobante")
	public String tipoComprobante;
	
}
