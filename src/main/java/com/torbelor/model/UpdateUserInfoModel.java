/*
 * Status response with no Content, carrying only a code and message.
 */
package com.torbelor.model;

public class UpdateUserInfoModel extends StatusModel {
}
