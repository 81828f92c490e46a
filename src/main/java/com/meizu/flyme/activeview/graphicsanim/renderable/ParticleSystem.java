/*
 * Keeps a list of particles that the owner steps with update and then paints with draw on each
 * frame. Update turns elapsed milliseconds into whole emission rounds of transmitNum particles,
 * moves every particle by its speed, and drops those outside the area and the oldest beyond the
 * cap. Clear empties the list and the emission timer. Settings are read once from the Bundle,
 * where a missing float reads as 0.
 */
package com.meizu.flyme.activeview.graphicsanim.renderable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * A 2D particle emitter described by a Bundle: every "transmitCycle" ms it emits "transmitNum"
 * particles within "regionRadius" (and a random "randomOutsetX/Y") of ("x", "y"), moving at
 * ("speedX", "speedY") plus a random part, in pixels per second; each is a circle, a rect or the
 * "bitmapPath" image, of one of the "colorList" colours and "particleWidth"/"particleHeight"
 * sizes. Particles that leave the area are dropped.
 */
public class ParticleSystem {
    public static final String CLASS_NAME = ParticleSystem.class.getName();
    private static final int MAX_PARTICLES = 500;
    /**
     * Width in pixels used when no "particleWidth" values are given; the height then falls back to
     * the width.
     */
    private static final float DEFAULT_SIZE = 10;

    private final float mX;
    private final float mY;
    private final float mOutsetX;
    private final float mOutsetY;
    private final float mSpeedX;
    private final float mSpeedY;
    private final float mRandomSpeedX;
    private final float mRandomSpeedY;
    private final int mCycle;
    private final int mNum;
    private final float mRegionRadius;
    private final int[] mColors;
    private final String mType;
    private final float[] mWidths;
    private final float[] mHeights;
    private Bitmap mBitmap;
    private final List<Particle> mParticles = new ArrayList<>();
    private final Random mRandom = new Random();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Milliseconds gathered toward the next emission round, carried over between update calls.
     */
    private long mSinceEmit;

    private static class Particle {
        float x;
        float y;
        float vx;
        float vy;
        float width;
        float height;
        int color;
    }

    public ParticleSystem(Bundle bundle) {
        mX = bundle.getFloat("x");
        mY = bundle.getFloat("y");
        mOutsetX = bundle.getFloat("randomOutsetX");
        mOutsetY = bundle.getFloat("randomOutsetY");
        mSpeedX = bundle.getFloat("speedX");
        mSpeedY = bundle.getFloat("speedY");
        mRandomSpeedX = bundle.getFloat("randomSpeedX");
        mRandomSpeedY = bundle.getFloat("randomSpeedY");
        // At least 1 ms, so the emission loop in update always ends.
        mCycle = Math.max(1, bundle.getInt("transmitCycle", 1000));
        mNum = bundle.getInt("transmitNum", 1);
        mRegionRadius = bundle.getFloat("regionRadius");
        mColors = bundle.getIntArray("colorList");
        mType = bundle.getString("particleType", "circle");
        mWidths = bundle.getFloatArray("particleWidth");
        mHeights = bundle.getFloatArray("particleHeight");
        if ("image".equals(mType)) {
            // decodeFile gives null for a file it cannot read, and draw then falls through to an
            // oval.
            mBitmap = BitmapFactory.decodeFile(bundle.getString("bitmapPath"));
        }
    }

    /** Moves the particles on by elapsed ms, emits the ones due, drops those outside width x height. */
    public void update(long elapsed, int width, int height) {
        mSinceEmit += elapsed;
        // With a cycle of 1000, a carry of 0 and an elapsed of 2500, two rounds run and 500 ms
        // carry over; the new particles are then moved by the same elapsed.
        while (mSinceEmit >= mCycle) {
            mSinceEmit -= mCycle;
            for (int i = 0; i < mNum; i++) {
                emit();
            }
        }
        Iterator<Particle> it = mParticles.iterator();
        while (it.hasNext()) {
            Particle particle = it.next();
            // Speed is in pixels per second and elapsed is in ms, so a vx of 200 over 16 ms moves
            // 3.2 px.
            particle.x += particle.vx * elapsed / 1000f;
            particle.y += particle.vy * elapsed / 1000f;
            // A particle is dropped once it lies fully left of or above the origin, or once its
            // top-left corner passes the right or bottom edge.
            if (particle.x + particle.width < 0 || particle.y + particle.height < 0
                    || particle.x > width || particle.y > height) {
                it.remove();
            }
        }
        while (mParticles.size() > MAX_PARTICLES) {
            // Index 0 is the earliest emitted particle still alive, since emit appends.
            mParticles.remove(0);
        }
    }

    private void emit() {
        Particle particle = new Particle();
        double angle = mRandom.nextDouble() * 2 * Math.PI;
        float radius = mRandom.nextFloat() * mRegionRadius;
        // A random point in a disc of regionRadius around (x, y), plus an offset uniform in
        // [-outset, outset) on each axis.
        particle.x = mX + (float) Math.cos(angle) * radius + (mRandom.nextFloat() * 2 - 1) * mOutsetX;
        particle.y = mY + (float) Math.sin(angle) * radius + (mRandom.nextFloat() * 2 - 1) * mOutsetY;
        // The base speed plus a uniform random part in [-random, random) on each axis.
        particle.vx = mSpeedX + (mRandom.nextFloat() * 2 - 1) * mRandomSpeedX;
        particle.vy = mSpeedY + (mRandom.nextFloat() * 2 - 1) * mRandomSpeedY;
        particle.width = pick(mWidths, DEFAULT_SIZE);
        // With no heights the particle is square, so a circle stays round.
        particle.height = pick(mHeights, particle.width);
        // Opaque white when no colours are given.
        particle.color = mColors == null || mColors.length == 0 ? 0xffffffff : mColors[mRandom.nextInt(mColors.length)];
        mParticles.add(particle);
    }

    /**
     * A random element, or the fallback for a null or empty array.
     */
    private float pick(float[] values, float fallback) {
        return values == null || values.length == 0 ? fallback : values[mRandom.nextInt(values.length)];
    }

    public void draw(Canvas canvas) {
        for (Particle particle : mParticles) {
            // (x, y) is the particle's top-left corner; mRect and mPaint are reused for every
            // particle, so no objects are allocated per frame.
            mRect.set(particle.x, particle.y, particle.x + particle.width, particle.y + particle.height);
            mPaint.setColor(particle.color);
            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, null, mRect, mPaint);
            } else if ("rect".equals(mType)) {
                canvas.drawRect(mRect, mPaint);
            } else {
                canvas.drawOval(mRect, mPaint);
            }
        }
    }

    public void clear() {
        mParticles.clear();
        mSinceEmit = 0;
    }
}
