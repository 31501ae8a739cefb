/*
 * Parses protobuf-encoded input into ZPApp or ZPItem messages through the generated parseFrom and
 * merge methods. Each method turns an IOException into a null result, so callers must null-check
 * every return, while other exceptions pass through uncaught.
 */
package com.zoho.desk.platform.proto;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ZPlatformProtoUtil {

    public static ZPlatformUIProto.ZPApp parseProtoBufInputStream(InputStream inputStream) {
        ZPlatformUIProto.ZPApp zpApp = null;
        try {
            zpApp = ZPlatformUIProto.ZPApp.parseFrom(inputStream);
        } catch (IOException ex) {
            // unreadable input yields null
        }
        return zpApp;
    }

    /**
     * Takes a byte array despite the stream-based name, and a malformed array also ends in the
     * null result.
     */
    public static ZPlatformUIProto.ZPApp parseProtoBufInputStream(byte[] bytes) {
        ZPlatformUIProto.ZPApp zpApp = null;
        try {
            zpApp = ZPlatformUIProto.ZPApp.parseFrom(bytes);
        } catch (IOException ex) {
            // unreadable input yields null
        }
        return zpApp;
    }

    public static ZPlatformUIProto.ZPApp parseProtoBufInputStream(List<InputStream> dataList) {
        ZPlatformUIProto.ZPApp zpApp = null;
        try {
            ZPlatformUIProto.ZPApp.Builder appBuilder = ZPlatformUIProto.ZPApp.newBuilder();
            // Merges each stream into one builder in list order, so later singular fields
            // overwrite earlier ones and repeated fields append. An empty list builds an empty
            // ZPApp, and one failing stream discards everything merged before it.
            for (int i = 0; i < dataList.size(); i++) {
                appBuilder.mergeFrom(dataList.get(i));
            }
            zpApp = appBuilder.build();
        } catch (IOException ex) {
            // unreadable input yields null
        }
        return zpApp;
    }

    public static ZPlatformUIProto.ZPItem convertToZPItem(InputStream inputStream) {
        ZPlatformUIProto.ZPItem zpItem = null;
        try {
            zpItem = ZPlatformUIProto.ZPItem.parseFrom(inputStream);
        } catch (IOException ex) {
            // unreadable input yields null
        }
        return zpItem;
    }
}
