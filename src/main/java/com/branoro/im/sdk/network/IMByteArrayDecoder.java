package com.branoro.im.sdk.network;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;

import java.util.List;

/**
 * Cuts the inbound stream into frames (IMFrame: a 4-byte big-endian length, then that many bytes)
 * and passes each frame's body on as a byte[].
 */
public class IMByteArrayDecoder extends ByteToMessageDecoder {

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
        if (in.readableBytes() < 4) {
            return;
        }
        int length = in.getInt(in.readerIndex());
        if (length < 0 || length > IMFrame.MAX_LENGTH) {
            throw new CorruptedFrameException("bad IM frame length " + length);
        }
        if (in.readableBytes() < 4 + length) {
            return;
        }
        in.skipBytes(4);
        byte[] body = new byte[length];
        in.readBytes(body);
        out.add(body);
    }
}
