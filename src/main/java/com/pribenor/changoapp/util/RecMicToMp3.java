/*
 * Records mono 16-bit PCM from the microphone on a background thread and encodes it to an MP3 file
 * through SimpleLame while the volatile mIsRecording flag stays set. start() launches the thread;
 * stop() or stopRec() clears the flag, after which the thread flushes the encoder, closes the
 * file, releases the AudioRecord and closes LAME. Progress, errors, amplitude refreshes and a
 * size-limit warning are posted to the Handler given by setHandle, if one is set. Size limits are
 * read once at construction and compared after each write against the file's length in whole
 * megabytes.
 */
package com.pribenor.changoapp.util;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.entity.UserRouteDescriptionLimits;
import com.pribenor.changoapp.route.AddVoiceToDescription;
import com.uraroji.garage.android.lame.SimpleLame;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidParameterException;

public class RecMicToMp3 {
    /**
     * The codes the thread sends to the handler.
     */
    public static final int INVALIDATE_VIEW = 9;
    public static final int MSG_ERROR_AUDIO_ENCODE = 6;
    public static final int MSG_ERROR_AUDIO_RECORD = 5;
    public static final int MSG_ERROR_CLOSE_FILE = 8;
    public static final int MSG_ERROR_CREATE_FILE = 3;
    public static final int MSG_ERROR_GET_MIN_BUFFERSIZE = 2;
    public static final int MSG_ERROR_REC_START = 4;
    public static final int MSG_ERROR_WRITE_FILE = 7;
    public static final int MSG_REC_STARTED = 0;
    public static final int MSG_REC_STOPPED = 1;
    private static final String TAG = RecMicToMp3.class.getSimpleName();
    /**
     * Limit strings parsed with Integer.parseInt after each write; the Adv one is chosen when
     * sessionManager.getUserType() returns true.
     */
    private String maxAdvUserDscAudioSize;
    private String maxUserDscAudioSize;
    private int mSampleRate;
    private String mFilePath;
    private Handler mHandler;
    /**
     * Written by the caller thread in start() and stop() and by the recording thread on failure
     * and exit; the loop polls it each pass, and volatile makes a write on one thread visible on
     * the other.
     */
    private volatile boolean mIsRecording = false;
    /**
     * Written only by the recording thread and read through getMaxAmplitude.
     */
    private float maxAmplitude;
    private Activity m_Context;
    private SessionManager sessionManager;
    private AudioRecord audioRecord;

    /**
     * A sample rate of zero or below throws before the path and rate are stored; the limits are
     * then read once, so they stay fixed for this recorder.
     */
    public RecMicToMp3(String filePath, int sampleRate, Activity context) {
        this.m_Context = context;
        if (sampleRate <= 0) {
            throw new InvalidParameterException("Invalid sample rate specified.");
        }
        setmFilePath(filePath);
        this.mSampleRate = sampleRate;
        getDataLimits();
    }

    /**
     * Creates the SessionManager consulted after each write and copies both limit strings out of
     * the DataAccessLayer singleton.
     */
    private void getDataLimits() {
        this.sessionManager = new SessionManager(this.m_Context);
        UserRouteDescriptionLimits userRouteDescriptionLimits = DataAccessLayer.getInstance().getUserRouteDescriptionLimits();
        this.maxAdvUserDscAudioSize = userRouteDescriptionLimits.getMaxAdvUserDscAudioSize();
        this.maxUserDscAudioSize = userRouteDescriptionLimits.getMaxUserDscAudioSize();
    }

    /**
     * A call while the flag is set is ignored.
     */
    public void start() {
        if (!this.mIsRecording) {
            // Set here, not on the thread, so a second start() or an early stop() is seen at once.
            this.mIsRecording = true;
            new Thread() {
                public void run() {
                    // Puts the capture thread in the audio scheduling class so reads keep pace
                    // with the microphone.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                    // A negative result is an error code, not a size.
                    int bufferSize = AudioRecord.getMinBufferSize(RecMicToMp3.this.mSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    // The flag is cleared before returning so isRecording() reports false and
                    // start() can be called again; no recorder or file exists yet on this path.
                    if (bufferSize < 0) {
                        RecMicToMp3.this.mIsRecording = false;
                        if (RecMicToMp3.this.mHandler != null) {
                            RecMicToMp3.this.mHandler.sendEmptyMessage(MSG_ERROR_GET_MIN_BUFFERSIZE);
                        }
                        return;
                    }
                    // The internal buffer is twice the minimum size.
                    RecMicToMp3.this.setAudioRecord(new AudioRecord(MediaRecorder.AudioSource.MIC, RecMicToMp3.this.mSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2));
                    // Holds sampleRate × 10 shorts, e.g. 441000 at 44100 Hz; each pass reads only
                    // bufferSize shorts into it.
                    short[] buffer = new short[RecMicToMp3.this.mSampleRate * 2 * 1 * 5];
                    // Sized by LAME's worst-case rule of 1.25 bytes per sample plus 7200, applied
                    // to buffer.length × 2: at 44100 Hz, 441000 × 2 × 1.25 + 7200 = 1109700 bytes.
                    byte[] mp3buffer = new byte[(int) (buffer.length * 2 * 1.25d + 7200.0d)];
                    FileOutputStream output;
                    try {
                        // Opening the stream creates or truncates the file; failure clears the
                        // flag and returns before LAME is initialised.
                        output = new FileOutputStream(new File(RecMicToMp3.this.getmFilePath()));
                    } catch (FileNotFoundException e) {
                        RecMicToMp3.this.mIsRecording = false;
                        if (RecMicToMp3.this.mHandler != null) {
                            RecMicToMp3.this.mHandler.sendEmptyMessage(MSG_ERROR_CREATE_FILE);
                        }
                        return;
                    }
                    // Uses the capture rate as both input and output rate, one channel and 32;
                    // SimpleLame.close() in the outer finally runs on every exit from the try that
                    // follows.
                    SimpleLame.init(RecMicToMp3.this.mSampleRate, 1, RecMicToMp3.this.mSampleRate, 32);
                    try {
                        try {
                            // If this throws, the return still passes through both finally blocks,
                            // so the recorder is released, LAME closed and the flag cleared, but
                            // MSG_REC_STOPPED is not sent.
                            RecMicToMp3.this.getAudioRecord().startRecording();
                        } catch (IllegalStateException e) {
                            if (RecMicToMp3.this.mHandler != null) {
                                RecMicToMp3.this.mHandler.sendEmptyMessage(MSG_ERROR_REC_START);
                            }
                            return;
                        }
                        try {
                            if (RecMicToMp3.this.mHandler != null) {
                                RecMicToMp3.this.mHandler.sendEmptyMessage(MSG_REC_STARTED);
                            }
                            while (RecMicToMp3.this.mIsRecording) {
                                // Asks for bufferSize shorts, which is 2 × bufferSize bytes,
                                // matching the recorder's internal buffer; a negative count is an
                                // error code and ends the loop.
                                int readSize = RecMicToMp3.this.getAudioRecord().read(buffer, 0, bufferSize);
                                if (readSize < 0) {
                                    if (RecMicToMp3.this.mHandler != null) {
                                        RecMicToMp3.this.mHandler.sendEmptyMessage(MSG_ERROR_AUDIO_RECORD);
                                    }
                                    break;
                                }
                                // With nothing read, the amplitude is recomputed from whatever the
                                // buffer last held and the view refreshed, without encoding.
                                if (readSize == 0) {
                                    RecMicToMp3.this.maxAmplitude = Math.abs((buffer[0] & 255) << 8 | buffer[1]);
                                    if (RecMicToMp3.this.mHandler != null) {
                                        RecMicToMp3.this.mHandler.sendEmptyMessage(INVALIDATE_VIEW);
                                    }
                                    continue;
                                }
                                // The same buffer serves as both channels; the result is the count
                                // of MP3 bytes produced, negative on error, zero while LAME still
                                // holds samples for a frame.
                                int encResult = SimpleLame.encode(buffer, buffer, readSize, mp3buffer);
                                // Shifts the low byte of the first sample up 8 bits, ORs in the
                                // second sample and takes the absolute value: buffer[0] = 0x0102
                                // and buffer[1] = 3 give (2 << 8) | 3 = 515.
                                RecMicToMp3.this.maxAmplitude = Math.abs((buffer[0] & 255) << 8 | buffer[1]);
                                if (RecMicToMp3.this.mHandler != null) {
                                    RecMicToMp3.this.mHandler.sendEmptyMessage(INVALIDATE_VIEW);
                                }
                                if (encResult < 0) {
                                    if (RecMicToMp3.this.mHandler != null) {
                                        RecMicToMp3.this.mHandler.sendEmptyMessage(MSG_ERROR_AUDIO_ENCODE);
                                    }
                                    break;
                                }
                                if (encResult == 0) {
                                    continue;
                                }
                                try {
                                    output.write(mp3buffer, 0, encResult);
                                    // Measured from the file after each write and truncated to
                                    // whole MiB: 3000000 bytes / 1048576 = 2.
                                    long fileSize = new File(RecMicToMp3.this.getmFilePath()).length() / 1048576;
                                    int sizeLimit;
                                    // A limit string that parseInt cannot read throws
                                    // NumberFormatException, which leaves the loop through both
                                    // finally blocks and ends the thread without MSG_REC_STOPPED.
                                    if (RecMicToMp3.this.sessionManager.getUserType()) {
                                        sizeLimit = Integer.parseInt(RecMicToMp3.this.maxAdvUserDscAudioSize);
                                    } else {
                                        sizeLimit = Integer.parseInt(RecMicToMp3.this.maxUserDscAudioSize);
                                    }
                                    // Fires only once the whole-MiB size exceeds the limit, e.g. a
                                    // limit of 2 first triggers at 3 MiB, and only for an
                                    // AddVoiceToDescription context; recording is not stopped
                                    // here, so the message repeats after every later write until
                                    // the flag is cleared.
                                    if (sizeLimit < fileSize
                                            && (RecMicToMp3.this.m_Context instanceof AddVoiceToDescription)
                                            && RecMicToMp3.this.mHandler != null) {
                                        Message msgObj = RecMicToMp3.this.mHandler.obtainMessage();
                                        Bundle b = new Bundle();
                                        b.putString("message", "file size reached max  limit");
                                        msgObj.setData(b);
                                        RecMicToMp3.this.mHandler.sendMessage(msgObj);
                                    }
                                } catch (IOException e) {
                                    if (RecMicToMp3.this.mHandler != null) {
                                        RecMicToMp3.this.mHandler.sendEmptyMessage(MSG_ERROR_WRITE_FILE);
                                    }
                                    break;
                                }
                            }
                            // Drains the frames LAME still buffers; reached after a stop and after
                            // any break from the loop.
                            int flushResult = SimpleLame.flush(mp3buffer);
                            if (flushResult < 0) {
                                if (RecMicToMp3.this.mHandler != null) {
                                    RecMicToMp3.this.mHandler.sendEmptyMessage(MSG_ERROR_AUDIO_ENCODE);
                                }
                            }
                            if (flushResult != 0) {
                                try {
                                    output.write(mp3buffer, 0, flushResult);
                                } catch (IOException e) {
                                    if (RecMicToMp3.this.mHandler != null) {
                                        RecMicToMp3.this.mHandler.sendEmptyMessage(MSG_ERROR_WRITE_FILE);
                                    }
                                }
                            }
                            // A close failure is reported but does not skip the recorder and LAME
                            // cleanup that follows.
                            try {
                                output.close();
                            } catch (IOException e) {
                                if (RecMicToMp3.this.mHandler != null) {
                                    RecMicToMp3.this.mHandler.sendEmptyMessage(MSG_ERROR_CLOSE_FILE);
                                }
                            }
                        } finally {
                            // The recorder is stopped (when it was initialised) and released before
                            // LAME is closed and the flag is cleared.
                            if (RecMicToMp3.this.getAudioRecord().getState() == AudioRecord.STATE_INITIALIZED) {
                                RecMicToMp3.this.getAudioRecord().stop();
                            }
                            RecMicToMp3.this.getAudioRecord().release();
                        }
                    } finally {
                        SimpleLame.close();
                        RecMicToMp3.this.mIsRecording = false;
                    }
                    // Sent only when the thread reaches this point, never after an early return.
                    if (RecMicToMp3.this.mHandler != null) {
                        RecMicToMp3.this.mHandler.sendEmptyMessage(MSG_REC_STOPPED);
                    }
                }
            }.start();
        }
    }

    /**
     * The context must be an AddVoiceToDescription or the cast throws before stop() runs; its
     * callback runs first, then the flag is cleared.
     */
    public void stopRec() {
        ((AddVoiceToDescription) this.m_Context).setRecordingStateFromMicToMp3();
        stop();
    }

    /**
     * Only clears the flag; the thread notices at its next loop check, so the file is finished
     * afterwards and MSG_REC_STOPPED, if a handler is set, marks completion.
     */
    public void stop() {
        this.mIsRecording = false;
    }

    public boolean isRecording() {
        return this.mIsRecording;
    }

    /**
     * May be set or changed at any time; each send checks for null at that moment, so with no
     * handler the recording runs without messages.
     */
    public void setHandle(Handler handler) {
        this.mHandler = handler;
    }

    public String getmFilePath() {
        return this.mFilePath;
    }

    public void setmFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    /**
     * Returns 0 whenever no recording is active, so the last session's value is not reported.
     */
    public float getMaxAmplitude() {
        if (this.mIsRecording) {
            return this.maxAmplitude;
        }
        return 0.0f;
    }

    /**
     * Null until the recording thread creates the recorder; each start() that launches a thread
     * replaces it with a new instance.
     */
    public AudioRecord getAudioRecord() {
        return this.audioRecord;
    }

    public void setAudioRecord(AudioRecord audioRecord) {
        this.audioRecord = audioRecord;
    }
}
