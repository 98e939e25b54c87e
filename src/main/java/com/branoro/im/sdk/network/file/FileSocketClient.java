/*
 * A Netty TCP client for one file server host and port. sendRequest queues byte frames, and send
 * drains the queue into the channel, connecting on demand on the caller's thread first. Each
 * connect closes the old channel and event loop group and builds a fresh bootstrap, because a
 * group that has been shut down is not reused. Incoming bytes pass idle detection,
 * IMByteArrayDecoder and the TrafficManager handler before reaching FileClientMsgHandler, which
 * holds a reference back to this client. Connection failures are passed to
 * FileTaskHelper.onConnectFail.
 */
package com.branoro.im.sdk.network.file;

import com.google.gson.Gson;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.TrafficManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.network.IMByteArrayDecoder;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.bytes.ByteArrayEncoder;
import io.netty.handler.timeout.IdleStateHandler;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileSocketClient {
    /**
     * Seconds without reads before IdleStateHandler fires a reader-idle event into the pipeline.
     */
    public static final int READER_IDLE_TIME_SECONDS = 40;
    /**
     * 写入限制闲置时间 单位：秒
     */
    public static final int WRITER_IDLE_TIME_SECONDS = 40;
    /**
     * 闲置时间 单位：秒
     */
    public static final int ALL_IDLE_TIME_SECONDS = 40;

    /**
     * Milliseconds, applied as Netty's CONNECT_TIMEOUT_MILLIS, which bounds how long connect()
     * blocks in sync().
     */
    private static final int CONNECT_TIME_OUT = 7000;
    private static final int SO_TIME_OUT = 30000;
    private String mHost = null;
    private int mPort = 0;
    private ChannelFuture mFuture;
    private NioEventLoopGroup workerGroup;
    private Bootstrap mBootstrap;
    private ChannelFutureListener channelFutureListener = null;
    private Queue<byte[]> sendQueue = new ConcurrentLinkedQueue<>();
    /**
     * Marks a drain in progress so a nested or repeated call returns at once. Every exit path of
     * send resets it.
     */
    private AtomicBoolean isWording = new AtomicBoolean(false);
    private Gson gson = new Gson();
    private FileClientMsgHandler fileClientMsgHandler;

    public FileSocketClient(String host, int port) {
        mHost = host;
        mPort = port;
        init();
    }

    private void init() {
        // A single event loop thread serves this client's one channel.
        workerGroup = new NioEventLoopGroup(1);
        // 初始化客户端
        try {
            mBootstrap = new Bootstrap();
            mBootstrap.group(workerGroup);
            mBootstrap.channel(NioSocketChannel.class);
            mBootstrap.option(ChannelOption.SO_KEEPALIVE, true); // 设置高服务质量心跳检测
            mBootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, CONNECT_TIME_OUT);
            mBootstrap.option(ChannelOption.SO_TIMEOUT, SO_TIME_OUT);

            mBootstrap.remoteAddress(new InetSocketAddress(mHost, mPort));
            mBootstrap.handler(new ChannelInitializer<SocketChannel>() {
                @Override
                public void initChannel(SocketChannel ch) throws Exception {
                    ChannelPipeline pipeline = ch.pipeline();
                    pipeline.addLast(new IdleStateHandler(READER_IDLE_TIME_SECONDS, WRITER_IDLE_TIME_SECONDS, ALL_IDLE_TIME_SECONDS));
                    pipeline.addLast(new IMByteArrayDecoder());
                    pipeline.addLast(MIMClient.getManager(TrafficManager.class).getHandler());
                    pipeline.addLast(new ByteArrayEncoder());
                    // Reassigned for every new channel, so close() always detaches the handler of
                    // the most recent connection.
                    pipeline.addLast(fileClientMsgHandler = new FileClientMsgHandler(FileSocketClient.this));
                }

                @Override
                public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
                    super.channelRead(ctx, msg);
                }

                @Override
                public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
                    super.channelReadComplete(ctx);
                }

                @Override
                public void channelActive(ChannelHandlerContext ctx) throws Exception {
                    super.channelActive(ctx);
                }
            });

            // Runs when the connect attempt completes. A failure is reported to FileTaskHelper
            // here, which is why send does not report a failed future a second time.
            channelFutureListener = new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) throws Exception {
                    if (future.isSuccess()) {
                        FileLog.i("连接文件服务器成功", FileSocketClient.this);
                    } else {
                        FileLog.e("连接文件服务器失败", FileSocketClient.this);
                        FileTaskHelper.onConnectFail(FileSocketClient.this);
                    }
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
            // If setup throws, the freshly created group is shut down.
            workerGroup.shutdownGracefully();
        }
    }

    public void connect() {
        try {
            // close() shuts the group down, so init() must build a new group and bootstrap before
            // the next connect.
            close();
            init();
            FileLog.i("FileSocketClient: Socket try connect host: " + mHost + " port: " + mPort);
            mFuture = mBootstrap.connect().addListener(channelFutureListener);
            // Blocks the caller until the attempt finishes. A failed attempt makes sync() rethrow
            // its cause, which lands in the generic catch below.
            mFuture.sync();
            if (mFuture == null || !mFuture.isSuccess()) {
                FileLog.e("FileSocketClient: Socket connect failed host: " + mHost + " port: " + mPort);
            } else {
                FileLog.i("FileSocketClient: Socket connect successfully host: " + mHost + " port: " + mPort);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag for callers further up.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            if (mFuture != null) {
                mFuture.channel().close();
            }
            if (workerGroup != null) {
                workerGroup.shutdownGracefully();
            }
            if (fileClientMsgHandler != null) {
                // Clears the handler's reference to this client.
                fileClientMsgHandler.setFileSocketClient(null);
            }
        } catch (Exception e) {
            FileLog.e("close", e);
        }
    }

    public void sendRequest(byte[] bytes) {
        sendQueue.add(bytes);
        send();
    }

    public synchronized void send() {
        if (isWording.get())
            return;
        isWording.set(true);
        // Not connected with frames queued leads to a synchronous connect. On success the flag is
        // cleared and send recurses to drain the queue. When the future is missing, or succeeded
        // but the channel is not active, the failure is reported here. The queued frames are kept
        // either way.
        if (!isConnected() || sendQueue.isEmpty()) {
            if (!sendQueue.isEmpty()) {
                FileLog.e(isConnected() ? "已连接" : "未连接");
                FileLog.e(sendQueue.isEmpty() ? "无待发送消息" : "有待发送消息");
                connect();
                if (mFuture != null && mFuture.isSuccess() && isConnected()) {
                    isWording.set(false);
                    send();
                } else if (mFuture == null || mFuture.isSuccess()) {
                    // A failed connect future is already reported by its listener.
                    FileTaskHelper.onConnectFail(this);
                }
            }
            isWording.set(false);
            return;
        }

        byte[] g;
        // Drains every queued frame, including any added meanwhile. writeAndFlush is asynchronous
        // and its result is not checked.
        do {
            g = sendQueue.poll();
            mFuture.channel().writeAndFlush(g);
            FileLog.i("sendByte length:" + g.length, this);
        } while (!sendQueue.isEmpty());
        isWording.set(false);
    }

    public boolean isConnected() {
        Channel channel;
        // Connected means a connect future exists and its channel is active.
        return mFuture != null
                && ((channel = mFuture.channel()) != null) && channel.isActive();
    }

    private static boolean isLocalChatFile(IMMessage message) {
        // Only looks for the key's text in the raw string; the JSON is not parsed.
        return message.getMsgLocalExt() != null && message.getMsgLocalExt().contains("extra_file_path");
    }

    private String getFilePath(IMMessage message) {
        try {
            String localExt = message.getMsgLocalExt();
            Gson gson = getGson();
            // A null or malformed ext makes this throw or yield null, so the method logs it and
            // returns null.
            HashMap<String, String> hashMap = gson.fromJson(localExt, HashMap.class);
            return hashMap.get("extra_file_path");
        } catch (Exception e) {
            FileLog.e("getFilePath", e);
        }
        return null;
    }

    private Gson getGson() {
        // The field is set at construction, so this only recreates it if it was set to null.
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }
}
