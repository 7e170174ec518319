/*
 * Serializable type with no fields or methods.
 */
package com.torbelor.model;

import java.io.Serializable;

public class TagsModel implements Serializable {
}
