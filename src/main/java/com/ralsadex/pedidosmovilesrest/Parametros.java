/*
 * A plain holder for the app settings, read and written directly by other classes through its
 * package-private fields. It also holds a device UUID made on first use and a secret key that
 * falls back to the current date.
 */
package com.ralsadex.pedidosmovilesrest;

import java.util.UUID;

public class Parametros {
    // Servidor (web server)
    String URL = "";
    String User = "";
    String Password = "";
    String localPassword = "";
    String DeviceName = "";
    // PrinterBT (key para identificar la impresora bluetooth, "1"=Voxlink)
    String PrinterBT = "";

    private String uuid = "";
    public String getUUID() {
        // The UUID is made once, in uppercase, and the same value is returned for the life of this
        // object.
        if (uuid.equals("")) uuid = UUID.randomUUID().toString().toUpperCase();
        return uuid;
    }

    private String RandomSecretKey = "";
    public String getRandomSecretKey() {
        // The date fallback is not stored, so it changes each day until a key is set.
        if (RandomSecretKey.equals("")) return Utils.getCurrentDate("yyyyMMdd");
        return RandomSecretKey;
    }
    public void setRandomSecretKey(String rsk) {
        RandomSecretKey = rsk;
    }

    public String getCredentials() {
        return "";
    }


}
