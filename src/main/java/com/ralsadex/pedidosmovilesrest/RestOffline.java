/*
 * Searches clients and articles in the local SQLite database. Each method escapes the filter and
 * builds a SELECT with substring LIKE matches. It then opens the database into the static
 * MainActivity.db, converts the result with JSONHelper.DatasetToJSON, closes the database and
 * returns the JSON text.
 */
package com.ralsadex.pedidosmovilesrest;

import android.content.Context;

public class RestOffline {
    // Doubles single quotes so the filter stays inside the SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public static String getClientes(String filtro, Context ctx){
        String sql;
        // A null filter stays null, and concatenation turns it into the text null, so the query
        // then searches for that word.
        filtro = escapeSql(filtro);
        sql = "select *  from gva14 where codigo_cliente like '%" + filtro + "%'  or nombre_cliente like '%" + filtro + "%'  or cuit like '%" + filtro + "%' order by codigo_cliente";
        // The shared static field is assigned just before the query and closed right after it;
        // DatasetToJSON receives only the SQL text.
        MainActivity.db=new DatabaseHelper(ctx).getWritableDatabase();
        String resp = JSONHelper.DatasetToJSON(sql);
        MainActivity.db.close();
        return resp;
    }
    /**
     * tipoFiltro picks at most one extra condition. Any other value adds none and returns every
     * article in the price list. For example, codigo_articulo with filtro 123 matches articles
     * whose code or barcode contains 123. lista goes into the query as a bare number.
     */
    public static String getArticulos(String tipoFiltro, String filtro, int lista, Context ctx){
        String sql, sql1;
        filtro = escapeSql(filtro);
        sql = "select sta11.*,  "
                + "gva17.numero_lista,  "
                + "gva17.desc_lista,  "
                + "gva17.incluye_iva,  "
                + "gva17.incluye_ii,  "
                + "gva17.precio"
                + " from sta11 "
                + " inner join gva17 on gva17.codigo_articulo = sta11.codigo_articulo";
        sql = sql + " where gva17.numero_lista = " + lista;
        sql1="";
        if (tipoFiltro.equals("q")) {
            sql1 = sql1 + " and ( "
                    + "sta11.codigo_articulo like '%" + filtro + "%' or "
                    + "sta11.desc_articulo like '%" + filtro + "%' or "
                    + "sta11.sinonimo like '%" + filtro + "%' or "
                    + "sta11.adicional like '%" + filtro + "%' or "
                    + "sta11.codigo_barra like '%" + filtro + "%' )" ;
        }
        if (tipoFiltro.equals("sinonimo")) {
            sql1 = sql1 + " and sta11.sinonimo like '%" + filtro + "%'";
        }
        if (tipoFiltro.equals("adicional")) {
            sql1 = sql1 + " and sta11.adicional like '%" + filtro + "%'";
        }
        if (tipoFiltro.equals("codigo_articulo")) {
            sql1 = sql1 + " and ( sta11.codigo_articulo like '%" + filtro + "%' or sta11.codigo_barra like '%" + filtro + "%' )";
        }
        if (tipoFiltro.equals("codigo_barra")) {
            sql1 = sql1 + " and sta11.codigo_barra like '%" + filtro + "%'";
        }
        sql=sql+sql1;
        sql = sql + " order by codigo_articulo";
        MainActivity.db=new DatabaseHelper(ctx).getWritableDatabase();
        String resp = JSONHelper.DatasetToJSON(sql);
        MainActivity.db.close();
        return resp;
    }
}
