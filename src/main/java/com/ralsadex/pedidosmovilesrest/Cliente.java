/*
 * Gson data holder for a client record: identity and tax data, contact details, location codes,
 * price list number and payment condition, plus descriptive names, credit limit, account balance
 * and a photo string. Each JSON key is named explicitly in snake_case through @SerializedName.
 */
package com.ralsadex.pedidosmovilesrest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Cliente {

    @Expose
    @SerializedName("codigo_cliente")
    public String codigoCliente;

    @Expose
    @SerializedName("nombre_cliente")
    public String nombreCliente;

    @Expose
    @SerializedName("cuit")
    public String cuit;

    @Expose
    @SerializedName("tipo_documento")
    public int tipoDocumento;

    @Expose
    @SerializedName("numero_lista")
    public int numeroLista;

    @Expose
    @SerializedName("domicilio")
    public String domicilio;

    @Expose
    @SerializedName("localidad")
    public String localidad;

    @Expose
    @SerializedName("telefono_1")
    public String telefono1;

    @Expose
    @SerializedName("telefono_2")
    public String telefono2;

    @Expose
    @SerializedName("telefono_movil")
    public String telefono_movil;

    @Expose
    @SerializedName("codigo_zona")
    public String codigoZona;

    @Expose
    @SerializedName("codigo_provincia")
    public String codigoProvincia;

    @Expose
    @SerializedName("codigo_pais")
    public String codigoPais;

    @Expose
    @SerializedName("codigo_postal")
    public String codigoPostal;

    @Expose
    @SerializedName("codigo_categoria_iva")
    public String codigoCategoriaIva;

    /**
     * codigo_categoria_iva and cod_categoria_iva are two separate keys filling two separate
     * fields; neither is derived from the other.
     */
    @Expose
    @SerializedName("cod_categoria_iva")
    public String codCategoriaIva;

    @Expose
    @SerializedName("codigo_condicion")
    public int codigoCondicion;

    @Expose
    @SerializedName("e_mail")
    public String eMail;

    @SerializedName("notas")
    public String notas;

    @SerializedName("observaciones")
    public String observaciones;

    @SerializedName("cupo_credito")
    public double cupoCredito;

    @SerializedName("desc_condicion")
    public String descCondicion;
    @SerializedName("desc_pais")
    public String descPais;
    @SerializedName("desc_provincia")
    public String descProvincia;
    @SerializedName("desc_zona")
    public String descZona;
    @SerializedName("desc_lista")
    public String descLista;
    @SerializedName("saldo_cta_cte")
    public double saldoCtaCte;

    /**
     * Stays empty rather than null when the JSON has no foto key, since Gson can build the object
     * through the implicit no-arg constructor, which runs this initializer.
     */
    @SerializedName("foto")
    public String foto = "";

}
