package start;

/** The value of the setting hellotv.hosts that sends the hosts the app names to the stand-in servers. */
public final class Hosts {

    /** The login host the home screen names. */
    public static final String LOGIN = "api.service.example";
    /** The VOD data host the tests hand to HostUtil, and the adult VOD host (R.string.cr_vod_host). */
    public static final String DATA = "vod.service.example";
    public static final String CR_VOD = "crvod.service.example";

    private Hosts() {
    }

    public static String forPorts(int loginPort, int vodPort) {
        return LOGIN + "=127.0.0.1:" + loginPort + "," + DATA + "=127.0.0.1:" + vodPort + ","
                + CR_VOD + "=127.0.0.1:" + vodPort;
    }
}
