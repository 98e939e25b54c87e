/*
 * Counts bytes moving through a Netty pipeline with one shared duplex handler. Reads of byte[] add
 * their length to the received total, and writes of ByteBuf add their readable bytes to the sent
 * total. The handler is Sharable and the totals are atomic, so one instance can sit in several
 * pipelines; the totals only grow.
 */
package com.branoro.im.sdk.impl;

import com.branoro.im.sdk.manager.TrafficManager;

import java.util.concurrent.atomic.AtomicLong;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

public class TrafficManagerImpl implements TrafficManager {
    private final AtomicLong received = new AtomicLong();
    private final AtomicLong sent = new AtomicLong();

    @ChannelHandler.Sharable
    private class Counter extends ChannelDuplexHandler {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            if (msg instanceof byte[]) {
                received.addAndGet(((byte[]) msg).length);
            }
            super.channelRead(ctx, msg);
        }

        @Override
        public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
            if (msg instanceof ByteBuf) {
                // Counted when the write is issued, before it completes, so a write that later
                // fails is still counted.
                sent.addAndGet(((ByteBuf) msg).readableBytes());
            }
            super.write(ctx, msg, promise);
        }
    }

    private final Counter handler = new Counter();

    @Override
    public ChannelHandler getHandler() {
        return handler;
    }

    public long getReceivedBytes() {
        return received.get();
    }

    public long getSentBytes() {
        return sent.get();
    }
}
