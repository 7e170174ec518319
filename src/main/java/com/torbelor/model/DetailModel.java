/*
 * Holds one item's detail values in 31 fields, 27 String and 4 int, each with a getter that
 * returns it and a setter that replaces it. No method reads another field, validates, converts or
 * derives anything, so measurements, prices, times, colours, origins and units come back exactly
 * as the caller set them. An instance is made with the implicit no-argument constructor and filled
 * through setters in any order; no call sequence is required.
 */
package com.torbelor.model;

public class DetailModel {
    /**
     * Fields start with a capital letter while each setter's parameter starts lowercase, so the
     * plain assignment in a setter reaches the field. If a parameter were renamed to the field's
     * exact spelling, the assignment would set the parameter to itself and leave the field
     * unchanged.
     */
    private String AfterService;
    private String Barcode;
    /**
     * ColorIDs and Colors are two independent strings, as are OriginCountrieIDs and
     * OriginCountries; setting one never updates the other, so the caller must keep each pair in
     * step.
     */
    private String ColorIDs;
    private String Colors;
    /**
     * Prices are Strings, so ordering them with compareTo is lexical: "9" sorts after "10" unless
     * the caller parses them first.
     */
    private String FavourablePrice;
    /**
     * Height, Length, Width and Weight are stored as text and never parsed here, so "12.5" and
     * "abc" are accepted alike.
     */
    private String Height;
    private String Introduction;
    private String InventoryType;
    private String Length;
    /**
     * Start and end times are separate strings with no check that either is a valid time or that
     * the end follows the start.
     */
    private String MarketEndTime;
    private String MarketStartTime;
    private String MemberPrice;
    private String OriginCountrieIDs;
    private String OriginCountries;
    private String OriginalPrice;
    private String PackingList;
    private String Pcs;
    /**
     * PriceUnit, SizeUnit and WeightUnit each sit beside an ID field with the same prefix; the two
     * halves are set separately and never cross-checked.
     */
    private String PriceUnit;
    private String PriceUnitID;
    private String SizeUnit;
    private String SizeUnitID;
    private String StandardCode;
    private String UnitPerPiece;
    private String Weight;
    private String WeightUnit;
    private String WeightUnitID;
    private String Width;
    /**
     * These four int fields read 0 until their setters run, so a new instance reports
     * InventoryCount 0 and TemplateID 0, and a stored 0 looks the same as a value never set. The
     * String fields read null instead.
     */
    private int InventoryTypeID;
    private int TemplateID;
    private int UnitIDPerPiece;
    private int InventoryCount;

    public String getAfterService() {
        return AfterService;
    }

    public void setAfterService(String afterService) {
        AfterService = afterService;
    }

    public String getBarcode() {
        return Barcode;
    }

    public void setBarcode(String barcode) {
        Barcode = barcode;
    }

    public String getColorIDs() {
        return ColorIDs;
    }

    public void setColorIDs(String colorIDs) {
        ColorIDs = colorIDs;
    }

    public String getColors() {
        return Colors;
    }

    public void setColors(String colors) {
        Colors = colors;
    }

    public String getFavourablePrice() {
        return FavourablePrice;
    }

    public void setFavourablePrice(String favourablePrice) {
        FavourablePrice = favourablePrice;
    }

    public String getHeight() {
        return Height;
    }

    public void setHeight(String height) {
        Height = height;
    }

    public String getIntroduction() {
        return Introduction;
    }

    public void setIntroduction(String introduction) {
        Introduction = introduction;
    }

    public String getInventoryType() {
        return InventoryType;
    }

    public void setInventoryType(String inventoryType) {
        InventoryType = inventoryType;
    }

    public String getLength() {
        return Length;
    }

    public void setLength(String length) {
        Length = length;
    }

    public String getMarketEndTime() {
        return MarketEndTime;
    }

    public void setMarketEndTime(String marketEndTime) {
        MarketEndTime = marketEndTime;
    }

    public String getMarketStartTime() {
        return MarketStartTime;
    }

    public void setMarketStartTime(String marketStartTime) {
        MarketStartTime = marketStartTime;
    }

    public String getMemberPrice() {
        return MemberPrice;
    }

    public void setMemberPrice(String memberPrice) {
        MemberPrice = memberPrice;
    }

    public String getOriginCountrieIDs() {
        return OriginCountrieIDs;
    }

    public void setOriginCountrieIDs(String originCountrieIDs) {
        OriginCountrieIDs = originCountrieIDs;
    }

    public String getOriginCountries() {
        return OriginCountries;
    }

    public void setOriginCountries(String originCountries) {
        OriginCountries = originCountries;
    }

    public String getOriginalPrice() {
        return OriginalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        OriginalPrice = originalPrice;
    }

    public String getPackingList() {
        return PackingList;
    }

    public void setPackingList(String packingList) {
        PackingList = packingList;
    }

    public String getPcs() {
        return Pcs;
    }

    public void setPcs(String pcs) {
        Pcs = pcs;
    }

    public String getPriceUnit() {
        return PriceUnit;
    }

    public void setPriceUnit(String priceUnit) {
        PriceUnit = priceUnit;
    }

    public String getPriceUnitID() {
        return PriceUnitID;
    }

    public void setPriceUnitID(String priceUnitID) {
        PriceUnitID = priceUnitID;
    }

    public String getSizeUnit() {
        return SizeUnit;
    }

    public void setSizeUnit(String sizeUnit) {
        SizeUnit = sizeUnit;
    }

    public String getSizeUnitID() {
        return SizeUnitID;
    }

    public void setSizeUnitID(String sizeUnitID) {
        SizeUnitID = sizeUnitID;
    }

    public String getStandardCode() {
        return StandardCode;
    }

    public void setStandardCode(String standardCode) {
        StandardCode = standardCode;
    }

    public String getUnitPerPiece() {
        return UnitPerPiece;
    }

    public void setUnitPerPiece(String unitPerPiece) {
        UnitPerPiece = unitPerPiece;
    }

    public String getWeight() {
        return Weight;
    }

    public void setWeight(String weight) {
        Weight = weight;
    }

    public String getWeightUnit() {
        return WeightUnit;
    }

    public void setWeightUnit(String weightUnit) {
        WeightUnit = weightUnit;
    }

    public String getWeightUnitID() {
        return WeightUnitID;
    }

    public void setWeightUnitID(String weightUnitID) {
        WeightUnitID = weightUnitID;
    }

    public String getWidth() {
        return Width;
    }

    public void setWidth(String width) {
        Width = width;
    }

    public int getInventoryTypeID() {
        return InventoryTypeID;
    }

    public void setInventoryTypeID(int inventoryTypeID) {
        InventoryTypeID = inventoryTypeID;
    }

    public int getTemplateID() {
        return TemplateID;
    }

    public void setTemplateID(int templateID) {
        TemplateID = templateID;
    }

    public int getUnitIDPerPiece() {
        return UnitIDPerPiece;
    }

    public void setUnitIDPerPiece(int unitIDPerPiece) {
        UnitIDPerPiece = unitIDPerPiece;
    }

    /**
     * Nothing bounds the count, so a value such as -5 passed to the setter is stored and returned
     * unchanged.
     */
    public int getInventoryCount() {
        return InventoryCount;
    }

    public void setInventoryCount(int inventoryCount) {
        InventoryCount = inventoryCount;
    }
}
