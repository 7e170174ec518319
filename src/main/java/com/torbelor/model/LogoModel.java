/*
 * Holds one brand record's values as getter and setter pairs that only store and return them:
 * names, counters, URLs, HTML content and product fields. It implements Serializable and is the
 * element type of MyFollowerModel's Items list, so serializing that list writes each instance. No
 * serialVersionUID is declared, so any field change alters the computed one and older serialized
 * copies fail to read.
 */
package com.torbelor.model;

import java.io.Serializable;

public class LogoModel implements Serializable{
    private String Area;
    private String ArticleUrl;
    private String Bottoms;
    /**
     * BrandEName is stored apart from BrandName; setting one never fills the other, so a record
     * can carry either, both or neither.
     */
    private String BrandEName;
    private String BrandName;//品牌名称
    private String Comments;
    /**
     * ContentHTML is kept as raw text and never escaped or checked, so any code that renders it
     * gets exactly what was set.
     */
    private String ContentHTML;
    /**
     * CoverUrl and ProductCoverUrl are separate strings, and neither is checked to be a
     * well-formed URL.
     */
    private String CoverUrl;
    /**
     * Followers, Following, Tops, Bottoms and Comments are strings, so adding to one needs a
     * parse: in Java "9" + 1 gives "91", not 10.
     */
    private String Followers;
    private String Following;
    private String Founder;
    private String ID;
    private String InputTime;
    private String InputUser;
    private String ProductCoverUrl;
    private String ProductName;
    private String Summary;
    private String Title;
    private String Tops;
    private String UnitID;

    public String getBrandName() {
        return BrandName;
    }

    public void setBrandName(String brandName) {
        BrandName = brandName;
    }

    public String getProductCoverUrl() {
        return ProductCoverUrl;
    }

    public void setProductCoverUrl(String productCoverUrl) {
        ProductCoverUrl = productCoverUrl;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public String getSummary() {
        return Summary;
    }

    public void setSummary(String summary) {
        Summary = summary;
    }

    public String getComments() {
        return Comments;
    }

    public void setComments(String comments) {
        Comments = comments;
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

    public String getFollowing() {
        return Following;
    }

    public void setFollowing(String following) {
        Following = following;
    }

    public String getFollowers() {
        return Followers;
    }

    public void setFollowers(String followers) {
        Followers = followers;
    }

    public String getFounder() {
        return Founder;
    }

    public void setFounder(String founder) {
        Founder = founder;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getTops() {
        return Tops;
    }

    public void setTops(String tops) {
        Tops = tops;
    }

    public String getCoverUrl() {
        return CoverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        CoverUrl = coverUrl;
    }

    public String getContentHTML() {
        return ContentHTML;
    }

    public void setContentHTML(String contentHTML) {
        ContentHTML = contentHTML;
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

    public String getArea() {
        return Area;
    }

    public void setArea(String area) {
        Area = area;
    }

    public String getArticleUrl() {
        return ArticleUrl;
    }

    public void setArticleUrl(String articleUrl) {
        ArticleUrl = articleUrl;
    }

    public String getBottoms() {
        return Bottoms;
    }

    public void setBottoms(String bottoms) {
        Bottoms = bottoms;
    }

    public String getBrandEName() {
        return BrandEName;
    }

    public void setBrandEName(String brandEName) {
        BrandEName = brandEName;
    }
}
