/*
 * Turns a backfilling JSON string into a BackfillingResponse holding the show_ad flag,
 * custom_options and a list of mediation entries. Each entry has a class name, package, label and
 * an optional ad unit and sizes. Missing keys keep null or false defaults. Malformed mediation or
 * size entries are skipped with a printed stack trace instead of failing the whole parse.
 */
package com.quanorel.sdk.backfilling;

import com.quanorel.sdk.adapter.model.BackfillingResponse;
import com.quanorel.sdk.adapter.model.Mediation;
import com.quanorel.sdk.adapter.model.Parameter;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackfillingResponseParser {

    /**
     * Throws JSONException when the string is not a JSON object; the mediation list stays null,
     * not empty, when the key is missing or the array is empty.
     */
    public static BackfillingResponse fromJson(String jsonString) throws JSONException {

        JSONObject json = new JSONObject(jsonString);

        boolean showAd = false;
        String customOptions = null;
        JSONArray delivery = null;

        if (json.has("show_ad")) {
            showAd = json.getBoolean("show_ad");
        }

        if (json.has("custom_options")) {
            customOptions = json.getString("custom_options");
        }

        if (json.has("mediation")) {
            delivery = json.getJSONArray("mediation");
        }

        List<Mediation> mediations = null;
        if (delivery != null && delivery.length() > 0) {
            mediations = new LinkedList<Mediation>();
            int length = delivery.length();
            for (int i=0; i < length; i++) {
                // An entry that is not an object, or whose fields have the wrong types, is
                // dropped, and the loop continues with the next one.
                try {
                    JSONObject mediationJsonObject = delivery.getJSONObject(i);
                    Mediation mediationItem = parseMediation(mediationJsonObject);
                    mediations.add(mediationItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return new BackfillingResponse(customOptions, mediations, showAd);
    }

    public static Mediation parseMediation(JSONObject mediationJsonObject) throws JSONException {

        String className = null;
        String classPackage = null;
        String label = null;
        Parameter parameter = null;

        if (mediationJsonObject.has("className")) {
            className = mediationJsonObject.getString("className");
        }

        if (mediationJsonObject.has("packageName")) {
            classPackage = mediationJsonObject.getString("packageName");
        }

        if (mediationJsonObject.has("label")) {
            label = mediationJsonObject.getString("label");
        }

        // Without a "parameter" key the mediation carries a null parameter, which the handler
        // replaces with an empty one when loading.
        if (mediationJsonObject.has("parameter")) {
            JSONObject parameterObject = mediationJsonObject.getJSONObject("parameter");

            String adunit = null;
            if (parameterObject.has("adunit")) {
                adunit = parameterObject.getString("adunit");
            }

            JSONArray sizesList = null;
            if (parameterObject.has("sizes")) {
                sizesList = parameterObject.getJSONArray("sizes");
            }

            // Each size is an int array of any length, e.g. [[300,250],[320,50]] gives {300,250}
            // and {320,50}.
            List<int[]> sizes = null;
            if (sizesList != null) {
                int length = sizesList.length();
                sizes = new LinkedList<>();
                for (int i=0; i<length; i++) {
                    try {
                        JSONArray item = sizesList.getJSONArray(i);
                        int[] tmp = new int[item.length()];
                        int len = item.length();
                        for (int j = 0; j < len; j++) {
                            // A non-numeric element leaves 0 at its position, so [320,"x"] becomes
                            // {320,0}.
                            try {
                                tmp[j] = item.getInt(j);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        sizes.add(tmp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            parameter = new Parameter(adunit, sizes);
        }

        return new Mediation(className, classPackage, label, parameter);
    }
}
