/*
 * Holds one message's values as getter and setter pairs that only store and return them: sender
 * and recipient names with their IDs, subject, body, folder, post time and a new-message flag. It
 * implements Serializable and declares no serialVersionUID.
 */
package com.torbelor.model;

import java.io.Serializable;

public class MailModel implements Serializable{
    private String Folder;
    private String ID;
    /**
     * IsNew is a string, not a boolean, so checks must compare text: Boolean.parseBoolean gives
     * true only for "true" in any case, and false for "1".
     */
    private String IsNew;
    private String Message;
    /**
     * MsgFrom and MsgFromID, like MsgTo and MsgToID, are set separately, so a name and its ID can
     * disagree.
     */
    private String MsgFrom;
    private String MsgFromID;
    private String MsgTo;
    private String MsgToID;
    private String PostDateTime;
    private String Subject;
    private String UnitID;

    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public String getUnitID() {
        return UnitID;
    }

    public void setUnitID(String unitID) {
        UnitID = unitID;
    }

    public String getFolder() {
        return Folder;
    }

    public void setFolder(String folder) {
        Folder = folder;
    }

    public String getIsNew() {
        return IsNew;
    }

    public void setIsNew(String isNew) {
        IsNew = isNew;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getMsgFrom() {
        return MsgFrom;
    }

    public void setMsgFrom(String msgFrom) {
        MsgFrom = msgFrom;
    }

    public String getMsgFromID() {
        return MsgFromID;
    }

    public void setMsgFromID(String msgFromID) {
        MsgFromID = msgFromID;
    }

    public String getMsgTo() {
        return MsgTo;
    }

    public void setMsgTo(String msgTo) {
        MsgTo = msgTo;
    }

    public String getMsgToID() {
        return MsgToID;
    }

    public void setMsgToID(String msgToID) {
        MsgToID = msgToID;
    }

    public String getPostDateTime() {
        return PostDateTime;
    }

    public void setPostDateTime(String postDateTime) {
        PostDateTime = postDateTime;
    }

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }
}
