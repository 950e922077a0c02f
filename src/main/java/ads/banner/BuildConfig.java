package ads.banner;

public final class BuildConfig {
    public static final boolean TEST_MODE = false;
}
