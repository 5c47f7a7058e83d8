/*
 * Keeps state in the app's private files dir under plain file names. loadStorage and saveStorage
 * form a pair through Java serialization, so a class saved under a name loads back under that
 * name. loadString and saveString read and write UTF-8 text. Read and write failures are logged
 * and swallowed; the one thrown error is a class without a usable no-argument constructor in
 * loadStorage.
 */
package com.eltenix.core.utils;

import android.content.Context;

import com.eltenix.core.utils.log.CoreLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Objects (Java serialization) and strings kept in the app's files dir.
 */
public class IOUtils {

    /**
     * A missing or unreadable file gives null when optional, else a new empty instance of the
     * class.
     */
    public static <T> T loadStorage(Context context, Class<T> cls, String fileName, boolean optional) {
        // Resolves the name in the same files dir that openFileOutput writes to.
        File file = context.getFileStreamPath(fileName);
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                // An object of another type makes cast throw; it is caught and treated like an
                // unreadable file.
                return cls.cast(in.readObject());
            } catch (Exception e) {
                CoreLog.e("ElteNix", "Can't load " + fileName, e);
            }
        }
        if (optional) return null;
        try {
            // Needs an accessible no-argument constructor, e.g. ArrayList gives an empty list.
            return cls.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(cls + " has no empty constructor", e);
        }
    }

    /**
     * Writes the object; a null one removes an optional file.
     */
    public static void saveStorage(Context context, Object storage, String fileName, boolean optional) {
        if (storage == null) {
            if (optional) context.deleteFile(fileName);
            return;
        }
        // MODE_PRIVATE replaces any existing file of that name.
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
            out.writeObject(storage);
        } catch (Exception e) {
            CoreLog.e("ElteNix", "Can't save " + fileName, e);
        }
    }

    public static void saveString(Context context, String fileName, String value) {
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            CoreLog.e("ElteNix", "Can't save " + fileName, e);
        }
    }

    /** Null when the file can't be read. */
    public static String loadString(File file) {
        try {
            // Reads the whole file into memory at once.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            CoreLog.e("ElteNix", "Can't read " + file, e);
            return null;
        }
    }
}
