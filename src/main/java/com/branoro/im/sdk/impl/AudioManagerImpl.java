/*
 * Records voice clips and plays audio files for the IM client, holding one recorder, one player
 * and the path of the last clip. A recording takes ready(), then start(), then stop(). ready()
 * creates a new AMR-NB file under the cache's audio folder and prepares the recorder; start and
 * stop do nothing if preparing failed. play() first closes any earlier player, so at most one is
 * held, and it reports through the listener.
 */
package com.branoro.im.sdk.impl;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.AudioManager;

import java.io.File;

/**
 * Records with Android's MediaRecorder (AMR, the microphone) into the app's cache and plays with MediaPlayer.
 */
public class AudioManagerImpl implements AudioManager {
    private MediaRecorder recorder;
    private MediaPlayer player;
    private String path;

    @Override
    public void ready() {
        File dir = new File(MIMClient.getContext().getCacheDir(), "audio");
        dir.mkdirs();
        // Named after the current time in milliseconds, so each ready() call gets a new file and
        // getAudioFilePath then refers to it.
        path = new File(dir, System.currentTimeMillis() + ".amr").getPath();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(path);
        try {
            recorder.prepare();
        } catch (Exception e) {
            MLog.e(e);
            // A failed prepare leaves the recorder unusable, so it is freed and nulled. start and
            // stop then return without doing anything, while path still names a file that was
            // never written.
            recorder.release();
            recorder = null;
        }
    }

    @Override
    public void start() {
        if (recorder != null) {
            recorder.start();
        }
    }

    @Override
    public void stop() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped before any sound was taken: the file is unusable
            MLog.e(e);
        }
        // Runs whether or not stop threw, so the recorder is freed even when stopping failed and
        // the next ready() builds a fresh one.
        recorder.release();
        recorder = null;
    }

    @Override
    public void deleteOldFile() {
        if (path != null) {
            // path is not cleared, so getAudioFilePath still returns the deleted file until
            // ready() is called again.
            new File(path).delete();
        }
    }

    @Override
    public String getAudioFilePath() {
        return path;
    }

    @Override
    public void play(String file, final CompleteListener listener) {
        // Frees a player left over from an earlier call, so only one plays at a time.
        close();
        player = new MediaPlayer();
        try {
            player.setDataSource(file);
            player.setOnCompletionListener(mp -> {
                // At a natural end the player is freed before the listener hears success, so
                // isPlaying is already false inside onComplete.
                close();
                listener.onComplete(true);
            });
            player.prepare();
            player.start();
            // Reached only after setDataSource, prepare and start all succeeded. A failure in any
            // of them skips onStart and ends in onComplete(false) instead.
            listener.onStart();
        } catch (Exception e) {
            MLog.e(e);
            close();
            listener.onComplete(false);
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public void close() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void changeToSpeaker() {
        android.media.AudioManager audio = (android.media.AudioManager) MIMClient.getContext().getSystemService(android.content.Context.AUDIO_SERVICE);
        // Normal mode with the speakerphone on sends playback to the loudspeaker rather than the
        // earpiece.
        audio.setMode(android.media.AudioManager.MODE_NORMAL);
        audio.setSpeakerphoneOn(true);
    }
}
