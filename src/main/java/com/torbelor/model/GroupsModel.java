/*
 * Holds one group's values as getter and setter pairs that only store and return them. It
 * implements Serializable and is the element type of FashionUserModel's Groups list, so
 * serializing a profile writes each group too. No serialVersionUID is declared, so changing the
 * fields changes the computed one.
 */
package com.torbelor.model;

import java.io.Serializable;

public class GroupsModel implements Serializable{
   /**
    * Both authority fields are free text; nothing here interprets them or enforces any access.
    */
   private String AccessAuthority ;
   private String AdministrationAuthority ;
   private String AvatarUrl ;
   private String ID ;
   private String InputTime ;
   private String InputUser ;
   private String InputUserID ;
   /**
    * MaxPoints and MinPoints are separate strings with no check that the minimum is below the
    * maximum. Compared as text, "1000" sorts before "900", so range checks must parse them first.
    */
   private String MaxPoints ;
   private String MinPoints ;
   private String Stars ;
   private String Title ;
    private String TypeID ;
    private String UnitID ;

    public String getAccessAuthority() {
        return AccessAuthority;
    }

    public void setAccessAuthority(String accessAuthority) {
        AccessAuthority = accessAuthority;
    }

    public String getAdministrationAuthority() {
        return AdministrationAuthority;
    }

    public void setAdministrationAuthority(String administrationAuthority) {
        AdministrationAuthority = administrationAuthority;
    }

    public String getMaxPoints() {
        return MaxPoints;
    }

    public void setMaxPoints(String maxPoints) {
        MaxPoints = maxPoints;
    }

    public String getMinPoints() {
        return MinPoints;
    }

    public void setMinPoints(String minPoints) {
        MinPoints = minPoints;
    }

    public String getStars() {
        return Stars;
    }

    public void setStars(String stars) {
        Stars = stars;
    }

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

    public String getInputUserID() {
        return InputUserID;
    }

    public void setInputUserID(String inputUserID) {
        InputUserID = inputUserID;
    }

    public String getTypeID() {
        return TypeID;
    }

    public void setTypeID(String typeID) {
        TypeID = typeID;
    }

    public String getAvatarUrl() {
        return AvatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        AvatarUrl = avatarUrl;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getInputUser() {
        return InputUser;
    }

    public void setInputUser(String inputUser) {
        InputUser = inputUser;
    }

    public String getInputTime() {
        return InputTime;
    }

    public void setInputTime(String inputTime) {
        InputTime = inputTime;
    }
}
