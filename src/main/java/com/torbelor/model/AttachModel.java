/*
 * File path record for an attachment, adding nothing to FileModel.
 */
package com.torbelor.model;

public class AttachModel extends FileModel {
}
