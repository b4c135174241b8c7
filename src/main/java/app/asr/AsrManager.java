/*
 * Records 16 kHz mono 16-bit audio from the microphone on a background thread, passes each chunk
 * to the speech recogniser, and posts any keywords it finds to the listener on the main thread. It
 * is a lazily created singleton. startRecord and stopRecord share the recordThread field with the
 * loop in record: the loop runs only while that field still points at its own thread. Each new
 * thread first joins the last stopped one, so a previous recorder has released the microphone and
 * stopped the recogniser before a new one starts. The save file in asrData is guarded by this
 * object's lock.
 */
package app.asr;

import android.hikvision.asrsdk.JNIKWSScore;
import android.hikvision.asrsdk.JNISpeechRecognize;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.util.PrefsUtils;

import com.hikvision.keyboards.app.AppState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Voice keywords: records the microphone, hands the sound to the speech recogniser and tells the
 * listener of each keyword found. While saving is on (AppState.isVoiceSaveEnabled) the sound is
 * also written to the U disk.
 */
public class AsrManager {

    private static final int SAMPLE_RATE = 16000;

    private static AsrManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile KeywordListener keywordListener;
    private volatile Thread recordThread;
    private Thread stoppedThread;
    private FileOutputStream asrData;

    public static synchronized AsrManager getInstance() {
        if (instance == null) {
            instance = new AsrManager();
        }
        return instance;
    }

    public void setKeywordListener(KeywordListener listener) {
        this.keywordListener = listener;
    }

    public synchronized void startRecord() {
        if (recordThread != null) {
            return;
        }
        // Captured under the lock, so the new thread waits on the thread that stopRecord most
        // recently detached.
        final Thread previous = stoppedThread;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (previous != null) {
                    try {
                        previous.join();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                record();
            }
        });
        recordThread.start();
    }

    public synchronized void stopRecord() {
        if (recordThread != null) {
            // Kept so the next startRecord can join it, and starts only after this thread's
            // cleanup ends.
            stoppedThread = recordThread;
        }
        recordThread = null;
    }

    public synchronized void stopSaveASRData() {
        if (asrData != null) {
            try {
                asrData.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            asrData = null;
        }
    }

    private void record() {
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        JNISpeechRecognize recognizer = AppState.getInstance().getSpeechRecognizer();
        byte[] buffer = new byte[size];
        recorder.startRecording();
        // The check runs only between reads, so after stopRecord the loop ends once the current
        // blocking read returns.
        while (recordThread == Thread.currentThread()) {
            int read = recorder.read(buffer, 0, buffer.length);
            // Zero or a negative error code from read is skipped, and nothing is saved or
            // recognised for it.
            if (read <= 0) {
                continue;
            }
            saveAsrData(buffer, read);
            final JNIKWSScore score = recognizer.recognizeWave(buffer, 0, read);
            if (score != null && !TextUtils.isEmpty(score.keywords)) {
                // The listener is read when the post runs, so a listener cleared or replaced in
                // between is the one that counts.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        KeywordListener listener = keywordListener;
                        if (listener != null) {
                            listener.onKeywords(score.keywords);
                        }
                    }
                });
            }
        }
        // Cleanup runs only after the loop ends, and the file is closed here too, so the joined
        // thread has finished with all of them.
        recorder.stop();
        recorder.release();
        recognizer.stopRecognize();
        stopSaveASRData();
    }

    /**
     * Shares the lock with stopSaveASRData, so the file is never closed in the middle of a write.
     */
    private synchronized void saveAsrData(byte[] buffer, int length) {
        if (!AppState.getInstance().isVoiceSaveEnabled()) {
            return;
        }
        try {
            if (asrData == null) {
                // Opened in append mode on the first chunk saved, so sound from later sessions is
                // added to the same file after each close.
                asrData = new FileOutputStream(new File(PrefsUtils.getString("u_disk_path"), "asr_data.pcm"), true);
            }
            asrData.write(buffer, 0, length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
