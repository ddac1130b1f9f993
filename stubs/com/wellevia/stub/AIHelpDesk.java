// Stand-in for the AIHelp customer-service SDK, which the package registries don't serve: opening
// its chat ("elva") or its questions and answers ("faqs") records the entrance and the player it
// was opened with, prints them, and shows nothing.
package com.wellevia.stub;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class AIHelpDesk {
    private static final List<String> sOpened = new ArrayList<>();

    private AIHelpDesk() {
    }

    /** Opens the entrance for the player; false when there is no activity to show it over. */
    public static synchronized boolean open(Activity activity, String entrance, Map<String, String> player) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        String record = entrance + " " + new TreeMap<>(player);
        sOpened.add(record);
        System.out.println("AIHelp: " + record);
        return true;
    }

    /** What it was opened with, oldest first. */
    public static synchronized List<String> opened() {
        return new ArrayList<>(sOpened);
    }
}
