package app.sort;

/**
 * The apps screen's sort modes by their position in the sort dialog: 1 by name, 2 by data size,
 * 3 disabled first, 4 system apps first.
 */
public final class SortModeConverter {
    public static final int[] sortTypes = {1, 2, 3, 4};
    public static final String[] sortNames = {"Name", "Data size", "Disabled first", "System apps first"};

    /** The sorting strategy 0..3 for a mode; -1 keeps the incoming order. */
    public static int convert(int mode) {
        return mode >= 1 && mode <= 4 ? mode - 1 : -1;
    }

    /** The dialog position stored as "sort_type" for a mode. */
    public static int toPreferenceValue(int mode) {
        for (int i = 0; i < sortTypes.length; i++) {
            if (sortTypes[i] == mode) {
                return i;
            }
        }
        return 0;
    }
}
