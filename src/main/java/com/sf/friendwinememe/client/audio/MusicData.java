package com.sf.friendwinememe.client.audio;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.JOrbisAudioStream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

/**
 * Holds decoded OGG PCM data for precise pause/seek/resume control.
 * Sample rate, channel count, and bits-per-sample are stored so
 * OpenAL (or any PCM consumer) can reconstruct the audio stream.
 */
public class MusicData {
    public final ByteBuffer pcm;       // raw 16-bit PCM data
    public final int sampleRate;       // e.g. 44100 or 48000
    public final int channels;         // typically 2 (stereo)
    public final int bitsPerSample;    // typically 16
    public final double totalSec;      // length of the PCM audio in seconds

    public MusicData(ByteBuffer pcm, int sampleRate, int channels, int bitsPerSample, double totalSec) {
        this.pcm = pcm;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitsPerSample = bitsPerSample;
        this.totalSec = totalSec;
    }

    public static MusicData load(ResourceLocation ogg) {
        try {
            Optional<Resource> res = Minecraft.getInstance().getResourceManager().getResource(ogg);
            if (res.isEmpty()) return null;

            byte[] fileBytes;
            try (InputStream in = res.get().open()) {
                fileBytes = in.readAllBytes();
            }

            int sampleRate = parseOggSampleRate(fileBytes);
            // A missing or unreadable identification header falls back to 48000 Hz.
            if (sampleRate <= 0) sampleRate = 48000;

            double totalSec = parseOggDuration(fileBytes, sampleRate);

            ByteBuffer pcm;
            int channels;
            try (InputStream in = new ByteArrayInputStream(fileBytes)) {
                JOrbisAudioStream oggStream = new JOrbisAudioStream(in);

                // The decoder gives PCM in the file's own channel count, mono or stereo.
                channels = oggStream.getFormat().getChannels();
                int bitsPerSample = 16;

                // Collect all PCM chunks
                List<ByteBuffer> chunks = new ArrayList<>();
                int totalBytes = 0;
                ByteBuffer read;
                // The loop ends on a null chunk or an empty one.
                while ((read = oggStream.read(4096)) != null && read.remaining() > 0) {
                    // Each chunk is copied because the decoder may reuse its returned buffer
                    // between reads.
                    ByteBuffer copy = ByteBuffer.allocateDirect(read.remaining());
                    copy.put(read);
                    copy.flip();
                    chunks.add(copy);
                    totalBytes += copy.capacity();
                }
                // Close the decoder stream
                oggStream.close();

                // The result is a direct buffer, which is what OpenAL buffer uploads need.
                pcm = ByteBuffer.allocateDirect(totalBytes);
                for (ByteBuffer c : chunks) {
                    pcm.put(c);
                }
                pcm.flip();

                // Fall back to the decoded length when the granule position gave nothing
                if (totalSec <= 0) {
                    // The fallback uses the decoded channel count and 16 bits, e.g. stereo at
                    // 44100 Hz gives 176400 bytes per second, so 1764000 bytes give 10 s.
                    int bytesPerSec = sampleRate * channels * (bitsPerSample / 8);
                    totalSec = (double) totalBytes / bytesPerSec;
                }
            }

            // The decoded format is stored as 16-bit in the file's channel count.
            return new MusicData(pcm, sampleRate, channels, 16, totalSec);
        } catch (Exception e) {
            // Any read or decode failure yields null, which the cache and load() treat as "no
            // music".
            return null;
        }
    }

    /**
     * Read the sample rate from the Vorbis identification header, assumed to
     * start right after the first Ogg page header (27 bytes) and its single
     * segment table byte. Returns -1 if the header is not found there.
     */
    private static int parseOggSampleRate(byte[] data) {
        try {
            // Vorbis ID header: 0x01 followed by "vorbis", then version(4), channels(1), sample_rate(4)
            int identStart = 28;
            if (data[identStart] != 0x01 || data[identStart+1] != 'v' ||
                data[identStart+2] != 'o' || data[identStart+3] != 'r' ||
                data[identStart+4] != 'b' || data[identStart+5] != 'i' ||
                data[identStart+6] != 's') {
                return -1;
            }
            // Sample rate is a little-endian uint32 at offset 40.
            int srOffset = identStart + 1 + 6 + 4 + 1; // skip packet type(1) + "vorbis"(6) + version(4) + channels(1)
            return (data[srOffset] & 0xFF) |
                   ((data[srOffset+1] & 0xFF) << 8) |
                   ((data[srOffset+2] & 0xFF) << 16) |
                   ((data[srOffset+3] & 0xFF) << 24);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Parse total duration from the last Ogg page's granule position,
     * which holds the total number of samples per channel.
     * We scan backwards for the last "OggS" capture pattern and extract
     * the 64-bit granule position at bytes 6..13 of that page.
     */
    private static double parseOggDuration(byte[] data, int sampleRate) {
        try {
            // Scan backwards for the last "OggS"
            long totalSamples = 0;
            // Starting 27 bytes from the end keeps a full page header, and so the granule bytes at
            // i+6..i+13, inside the array.
            for (int i = data.length - 27; i >= 0; i--) {
                if (data[i] == 'O' && data[i+1] == 'g' && data[i+2] == 'g' && data[i+3] == 'S') {
                    // Granule position is a 64-bit little-endian value at offset 6..13
                    long granule = 0;
                    for (int j = 0; j < 8; j++) {
                        granule |= ((long) (data[i+6+j] & 0xFF)) << (8 * j);
                    }
                    // With no page found, totalSamples stays 0 and the caller falls back to the
                    // decoded length.
                    totalSamples = granule;
                    break;
                }
            }
            if (sampleRate <= 0) return -1;
            return (double) totalSamples / sampleRate;
        } catch (Exception e) {
            return -1;
        }
    }
}
