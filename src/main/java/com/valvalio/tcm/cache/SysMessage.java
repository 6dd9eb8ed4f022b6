package com.valvalio.tcm.cache;

import android.graphics.Bitmap;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;

/**
 * A message of the doctor-patient conversations kept with ActiveAndroid (InteractiveFragment):
 * filled from /system/msg/getMessageList.md by StaticDataController, or built and saved when the
 * doctor sends one. doctorId marks whose conversation it belongs to.
 */
@Table(name = "message")
public class SysMessage extends Model {

    /**
     * The server's message id, separate from the ActiveAndroid row id from getId().
     */
    @Column
    private Long messageId;

    /** The server's session (consultation or booking) id. */
    @Column
    private String sessionId;

    /** The doctor the conversation belongs to. */
    @Column
    private String doctorId;

    /** The patient of the conversation. */
    @Column
    private String senderId;

    @Column
    private String sender;

    /** "1" = online consultation, "2" = chat opened from a booking (as Message.messageType). */
    @Column
    private String messageType;

    /** Same codes as Message.mediaType (1 text, 2 image, 4 voice, 6 booking slot). */
    @Column
    private String mediaType;

    /** The text, or the server path of an image or voice file, or booking JSON. */
    @Column
    private String message;

    @Column
    private Date sendTime;

    /**
     * Primitive, so a new row starts unread.
     */
    @Column
    private boolean read;

    /** The doctor has replied. */
    @Column
    private boolean replay;

    /**
     * Kept as its own column next to sendStatus. Setting one does not change the other.
     */
    @Column
    private boolean sended;

    /** 0 = still sending, 1 = sent; a server row never carries it, so it counts as sent. */
    @Column
    private int sendStatus = 1;

    /** The image of a message being sent, shown until the upload is done; not a column. */
    private Bitmap image;

    public Long getMessageId() {
        return messageId;
    }

    public void setMessageId(Long messageId) {
        this.messageId = messageId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    /** A server row names the doctor as the receiver of the patient's message and carries no doctorId. */
    public void setReceiverId(String receiverId) {
        // Writes the same field as setDoctorId. Whichever setter runs last wins.
        this.doctorId = receiverId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * java.util.Date is mutable. The reference is shared with whoever set it.
     */
    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isReplay() {
        return replay;
    }

    public void setReplay(boolean replay) {
        this.replay = replay;
    }

    public boolean isSended() {
        return sended;
    }

    public void setSended(boolean sended) {
        this.sended = sended;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    /**
     * Null on any row loaded from the database.
     */
    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
