/*
 * Declares an empty type: no fields, no methods, only the implicit no-argument constructor.
 */
package com.torbelor.model;

public class ImageUrlModel {
}
