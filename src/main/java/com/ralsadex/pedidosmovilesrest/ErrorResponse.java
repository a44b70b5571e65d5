/*
 * Gson model of the server's error body; getErrores flattens it into text for display.
 */
package com.ralsadex.pedidosmovilesrest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ErrorResponse {
    @Expose
    @SerializedName("uri")
    public String uri = "";
    @Expose
    @SerializedName("error")
    public String error = "";
    @Expose
    @SerializedName("errores")
    public List<Error> errores = null;

    /**
     * With an errores list, each entry becomes "[code] detail" on its own line, so code 404 with
     * detail "x" gives "[404] x\n". An empty list gives "", and only a missing list falls back to
     * the error field.
     */
    public String getErrores() {
        StringBuilder detalles = new StringBuilder();

        if (errores != null){
            for (int i = 0; i < errores.size(); i++) {
                Error e = errores.get(i);
                detalles.append("[").append(e.codigoError).append("] ").append(e.detalleError).append("\n");
            }
        } else
            detalles.append(error);

        return detalles.toString();
    }
}
