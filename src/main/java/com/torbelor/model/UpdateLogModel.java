/*
 * Class with no fields or methods.
 */
package com.torbelor.model;

public class UpdateLogModel {
}
