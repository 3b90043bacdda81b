/*
 * Carries one logactivity row, with each field filled from the column its Column annotation names,
 * and upload_server arrives as a String.
 */
package com.eldefen.app.dto;

import org.chalup.microorm.annotations.Column;

public class LogActivityDTO {

    // Values of ROW

    @Column("ID")
    public int id;

    @Column("type")
    public String type;

    @Column("description")
    public String description;

    @Column("timestamp")
    public String timestamp;

    @Column("upload_server")
    public String upload;

}
