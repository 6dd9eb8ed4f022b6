package com.valvalio.tcm.entity.vo;

/**
 * A pass-through push message, parsed from the push's JSON text by PushMessageReceiver.
 */
public class PushCommand {

    /** What the push asks the app to do. */
    public enum CMD {
        /** The account signed in on another device: sign out here. */
        OTHERLOGIN,
        /** New messages wait on the server: fetch them. */
        GETMESSAGE,
        /** A new free consultation was posted. */
        FREECONSULT
    }

    private CMD cmd;

    /** Text to show to the user. */
    private String msg;

    /** JSON text with the command's data (FREECONSULT: {"consultId": ...}). */
    private String busiData;

    public CMD getCmd() {
        return cmd;
    }

    public void setCmd(CMD cmd) {
        this.cmd = cmd;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Kept as text: the handler of each command parses it for its own fields, so its shape depends
     * on cmd.
     */
    public String getBusiData() {
        return busiData;
    }

    public void setBusiData(String busiData) {
        this.busiData = busiData;
    }
}
