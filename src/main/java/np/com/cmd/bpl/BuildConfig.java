package np.com.cmd.bpl;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
