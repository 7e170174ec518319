/*
 * Status response with no Content; only its code and message carry information.
 */
package com.torbelor.model;

public class RegModel extends StatusModel {
}
