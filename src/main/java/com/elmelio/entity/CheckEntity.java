/*
 * Plain holder for three version strings; it has no persistence mapping.
 */
package com.elmelio.entity;

public class CheckEntity {

    public String versionNo;
    public String versionContent;
    public String versionUrl;


}
