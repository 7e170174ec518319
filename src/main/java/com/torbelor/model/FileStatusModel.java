/*
 * Wraps a list of FileModel entries under Content and stores the caller's list reference itself;
 * Content is null until it is set.
 */
package com.torbelor.model;

import java.util.List;

public class FileStatusModel {
    private List<FileModel> Content;

    public List<FileModel> getContent() {
        return Content;
    }

    public void setContent(List<FileModel> content) {
        Content = content;
    }
}
