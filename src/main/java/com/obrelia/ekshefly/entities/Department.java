/*
 * Department id, name and image URL, read-only; the boxed id may be null, so compare ids with
 * equals rather than ==.
 */
package com.obrelia.ekshefly.entities;

import java.io.Serializable;

public class Department implements Serializable {
    private Integer id;
    private String name;
    private String imageUrl;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
