/*
 * Serializable type with no fields, referenced from User.
 */
package com.obrelia.ekshefly.entities;

import java.io.Serializable;

public class Nurse implements Serializable {
}
