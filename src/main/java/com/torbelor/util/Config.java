/*
 * Holds the app-wide constants: server base addresses and the service endpoint URLs built from
 * them, share and detail URL prefixes, a few fixed values, and shared date formatters. Endpoint
 * strings are concatenated at class initialization. Changing ADD therefore moves every endpoint
 * built on ApiADD, as well as clickAdd and userImgADD, while MessageADD2 follows ADD2 instead.
 */
package com.torbelor.util;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Lint's SimpleDateFormat check is suppressed because the formatters below are built without an
 * explicit Locale, so they use the device's default locale.
 */
@SuppressLint("SimpleDateFormat") public class Config {
public static final boolean LOG = false;
public static final String LOGDIR = "FS";
public static final String ADD = "http://www.portal.example";
public static final String ADD2 = "http://www.portal.example";

public static final String ApiADD = ADD+"/Service/";

public static final String CacheADD = ApiADD+"SyncCache.ashx";

public static final String UserADD = ApiADD+"SyncUser.ashx";

public static final String PasswordADD = ApiADD+"SyncPassword.ashx";

public static final String UserContentADD = ApiADD+"SyncUserContent.ashx";

public static final String MessageADD = ApiADD+"SyncMessage.ashx";
/**
 * Uses the same handler path as MessageADD but is built from ADD2, so the two differ only if ADD2
 * is changed.
 */
public static final String MessageADD2 = ADD2+"/Service/SyncMessage.ashx";

public static final String MessageContentADD = ApiADD+"SyncMessageContent.ashx";

public static final String MessageCategoryADD = ApiADD+"SyncMessageCategory.ashx";

public static final String NotificationADD = ApiADD+"SyncNotification.ashx";

public static final String ProductADD = ApiADD+"SyncProduct.ashx";

public static final String ProductContentADD = ApiADD+"SyncProductContent.ashx";

public static final String ProductCategoryADD = ApiADD+"SyncProductCategory.ashx";

public static final String UserCategoryADD = ApiADD+"SyncUserCategory.ashx";

public static final String BrandCategoryADD = ApiADD+"SyncBrandCategory.ashx";

public static final String ArticleCategoryADD = ApiADD+"SyncArticleCategory.ashx";

public static final String ArticleADD = ApiADD+"SyncArticle.ashx";

public static final String ArticleContentADD = ApiADD+"SyncArticleContent.ashx";

public static final String SessionADD = ApiADD+"SyncSession.ashx";

public static final String DataADD = ApiADD+"SyncData.ashx";

public static final String ActivityContentADD = ApiADD+"SyncActivityContent.ashx";

public static final String ActivityADD = ApiADD+"SyncActivity.ashx";

public static final String AttachADD = ApiADD+"SyncAttach.ashx";

public static final String BrandADD = ApiADD+"SyncBrand.ashx";

public static final String FileADD = ApiADD+"SyncFile.ashx";

public static final String RSSADD = ApiADD+"SyncRSS.ashx";

public static final String BrandContentADD = ApiADD+"SyncBrandContent.ashx";

public static final String UserGroupCategoryADD = ApiADD+"SyncUserGroupCategory.ashx";

public static final String FavoriteADD = ApiADD+"SyncFavorite.ashx";

public static final String TopicsADD = ApiADD+"SyncTopics.ashx";

public static final String TopicsContentADD = ApiADD+"SyncTopicsContent.ashx";

public static final String TopicsCategoryADD = ApiADD+"SyncTopicsCategory.ashx";

public static final String DigupADD = ApiADD+"SyncDigup.ashx";

public static final String DigdownADD = ApiADD+"SyncDigdown.ashx";

public static final String RecAreaADD = ApiADD+"SyncRecArea.ashx";

/**
 * The user id is appended after "UserID=". Note the lowercase "/service/" segment, unlike ApiADD.
 */
public static final String userImgADD = ADD+"/service/Avatar.ashx?UserID=";

/**
 * Ends in "?type=", so callers append the type and then further "&"-joined parameters, as
 * ClickUtil.getClick does.
 */
public static final String clickAdd = ADD+"/bidas/service/analysis.ashx?type=";

/**
 * This analysis handler is separate from clickAdd. It sits under ApiADD, giving
 * ".../Service/analysis.ashx" rather than ".../bidas/service/analysis.ashx", and carries no query
 * string.
 */
public static final String  ClickArticleAdd =  ApiADD+"analysis.ashx";

/** 2s **/
public static final int DELAYTIME = 2000;
/**
 * A file URI for one fixed image path on external storage, so every user of this constant shares
 * that single file.
 */
public static final String pic = "file:///sdcard/fs_temp.jpg";
/**
 * Chinese text meaning roughly "the network doesn't seem to be working well".
 */
public static final String NETERROR = "网络似乎不给力哦！";
public static final String SHOPPING = "http://www.shop.example";
/** 分享的URL **/
public static final String FashionShow = "http://www.portal.example/apps/";
public static final String ShareArticle = "http://www.portal.example/Article/GeneralDetail.aspx?ID=";
/**
 * Product shares point at NewProductDetail.aspx, while ClickUtil.PRODUCT_URL points at
 * Product/GeneralDetail.aspx. The ID is appended in both cases.
 */
public static final String ShareProduct = "http://www.portal.example/Article/NewProductDetail.aspx?ID=";
/** 品牌分享URL **/
public static final String ShareBrandShow = "http://www.portal.example/Article/BrandShow.aspx?id=";
/**
 * Held as the text "10" rather than as an int.
 */
public static final String COMMENT_PAGE_SIZE = "10";
/**
 * SimpleDateFormat keeps mutable state while parsing and formatting. These shared static instances
 * must not be used by several threads at once without synchronization.
 */
public static final DateFormat dateYYYYMMDD = new SimpleDateFormat("yyyy-MM-dd");
public static final DateFormat dateYYYYMM = new SimpleDateFormat("yyyy-MM");
public static final DateFormat dateYYYYMMDDHHmm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
public static final DateFormat dateYYYYMMDDHHmmss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
public static final DateFormat dateMMDD = new SimpleDateFormat("MM-dd");
public static final DateFormat dateMMDD2 = new SimpleDateFormat("MM/dd");
public static final DateFormat dateHHmm = new SimpleDateFormat("HH:mm");
/**
 * Despite its name, this formats year and month as six digits with no separator. timemore adds
 * day, hours, minutes and seconds, for fourteen digits.
 */
public static final DateFormat time = new SimpleDateFormat("yyyyMM");
public static final DateFormat timemore = new SimpleDateFormat("yyyyMMddHHmmss");
}
