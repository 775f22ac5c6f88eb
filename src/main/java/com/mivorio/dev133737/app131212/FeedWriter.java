package com.mivorio.dev133737.app131212;

import android.content.ContentResolver;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public final class FeedWriter {
    boolean hasDate;
    boolean loadThumbnails;
    ContentResolver contentResolver;
    boolean active;
    String title;
    String link;
    String mediaLink;
    String thumb;
    String description;
    String content;
    String defaultPubDate;
    String pubDate;
    String updated;
    String encoded;
    long channelId;
    private String baseUrl;
    String defaultThumb;
    private String feedBaseUrl;
    boolean useLargeImages = false;

    FeedWriter(ContentResolver resolver, long channelId, boolean loadThumbnails, boolean useLargeImages) {
        this.loadThumbnails = loadThumbnails;
        this.contentResolver = resolver;
        this.channelId = channelId;
        this.useLargeImages = useLargeImages;
        this.defaultPubDate = "";
        this.defaultPubDate = DateUtils.currentDate();
        reset();
        this.feedBaseUrl = "";
        this.defaultThumb = "";
    }

    public final void reset() {
        this.title = "";
        this.link = "";
        this.mediaLink = "";
        this.thumb = "";
        this.description = "";
        this.content = "";
        this.pubDate = this.defaultPubDate;
        this.updated = "";
        this.encoded = "";
        this.baseUrl = "";
        this.active = true;
        this.hasDate = false;
    }

    public final void setField(String field, String value) {
        if (field == "title") {
            this.title = value;
            return;
        }
        if (field == "link") {
            String newStr = value;
            if (newStr.startsWith("/")) {
                newStr = newStr.substring(1);
            }
            if (newStr != null) {
                if (!this.baseUrl.equals("") && newStr.indexOf("http://") == -1 && newStr.indexOf("https://") == -1) {
                    this.link = this.baseUrl + "/" + newStr;
                } else {
                    this.link = newStr;
                }
            }
            this.link = this.link.replaceAll("\u0000", "");
            this.link = this.link.trim();
            return;
        }
        if (field == "media_link") {
            String newStr = value;
            if (newStr.startsWith("/")) {
                newStr = newStr.substring(1);
            }
            if (newStr != null) {
                if (!this.baseUrl.equals("") && newStr.indexOf("http://") == -1 && newStr.indexOf("https://") == -1) {
                    this.mediaLink = this.baseUrl + "/" + newStr;
                } else {
                    this.mediaLink = newStr;
                }
            }
            this.mediaLink = this.mediaLink.replaceAll("\u0000", "");
            return;
        }
        if (field == "description") {
            if (!this.description.equals("")) {
                this.description += " ";
            }
            this.description += value;
            return;
        }
        if (field == "content") {
            if (!this.content.equals("")) {
                this.content += " ";
            }
            this.content += value;
            return;
        }
        if (field == "pubdate") {
            this.hasDate = true;
            this.pubDate = DateUtils.parseDate(value);
            return;
        }
        if (field == "updated") {
            this.hasDate = true;
            this.updated = DateUtils.parseDate(value);
            return;
        }
        if (field == "thumb") {
            this.thumb = value;
            return;
        }
        if (field == "encoded") {
            this.encoded = value;
            return;
        }
        if (field == "xmlbase") {
            String newStr = value;
            if (newStr.startsWith("/")) {
                newStr = newStr.substring(1);
            }
            if (newStr.endsWith("/")) {
                newStr = newStr.substring(0, newStr.length() - 1);
            }
            if (this.baseUrl.equals("")) {
                if (!this.feedBaseUrl.equals("")) {
                    this.baseUrl = this.feedBaseUrl + "/" + newStr;
                    return;
                } else {
                    this.baseUrl = newStr;
                    return;
                }
            }
            this.baseUrl += "/" + newStr;
            return;
        }
        if (field == "feed_xmlbase") {
            // Drop a trailing file name so only the directory part remains.
            int lastSlashAt = value.lastIndexOf("/");
            if (lastSlashAt != -1 && value.indexOf(".", lastSlashAt) != -1) {
                value = value.substring(0, lastSlashAt);
            }
            if (value.endsWith("/")) {
                value = value.substring(0, value.length() - 1);
            }
            this.feedBaseUrl = value;
            return;
        }
        if (field == "channel_image") {
            this.defaultThumb = value;
        }
    }

    final boolean findThumbnail(String html) {
        if (this.thumb == null || this.thumb.equals("")) {
            Document dom = Jsoup.parse(html);
            if (dom == null) {
                dom = Jsoup.parseBodyFragment(html);
            }
            if (dom != null) {
                Element image = dom.select("img").first();
                if (image != null) {
                    this.thumb = image.attr("src");
                }
            }
            if (this.thumb == null || this.thumb.equals("")) {
                return false;
            }
            return true;
        }
        return false;
    }
}
