package com.drarezo.mail.mailstore;

import com.melletix.k9.mail.Body;
import com.melletix.k9.mail.internet.MimeBodyPart;

import java.io.File;

/**
 * An attachment of a LocalMessage: its name, type and size, the server's link to its content and the file the
 * content is downloaded to. Its disposition names it uniquely, so it is the tag of its download's progress.
 */
public class LocalPart extends MimeBodyPart {
    private final LocalMessage mMessage;
    private final long mId;
    private final String mName;
    private final long mSize;
    private final File mFile;

    LocalPart(LocalMessage message, long id, String name, String mimeType, long size, String link, File file) {
        super((Body) null, mimeType);
        mMessage = message;
        mId = id;
        mName = name;
        mSize = size;
        mFile = file;
        setServerExtra(link);
        addHeader("Content-Disposition", "attachment; filename=\"" + name + "\"; size=" + size + "; id=" + message.getAccountUuid() + "-" + id);
    }

    public String getAccountUuid() {
        return mMessage.getAccountUuid();
    }

    public LocalMessage getMessage() {
        return mMessage;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public long getSize() {
        return mSize;
    }

    /** The file of the downloaded content (it exists once the download is complete). */
    public File getFile() {
        return mFile;
    }
}
