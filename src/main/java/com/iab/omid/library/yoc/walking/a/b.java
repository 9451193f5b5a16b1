/*
 * Base AsyncTask for queued work: it holds the b_2 JSON holder d, and onPostExecute passes the
 * result to a(String), which tells the listener e_2, if one is set, that this task finished.
 */
package com.iab.omid.library.yoc.walking.a;

import android.os.AsyncTask;

import org.json.JSONObject;

public abstract class b extends AsyncTask<Object, Void, String> {

    public final b_2 d;
    public a_2 e_2;

    public b(b_2 d) {
        this.d = d;
    }

    public void a(String result) {
        if (e_2 != null) {
            e_2.a(this);
        }
    }

    @Override
    public void onPostExecute(String s) {
        a(s);
    }

    public interface a_2 {
        void a(b task);
    }

    public interface b_2 {
        public void a(JSONObject json);

        public JSONObject b();
    }
}
