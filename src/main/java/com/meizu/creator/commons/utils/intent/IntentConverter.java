package com.meizu.creator.commons.utils.intent;

import android.content.Intent;

public class IntentConverter {
    /**
     * The intent as an intent URI (extras included), the form IntentUtils parses back; null for none.
     */
    public static String intent2String(Intent intent) {
        // With flags 0 the URI is the data URI, then the rest after "#Intent;".
        return intent == null ? null : intent.toUri(0);
    }
}
