// Stand-in for Lottie (com.airbnb.lottie): a composition read from an animation's JSON. The code
// looks up a_2.a(Resources, InputStream) by reflection (the served Lottie has no such member).
// No animation is drawn here: the composition keeps the JSON it was read from and its frame size.
package com.airbnb.lottie;

import android.content.res.Resources;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class LottieComposition {
    private final JSONObject json;

    LottieComposition(JSONObject json) {
        this.json = json;
    }

    public int getWidth() {
        return json.getIntValue("w");
    }

    public int getHeight() {
        return json.getIntValue("h");
    }

    public static class a_2 {
        static LottieComposition a(Resources resources, InputStream stream) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new LottieComposition(JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8)));
        }
    }
}
