package com.obrania.cabmaster.retrofit.models;

import java.io.File;

/**
 * One file part of a multipart request, sent under the given form field name.
 */
public class PART {

    /**
     * name is the form field. The file's own name is sent as the filename.
     */
    private final String name;
    private final File file;

    public PART(String name, File file) {
        this.name = name;
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return file;
    }
}
