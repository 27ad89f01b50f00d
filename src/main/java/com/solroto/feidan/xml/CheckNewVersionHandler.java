/*
 * Reads the latest version id and download address from a version check response through the base
 * class's handler() hook; all other fields come from BaseDefaultHandler.
 */
package com.solroto.feidan.xml;

/**
 * 检查新版本
 *
 */
public class CheckNewVersionHandler extends BaseDefaultHandler {
    private String newverid; // 最新版本号，如v1.0
    private String newverurl; // 最新版本下载地址

    public String getNewverid() {
        return newverid;
    }

    public String getNewverurl() {
        return newverurl;
    }

    @Override
    public void handler(String tagName, String value) {
        super.handler(tagName, value);

        if ("NEWVERID".equalsIgnoreCase(tagName)) {
            newverid = value;
        } else if ("NEWVERURL".equalsIgnoreCase(tagName)) {
            newverurl = value;
        }
    }
}
