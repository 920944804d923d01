/*
 * Describes one template: id, aspect type, four asset references and a VIP-only flag, plus a
 * mutable locked flag. Locking hides the VIP-only flag, and the shallow clone lets a copy be
 * locked without changing the original.
 */
package com.torvetec.module.figureedit.ojb;

public class FigureModel implements IImageMould, Cloneable {

    private final int id;
    private final RatioType ratioType;
    private final Object iconUrl;
    private final Object listUrl;
    private final Object bgUrl;
    private final Object fgUrl;
    private boolean vipOnly;
    private boolean locked;

    public FigureModel(int id, RatioType ratioType, Object iconUrl, Object listUrl, Object bgUrl, Object fgUrl, boolean vipOnly) {
        this.id = id;
        this.ratioType = ratioType;
        this.iconUrl = iconUrl;
        this.listUrl = listUrl;
        this.bgUrl = bgUrl;
        this.fgUrl = fgUrl;
        this.vipOnly = vipOnly;
        this.locked = false;
    }

    public int getId() {
        return id;
    }

    public boolean isVipOnly() {
        // Locked takes precedence: a locked template never reports VIP-only, whatever vipOnly
        // holds.
        if (locked) {
            return false;
        }
        return vipOnly;
    }

    public RatioType getRatioType() {
        return ratioType;
    }

    public Object getIconUrl() {
        return iconUrl;
    }

    public Object getListUrl() {
        return listUrl;
    }

    public Object getBgUrl() {
        return bgUrl;
    }

    public Object getFgUrl() {
        return fgUrl;
    }

    public void lock() {
        locked = true;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
