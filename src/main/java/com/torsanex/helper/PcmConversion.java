/*
 * pcmToAmr wraps the raw samples in a 44-byte WAV header through pcmToWav, then has JAVE's Encoder
 * turn that WAV into AMR. The WAV stays on disk at wavPath. Any I/O or encoder error is thrown to
 * the caller. GetPcmConversion hands out one shared instance, created on first use.
 */
package com.torsanex.helper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import ws.schild.jave.Encoder;
import ws.schild.jave.MultimediaObject;
import ws.schild.jave.encode.AudioAttributes;
import ws.schild.jave.encode.EncodingAttributes;

/**
 * Turns a recording (raw 8000 Hz mono 16-bit little-endian PCM) into a WAV file and then into an
 * AMR-NB file beside it: a.wav gives a.amr, the path the recorder reports.
 */
public class PcmConversion {
    private static final int SAMPLE_RATE = 8000;
    private static PcmConversion mInstance;

    public static PcmConversion GetPcmConversion() {
        if (mInstance == null) {
            mInstance = new PcmConversion();
        }
        return mInstance;
    }

    public void pcmToAmr(String pcmPath, String wavPath) throws Exception {
        File pcm = new File(pcmPath);
        File wav = new File(wavPath);
        pcmToWav(pcm, wav);
        AudioAttributes audio = new AudioAttributes();
        audio.setCodec("libopencore_amrnb");
        // 12200 bit/s is the AMR-NB 12.2 kbit/s mode, and the mono 8000 Hz settings match the
        // input.
        audio.setBitRate(12200);
        audio.setChannels(1);
        audio.setSamplingRate(SAMPLE_RATE);
        EncodingAttributes attributes = new EncodingAttributes();
        attributes.setOutputFormat("amr");
        attributes.setAudioAttributes(audio);
        // The AMR path is the WAV path with ".wav" replaced, so /x/rec.wav becomes /x/rec.amr.
        File amr = new File(wavPath.replace(".wav", ".amr"));
        new Encoder().encode(new MultimediaObject(wav), amr, attributes);
    }

    private void pcmToWav(File pcm, File wav) throws Exception {
        // The header needs the data size before the samples, so it is taken from the file length
        // before copying.
        int dataLength = (int) pcm.length();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(wav));
        InputStream in = new FileInputStream(pcm);
        try {
            // DataOutputStream writes big-endian but WAV fields are little-endian, hence every
            // reverseBytes. With 16000 bytes of PCM (one second at 8000 Hz × 2 bytes), the RIFF
            // size is 36 + 16000 = 16036, which is the 44-byte header minus the 8 bytes of "RIFF"
            // and this field.
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + dataLength));
            out.writeBytes("WAVEfmt ");
            // The format chunk is 16 bytes: format 1 (PCM), 1 channel, 8000 samples/s, byte rate
            // 8000 × 2 = 16000, block align 2 and 16 bits per sample.
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(dataLength));
            // The samples follow unchanged because the input is already 16-bit little-endian.
            AsyncHttpsPostTask.copy(in, out);
        } finally {
            in.close();
            out.close();
        }
    }
}
