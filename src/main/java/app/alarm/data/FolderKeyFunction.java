/*
 * Returns a MusicData's fileParentPath, the last segment of its parent directory, as the key
 * rebuildIndexes uses to group tracks by folder.
 */
package app.alarm.data;

import app.alarm.model.MusicData;

import java.util.function.Function;

public final class FolderKeyFunction implements Function {
    public static final FolderKeyFunction INSTANCE = new FolderKeyFunction();

    @Override
    public final Object apply(Object obj) {
        return ((MusicData) obj).fileParentPath;
    }

    private FolderKeyFunction() {}
}
