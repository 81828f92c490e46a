package com.meizu.flyme.activeview.elements;

/** An element that plays by itself (GIF, Lottie, video, particles, GL texture), driven by ActiveView. */
public interface ActiveAnimation {
    void startAnimation();

    void stopAnimation();

    void pauseAnimation();

    void resumeAnimation();
}
