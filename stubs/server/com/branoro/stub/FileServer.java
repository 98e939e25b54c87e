package com.branoro.stub;

import com.branoro.im.sdk.model.IMFile;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * A stand-in of the IM file server for tests and local runs. Frames both ways: a 4-byte big-endian
 * length, then 2 bytes sq, 1 command byte (1 SendFileReq, 2 SendFileRsp, 3 ReceiveFileReq,
 * 4 ReceiveFileRsp, 5 FilePullDataReq, 6 FilePullDataRsp, 7 FileState) and the IMFile message
 * (src/main/proto/IMFile.proto).
 * Upload: it answers IMSendFileReq with a new taskId under the request's sq, then pulls the bytes in
 * chunks of at most 50000 (IMFilePullDataReq) on that connection and sends IMFileState DONE when it
 * holds them all. An unfinished upload of the same MD5 by the same user goes on from where it stopped.
 * An image upload with fileAction 1 also gets a thumbnail (at most 100 px) under its own taskId.
 * Download: IMReceiveFileReq is answered with the file's name and size (fileAction 1 names the
 * thumbnail's task as relateTaskId), then each IMFilePullDataReq with its chunk.
 * Errors: unknown task ERR_FILE_NOT_FOUND (1); a chunk past the end or above 50000 bytes ERR_FILE_IO
 * (2); an upload without a name or with an empty sender 3. Listens on the loopback interface.
 */
public class FileServer implements AutoCloseable {
    public static final int MAX_CHUNK = 50000;
    public static final int ERR_FILE_NOT_FOUND = 1;
    public static final int ERR_FILE_IO = 2;
    public static final int ERR_BAD_REQUEST = 3;
    private static final int THUMB_SIZE = 100;

    private static class Stored {
        String name;
        byte[] data;
        String thumTaskId;
    }

    private static class Upload {
        IMFile.IMSendFileReq req;
        String taskId;
        byte[] data;
        long received;
    }

    private final Map<String, Stored> files = new ConcurrentHashMap<>();
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private final AtomicInteger tasks = new AtomicInteger();
    private final AtomicInteger sqs = new AtomicInteger();
    private final ServerSocket server;

    public FileServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "FileServer");
        accept.setDaemon(true);
        accept.start();
    }

    /** "host:port", the value for the system property branoro.im.fileserver. */
    public String address() {
        return server.getInetAddress().getHostAddress() + ":" + server.getLocalPort();
    }

    /** The bytes of a finished upload, or null. */
    public byte[] file(String taskId) {
        Stored stored = files.get(taskId);
        return stored == null ? null : stored.data;
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "FileServer-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            while (true) {
                int n = in.readInt();
                byte[] frame = new byte[n];
                in.readFully(frame);
                int sq = ((frame[0] & 0xff) << 8) | (frame[1] & 0xff);
                byte[] body = new byte[n - 3];
                System.arraycopy(frame, 3, body, 0, body.length);
                handle(out, sq, frame[2], body);
            }
        } catch (IOException e) {
            // connection ended
        }
    }

    private void handle(DataOutputStream out, int sq, int cmd, byte[] body) throws IOException {
        switch (cmd) {
            case 1:
                sendFile(out, sq, IMFile.IMSendFileReq.parseFrom(body));
                break;
            case 6:
                uploadChunk(out, IMFile.IMFilePullDataRsp.parseFrom(body));
                break;
            case 3:
                receiveFile(out, sq, IMFile.IMReceiveFileReq.parseFrom(body));
                break;
            case 5:
                downloadChunk(out, sq, IMFile.IMFilePullDataReq.parseFrom(body));
                break;
            default:
                // not a request of this server
        }
    }

    private void sendFile(DataOutputStream out, int sq, IMFile.IMSendFileReq req) throws IOException {
        if (req.getFileName().isEmpty() || req.getFromUserId().isEmpty() || req.getFileSize() > Integer.MAX_VALUE) {
            write(out, sq, 2, IMFile.IMSendFileRsp.newBuilder().setResultCode(ERR_BAD_REQUEST).build());
            return;
        }
        Upload upload = null;
        for (Upload u : uploads.values()) {
            if (u.req.getFileMd5().equals(req.getFileMd5()) && u.req.getFromUserId().equals(req.getFromUserId())
                    && u.req.getFileSize() == req.getFileSize()) {
                upload = u;
            }
        }
        if (upload == null) {
            upload = new Upload();
            upload.req = req;
            upload.taskId = "f" + tasks.incrementAndGet();
            upload.data = new byte[(int) req.getFileSize()];
            uploads.put(upload.taskId, upload);
        }
        write(out, sq, 2, IMFile.IMSendFileRsp.newBuilder().setTaskId(upload.taskId).build());
        pullOrFinish(out, upload);
    }

    private void uploadChunk(DataOutputStream out, IMFile.IMFilePullDataRsp rsp) throws IOException {
        Upload upload = uploads.get(rsp.getTaskId());
        if (upload == null || rsp.getOffset() != upload.received) {
            return;
        }
        if (rsp.getResultCode() != 0) {
            uploads.remove(upload.taskId);
            return;
        }
        int size = Math.min(rsp.getFileData().size(), upload.data.length - (int) upload.received);
        rsp.getFileData().copyTo(upload.data, 0, (int) upload.received, size);
        upload.received += size;
        pullOrFinish(out, upload);
    }

    private void pullOrFinish(DataOutputStream out, Upload upload) throws IOException {
        if (upload.received < upload.data.length) {
            int size = (int) Math.min(MAX_CHUNK, upload.data.length - upload.received);
            write(out, sqs.incrementAndGet() & 0x7fff, 5, IMFile.IMFilePullDataReq.newBuilder().setTaskId(upload.taskId)
                    .setUserId(upload.req.getFromUserId()).setTransMode(upload.req.getTransMode())
                    .setOffset(upload.received).setDataSize(size).build());
            return;
        }
        uploads.remove(upload.taskId);
        Stored stored = new Stored();
        stored.name = upload.req.getFileName();
        stored.data = upload.data;
        if (upload.req.getFileAction() == 1) {
            byte[] thumb = thumbnail(upload.data);
            if (thumb != null) {
                Stored t = new Stored();
                t.name = "thum_" + stored.name.replaceAll("\\.[^.]*$", "") + ".png";
                t.data = thumb;
                stored.thumTaskId = "f" + tasks.incrementAndGet();
                files.put(stored.thumTaskId, t);
            }
        }
        files.put(upload.taskId, stored);
        write(out, sqs.incrementAndGet() & 0x7fff, 7, IMFile.IMFileState.newBuilder().setTaskId(upload.taskId)
                .setUserId(upload.req.getFromUserId()).setState(IMFile.ClientFileState.CLIENT_FILE_DONE).build());
    }

    /** The image scaled to fit THUMB_SIZE, as PNG; null when the bytes are no image. */
    private static byte[] thumbnail(byte[] data) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        if (image == null) {
            return null;
        }
        double scale = Math.min(1.0, (double) THUMB_SIZE / Math.max(image.getWidth(), image.getHeight()));
        int w = Math.max(1, (int) (image.getWidth() * scale));
        int h = Math.max(1, (int) (image.getHeight() * scale));
        BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = thumb.createGraphics();
        g.drawImage(image, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(thumb, "png", bytes);
        return bytes.toByteArray();
    }

    private void receiveFile(DataOutputStream out, int sq, IMFile.IMReceiveFileReq req) throws IOException {
        Stored stored = files.get(req.getTaskId());
        IMFile.IMReceiveFileRsp.Builder rsp = IMFile.IMReceiveFileRsp.newBuilder().setTaskId(req.getTaskId())
                .setTransMode(req.getTransMode());
        if (stored == null) {
            rsp.setResultCode(ERR_FILE_NOT_FOUND);
        } else {
            rsp.setFileName(stored.name).setFileSize(stored.data.length);
            if (req.getFileAction() == 1 && stored.thumTaskId != null) {
                rsp.setRelateTaskId(stored.thumTaskId);
            }
        }
        write(out, sq, 4, rsp.build());
    }

    private void downloadChunk(DataOutputStream out, int sq, IMFile.IMFilePullDataReq req) throws IOException {
        Stored stored = files.get(req.getTaskId());
        IMFile.IMFilePullDataRsp.Builder rsp = IMFile.IMFilePullDataRsp.newBuilder().setTaskId(req.getTaskId())
                .setUserId(req.getUserId()).setOffset(req.getOffset());
        if (stored == null) {
            rsp.setResultCode(ERR_FILE_NOT_FOUND);
        } else if (req.getDataSize() > MAX_CHUNK || req.getOffset() + req.getDataSize() > stored.data.length) {
            rsp.setResultCode(ERR_FILE_IO);
        } else {
            rsp.setFileData(ByteString.copyFrom(stored.data, (int) req.getOffset(), req.getDataSize()));
        }
        write(out, sq, 6, rsp.build());
    }

    private static void write(DataOutputStream out, int sq, int cmd, MessageLite pb) throws IOException {
        byte[] body = pb.toByteArray();
        synchronized (out) {
            out.writeInt(3 + body.length);
            out.writeShort(sq);
            out.writeByte(cmd);
            out.write(body);
            out.flush();
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
