/*
 * Reads a JSON asset whose path is given as the first execute argument on a background thread and
 * turns its top-level keys into a map of strings. The callback's start hook runs on the UI thread
 * before the read, and the finish hook runs on the UI thread with the map afterwards. Read or
 * parse errors are only printed, so the callback then receives an empty or partial map, never
 * null.
 */
package com.veltaFen.business.country;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseCountryJsonAsyncTask extends AsyncTask<String, Void, HashMap<String, String>> {

    private final Context mContext;
    private final AsyncTaskCallBack mCallBack;

    public ParseCountryJsonAsyncTask(Context mContext, AsyncTaskCallBack callBack) {
        this.mContext = mContext;
        this.mCallBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground starts.
        mCallBack.onAsyncTaskStart();
    }

    @Override
    protected HashMap<String, String> doInBackground(String... params) {
        List<String> result = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        InputStreamReader inputStreamReader = null;
        try {
            AssetManager assetManager = mContext.getAssets();
            // InputStreamReader decodes with the platform default charset.
            inputStreamReader = new InputStreamReader(assetManager.open(params[0]));
            reader = new BufferedReader(inputStreamReader);
            String temp;
            // readLine strips line breaks, which JSON treats as plain whitespace, so the joined
            // text still parses.
            while ((temp = reader.readLine()) != null) {
                builder.append(temp);
            }
        } catch (IOException e) {
            // After a read failure the builder holds only what was read, so parsing below usually
            // fails and an empty map is returned.
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        HashMap<String, String> countryMap = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(builder.toString());
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Nested values are stored as their JSON text, for example "US" maps to
                // {"displayEn":"United States"}, which CountryNameComparator parses again.
                countryMap.put(key, jsonObject.get(key).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return countryMap;
    }

    @Override
    protected void onPostExecute(HashMap<String, String> result) {
        // Runs on the UI thread, so the callback may update views directly.
        mCallBack.onAsyncTaskFinish(result);
    }
}
