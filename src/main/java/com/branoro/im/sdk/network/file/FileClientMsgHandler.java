package com.branoro.im.sdk.network.file;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

/**
 * The end of a file connection's pipeline: each frame body goes to the FileResponseHandler shared
 * by the file connections.
 */
public class FileClientMsgHandler extends SimpleChannelInboundHandler<byte[]> {
    private static final FileResponseHandler RESPONSE_HANDLER = new FileResponseHandler();
    private volatile FileSocketClient fileSocketClient;

    public FileClientMsgHandler(FileSocketClient fileSocketClient) {
        this.fileSocketClient = fileSocketClient;
    }

    /** Detaches the handler from its client (null once the client closed it). */
    public void setFileSocketClient(FileSocketClient fileSocketClient) {
        this.fileSocketClient = fileSocketClient;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, byte[] msg) {
        if (fileSocketClient != null) {
            RESPONSE_HANDLER.handlerMsg(msg);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        FileLog.e("file connection: " + cause, fileSocketClient);
        ctx.close();
    }
}
