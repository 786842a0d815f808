/**
 * Message line groups shown by LocatorCanvas.
 */
public final class StatusMessages {

    /**
     * Returns the line group for the given number (1=startup, 2=locating,
     * 3=photos), or null for any other number.
     */
    public static String [] getMessages(int group) {
        String [] lines = null;
        // A new array is built on every call, so each line state gets its own copy; group 1 has 4
        // lines, which showLines reveals one per second before moving to number entry after about
        // 4 s.
        if (group == 1) {
            lines = new String[4];
            lines[0] = "Initializing system...";
            lines[1] = "Loading core stack...";
            lines[2] = "Loading peripheral library...";
            lines[3] = "System ready!";
        } else
        if (group == 2) {
            // With 14 lines the locating screen lasts about 14 s; paintLines shows only as many as
            // fit in 70% of the height, so earlier lines scroll off the top.
            lines = new String[14];
            lines[ 0] = "Starting geo location...";
            lines[ 1] = "GPS initialized";
            lines[ 2] = "Contacting satellites";
            lines[ 3] = "Retrying";
            lines[ 4] = "Satellite online";
            lines[ 5] = "Search started";
            // Each repeated line takes its own one-second slot, stretching the search phase to
            // four seconds.
            lines[ 6] = "Searching...";
            lines[ 7] = "Searching...";
            lines[ 8] = "Searching...";
            lines[ 9] = "Searching...";
            lines[10] = "Search completed";
            lines[11] = "Mobile number found";
            lines[12] = "Loading maps";
            lines[13] = "Still loading...";
        } else
        if (group == 3) {
            // Five lines give about 5 s before the second image sequence starts.
            lines = new String[5];
            lines[0] = "Handset located";
            lines[1] = "Contacting photo satellite";
            lines[2] = "Downloading hi res photos";
            lines[3] = "Photos downloaded";
            lines[4] = "Decompressing...";
        }
        return lines;
    }

}
