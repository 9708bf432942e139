package speechdata;

/**
 * The meaning of a recognised text. The screens dispatch message 41 by it (titles, jump, live,
 * no channel); SpeechPlayer.handleResults posts MEAN_NO_DATA as a spoken reply (44) and
 * MEAN_JUMP and MEAN_SELF as jumps (45).
 */
public enum MeanType {
    // nothing usable was heard
    MEAN_UNKNOWN,
    // the text names no app and the titles are not loaded yet
    MEAN_NO_DATA,
    // titles were found: the result grid
    MEAN_TITLE,
    // open the app of an app_pck_arr entry
    MEAN_JUMP,
    // go to live TV
    MEAN_LIVE,
    // the app asked for is the screen in use
    MEAN_SELF,
    // neither an app nor a title has that name
    MEAN_NO_CHANNEL
}
