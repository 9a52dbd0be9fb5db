/*
 * Plays randomly chosen MP3 files from a target folder on a background thread, looping until
 * paused or stopped, and crossfades when the folder changes. Callers use transitionTo,
 * transitionToWithSeek, pause, stop and updateVolume, which swap shared volatile fields under the
 * object lock. Each play thread holds a generation number and winds down once generation moves
 * past it. On a transition, the playing track's device fades out and a daemon closer thread closes
 * it afterwards, while the new thread fades its first track in.
 */
package com.almelio.client.audio;

import com.almelio.AlmeLio;
import com.almelio.client.BGMConfig;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.concurrent.ThreadLocalRandom;

import javazoom.jl.player.Player;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class BGMPlayer {

    private static final BGMPlayer INSTANCE = new BGMPlayer();

    private volatile boolean     active        = false;
    private volatile File        targetFolder;
    private volatile Player      currentPlayer;
    private volatile VolumeAudioDevice currentDevice;
    /**
     * Bumped by each new play thread, by pause and by stop; a play thread keeps looping only while
     * this equals the value it took at start.
     */
    private volatile int         generation    = 0;
    // Stored so we can close it immediately on subsequent transitions
    private volatile Player      outgoingPlayer;
    /**
     * Interrupting this thread makes it return without closing its player, so whoever interrupts
     * it must close outgoingPlayer.
     */
    private volatile Thread      fadeOutThread;

    /** Pending seek position for the next track; applied then cleared once. */
    private volatile long        seekMs        = 0L;

    /** Wall-clock System.currentTimeMillis() when track playback started (seek-adjusted). */
    private volatile long        trackStartWallTime = 0L;

    private BGMPlayer() {}

    public static BGMPlayer getInstance() { return INSTANCE; }

    private static long fadeDurationMs() {
        // Seconds converted to milliseconds and truncated, e.g. 2.5 s gives 2500 ms.
        return (long)(BGMConfig.getCrossfadeSeconds() * 1000f);
    }

    /** Elapsed time since the current track started playback, in milliseconds. */
    public long getElapsedMs() {
        long t = trackStartWallTime;
        return t > 0 ? System.currentTimeMillis() - t : 0;
    }

    // ── Public API ────────────────────────────────────────────────────────────

    /** Switches to a new folder with a crossfade. */
    public void transitionTo(File folder) {
        // Clears any seek left by an earlier transitionToWithSeek, so the new folder starts from
        // the beginning.
        seekMs = 0;
        scheduleTransition(folder);
    }

    /**
     * Transitions to a new folder and starts the track at {@code seekToMs} milliseconds.
     * The seek itself is faded-in over the crossfade duration.
     */
    public void transitionToWithSeek(File folder, long seekToMs) {
        this.seekMs = seekToMs;
        scheduleTransition(folder);
    }

    private synchronized void scheduleTransition(File folder) {
        targetFolder = folder;

        if (active) {
            long fadeMs = fadeDurationMs();

            // ── Cancel any in-progress fade-out ───────────────────────────────
            Player prevOutgoing = outgoingPlayer;
            // A track still fading from an earlier transition is cut off at once, so at most one
            // old track fades alongside the new one.
            if (prevOutgoing != null) {
                cancelFadeOut();
                prevOutgoing.close();
                outgoingPlayer = null;
            }

            // ── Fade out the current track ────────────────────────────────────
            Player oldPlayer = currentPlayer;
            VolumeAudioDevice oldDevice = currentDevice;
            // Cleared before the new thread starts, so pause, stop and updateVolume no longer
            // reach the outgoing track through these fields.
            currentPlayer = null;
            currentDevice = null;

            if (oldPlayer != null && oldDevice != null) {
                outgoingPlayer = oldPlayer;
                oldDevice.startFadeOut(fadeMs);
                Thread closer = new Thread(() -> {
                    try { Thread.sleep(fadeMs); } catch (InterruptedException ignored) { return; }
                    oldPlayer.close();
                    outgoingPlayer = null;
                }, "AlmeLio-FadeOut");
                closer.setDaemon(true);
                fadeOutThread = closer;
                closer.start();
            }

            // The first new track fades in only if there was a track to crossfade with.
            startPlayThread(oldPlayer != null);
        } else {
            active = true;
            startPlayThread(false);
        }
    }

    private void startPlayThread(boolean crossfadeIn) {
        // Taking a new generation here makes every earlier play thread exit at its next check.
        int myGen      = ++generation;
        long firstSeekMs = seekMs;    // capture before clearing
        seekMs = 0;

        Thread thread = new Thread(() -> {
            boolean firstTrack  = true;
            File    lastPick    = null;

            while (active && generation == myGen) {
                Thread.interrupted();   // clear any pending interrupt signal

                File folder = targetFolder;
                // A missing or empty folder is polled every 2 seconds until files appear or the
                // thread is superseded.
                if (folder == null || !folder.exists()) { sleepOrExit(2000, myGen); continue; }

                File[] files = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".mp3"));
                if (files == null || files.length == 0) { sleepOrExit(2000, myGen); continue; }

                lastPick = pickFile(files, lastPick);
                File pick = lastPick;
                if (generation != myGen) return;

                long fadeMs       = fadeDurationMs();
                boolean isFirst   = firstTrack;
                long currentSeek  = firstTrack ? firstSeekMs : 0;
                firstTrack        = false;

                VolumeAudioDevice device = new VolumeAudioDevice();
                device.setMasterVolume(BGMConfig.getVolume());
                if (currentSeek > 0) {
                    // Seek first, then fade-in once the seek point is passed
                    device.setSeek(currentSeek, fadeMs);
                    // Backdated by the seek, so a 30000 ms seek makes getElapsedMs report 30000 at
                    // once.
                    trackStartWallTime = System.currentTimeMillis() - currentSeek;
                } else if (isFirst && crossfadeIn) {
                    device.startFadeIn(fadeMs);
                    trackStartWallTime = System.currentTimeMillis();
                } else {
                    trackStartWallTime = System.currentTimeMillis();
                }
                if (generation != myGen) return;

                currentDevice = device;
                try (FileInputStream fis = new FileInputStream(pick)) {
                    Player player = new Player(fis, device);
                    // Checked and published under the lock that transitions, pause and stop take,
                    // so none of them can miss this player and leave it playing.
                    synchronized (this) {
                        if (generation != myGen) { player.close(); return; }
                        currentPlayer = player;
                    }
                    // Blocks until the track ends or the player is closed by a transition, pause
                    // or stop; the loop then picks the next file if this generation is still
                    // current.
                    player.play();
                } catch (Exception e) {
                    // Errors from a player closed by a newer generation are not logged; a real
                    // failure waits 500 ms before the next pick.
                    if (active && generation == myGen) {
                        AlmeLio.LOGGER.warn(
                                "AlmeLio: failed to play {}: {}", pick.getName(), e.getMessage());
                        sleepOrExit(500, myGen);
                    }
                } finally {
                    // Only the current generation clears the shared fields, so a superseded thread
                    // cannot wipe what a newer thread published.
                    if (generation == myGen) {
                        currentPlayer = null;
                        currentDevice = null;
                        trackStartWallTime = 0;
                    }
                }
            }
        }, "AlmeLio-Audio");

        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Picks at random while avoiding a repeat when there is a choice: with files a, b, c and
     * lastPick b, it draws from a and c.
     */
    private static File pickFile(File[] files, File lastPick) {
        if (files.length == 1 || lastPick == null) {
            return files[ThreadLocalRandom.current().nextInt(files.length)];
        }
        File[] candidates = Arrays.stream(files)
                .filter(f -> !f.equals(lastPick))
                .toArray(File[]::new);
        File[] pool = candidates.length > 0 ? candidates : files;
        return pool[ThreadLocalRandom.current().nextInt(pool.length)];
    }

    private void sleepOrExit(long ms, int myGen) {
        try { Thread.sleep(ms); } catch (InterruptedException ignored) {}
    }

    /**
     * Keeps targetFolder, unlike stop; the bumped generation ends the play thread once its closed
     * player returns.
     */
    public synchronized void pause() {
        active = false;
        generation++;
        seekMs = 0;
        cancelFadeOut();
        Player p = currentPlayer;
        if (p != null) { p.close(); currentPlayer = null; }
        Player o = outgoingPlayer;
        if (o != null) { o.close(); outgoingPlayer = null; }
        currentDevice = null;
        trackStartWallTime = 0;
    }

    public synchronized void stop() {
        active       = false;
        targetFolder = null;
        generation++;
        seekMs = 0;
        cancelFadeOut();
        Player p = currentPlayer;
        if (p != null) { p.close(); currentPlayer = null; }
        Player o = outgoingPlayer;
        if (o != null) { o.close(); outgoingPlayer = null; }
        currentDevice = null;
        trackStartWallTime = 0;
    }

    /** Immediately applies the current config volume to the active audio device. */
    public void updateVolume() {
        VolumeAudioDevice d = currentDevice;
        // Only the current device changes; a track that is fading out keeps its old volume.
        if (d != null) d.setMasterVolume(BGMConfig.getVolume());
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private void cancelFadeOut() {
        Thread t = fadeOutThread;
        if (t != null) {
            t.interrupt();
            fadeOutThread = null;
        }
    }
}
