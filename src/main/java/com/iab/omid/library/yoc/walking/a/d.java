/*
 * Task whose background step passes null to its holder's a and returns null, so on completion it
 * only notifies its listener.
 */
package com.iab.omid.library.yoc.walking.a;

public class d extends b {
    public d(b_2 dataHolder) {
        super(dataHolder);
    }

    public String a(Object... params) {
        super.d.a(null);
        return null;
    }

    @Override
    public String doInBackground(Object... params) {
        return a(params);
    }
}
