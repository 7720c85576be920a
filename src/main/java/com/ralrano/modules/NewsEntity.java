/*
 * Holds one news item as plain fields with getters and setters. It has no logic of its own and
 * keeps no rule between its fields.
 */
package com.ralrano.modules;

/**
 * A news item of the news lists and the headline pager, built from the news list reply (id,
 * name, abstract, big_cover, category, category_name, the times, is_comment, share_able and the
 * comment, click, praise and share counts).
 */
public class NewsEntity {
    private int id;
    private String name;
    /**
     * abstract is a Java keyword, so this field cannot take the reply key's name.
     */
    private String newsAbstract;
    private String bigCover;
    /**
     * The numeric category and its categoryName are set separately, and nothing here keeps the two
     * in step.
     */
    private int category;
    private String categoryName;
    /**
     * The three times are kept as the strings received, with no parsing or time zone handling
     * here.
     */
    private String createTime;
    private String releaseTime;
    private String lastUpdateTime;
    /**
     * Holds the is_comment flag. The number of comments is held separately, in commentCount.
     */
    private boolean comment;
    private boolean shareAble;
    private int commentCount;
    /**
     * Holds the click count from the reply, under a different name.
     */
    private int browseCount;
    private int praiseCount;
    private int shareCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNewsAbstract() {
        return newsAbstract;
    }

    public void setNewsAbstract(String newsAbstract) {
        this.newsAbstract = newsAbstract;
    }

    public String getBigCover() {
        return bigCover;
    }

    public void setBigCover(String bigCover) {
        this.bigCover = bigCover;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * Returns the stored is_comment flag, not whether the item has any comments.
     */
    public boolean isComment() {
        return comment;
    }

    public void setComment(boolean comment) {
        this.comment = comment;
    }

    public boolean isShareAble() {
        return shareAble;
    }

    public void setShareAble(boolean shareAble) {
        this.shareAble = shareAble;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getBrowseCount() {
        return browseCount;
    }

    public void setBrowseCount(int browseCount) {
        this.browseCount = browseCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }
}
