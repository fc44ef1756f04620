/*
 * Token string and expiry Date, readable only; both stay null until a mapper such as Gson fills
 * them.
 */
package com.obrelia.ekshefly.entities;

import java.io.Serializable;
import java.util.Date;

public class AccessToken implements Serializable {
    private String token;
    private Date expiration;

    public String getToken() {
        return token;
    }

    public Date getExpiration() {
        return expiration;
    }
}
