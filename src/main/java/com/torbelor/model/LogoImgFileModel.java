/*
 * File path record for a logo image, with no fields of its own.
 */
package com.torbelor.model;

public class LogoImgFileModel extends FileModel {
}
