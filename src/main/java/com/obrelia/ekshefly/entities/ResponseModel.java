/*
 * Reply wrapper with an untyped body Object, which callers must cast to the expected type, and a
 * message string.
 */
package com.obrelia.ekshefly.entities;

import java.io.Serializable;

public class ResponseModel implements Serializable {
    private Object body;
    private String message;

    public Object getBody() {
        return body;
    }

    public String getMessage() {
        return message;
    }
}
