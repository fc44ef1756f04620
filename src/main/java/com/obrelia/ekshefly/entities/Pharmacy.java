/*
 * Pharmacy with a single read-only name, referenced from User.
 */
package com.obrelia.ekshefly.entities;

import java.io.Serializable;

public class Pharmacy implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
