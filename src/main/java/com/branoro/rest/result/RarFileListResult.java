package com.branoro.rest.result;

import java.util.List;

/** The entries of an archive on the server (code 0), or the server's message. */
public class RarFileListResult {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<FileListBean> fileList;

        public List<FileListBean> getFileList() {
            return fileList;
        }
    }

    /** One entry: its name, its type (the extension) and its id on the server. */
    public static class FileListBean {
        private String fileName;
        private String fileType;
        private String id;

        public String getFileName() {
            return fileName;
        }

        public String getFileType() {
            return fileType;
        }

        public String getId() {
            return id;
        }
    }
}
