/*
 * Gson model of one article's stock in one deposit, holding the deposit description and both stock
 * and stock_ventas as decimals.
 */
package com.ralsadex.pedidosmovilesrest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Stock {

	@Expose
	@SerializedName("codigo_articulo")
	public String codigoArticulo;
	@Expose
	@SerializedName("codigo_deposito")
	public String codigoDeposito;
	@Expose
	@SerializedName("desc_deposito")
	public String descDeposito;
	@Expose
	@SerializedName("stock")
	public double stock;
	@Expose
	@SerializedName("stock_ventas")
	public double stockVentas;

	
}
