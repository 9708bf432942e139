package speechdata;

/**
 * Who a voice request is heard by or meant for. The names are the first field of the app_pck_arr
 * entries, and the home and VOD screens launch by ordinal: 1 live, 2 VOD, 3 playback.
 */
public enum JumpApp {
    ALL,
    LIVE,
    VOD,
    PLAYBACK
}
