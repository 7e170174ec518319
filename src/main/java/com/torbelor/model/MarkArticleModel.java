/*
 * Holds one article entry's values as getter and setter pairs that only store and return them; it
 * is the element type of MarkArticlesModel's Items list. It does not implement Serializable, so
 * serializing it with Java serialization throws NotSerializableException.
 */
package com.torbelor.model;

public class MarkArticleModel {
    private String ArticleUrl;
    private String Bottoms;
    private String Comments;
    private String CoverUrl;
    /**
     * Counters such as Followers and Tops are strings, so sorting entries by them with compareTo
     * puts "100" before "20".
     */
    private String Followers;
    private String Following;
    private String ID;
    private String InputUser;
    private String InputUserID;
    /**
     * RefferID is stored as given, with no lookup of what it points to.
     */
    private String RefferID;
    private String Summary;
    /**
     * TagIDs and TagNames are two independent strings; no separator or pairing between them is
     * parsed or checked here, so keeping them aligned is up to the caller.
     */
    private String TagIDs;
    private String TagNames;
    private String Title;
    private String Tops;

    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public String getArticleUrl() {
        return ArticleUrl;
    }

    public void setArticleUrl(String articleUrl) {
        ArticleUrl = articleUrl;
    }

    public String getCoverUrl() {
        return CoverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        CoverUrl = coverUrl;
    }

    public String getInputUser() {
        return InputUser;
    }

    public void setInputUser(String inputUser) {
        InputUser = inputUser;
    }

    public String getInputUserID() {
        return InputUserID;
    }

    public void setInputUserID(String inputUserID) {
        InputUserID = inputUserID;
    }

    public String getRefferID() {
        return RefferID;
    }

    public void setRefferID(String refferID) {
        RefferID = refferID;
    }

    public String getSummary() {
        return Summary;
    }

    public void setSummary(String summary) {
        Summary = summary;
    }

    public String getTagIDs() {
        return TagIDs;
    }

    public void setTagIDs(String tagIDs) {
        TagIDs = tagIDs;
    }

    public String getTagNames() {
        return TagNames;
    }

    public void setTagNames(String tagNames) {
        TagNames = tagNames;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getBottoms() {
        return Bottoms;
    }

    public void setBottoms(String bottoms) {
        Bottoms = bottoms;
    }

    public String getComments() {
        return Comments;
    }

    public void setComments(String comments) {
        Comments = comments;
    }

    public String getFollowers() {
        return Followers;
    }

    public void setFollowers(String followers) {
        Followers = followers;
    }

    public String getFollowing() {
        return Following;
    }

    public void setFollowing(String following) {
        Following = following;
    }

    public String getTops() {
        return Tops;
    }

    public void setTops(String tops) {
        Tops = tops;
    }
}
