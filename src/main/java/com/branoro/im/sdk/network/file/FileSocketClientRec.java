package com.branoro.im.sdk.network.file;

/**
 * The connection that downloads (receive requests and chunk pulls); FileSocketClient uploads.
 */
public class FileSocketClientRec extends FileSocketClient {
    public FileSocketClientRec(String host, int port) {
        super(host, port);
    }
}
