/*
 * Accepts only files whose names end in lowercase .png; .PNG and every other extension are
 * rejected.
 */
package app.ui;

import java.io.File;
import java.io.FileFilter;

public final class PngFileFilter implements FileFilter {
    public PngFileFilter() {
    }

    @Override // java.io.FileFilter
    public final boolean accept(File file) {
        String name = file.getName();
        return name.endsWith(".png");
    }
}
