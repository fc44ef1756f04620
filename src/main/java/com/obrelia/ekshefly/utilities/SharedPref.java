/*
 * Keeps app data in the private preference file MyPref: plain strings, timestamps, a first-run
 * flag, and lists and the logged-in user serialized to JSON with Gson. One editor is created in
 * the constructor, and every write commits synchronously, so a value is readable as soon as its
 * setter returns. Setters and getters must agree on key and type.
 */
package com.obrelia.ekshefly.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrelia.ekshefly.entities.Department;
import com.obrelia.ekshefly.entities.Doctor;
import com.obrelia.ekshefly.entities.User;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SharedPref {
    Context context;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    final String myPreferanceName = "MyPref";

    public SharedPref(Context context) {
        this.context = context;
        pref = this.context.getSharedPreferences(myPreferanceName, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public String getLangVal(String languageKey) {

        // A missing key gives an empty string, not null.
        return pref.getString(languageKey, "");
    }

    public void setDate(String key, Date date) {
        // The date is stored as text in this exact pattern so getDate can parse it back. The
        // pattern stops at seconds, so milliseconds are lost.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = dateFormat.format(date);
        editor.putString(key, dateString);
        editor.commit();
    }

    public void setChangesDate(String key, String date) {
        editor.putString(key, date);
        editor.commit();
    }

    public String getChangesDate(String key) {
        return pref.getString(key, "");
    }

    public Date getDate(String key) {
        Date date = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A missing key and a string that fails to parse both end in null. The parse error is only
        // printed.
        String dateString = pref.getString(key, null);
        if (dateString != null) {
            try {
                date = dateFormat.parse(dateString);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    public void setDepartments(String key, List<Department> departments) {
        // Saving departments also stamps CHANGES_DATE with the current time, so
        // getDate(CHANGES_DATE) reports when the list was last saved.
        setDate(PrefsStringsKeys.CHANGES_DATE, new Date());
        Gson gson = new Gson();
        String json = gson.toJson(departments);
        editor.putString(key, json);
        editor.commit();
    }

    public ArrayList<Department> getDepartments(String key) {
        // Returns null when nothing was saved under the key, because Gson yields null for null
        // input.
        String json = pref.getString(key, null);
        Type type = new TypeToken<ArrayList<Department>>() {
        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }
    public void setDoctors(String key, ArrayList<Doctor> doctors) {
        Gson gson = new Gson();
        String json = gson.toJson(doctors);
        editor.putString(key, json);
        editor.commit();
    }

    public ArrayList<Doctor> getDoctors(String key) {
        String json = pref.getString(key, "");
        Type type = new TypeToken<ArrayList<Doctor>>() {
        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }

    public void SaveLoginUser(String Key, User savedUser) {
        Gson gson = new Gson();
        String json = gson.toJson(savedUser);
        editor.putString(Key, json);
        editor.commit();
    }
    public void saveFirstTime(String Key, Boolean isFirstTime) {
        editor.putBoolean(Key, isFirstTime);
        editor.commit();
    }


    public User getLoginUser(String Key) {
        String json = pref.getString(Key, null);
        Type type = new TypeToken<User>() {
        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }
    public Boolean getFirstTime(String Key) {
        // Defaults to true, so the flag reads as first-time until saveFirstTime stores false.
        return pref.getBoolean(Key,true);
    }

}
