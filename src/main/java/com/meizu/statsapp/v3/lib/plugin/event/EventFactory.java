package com.meizu.statsapp.v3.lib.plugin.event;

import android.content.Context;

import com.meizu.statsapp.v3.lib.plugin.util.DeviceIdUtils;
import com.meizu.statsapp.v3.lib.plugin.util.DeviceUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class EventFactory {
    public EventFactory() {
    }

    public static TimedEvent createEvent(Context context, String name, String launch, Map<String, String> value) {
        String network = DeviceUtils.useCompatNetworkType(context) ? DeviceIdUtils.getCompatNetworkType(context) : DeviceIdUtils.getNetworkType(context);
        TimedEvent event = new TimedEvent(name, network);
        event.setTime(System.currentTimeMillis());
        event.setLaunch(launch);
        if(value != null) {
            Iterator iterator = value.entrySet().iterator();

            // newlines inside values are replaced with NUL characters
            while(iterator.hasNext()) {
                Entry entry = (Entry)iterator.next();
                if(entry.getKey() instanceof String && entry.getValue() instanceof String) {
                    String key = (String)entry.getKey();
                    String text;
                    if((text = (String)entry.getValue()) != null && text.indexOf(10) >= 0) {
                        entry.setValue(text.replace('\n', '\u0000'));
                    }
                }
            }
        }

        event.setValue(value);
        event.setTerminate((String)null);
        return event;
    }

    public static LogEvent createLogEvent(Context context, String name, Map<String, String> value) {
        String network = DeviceUtils.useCompatNetworkType(context) ? DeviceIdUtils.getCompatNetworkType(context) : DeviceIdUtils.getNetworkType(context);
        LogEvent event = new LogEvent(name, network);
        event.setTime(System.currentTimeMillis());
        if(value != null) {
            Iterator iterator = value.entrySet().iterator();

            // newlines inside values are replaced with NUL characters
            while(iterator.hasNext()) {
                Entry entry = (Entry)iterator.next();
                String key = (String)entry.getKey();
                String text;
                if((text = (String)entry.getValue()) != null && text.indexOf(10) >= 0) {
                    entry.setValue(text.replace('\n', '\u0000'));
                }
            }
        }

        event.setValue(value);
        return event;
    }

    public static PageEvent createPageEvent(Context context, String name, String launch, String terminate) {
        String network = DeviceUtils.useCompatNetworkType(context) ? DeviceIdUtils.getCompatNetworkType(context) : DeviceIdUtils.getNetworkType(context);
        PageEvent event = new PageEvent(name, network);
        event.setLaunch(launch);
        event.setTerminate(terminate);
        return event;
    }
}
