/*
 * Gson model of a user's code and name; neither field carries @Expose.
 */
package com.ralsadex.pedidosmovilesrest;

import com.google.gson.annotations.SerializedName;

public class Usuario {
	@SerializedName("codigo_usuario")
	public String CodigoUsuario;
	@SerializedName("nombre_usuario")
	public String NombreUsuario;
}
