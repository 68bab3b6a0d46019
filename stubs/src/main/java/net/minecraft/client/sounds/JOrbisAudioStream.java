// Stand-in for Minecraft's JOrbisAudioStream: decodes an Ogg Vorbis stream to 16-bit PCM with jorbis.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import javax.sound.sampled.AudioFormat;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

public class JOrbisAudioStream implements AutoCloseable {
    private final InputStream in;
    private final SyncState sync = new SyncState();
    private final StreamState stream = new StreamState();
    private final Page page = new Page();
    private final Packet packet = new Packet();
    private final Info info = new Info();
    private final Comment comment = new Comment();
    private final DspState dsp = new DspState();
    private final Block block = new Block(dsp);
    private final float[][][] pcm = new float[1][][];
    private final int[] offsets;
    private boolean streamStarted;
    private long decoded;         // samples per channel handed out so far
    private long endGranule = -1; // granule position of the last packet: the length in samples

    public JOrbisAudioStream(InputStream in) throws IOException {
        this.in = in;
        sync.init();
        info.init();
        comment.init();
        // The identification, comment and setup headers are the first three packets.
        for (int i = 0; i < 3; i++) {
            if (!nextPacket()) {
                throw new IOException("Not an Ogg Vorbis stream: missing header " + (i + 1));
            }
            if (info.synthesis_headerin(comment, packet) < 0) {
                throw new IOException("Not an Ogg Vorbis stream: bad header " + (i + 1));
            }
        }
        dsp.synthesis_init(info);
        block.init(dsp);
        offsets = new int[info.channels];
    }

    /** The file's sample rate and channel count, as signed little-endian 16-bit PCM. */
    public AudioFormat getFormat() {
        return new AudioFormat(info.rate, 16, info.channels, true, false);
    }

    /**
     * Decodes at least size bytes (fewer only at the end) of interleaved little-endian signed
     * 16-bit PCM, in the file's channel count; an empty buffer once the stream is over.
     */
    public ByteBuffer read(int size) throws IOException {
        byte[] out = new byte[Math.max(size, 0)];
        int len = 0;
        while (len < size) {
            int samples = dsp.synthesis_pcmout(pcm, offsets);
            if (samples > 0) {
                // The last packet may decode past the end; its granule position says where to cut.
                int keep = endGranule < 0 ? samples
                        : (int) Math.max(0, Math.min(samples, endGranule - decoded));
                int need = len + keep * info.channels * 2;
                if (need > out.length) out = Arrays.copyOf(out, need);
                for (int s = 0; s < keep; s++) {
                    for (int c = 0; c < info.channels; c++) {
                        int v = Math.round(pcm[0][c][offsets[c] + s] * 32767f);
                        v = Math.max(-32768, Math.min(32767, v));
                        out[len++] = (byte) v;
                        out[len++] = (byte) (v >> 8);
                    }
                }
                decoded += keep;
                dsp.synthesis_read(samples);
            } else if (!nextPacket()) {
                break;
            } else if (block.synthesis(packet) == 0) {
                if (packet.e_o_s != 0 && packet.granulepos >= 0) endGranule = packet.granulepos;
                dsp.synthesis_blockin(block);
            }
        }
        return ByteBuffer.wrap(out, 0, len);
    }

    /** Fills packet with the next packet of the stream; false at the end of the input. */
    private boolean nextPacket() throws IOException {
        while (true) {
            int r = stream.packetout(packet);
            if (r == 1) return true;
            if (r < 0) continue; // a gap in the data: take the next packet
            if (!nextPage()) return false;
            stream.pagein(page);
        }
    }

    private boolean nextPage() throws IOException {
        while (true) {
            int r = sync.pageout(page);
            if (r == 1) {
                if (!streamStarted) {
                    stream.init(page.serialno());
                    streamStarted = true;
                }
                return true;
            }
            if (r < 0) continue; // skipped bytes while finding the next page
            int at = sync.buffer(4096);
            int n = in.read(sync.data, at, 4096);
            if (n <= 0) return false;
            sync.wrote(n);
        }
    }

    @Override
    public void close() throws IOException {
        block.clear();
        dsp.clear();
        info.clear();
        stream.clear();
        sync.clear();
        in.close();
    }
}
