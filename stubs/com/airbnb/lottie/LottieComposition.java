// Stand-in for Lottie (com.airbnb.lottie): a composition read from an animation's JSON. The code
// looks up a_2.a(Resources, InputStream) by reflection (the served Lottie has no such member).
// No animation is drawn here: reading checks that the stream holds a JSON object.
package com.airbnb.lottie;

import android.content.res.Resources;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class LottieComposition {
    LottieComposition() {
    }

    public static class a_2 {
        static LottieComposition a(Resources resources, InputStream stream) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            return new LottieComposition();
        }
    }
}
