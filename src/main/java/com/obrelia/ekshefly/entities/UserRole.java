/*
 * Links a user to one Role; getRole may return null.
 */
package com.obrelia.ekshefly.entities;

import java.io.Serializable;

public class UserRole implements Serializable {
    private Role role;

    public Role getRole() {
        return role;
    }
}
