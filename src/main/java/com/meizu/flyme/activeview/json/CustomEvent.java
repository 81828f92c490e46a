package com.meizu.flyme.activeview.json;

import java.util.List;

/** Animations of several elements played together when the host asks for the key. */
public class CustomEvent {
    public String key;
    public List<Animation> animations;

    public String getKey() {
        return key;
    }

    public List<Animation> getAnimations() {
        return animations;
    }
}
