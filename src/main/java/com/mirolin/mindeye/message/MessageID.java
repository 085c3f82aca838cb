/*
 * Short message IDs. AbstractMessage.encodeHead writes the ID as the first header field after the
 * length, and the message constructors take one. The class is final and holds only constants,
 * grouped by numeric range.
 */
package com.mirolin.mindeye.message;

public final class MessageID {
    /**
     * encodeHead compares against this ID to leave the 8-byte request id out of the header.
     */
    public static final short KEEP_ALIVE_MSG_ID = 9999;

    public static final short QUERY_CHILD_NODE_MSG_ID = 701;
    public static final short APPLY_VIEW_CAMERA_MSG_ID = 702;
    public static final short APPLY_INTERCOM_MSG_ID = 703;
    public static final short VIDEO_PLAY_BACK_MSG_ID = 803;

    public static final short RS_Viewer_MSG_ID = 1502;
    public static final short RS_Talker_MSG_ID = 1503;
    public static final short VIDEO_DATA_MSG_ID = 1504;
    public static final short AUDIO_DATA_MSG_ID = 1505;
    public static final short YT_CTL_MSG_ID = 1507;
    public static final short VIDEO_DIRECT_MEG_ID = 1508;

    public static final short voice_talker_MSG_ID = 1530;
    public static final short voice_stopTalker_MSG_ID = 1531;

    public static final short activate_device_MSG_ID = (short) 5004;
    //修改用户密码
    public static final short user_resetpwd_MSG_ID = (short) 5002;

    public static final short VIEW_LOGIN_CS_MSG_ID = 700;

    public static final short VIEW_APPLY_CS_DISPACT_MSG_ID = 20;
    public static final short VIEW_APPLY_CS_MSG_ID = 60;
}
