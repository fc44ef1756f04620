/*
 * Version record with a boxed code that can be null and a mustUpdate flag that reads false unless
 * set.
 */
package com.obrelia.ekshefly.entities;

import java.io.Serializable;

public class AppVersion implements Serializable {
    private Integer code;
    private boolean mustUpdate;

    public Integer getCode() {
        return code;
    }

    public boolean isMustUpdate() {
        return mustUpdate;
    }
}
