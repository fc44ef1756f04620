/*
 * A role known only by its name string, reached through UserRole.
 */
package com.obrelia.ekshefly.entities;

import java.io.Serializable;

public class Role implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
