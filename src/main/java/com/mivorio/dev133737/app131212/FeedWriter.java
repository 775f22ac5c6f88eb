package com.mivorio.dev133737.app131212;

import android.content.ContentResolver;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public final class FeedWriter {
    boolean hasDate;
    boolean replaceExisting;
    ContentResolver contentResolver;
    boolean valid;
    String title;
    String link;
    String mediaLink;
    String thumbnail;
    String description;
    String content;
    String defaultDate;
    String pubDate;
    String updated;
    String encoded;
    long feedId;
    private String baseUrl;
    String channelImage;
    private String feedBaseUrl;
    boolean fetchImages = false;

    FeedWriter(ContentResolver resolver, long feedId, boolean replaceExisting, boolean fetchImages) {
        this.replaceExisting = replaceExisting;
        this.contentResolver = resolver;
        this.feedId = feedId;
        this.fetchImages = fetchImages;
        this.defaultDate = "";
        this.defaultDate = DateUtils.currentDate();
        reset();
        this.feedBaseUrl = "";
        this.channelImage = "";
    }

    public final void reset() {
        this.title = "";
        this.link = "";
        this.mediaLink = "";
        this.thumbnail = "";
        this.description = "";
        this.content = "";
        this.pubDate = this.defaultDate;
        this.updated = "";
        this.encoded = "";
        this.baseUrl = "";
        this.valid = true;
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
                if (!this.baseUrl.equals("") && newStr.indexOf("http://") == -1) {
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
                if (!this.baseUrl.equals("") && newStr.indexOf("http://") == -1) {
                    this.mediaLink = this.baseUrl + "/" + newStr;
                } else {
                    this.mediaLink = newStr;
                }
            }
            this.mediaLink = this.mediaLink.replaceAll("\u0000", "");
            String str = "RSSFeed.Entries.MEDIA_LINK: " + this.mediaLink;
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
            this.thumbnail = value;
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
            this.channelImage = value;
        }
    }

    final boolean findThumbnail(String html) {
        if (this.thumbnail == null || this.thumbnail.equals("")) {
            Document dom = Jsoup.parse(html);
            if (dom == null) {
                dom = Jsoup.parseBodyFragment(html);
            }
            if (dom != null) {
                Element image = dom.select("img").first();
                if (image != null) {
                    this.thumbnail = image.attr("src");
                }
            }
            if (this.thumbnail == null || this.thumbnail.equals("")) {
                return false;
            }
            return true;
        }
        return false;
    }
}
