/*
 * Gson model of one line item: article codes, quantity, price, discount, tax rates, unit
 * conversions, and links to the order and quotation lines it comes from. If Gson is built to
 * require @Expose, the fields without it are ignored in both directions. getPrecioNeto and
 * getPrecioPan scale precio by equivalencia, and by equivalenciaStock2 when dum is 1, then remove
 * the taxes the price is flagged as including.
 */
package com.ralsadex.pedidosmovilesrest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Detalle {
    @Expose
    @SerializedName("codigo_articulo")
    public String codigoArticulo;

    @SerializedName("sinonimo")
    public String sinonimo;

    @SerializedName("codigo_barra")
    public String codigoBarra;

    @Expose
    @SerializedName("desc_articulo")
    public String descArticulo;

    @Expose
    @SerializedName("cantidad")
    public double cantidad;

    @Expose
    @SerializedName("precio")
    public double precio;

    @SerializedName("precio_lista")
    public double precioLista;

    @Expose
    @SerializedName("descuento")
    public double descuento;

    @SerializedName("porcentaje_iva")
    public double porcentajeIva;

    @SerializedName("porcentaje_ii")
    public double porcentajeIi;


    @Expose
    @SerializedName("importe_siva")
    public double importe_siva;

    @Expose
    @SerializedName("porcentaje_siva")
    public double porcentaje_siva;


    @SerializedName("incluye_iva")
    public int incluyeIva;

    @SerializedName("incluye_ii")
    public int incluyeIi;

    @SerializedName("unidad_medida_stock")
    public String unidadMedidaStock;

    @SerializedName("unidad_medida_ventas")
    public String unidadMedidaVentas;

    @SerializedName("equivalencia")
    public double equivalencia;

    @SerializedName("dum")
    public int dum;

    @SerializedName("unidad_medida_stock_2")
    public String unidadMedidaStock2;

    @SerializedName("equivalencia_stock_2")
    public double equivalenciaStock2;

    /**
     * Gson builds the object through the implicit no-arg constructor, so these defaults stay when
     * the JSON has no such key.
     */
    @Expose
    @SerializedName("talonario_pedido")
    public int talonarioPedido=0;

    @Expose
    @SerializedName("numero_pedido")
    public String numeroPedido="";

    @Expose
    @SerializedName("cantidad_pendiente")
    public double cantidadPendiente=0;

    @Expose
    @SerializedName("renglon_pedido")
    public int renglonPedido=0;

    @Expose
    @SerializedName("talonario_cotiza")
    public int talonarioCotiza=0;

    @Expose
    @SerializedName("numero_cotiza")
    public String numeroCotiza="";

    @Expose
    @SerializedName("cantidad_cotiza")
    public double cantidadCotiza=0;

    @Expose
    @SerializedName("renglon_cotiza")
    public int renglonCotiza=0;

    @SerializedName("adicional")
    public String adicional;

    @SerializedName("foto")
    public String foto ="";

    /**
     * Example: precio 100, equivalencia 1, dum 0, incluyeIva 1 with porcentajeIva 21 and
     * porcentajeIi 0 gives a divisor of 1.21, a net of 82.64 and IVA of 17.36, for 100. With
     * incluyeIva 0 the divisor is 1, so the result is 100 + 21 = 121. For an RI client with
     * totalImporte above importe_siva and porcentaje_siva 3, another 3% of the net is added.
     */
    public double getPrecioPan(double totalImporte){ //precio gravado con la cantidad ingresada

        double importe=0.0;
        double importeSiva=0.0;
        double pesosNeto;
        double importeIva=0.0;
        double importeImpuestoInterno=0.0;

        double price=this.precio;
        price = price * this.equivalencia; //ojo ver el caso que se indico decimal modo venta
        // A second scaling step. For example, with dum 1 and equivalenciaStock2 6, a scaled price
        // of 100 becomes 600.
        if ((this.dum == 1)&&(this.equivalenciaStock2>0)) {
            importe = this.equivalenciaStock2 * price;
        }
        else{
            importe = price;
        }
        // Only taxes flagged as included go into the divisor. IVA and ii are still added back
        // afterwards at their full rates.
        double divisor=(1 + (this.incluyeIva==1 ? this.porcentajeIva/100:0.00) + (this.incluyeIi==1 ? this.porcentajeIi/100:0.00));
        pesosNeto=importe/divisor;
        importeIva=pesosNeto*(this.porcentajeIva/100);
        importeImpuestoInterno=pesosNeto*(this.porcentajeIi/100);
        //aqui se agrega siva
        if (MainActivity.sel_cliente.codCategoriaIva.equals("RI"))
        {
            if (totalImporte>this.importe_siva)
            {
                if (this.porcentaje_siva>0) {
                    importeSiva = pesosNeto * (this.porcentaje_siva / 100);
                }
            }
        }
        //fin
        return  ((pesosNeto+importeIva+importeImpuestoInterno)+importeSiva);

    }
    /**
     * Same scaling and tax removal as getPrecioPan, without adding any tax back. For example, 100
     * with 21% IVA included gives about 82.64.
     */
    public double getPrecioNeto(){ //precio neto, sin los impuestos incluidos
        double importe=0.0;
        double pesosNeto;
        double precio=this.precio;
        precio = precio * this.equivalencia; //ojo ver el caso que se indico decimal modo venta
        if ((this.dum == 1)&&(this.equivalenciaStock2>0)) {
            importe = this.equivalenciaStock2 * precio;
        }
        else{
            importe = precio;
        }
        double divisor=(1 + (this.incluyeIva==1 ? this.porcentajeIva/100:0.00) + (this.incluyeIi==1 ? this.porcentajeIi/100:0.00));
        pesosNeto = importe/divisor;
        return  pesosNeto;

    }

    @Override
    public String toString() {
        return this.codigoArticulo + " " + this.descArticulo + " " + this.precio;
    }
}
