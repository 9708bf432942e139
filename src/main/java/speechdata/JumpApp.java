package speechdata;

/**
 * Who a voice request is heard by or meant for. The names are the first field of the app_pck_arr
 * entries, and the home and VOD screens launch by it: live, VOD, playback.
 */
public enum JumpApp {
    ALL,
    LIVE,
    VOD,
    PLAYBACK
}
