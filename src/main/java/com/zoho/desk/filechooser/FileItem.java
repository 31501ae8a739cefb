/*
 * Mutable record of one media entry's display name, MIME type and file path.
 */
package com.zoho.desk.filechooser;

public final class FileItem {
    public String displayName;
    public String mimeType;
    public String path;

}
