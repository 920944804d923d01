/*
 * Carries one content item deserialized by Gson, with its descriptive text, image and download
 * URLs, lock and payment fields, and nested kind, resource-type and config beans. Apart from plain
 * accessors, the only logic is getTagIdString, which flattens the config's tag list into a
 * comma-separated id string. The class is also Serializable, so instances can be passed as a
 * whole.
 */
package com.torvetec.module.common.base.model.bean;

import com.torvetec.module.common.base.model.remote.net.bean.IGsonBean;

import java.io.Serializable;
import java.util.List;

/**
 * With no serialVersionUID declared, adding, removing or retyping a field changes the default
 * serial version. Instances serialized before such a change then fail to deserialize.
 */
public class ContentInfoBean implements IGsonBean,Serializable {

    /**
     * No field carries a naming annotation, so Gson maps each JSON key to the field with exactly
     * the same name. Renaming a field silently drops that value from parsed responses.
     */
    private String category;//内容分类
    private String serialNum;
    private String detail;//简介
    private String banner;//banner地址
    /**
     * The int fields here and below stay 0 when the JSON omits them, so an absent key and an
     * explicit 0 look the same to callers.
     */
    private int animated; // 是否有动画
    private String animatedimages;//动画路径集合
    /**
     * The numeric count and its display string are separate fields, and neither is derived from
     * the other here.
     */
    private long downloadCount;//下载数量
    private String downloadCount_s;//下载数量 显示

    /**
     * Kept as raw text and never parsed into a date in this class.
     */
    private String updateTime;//更新时间
    private boolean unlocked;//是否解锁
    private int zipVersion;//更新版本号
    private int newlocktype;

    /**
     * Public and with no setter, so code outside Gson assigns it directly; getKindConfig returns
     * the same reference.
     */
    public FilterKindBean kindConfig;//滤镜分类

    private String preview;//预览图
    private String dpreview;
    private String icon;

    /**
     * Score, size, price and version number are held as strings exactly as received, with no
     * numeric parsing or validation.
     */
    private String score;//评分
    private String developer;//开发者
    private String from;//来源
    private String size;//内容大小
    private String versionName;//版本名
    private String versionNumber;//版本号
    private String name;
    private int paytype;
    private String price;//内容价格
    private int mapid;
    private String pkgname;
    private String userhome;
    private int haslock;//加锁状态
    private String videoUrl;//视频url地址

    private int unLockType;
    private int stype;
    private String markurl;

    private int chargetype;

    private int downtype;
    private String downurl;
    private String zipdownurl;//下载地址
    private int newStatus;
    private String picnum;//图集

    private int resourctype;
    /**
     * Nested beans stay null when the JSON omits them, and their getters return that null.
     */
    private ResourceTypeBean resourceTypeInfo;

    /**
     * getTagIdString reads its tags from here.
     */
    private ContentConfigInoBean contentConfigInfo;

    public int getChargetype() {
        return chargetype;
    }

    public void setChargetype(int chargetype) {
        this.chargetype = chargetype;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public int getAnimated() {
        return animated;
    }

    public void setAnimated(int animated) {
        this.animated = animated;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public long getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(long downloadCount) {
        this.downloadCount = downloadCount;
    }

    public String getDownloadCount_s() {
        return downloadCount_s;
    }

    public void setDownloadCount_s(String downloadCount_s) {
        this.downloadCount_s = downloadCount_s;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public int getZipVersion() {
        return zipVersion;
    }

    public void setZipVersion(int zipVersion) {
        this.zipVersion = zipVersion;
    }

    public int getNewlocktype() {
        return newlocktype;
    }

    public void setNewlocktype(int newlocktype) {
        this.newlocktype = newlocktype;
    }

    public String getAnimatedimages() {
        return animatedimages;
    }

    public void setAnimatedimages(String animatedimages) {
        this.animatedimages = animatedimages;
    }

    public FilterKindBean getKindConfig() {
        return kindConfig;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPaytype() {
        return paytype;
    }

    public void setPaytype(int paytype) {
        this.paytype = paytype;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getMapid() {
        return mapid;
    }

    public void setMapid(int mapid) {
        this.mapid = mapid;
    }

    public String getPkgname() {
        return pkgname;
    }

    public void setPkgname(String pkgname) {
        this.pkgname = pkgname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getDpreview() {
        return dpreview;
    }

    public void setDpreview(String dpreview) {
        this.dpreview = dpreview;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getUserhome() {
        return userhome;
    }

    public void setUserhome(String userhome) {
        this.userhome = userhome;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getHaslock() {
        return haslock;
    }

    public void setHaslock(int haslock) {
        this.haslock = haslock;
    }

    public int getUnLockType() {
        return unLockType;
    }

    public void setUnLockType(int unLockType) {
        this.unLockType = unLockType;
    }

    public int getStype() {
        return stype;
    }

    public void setStype(int stype) {
        this.stype = stype;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getDowntype() {
        return downtype;
    }

    public void setDowntype(int downtype) {
        this.downtype = downtype;
    }

    public String getDownurl() {
        return downurl;
    }

    public void setDownurl(String downurl) {
        this.downurl = downurl;
    }

    public String getMarkurl() {
        return markurl;
    }

    public void setMarkurl(String markurl) {
        this.markurl = markurl;
    }

    public String getZipdownurl() {
        return zipdownurl;
    }

    public void setZipdownurl(String zipdownurl) {
        this.zipdownurl = zipdownurl;
    }

    public int getNewStatus() {
        return newStatus;
    }

    public void setNewStatus(int newStatus) {
        this.newStatus = newStatus;
    }

    public String getPicnum() {
        return picnum;
    }

    public void setPicnum(String picnum) {
        this.picnum = picnum;
    }

    public int getResourctype() {
        return resourctype;
    }

    public void setResourctype(int resourctype) {
        this.resourctype = resourctype;
    }

    public ContentConfigInoBean getContentConfigInfo() {
        return contentConfigInfo;
    }

    public void setContentConfigInfo(ContentConfigInoBean contentConfigInfo) {
        this.contentConfigInfo = contentConfigInfo;
    }


    public ResourceTypeBean getResourceTypeInfo() {
        return resourceTypeInfo;
    }

    public void setResourceTypeInfo(ResourceTypeBean resourceTypeInfo) {
        this.resourceTypeInfo = resourceTypeInfo;
    }

    /**
     * Joins the ids of contentConfigInfo's tags in list order, for example ids 3, 7 and 9 give
     * "3,7,9". It returns an empty string when the config, its tag list or the list contents are
     * missing.
     */
    public String getTagIdString() {
        StringBuffer sb = new StringBuffer();
        if(contentConfigInfo !=null && contentConfigInfo.getTagList() != null && contentConfigInfo.getTagList().size() > 0){
            List<TagBean> tagList = contentConfigInfo.getTagList();
            if (tagList != null && !tagList.isEmpty()) {
                for (TagBean tag: tagList) {
                    sb.append(tag.getId());
                    // Adds a comma after every tag except the last one, so the result never ends
                    // with a separator.
                    if (tagList.indexOf(tag) < tagList.size()-1) {
                        sb.append(",");
                    }

                }
            }
        }
        return sb.toString();
    }

    /**
     * Holds a kind id and name as read from the JSON.
     */
    public static class FilterKindBean implements IGsonBean,Serializable{
        /**
         * Declared here as constants; this class never compares them against id itself.
         */
        public static final int FILTER_TYPE_AGE = 6;
        public static final int FILTER_TYPE_NORMAL = 8;
        public static final int FILTER_TYPE_ART = 10;
        private int id;
        private String name;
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
    }
}
