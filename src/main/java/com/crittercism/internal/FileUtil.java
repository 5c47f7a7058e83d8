/*
 * Deletes this library's files and reads files, streams and bundled assets into memory. readAsset
 * drains an asset through readAllBytes and closes it in a finally block.
 */
package com.crittercism.internal;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * File and asset utility functions.
 */
public final class FileUtil {

    /**
     * Children are deleted before their parent because File.delete cannot remove a non-empty
     * directory. Paths without the package name are left untouched.
     */
    public static void deleteRecursively(File item) {
        // Guardrail: avoid accidentally deleting anything but our own files:
        if (item.getAbsolutePath().contains("com.crittercism")) {
            if (item.isDirectory()) {
                for (File child : item.listFiles()) {
                    deleteRecursively(child);
                }
            }
            item.delete();
        }
    }

    public static String readFile(File file) throws FileNotFoundException {
        Scanner scanner = new java.util.Scanner(file);
        try {
            // The \\A delimiter matches only the start of input, so next() returns the whole file
            // as one token. An empty file makes next() throw NoSuchElementException.
            return scanner.useDelimiter("\\A").next();
        } finally {
            scanner.close();
        }
    }

    /**
     * Copies in 4096-byte chunks until read returns -1. The stream is left open for the caller to
     * close.
     */
    public static byte[] readAllBytes(InputStream stream) throws IOException {
        ByteArrayOutputStream ostream = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];

        while (true) {
            int numRead = stream.read(buf);
            if (-1 == numRead) {
                break;
            }
            ostream.write(buf, 0, numRead);
        }

        return ostream.toByteArray();
    }

    public static String readAsset(Context context, String path) throws IOException {
        AssetManager assetManager = context.getAssets();
        InputStream ins = null;
        try {
            ins = assetManager.open(path);
            byte [] buf = readAllBytes(ins);
            // Decodes with the platform default charset.
            return new String(buf);
        } finally {
            if (ins != null) {
                ins.close();
            }
        }
    }
}
