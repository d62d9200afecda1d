/*
 * Stand-in for Link Preview (com.leocardz:link-preview, not served by any registry here): what was
 * read from a page: title, description, images and whether it worked.
 */
package com.leocardz.link.preview.library;

import java.util.ArrayList;
import java.util.List;

public class SourceContent {
    private boolean success;
    private String url = "";
    private String title = "";
    private String description = "";
    private final List<String> images = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    void setSuccess(boolean success) {
        this.success = success;
    }

    public String getUrl() {
        return url;
    }

    void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description;
    }

    public List<String> getImages() {
        return images;
    }
}
