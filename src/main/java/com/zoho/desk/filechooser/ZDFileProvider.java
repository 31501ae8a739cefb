/*
 * AndroidX FileProvider subclass that adds no behaviour of its own.
 */
package com.zoho.desk.filechooser;

public class ZDFileProvider extends androidx.core.content.FileProvider {
}
