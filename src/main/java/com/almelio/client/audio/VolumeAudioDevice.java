package com.almelio.client.audio;

import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.player.JavaSoundAudioDevice;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Extends JavaSoundAudioDevice to add:
 *  • Master volume scaling
 *  • Linear fade-in / fade-out with filtering:
 *      – FADE_OUT: single-pole low-pass whose coefficient shrinks as the volume drops,
 *                  progressively muffling the track toward silence.
 *      – FADE_IN:  single-pole high-pass whose coefficient grows as the fade progresses,
 *                  so the full spectrum returns as the track becomes audible.
 *  • Frame-based seek: discard audio samples until a target timestamp is reached,
 *                      then immediately begin a fade-in.
 *
 * MS_PER_FRAME = 1152 samples/frame × 1000 ms / 44100 Hz ≈ 26.12 ms — used to convert
 * the seek target (ms) to a frame count without needing to read the MP3 header.
 */
@Environment(EnvType.CLIENT)
public class VolumeAudioDevice extends JavaSoundAudioDevice {

    private static final double MS_PER_FRAME = 1152.0 * 1000.0 / 44100.0; // ≈ 26.122 ms

    @Environment(EnvType.CLIENT) private enum FadeType { NONE, FADE_IN, FADE_OUT }

    private volatile float    masterVolume   = 1.0f;
    private volatile FadeType fadeType       = FadeType.NONE;
    private volatile long     fadeStartMs    = 0L;
    private volatile long     fadeDurationMs = 1L;

    // ── Seek state ────────────────────────────────────────────────────────────
    private volatile long     seekTargetMs    = 0L;
    private volatile long     pendingFadeInMs = 0L;
    private volatile double   seekFrameCount  = 0.0;
    private volatile boolean  seekCompleted   = true; // true = no seek in progress / discarding done

    // Filter state (accessed only from the playback thread — no synchronization needed)
    private float lpPrevL = 0, lpPrevR = 0;
    private float hpPrevInL = 0, hpPrevInR = 0, hpPrevOutL = 0, hpPrevOutR = 0;

    public void setMasterVolume(float volume) {
        masterVolume = Math.max(0.0f, Math.min(1.0f, volume));
    }

    public synchronized void startFadeIn(long durationMs) {
        fadeType       = FadeType.FADE_IN;
        fadeStartMs    = System.currentTimeMillis();
        fadeDurationMs = Math.max(1, durationMs);
    }

    public synchronized void startFadeOut(long durationMs) {
        fadeType       = FadeType.FADE_OUT;
        fadeStartMs    = System.currentTimeMillis();
        fadeDurationMs = Math.max(1, durationMs);
    }

    /**
     * Arms a seek to {@code targetMs} from the start of the track.
     * {@code fadeInMs} is the fade-in duration applied once the seek point is reached.
     * The decoder streams frames from the beginning and discards them until the
     * accumulated audio time reaches {@code targetMs}, then starts a fade-in.
     */
    public void setSeek(long targetMs, long fadeInMs) {
        this.seekTargetMs     = targetMs;
        this.seekFrameCount   = 0.0;
        this.seekCompleted    = false;
        this.pendingFadeInMs  = fadeInMs;
    }

    /** True once all seek frames have been discarded and fade-in has been set. */
    public boolean wasSeekCompleted() { return seekCompleted; }

    @Override
    public void write(short[] samples, int offs, int len) throws JavaLayerException {
        // ── Discard frames until seek target is reached ───────────────────────
        if (!seekCompleted) {
            double frameElapsedMs = seekFrameCount * MS_PER_FRAME;
            seekFrameCount += 1.0;
            if (frameElapsedMs < seekTargetMs) return; // still before seek point — discard
            seekTargetMs = 0;
            seekCompleted = true;
            startFadeIn(pendingFadeInMs); // seamless fade-in at exactly the seek position
        }

        float progress = computeProgress();
        float vol      = masterVolume;

        if (fadeType == FadeType.FADE_OUT) {
            float p  = 1.0f - progress; // 1→0
            float lpA = p * p;          // quadratic low-pass coefficient
            vol *= p;
            applyLP(samples, offs, len, lpA);
        } else if (fadeType == FadeType.FADE_IN) {
            float hpA = 0.01f + 0.98f * progress; // high-pass coefficient rises with progress
            vol *= progress;
            applyHP(samples, offs, len, hpA);
        }

        if (vol < 0.999f) {
            for (int i = offs; i < offs + len; i++) {
                samples[i] = (short)(samples[i] * vol);
            }
        }
        super.write(samples, offs, len);
    }

    /** Synchronized with the fade starts, so a fade-out asked for as a fade-in ends is kept. */
    private synchronized float computeProgress() {
        if (fadeType == FadeType.NONE) return 1.0f;
        long elapsed = System.currentTimeMillis() - fadeStartMs;
        float p = Math.min(1.0f, (float) elapsed / fadeDurationMs);
        if (p >= 1.0f && fadeType == FadeType.FADE_IN) fadeType = FadeType.NONE;
        return p;
    }

    /** In-place single-pole LP: y[n] = a·x[n] + (1−a)·y[n−1]. */
    private void applyLP(short[] s, int offs, int len, float a) {
        float b = 1.0f - a;
        for (int i = offs; i < offs + len; i += 2) {
            float inL = s[i];
            float outL = a * inL + b * lpPrevL;
            lpPrevL = outL;
            s[i] = clamp(outL);
            if (i + 1 < offs + len) {
                float inR = s[i + 1];
                float outR = a * inR + b * lpPrevR;
                lpPrevR = outR;
                s[i + 1] = clamp(outR);
            }
        }
    }

    /** In-place single-pole HP: y[n] = a·(y[n−1] + x[n] − x[n−1]). */
    private void applyHP(short[] s, int offs, int len, float a) {
        for (int i = offs; i < offs + len; i += 2) {
            float inL = s[i];
            float outL = a * (hpPrevOutL + inL - hpPrevInL);
            hpPrevInL  = inL;
            hpPrevOutL = outL;
            s[i] = clamp(outL);
            if (i + 1 < offs + len) {
                float inR = s[i + 1];
                float outR = a * (hpPrevOutR + inR - hpPrevInR);
                hpPrevInR  = inR;
                hpPrevOutR = outR;
                s[i + 1] = clamp(outR);
            }
        }
    }

    private static short clamp(float v) {
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
    }
}
