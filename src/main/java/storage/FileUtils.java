package storage;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps copies of chosen attachments in the app's files, under ZDAttachments.
 */
public final class FileUtils {

    /** The shared instance, made on first use by ZDFileChooserUtil. */
    public static FileUtils instance;

    public final Object context;

    public FileUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Writes the whole stream to filesDir/ZDAttachments/name (replacing any file of that name) and
     * closes it. A failed copy leaves no file behind.
     */
    public void saveFile(InputStream input, String name) {
        File folder = new File(((Context) context).getFilesDir(), "ZDAttachments");
        folder.mkdirs();
        File file = new File(folder, name);
        try (InputStream in = input; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            file.delete();
        }
    }
}
