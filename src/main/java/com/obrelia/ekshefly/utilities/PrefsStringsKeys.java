/*
 * Key names that SharedPref uses for departments, the change date, the saved user and the
 * first-run flag.
 */
package com.obrelia.ekshefly.utilities;

public class PrefsStringsKeys {

    public static String DEPARTMENTS = "departments";
    public static String CHANGES_DATE = "change_date";
    public static String SAVED_USER = "saved_user";

    public static String firstTime = "firstTime";
}
