/*
 * Labels where a core came from, with a readable description used in log messages.
 */
package com.caldabex.vipre.engine;

public enum CoreSource {

    /**
     * Used for results with no file, such as EMPTY and SPURS status 2.
     */
    NONE("no core file"),
    BUNDLED("extracted from app package"),
    SDCARD("loaded from SD card"),
    SPURS("downloaded from SPURS"),
    SDCARD_PATCH("patched from SD card"),
    SPURS_PATCH("patched from SPURS");

    private String description;

    private CoreSource(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

}
