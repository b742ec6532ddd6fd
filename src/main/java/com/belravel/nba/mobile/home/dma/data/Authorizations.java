/*
 * Flattens the raw JSON objects held in free into one list of Requirements. Each object is
 * reparsed with org.json, and Gson reads the string under each of its keys as FreeRequirements;
 * the requirements of each are collected.
 */
package com.belravel.nba.mobile.home.dma.data;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Authorizations {

    public List<JsonObject> free;

    public List<Requirements> getRequirements() {
        List<Requirements> freeRequirements = new ArrayList<>();

        for (JsonObject json : free) {
            Gson gson = new Gson();
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(json.toString());
                Iterator<String> keys = jsonObject.keys();

                while (keys.hasNext()) {
                    // A JSONException stops work on the rest of this object only, and entries
                    // already added from it stay in the list.
                    freeRequirements.add(gson.fromJson(jsonObject.getString(keys.next()), FreeRequirements.class).requirements);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return freeRequirements;
    }
}
