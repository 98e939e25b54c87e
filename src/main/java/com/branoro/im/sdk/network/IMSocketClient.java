/*
 * Opens one TCP connection with Netty and exchanges length-prefixed frames over it. Incoming
 * frames are parsed into IMResponse objects and passed to the SDK's ResponseHandler. send writes
 * already framed bytes. close marks the client closed, closes the channel and shuts down its own
 * event loop, so each instance serves one connection. The Listener is told only when the
 * connection ends while the client is still open.
 */
package com.branoro.im.sdk.network;

import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.bytes.ByteArrayEncoder;

import java.util.concurrent.TimeUnit;

/**
 * The IM main channel: one Netty connection carrying IMFrames. Inbound, IMByteArrayDecoder cuts
 * the frames and the message handler hands each IMResponse to the shared ResponseHandler
 * (MIMClient.getManager); outbound, framed bytes (IMRequest) are written as they are.
 */
public class IMSocketClient {
    private static final int CONNECT_TIME_OUT = 7000;

    public interface Listener {
        /** The connection ended (closed by the server or broken); not called after close(). */
        void onClosed(IMSocketClient client);
    }

    private final String host;
    private final int port;
    private final Listener listener;
    /**
     * The client owns a single-thread event loop, which close shuts down.
     */
    private final NioEventLoopGroup group = new NioEventLoopGroup(1);
    private volatile Channel channel;
    /**
     * close sets this flag before closing the channel, so the channelInactive that follows sees it
     * and does not call the listener.
     */
    private volatile boolean closed;

    public IMSocketClient(String host, int port, Listener listener) {
        this.host = host;
        this.port = port;
        this.listener = listener;
    }

    /** Connects (blocking); false when the server cannot be reached. */
    public boolean open() {
        Bootstrap bootstrap = new Bootstrap()
                .group(group)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, CONNECT_TIME_OUT)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    public void initChannel(SocketChannel ch) {
                        ChannelPipeline pipeline = ch.pipeline();
                        // Inbound bytes pass through the decoder first to become whole frame
                        // bodies. Outbound byte arrays go through the encoder, and MsgHandler
                        // receives only complete frames.
                        pipeline.addLast(new IMByteArrayDecoder());
                        pipeline.addLast(new ByteArrayEncoder());
                        pipeline.addLast(new MsgHandler());
                    }
                });
        // Blocks the calling thread until the connection is made, fails, or hits the 7000 ms
        // connect timeout.
        ChannelFuture future = bootstrap.connect(host, port).awaitUninterruptibly();
        if (!future.isSuccess()) {
            MLog.e("IM connect " + host + ":" + port + " failed: " + future.cause());
            // On failure the event loop is shut down, so this client cannot be opened again.
            close();
            return false;
        }
        channel = future.channel();
        return true;
    }

    /**
     * True means the bytes were queued for writing; the write result is not awaited, so it does
     * not mean they were delivered.
     */
    public boolean send(byte[] frame) {
        Channel ch = channel;
        if (closed || ch == null || !ch.isActive()) {
            return false;
        }
        ch.writeAndFlush(frame);
        return true;
    }

    public void close() {
        closed = true;
        Channel ch = channel;
        if (ch != null) {
            ch.close();
        }
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS);
    }

    /** Replies and pushes go to the SDK's ResponseHandler, with this channel's context. */
    private class MsgHandler extends SimpleChannelInboundHandler<byte[]> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, byte[] body) throws Exception {
            if (!closed) {
                // If the frame is not valid JSON, parse throws an IOException, which Netty passes
                // to exceptionCaught, and the connection is closed.
                MIMClient.getManager(ResponseHandler.class).handleResult(IMResponse.from(IMFrame.parse(body)), ctx);
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            super.channelInactive(ctx);
            // When the server closes the connection or it breaks, the client shuts itself down
            // first and then tells the listener once.
            if (!closed) {
                close();
                listener.onClosed(IMSocketClient.this);
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            MLog.e("IM channel failed: " + cause);
            // Closing the context leads to channelInactive, which reports the loss to the
            // listener.
            ctx.close();
        }
    }
}
