/*
 * Holds the share request a web page sends as JSON. Gson fills the private fields by their names,
 * so the JSON keys must match them exactly, pic_source and pic_url with their underscores. The
 * class has getters only, and toString lists every field for logging.
 */
package com.zenmero.wewing1.bean;

/**
 * H5js中传递给app调用微信分享的数据结构
 */

public class WXShareBean {
    /**
     * type: "1" 文字, "2" 图片, "3" 音频, "4" 视频, "5" 网页链接, "6" 小程序.
     * pic_source: "1" 本地图片路径, "2" 网络图片地址.
     */
    private String type;
    private String text;
    private String pic_source;
    private String pic_url;
    /**
     * linkUrl becomes the music, video or web page URL for types "3", "4" and "5", as WeChatTest
     * checks. title and description go with it, and the share is still sent without a thumbnail
     * when thumbImgUrl is empty or cannot be fetched.
     */
    private String linkUrl;
    private String title;
    private String description;
    private String thumbImgUrl;

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getPic_source() {
        return pic_source;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbImgUrl() {
        return thumbImgUrl;
    }

    @Override
    public String toString() {
        return "WXShareBean{" +
                "type='" + type + '\'' +
                ", text='" + text + '\'' +
                ", pic_source='" + pic_source + '\'' +
                ", pic_url='" + pic_url + '\'' +
                ", linkUrl='" + linkUrl + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", thumbImgUrl='" + thumbImgUrl + '\'' +
                '}';
    }
}
