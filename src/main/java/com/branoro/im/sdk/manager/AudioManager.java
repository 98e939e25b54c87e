package com.branoro.im.sdk.manager;

/**
 * Voice messages: records the microphone into one file (ready, start, stop; the file is getAudioFilePath) and plays a
 * file back.
 */
public interface AudioManager {

    /** Told when a playback starts and when it ends (finish: it played to its end). */
    interface CompleteListener {
        void onStart();

        void onComplete(boolean finish);
    }

    /** Prepares a new recording into a fresh file. */
    void ready();

    void start();

    /** Ends the recording (the file stays). */
    void stop();

    /** Deletes the file of the last recording. */
    void deleteOldFile();

    String getAudioFilePath();

    void play(String path, CompleteListener listener);

    boolean isPlaying();

    /** Stops the playback. */
    void close();

    /** Plays through the loudspeaker. */
    void changeToSpeaker();
}
