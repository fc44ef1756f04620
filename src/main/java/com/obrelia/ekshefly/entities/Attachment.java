/*
 * Holds one image URL string, read-only and null until mapped.
 */
package com.obrelia.ekshefly.entities;

import java.io.Serializable;

public class Attachment implements Serializable {
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
