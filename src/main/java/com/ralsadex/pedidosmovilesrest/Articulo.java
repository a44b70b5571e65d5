/*
 * Holds one article as Gson builds it from the REST service's JSON. Each field is bound to a
 * snake_case key, and Expose also admits it when Gson is limited to exposed fields. The fields
 * carry sales and stock units with their equivalences, the price list and price, tax flags and
 * percentages, per-deposit stock, pending order and quote references, and a photo string.
 * getPrecioPan combines the price, equivalence and tax fields into a rounded final price, and
 * toString gives a code-plus-description label.
 */
package com.ralsadex.pedidosmovilesrest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Articulo {
    @SerializedName("codigo_articulo")
    @Expose
    public String codigoArticulo;
    @SerializedName("desc_articulo")
    @Expose
    public String descArticulo;
    @SerializedName("adicional")
    @Expose
    public String adicional;
    @SerializedName("sinonimo")
    @Expose
    public String sinonimo;
    @SerializedName("codigo_barra")
    @Expose
    public String codigoBarra;
    @SerializedName("unidad_medida_ventas")
    @Expose
    public String unidadMedidaVentas;
    @SerializedName("unidad_medida_stock")
    @Expose
    public String unidadMedidaStock;
    @SerializedName("unidad_medida_stock_2")
    @Expose
    public String unidadMedidaStock2;
    /**
     * Multiplies precio in getPrecioPan. A value of 0 makes that price 0.
     */
    @SerializedName("equivalencia")
    @Expose
    public double equivalencia;
    @SerializedName("equivalencia_stock_2")
    @Expose
    public double equivalenciaStock2;
    /**
     * When 1, getPrecioPan also multiplies by equivalenciaStock2, but only if that value is
     * positive.
     */
    @SerializedName("dum")
    @Expose
    public int dum;
    @SerializedName("numero_lista")
    @Expose
    public int numeroLista;
    @SerializedName("descripcion_lista")
    @Expose
    public String descripcionLista;
    @SerializedName("precio")
    @Expose
    public double precio;
    /**
     * 0 means precio excludes this tax, so getPrecioPan adds porcentajeIva. Any other value adds
     * nothing. incluyeIi works the same way for porcentajeIi.
     */
    @SerializedName("incluye_iva")
    @Expose
    public int incluyeIva;
    @SerializedName("incluye_ii")
    @Expose
    public int incluyeIi;
    @SerializedName("porcentaje_iva")
    @Expose
    public double porcentajeIva;
    @SerializedName("porcentaje_ii")
    @Expose
    public double porcentajeIi;
    @SerializedName("importe_siva")
    @Expose
    public double importe_siva;
    @SerializedName("porcentaje_siva")
    @Expose
    public double porcentaje_siva;
    /**
     * Stays null when the JSON has no stock key, so readers must check for null before iterating.
     */
    @SerializedName("stock")
    @Expose
    public List<Stock> stock = null;
    @SerializedName("talonario_pedido")
    @Expose
    public int talonarioPedido=0;
    @SerializedName("numero_pedido")
    @Expose
    public String numeroPedido="";
    @SerializedName("cantidad_pendiente")
    @Expose
    public double cantidadPendiente=0;
    @SerializedName("renglon_pedido")
    @Expose
    public int renglonPedido=0;
    @SerializedName("talonario_cotiza")
    @Expose
    public int talonarioCotiza=0;
    @SerializedName("numero_cotiza")
    @Expose
    public String numeroCotiza="";
    @SerializedName("cantidad_cotiza")
    @Expose
    public double cantidadCotiza=0;
    @SerializedName("renglon_cotiza")
    @Expose
    public int renglonCotiza=0;
    /**
     * Base64 image text, optionally with a data URI prefix that ArticuloActivity strips before
     * decoding.
     */
    @SerializedName("foto")
    @Expose
    public String foto="";

    /**
     * Example: precio 100, equivalencia 2, dum 1, equivalenciaStock2 3 gives 600. With incluyeIva
     * 0 at 21% and incluyeIi 1, the result is 600 × 1.21 = 726.0.
     */
    public double getPrecioPan() {
        double precio_final=0;

        precio_final=precio*equivalencia;
        if (dum==1)
            if (equivalenciaStock2>0)
                precio_final*=equivalenciaStock2;


        double num_iva=0,num_ii=0;
        if (incluyeIva==0) {
            num_iva = porcentajeIva / 100;
        }
        if (incluyeIi==0) {
            num_ii = porcentajeIi / 100;
        }

        // Both taxes are added to one factor, not compounded: 10% and 5% give × 1.15, not × 1.155.
        precio_final=precio_final*(1+num_iva+num_ii);

        double scale = Math.pow(10, 2);
        // Rounds to two decimals with Math.round. For example, 726.004 becomes 726.0.
        precio_final=Math.round(precio_final * scale) / scale;

        return precio_final;
    }

    @Override
    public String toString() {
        return this.codigoArticulo+" "+this.descArticulo;
    }

}
