/*
 * Builds the whole file in memory and writes it in one call. Any tags first go into a scratch INFO
 * buffer. Then come the RIFF header, the fmt chunk, a LIST chunk only when at least one tag was
 * given, and the data chunk of samples.
 */
package com.brivirex.testutil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/** Writes small 16-bit PCM WAV files (a sine tone) for tests, with optional RIFF INFO tags. */
public final class Wav {

    /**
     * Each index matches the position of its tag in the tags argument of write.
     */
    private static final String[] TAG_IDS = {"INAM", "IART", "IPRD", "IGNR", "ICRD", "ITRK"};

    private Wav() {}

    /**
     * Writes the file (parent folders included) and returns it. tags are, in order and each
     * optional (null or left out): title, artist, album, genre, year, track.
     */
    public static File write(File file, double seconds, int sampleRate, int channels, double toneHz,
            String... tags) throws IOException {
        // Tags needing more than 4096 bytes in total make put throw BufferOverflowException.
        ByteBuffer info = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
        info.put("INFO".getBytes(StandardCharsets.US_ASCII));
        for (int i = 0; i < tags.length && i < TAG_IDS.length; i++) {
            if (tags[i] == null) continue;
            // The size field counts the closing NUL.
            byte[] text = (tags[i] + "\0").getBytes(StandardCharsets.UTF_8);
            info.put(TAG_IDS[i].getBytes(StandardCharsets.US_ASCII)).putInt(text.length).put(text);
            // RIFF pads sub-chunks to an even length, and the pad byte is not counted in the size.
            // "Ann\0" is 4 bytes with no pad; "Beta\0" is 5 bytes plus a pad byte.
            if ((text.length & 1) != 0) info.put((byte) 0);
        }
        // A position of 4 means that only "INFO" was written, so no LIST chunk is emitted.
        int infoSize = info.position() > 4 ? info.position() : 0;
        int frames = (int) Math.round(seconds * sampleRate);
        // 2 bytes per sample: 1.5 s at 8000 Hz in stereo is 12000 frames and 48000 bytes.
        int dataSize = frames * channels * 2;

        // 44 = 12 bytes of RIFF header, 24 of fmt chunk and 8 of data header; a LIST chunk adds
        // its own 8-byte header.
        ByteBuffer b = ByteBuffer.allocate(44 + (infoSize > 0 ? 8 + infoSize : 0) + dataSize)
                .order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size excludes the 8 bytes of the RIFF id and the size field itself.
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(b.capacity() - 8)
                .put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                .putShort((short) channels).putInt(sampleRate).putInt(sampleRate * channels * 2)
                .putShort((short) (channels * 2)).putShort((short) 16);
        if (infoSize > 0) {
            b.put("LIST".getBytes(StandardCharsets.US_ASCII)).putInt(infoSize).put(info.array(), 0, infoSize);
        }
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        for (int f = 0; f < frames; f++) {
            // Half of full scale, so the tone never clips.
            short s = (short) (Math.sin(2 * Math.PI * toneHz * f / sampleRate) * 0.5 * Short.MAX_VALUE);
            for (int c = 0; c < channels; c++) b.putShort(s);
        }
        // getAbsoluteFile gives a relative path a parent folder to create.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }
}
