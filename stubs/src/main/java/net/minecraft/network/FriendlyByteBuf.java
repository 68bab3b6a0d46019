// Stand-in for Minecraft's FriendlyByteBuf: a netty buffer with the game's VarInt, string, position and id encodings.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf {
    private final ByteBuf buf;

    public FriendlyByteBuf(ByteBuf buf) {
        this.buf = buf;
    }

    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    /**
     * No length limit is checked, while Minecraft rejects strings over 32767 characters; readUtf
     * likewise accepts any length.
     */
    public void writeUtf(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        buf.writeBytes(bytes);
    }

    public String readUtf() {
        byte[] bytes = new byte[readVarInt()];
        buf.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public void writeBlockPos(BlockPos pos) {
        buf.writeLong(pos.asLong());
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(buf.readLong());
    }

    public void writeResourceLocation(ResourceLocation id) {
        writeUtf(id.toString());
    }

    /**
     * An invalid id gives null here, whereas Minecraft's readResourceLocation throws.
     */
    public ResourceLocation readResourceLocation() {
        return ResourceLocation.tryParse(readUtf());
    }

    public void writeBoolean(boolean b) {
        buf.writeBoolean(b);
    }

    public boolean readBoolean() {
        return buf.readBoolean();
    }

    public void writeLong(long l) {
        buf.writeLong(l);
    }

    public long readLong() {
        return buf.readLong();
    }

    public void writeDouble(double d) {
        buf.writeDouble(d);
    }

    public double readDouble() {
        return buf.readDouble();
    }

    public int readableBytes() {
        return buf.readableBytes();
    }
}
