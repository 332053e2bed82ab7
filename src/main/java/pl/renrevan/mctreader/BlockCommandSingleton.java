package pl.renrevan.mctreader;

/**
 * One integration-server command at a time: false while RunGlobalCommandService works.
 */
public class BlockCommandSingleton {
    private static volatile boolean serviceFinishedWork = true;

    public static boolean isServiceFinishedWork() {
        return serviceFinishedWork;
    }

    public static void setServiceFinishedWork(boolean finished) {
        serviceFinishedWork = finished;
    }
}
