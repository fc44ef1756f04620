/*
 * Credentials holder with setters and no getters, so its values can leave only through field-level
 * serialization such as Gson.
 */
package com.obrelia.ekshefly.entities;

import java.io.Serializable;

public class UserLogin implements Serializable {
    private String username;
    private String password;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
