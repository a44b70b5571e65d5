/*
 * Gson model of one province, mapping codigo_pais, codigo_provincia and desc_provincia onto public
 * fields.
 */
package com.ralsadex.pedidosmovilesrest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Provincia {

	@Expose
	@SerializedName("codigo_pais")
	public String codigoPais;
	@Expose
	@SerializedName("codigo_provincia")
	public String codigoProvincia;
	@Expose
	@SerializedName("desc_provincia")
	public String descProvincia;
	
}
