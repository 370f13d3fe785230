/*
 * Appends the absolute paths of a folder's PNG and JPEG files to one static list that every caller
 * shares; the constructor keeps nothing.
 */
package pelleza.invitationcardmaker.Utils;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

/**
 * Collects the paths of the saved card images.
 */
public class AlbumLoader {
    /**
     * Nothing here clears it, so scanning the same folder twice lists each image twice.
     */
    public static ArrayList<String> savedImages = new ArrayList<>();

    public AlbumLoader(Context context) {
    }

    /**
     * Adds the image files of the folder; a missing folder adds none.
     */
    public static void loadImages(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Lowercasing makes upper-case extensions such as .JPG match too.
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"))) {
                savedImages.add(file.getAbsolutePath());
            }
        }
    }
}
