// Stand-in for libpag (not served): no PAG renderer here; the views draw a plain placeholder frame, keep their
// progress and report start/end of play from a local clock (see notes/stubs-sdk.md).
package org.libpag;

import android.content.res.AssetManager;

/**
 * A composition. Its content is not decoded (there is no renderer), so every file gets the
 * placeholder size and a one-second duration.
 */
public class PAGFile {
    public static final int PLACEHOLDER_SIZE_PX = 200;
    public static final long PLACEHOLDER_DURATION_US = 1_000_000L;

    private final String path;

    private PAGFile(String path) {
        this.path = path;
    }

    public static PAGFile Load(AssetManager manager, String fileName) {
        return new PAGFile("assets://" + fileName);
    }

    public static PAGFile Load(String path) {
        return new PAGFile(path);
    }

    public String path() {
        return path;
    }

    public int width() {
        return PLACEHOLDER_SIZE_PX;
    }

    public int height() {
        return PLACEHOLDER_SIZE_PX;
    }

    public long duration() {
        return PLACEHOLDER_DURATION_US;
    }
}
