/*
 * Gson model of one due entry of a client voucher: voucher amount, two due dates with their
 * amounts, the remaining balance, a status and a total applied. Every JSON field carries @Expose,
 * so an expose-only Gson reads and writes all of them.
 */
package com.ralsadex.pedidosmovilesrest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Cuota {

    @Expose
    @SerializedName("codigo_cliente")
    public String codigoCliente;

    @Expose
    @SerializedName("numero_comprobante")
    public String numeroComprobante;

    @Expose
    @SerializedName("fecha")
    public String fecha;

    @Expose
    @SerializedName("tipo_comprobante")
    public String tipoComprobante;

    @Expose
    @SerializedName("importe_comprobante")
    public double importeComprobante;

    @Expose
    @SerializedName("importe_vencimiento")
    public double importeVencimiento;

    @Expose
    @SerializedName("saldo_vencimiento")
    public double saldoVencimiento;

    @Expose
    @SerializedName("fecha_vencimiento")
    public String fechaVencimiento;

    @Expose
    @SerializedName("importe_vencimiento_2")
    public double importeVencimiento2;

    @Expose
    @SerializedName("fecha_vencimiento_2")
    public String fechaVencimiento2;

    @Expose
    @SerializedName("estado")
    public String estado;

    @Expose
    @SerializedName("total_imputacion")
    public double totalImputacion;

    /**
     * Has no annotations, so an expose-only Gson skips it and it stays false after parsing. A Gson
     * that reads all fields would map it under its own name.
     */
    public boolean sele = false;
}
