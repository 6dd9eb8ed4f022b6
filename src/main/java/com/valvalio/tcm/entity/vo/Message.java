package com.valvalio.tcm.entity.vo;

import java.io.Serializable;
import java.util.Date;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * A chat or system message. It is three things at once: the item of /system/msg/getMessageList.md
 * and the reply of sendMsg.md (fastjson), a FinalDb row (the raw SQL of LocalMessageOperater,
 * PatientMessageFragment and SysMessageActivity names its columns by these field names), and the
 * Intent extra "msg" (Serializable).
 */
public class Message implements Serializable {

    /**
     * Fixed so that a serialized "msg" extra stays readable when fields are added; change it only
     * to make older forms unreadable.
     */
    private static final long serialVersionUID = 1L;

    /** The server's message id, also the table's key (not generated locally). */
    @Id
    private Long id;

    private Long messageId;

    /** LocalSession.sessionId of the local conversation the message is filed under. */
    private long localSessionId;

    /** The server's session (consultation) id. */
    private String sessionId;

    /** "1" = online consultation, "2" = patient chat. */
    private String messageType;

    private String sender;

    private String senderId;

    private String receiverId;

    private String receiverName;

    /** The text, or the server path of an image or voice file, or booking JSON, or HTML. */
    private String message;

    /**
     * 1 = text, 2 = image, 4 = voice, 6 = booking slot (DoctorCalendar JSON), 7 = HTML links; the
     * negative codes are the same kinds.
     */
    private String mediaType;

    /** Voice length in seconds. */
    private String attribute;

    private String principalId;

    private String principalName;

    private Date sendTime;

    /**
     * This name is a column name in the raw SQL of other classes, so renaming it means changing
     * those queries too. It defaults to false, so a message built without it counts as unread.
     */
    private boolean readed;

    /** 0 = still sending, 1 = sent. */
    private int localStatus = 1;

    /**
     * The image of a message being sent (a Bitmap), shown until the upload is done. transient: it
     * is neither a column nor part of the serialized extra.
     */
    private transient Object attachment;

    /**
     * The notification text for a message: its text, or a word for an image, voice or booking
     * message (the words the session list of InteractiveFragment uses).
     */
    public static String toString(Message m) {
        // A null message gives an empty text rather than "null" in the notification.
        if (m == null) {
            return "";
        }
        String type = m.getMediaType();
        // A code and its negative are the same kind, so each kind is tested with both signs.
        if ("2".equals(type) || "-2".equals(type)) {
            return "图片";
        }
        if ("4".equals(type) || "-4".equals(type)) {
            return "语音";
        }
        if ("6".equals(type) || "-6".equals(type)) {
            return "推送挂号";
        }
        // Text, HTML links and any unknown code fall through to the raw message; a null message
        // text becomes empty.
        return m.getMessage() == null ? "" : m.getMessage();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMessageId() {
        return messageId;
    }

    public void setMessageId(Long messageId) {
        this.messageId = messageId;
    }

    public long getLocalSessionId() {
        return localSessionId;
    }

    public void setLocalSessionId(long localSessionId) {
        this.localSessionId = localSessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public String getPrincipalId() {
        return principalId;
    }

    public void setPrincipalId(String principalId) {
        this.principalId = principalId;
    }

    public String getPrincipalName() {
        return principalName;
    }

    public void setPrincipalName(String principalName) {
        this.principalName = principalName;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public int getLocalStatus() {
        return localStatus;
    }

    public void setLocalStatus(int localStatus) {
        this.localStatus = localStatus;
    }

    /**
     * Being transient, it is null after the message is read back from the table or taken from an
     * Intent extra, so readers must allow for null.
     */
    public Object getAttachment() {
        return attachment;
    }

    public void setAttachment(Object attachment) {
        this.attachment = attachment;
    }
}
