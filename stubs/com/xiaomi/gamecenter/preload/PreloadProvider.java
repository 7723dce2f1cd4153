// Stand-in for the Xiaomi game center's resource pre-download provider
// (content://com.xiaomi.gamecenter.preload, served by the game center app, not by the game): the
// packages it finished downloading are the files in <files>/preload; it lists them (state 2) with
// their file URIs and deletes them once the game has copied them.
package com.xiaomi.gamecenter.preload;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;

public class PreloadProvider extends ContentProvider {

    private File dir() {
        return new File(getContext().getFilesDir(), "preload");
    }

    private File[] files() {
        File[] files = dir().listFiles();
        return files == null ? new File[0] : files;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if ("support".equals(uri.getQueryParameter("query"))) {
            MatrixCursor support = new MatrixCursor(new String[]{"support"});
            support.addRow(new Object[]{1});
            return support;
        }
        MatrixCursor list = new MatrixCursor(new String[]{"fileName", "md5", "fileLength", "state", "currentLength", "fileUri"});
        for (File f : files()) {
            list.addRow(new Object[]{f.getName(), "", f.length(), 2, f.length(), Uri.fromFile(f).toString()});
        }
        return list;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int n = 0;
        if ("true".equals(uri.getQueryParameter("finished"))) {
            for (File f : files()) if (f.delete()) n++;
        }
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
