// Stand-in for the outside library class flm.b4a.archiver.ArchiverForB4A: unzips a zip file with
// java.util.zip.
package flm.b4a.archiver;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.streams.File;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ArchiverForB4A {
    /**
     * Unzips dir/zipName (dir may be the assets folder) into destDir before returning; files there
     * are overwritten. No event is raised (the program has no sub for one).
     */
    public void UnZip(BA ba, String dir, String zipName, String destDir, String event) throws IOException {
        Path dest = Path.of(destDir).toAbsolutePath().normalize();
        try (InputStream raw = File.OpenInput(dir, zipName).getObject();
                ZipInputStream zip = new ZipInputStream(raw)) {
            ZipEntry e;
            while ((e = zip.getNextEntry()) != null) {
                Path target = dest.resolve(e.getName()).normalize();
                if (!target.startsWith(dest))
                    throw new IOException("Zip entry outside the folder: " + e.getName());
                if (e.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
