/*
 * Serializable holder for one merchant entry in a coupon list, which CouponHandler fills with the
 * raw strings from the response. The four count getters turn their stored text into ints on each
 * call. imageId is set only through setImageId, which the parser never calls.
 */
package com.solroto.feidan.xml;

import com.solroto.feidan.utils.NumberUtil;

import java.io.Serializable;

/**
 * 商家实体
 *
 */
public class CouponShopItemBean implements Serializable {
    /**
     * Explicit id, so Java serialization does not compute one from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private String mercno;//商家编号
    private String mercnm;//商家名称
    private String mclsno;//分类号
    private String logourl;//logo地址
    private String vipflg;//VIP 标识
    private String newnum; //商家内新品**个
    private String nprmnum;//商家内活动**个
    private String nactnum;//商家内优惠**个
    private String ngdsnum;//商家内单品**个
    private int imageId; //图片ID

    public String getMercno() {
        return mercno;
    }

    public void setMercno(String mercno) {
        this.mercno = mercno;
    }

    public String getMercnm() {
        return mercnm;
    }

    public void setMercnm(String mercnm) {
        this.mercnm = mercnm;
    }

    public String getMclsno() {
        return mclsno;
    }

    public void setMclsno(String mclsno) {
        this.mclsno = mclsno;
    }

    public String getLogourl() {
        return logourl;
    }

    public void setLogourl(String logourl) {
        this.logourl = logourl;
    }


    public String getVipflg() {
        return vipflg;
    }

    public void setVipflg(String vipflg) {
        this.vipflg = vipflg;
    }

    /**
     * Counts are stored as text and parsed here, passing -1 as the default rather than the 0 that
     * BaseDefaultHandler uses for its paging counts.
     */
    public int getNewnum() {
        return NumberUtil.parseInt(newnum,-1);
    }

    public void setNewnum(String newnum) {
        this.newnum = newnum;
    }

    public int getNprmnum() {
        return NumberUtil.parseInt(nprmnum,-1);
    }

    public void setNprmnum(String nprmnum) {
        this.nprmnum = nprmnum;
    }

    public int getNactnum() {
        return NumberUtil.parseInt(nactnum,-1);
    }

    public void setNactnum(String nactnum) {
        this.nactnum = nactnum;
    }

    public int getNgdsnum() {
        return NumberUtil.parseInt(ngdsnum,-1);
    }

    public void setNgdsnum(String ngdsnum) {
        this.ngdsnum = ngdsnum;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }
}
