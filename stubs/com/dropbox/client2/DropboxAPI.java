/*
 * A small working replacement of the Dropbox client and its server, which can't be reached here.
 * The app folder lives in a local folder, named by the system property "dropbox.folder" (by
 * default "dropbox-app-folder" under java.io.tmpdir). Paths are relative to that folder, with or
 * without a leading "/". Every call needs a linked session.
 */
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DropboxAPI<SESS_T extends Session> {

    /** What the server tells of a file or folder. contents is filled for a listed folder. */
    public static class Entry {
        public String path;
        public String rev;
        public boolean isDir;
        public List<Entry> contents;
    }

    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    /** @throws DropboxServerException 403 where something is at that path already */
    public Entry createFolder(String path) throws DropboxException {
        File folder = find(path);
        if (folder.exists()) {
            throw new DropboxServerException(DropboxServerException._403_FORBIDDEN, "Something exists at " + path);
        }
        if (!folder.mkdirs()) {
            throw new DropboxException("Could not create " + path);
        }
        return entry(folder);
    }

    /** @throws DropboxServerException 404 where nothing is at that path */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
        // fileLimit, hash and rev are ignored here: the listing is never capped, never answered as
        // unchanged, and no older revision is read. The Dropbox client honours all three.
        File file = existing(path);
        Entry entry = entry(file);
        if (list && entry.isDir) {
            entry.contents = new ArrayList<Entry>();
            File[] children = file.listFiles();
            Arrays.sort(children);
            for (File child : children) {
                entry.contents.add(entry(child));
            }
        }
        return entry;
    }

    public void delete(String path) throws DropboxException {
        deleteAll(existing(path));
    }

    /** Writes length bytes of the stream to the path; the progress listener is not told. */
    public Entry putFile(String path, InputStream is, long length, String parentRev, Object progressListener) throws DropboxException {
        File file = find(path);
        file.getParentFile().mkdirs();
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long left = length;
                int read;
                while (left > 0 && (read = is.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
                    out.write(buffer, 0, read);
                    left -= read;
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new DropboxException("Could not write " + path + ": " + e.getMessage());
        }
        return entry(file);
    }

    private static File root() {
        File root = new File(System.getProperty("dropbox.folder",
                new File(System.getProperty("java.io.tmpdir"), "dropbox-app-folder").getPath()));
        root.mkdirs();
        return root;
    }

    private File find(String path) throws DropboxUnlinkedException {
        if (!session.isLinked()) {
            throw new DropboxUnlinkedException();
        }
        return new File(root(), path.startsWith("/") ? path.substring(1) : path);
    }

    private File existing(String path) throws DropboxException {
        File file = find(path);
        if (!file.exists()) {
            throw new DropboxServerException(DropboxServerException._404_NOT_FOUND, "Nothing at " + path);
        }
        return file;
    }

    private static Entry entry(File file) {
        Entry entry = new Entry();
        String relative = root().toURI().relativize(file.toURI()).getPath();
        entry.path = "/" + (relative.endsWith("/") ? relative.substring(0, relative.length() - 1) : relative);
        entry.isDir = file.isDirectory();
        // rev is the last-modified time here, so two writes close together can share one, unlike
        // Dropbox, whose rev changes with every write.
        entry.rev = Long.toHexString(file.lastModified());
        return entry;
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
