/*
 * Defines four protobuf-lite enums for font weights, screen types, UI states and segment types,
 * each mapping wire numbers to constants and back. In every enum, forNumber is the single lookup:
 * valueMap, the deprecated valueOf(int) and the nested verifier all delegate to it, so changing
 * forNumber changes all of them together. Each enum also has an UNRECOGNIZED constant at -1 that
 * forNumber never returns and whose getNumber throws. registerAllExtensions registers nothing.
 */
package com.zoho.desk.platform.proto;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Internal;

public final class ZPlatformUIProtoConstants {

    /**
     * The body is empty, so the registry passed in comes back unchanged.
     */
    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    /**
     * Wire numbers run from 0 to 8 with no gaps, and declaration order matches numeric order.
     */
    public enum ZPFontWeightType implements Internal.EnumLite {
        ultraLight(0),
        thin(1),
        light(2),
        regular(3),
        medium(4),
        semibold(5),
        bold(6),
        heavy(7),
        black(8),
        UNRECOGNIZED(-1);

        /**
         * These int copies exist so the numbers can serve as compile-time constants, for example
         * in switch labels. Each must stay equal to its constant's constructor argument, or the
         * two lookups will disagree.
         */
        public static final int black_VALUE = 8;
        public static final int bold_VALUE = 6;
        public static final int heavy_VALUE = 7;
        public static final int light_VALUE = 2;
        public static final int medium_VALUE = 4;
        public static final int regular_VALUE = 3;
        public static final int semibold_VALUE = 5;
        public static final int thin_VALUE = 1;
        public static final int ultraLight_VALUE = 0;
        /**
         * Goes through forNumber, so for example findValueByNumber(9) yields null, exactly as
         * forNumber(9) does.
         */
        public static final Internal.EnumLiteMap<ZPFontWeightType> valueMap = new Internal.EnumLiteMap<ZPFontWeightType>() {
            @Override
            public ZPFontWeightType findValueByNumber(int i) {
                return ZPFontWeightType.forNumber(i);
            }
        };
        /**
         * Read directly, this field gives -1 for UNRECOGNIZED, where getNumber would throw
         * instead.
         */
        public final int value;

        private ZPFontWeightType(int i) {
            this.value = i;
        }

        @Override
        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }

        /**
         * Only an alias for forNumber. The name-based valueOf(String) that Java generates for
         * every enum is a separate method.
         */
        @Deprecated
        public static ZPFontWeightType valueOf(int i) {
            return forNumber(i);
        }

        /**
         * Anything outside 0..8 falls to default and returns null, so forNumber(-1) is null and
         * not UNRECOGNIZED.
         */
        public static ZPFontWeightType forNumber(int i) {
            switch (i) {
                case 0:
                    return ultraLight;
                case 1:
                    return thin;
                case 2:
                    return light;
                case 3:
                    return regular;
                case 4:
                    return medium;
                case 5:
                    return semibold;
                case 6:
                    return bold;
                case 7:
                    return heavy;
                case 8:
                    return black;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<ZPFontWeightType> internalGetValueMap() {
            return valueMap;
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return ZPFontWeightTypeVerifier.instance;
        }

        /**
         * Example: isInRange(5) is true, while isInRange(9) and isInRange(-1) are false, because
         * forNumber returns null for both.
         */
        public static final class ZPFontWeightTypeVerifier implements Internal.EnumVerifier {
            public static final Internal.EnumVerifier instance = new ZPFontWeightTypeVerifier();

            @Override
            public boolean isInRange(int i) {
                return ZPFontWeightType.forNumber(i) != null;
            }
        }

    }

    /**
     * Numbers run from 0 to 16 with no gaps, and declaration order matches numeric order.
     */
    public enum ZPScreenType implements Internal.EnumLite {
        list(0),
        grid(1),
        detail(2),
        reply(3),
        editList(4),
        chat(5),
        actionSheet(6),
        alert(7),
        imagePicker(8),
        documentPicker(9),
        liveCameraPicker(10),
        liveVideoPicker(11),
        shareActivityPicker(12),
        audioPreview(13),
        videoPreview(14),
        imagePreview(15),
        documentPreview(16),
        UNRECOGNIZED(-1);

        public static final int actionSheet_VALUE = 6;
        public static final int alert_VALUE = 7;
        public static final int audioPreview_VALUE = 13;
        public static final int chat_VALUE = 5;
        public static final int detail_VALUE = 2;
        public static final int documentPicker_VALUE = 9;
        public static final int documentPreview_VALUE = 16;
        public static final int editList_VALUE = 4;
        public static final int grid_VALUE = 1;
        public static final int imagePicker_VALUE = 8;
        public static final int imagePreview_VALUE = 15;
        public static final int list_VALUE = 0;
        public static final int liveCameraPicker_VALUE = 10;
        public static final int liveVideoPicker_VALUE = 11;
        public static final int reply_VALUE = 3;
        public static final int shareActivityPicker_VALUE = 12;
        public static final int videoPreview_VALUE = 14;
        /**
         * Delegates to forNumber, so findValueByNumber(17) is null.
         */
        public static final Internal.EnumLiteMap<ZPScreenType> valueMap = new Internal.EnumLiteMap<ZPScreenType>() {
            @Override
            public ZPScreenType findValueByNumber(int i) {
                return ZPScreenType.forNumber(i);
            }
        };
        public final int value;

        private ZPScreenType(int i) {
            this.value = i;
        }

        @Override
        public final int getNumber() {
            // UNRECOGNIZED has no wire number to report, so asking for one fails loudly instead of
            // returning -1.
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }

        @Deprecated
        public static ZPScreenType valueOf(int i) {
            return forNumber(i);
        }

        /**
         * For example, 16 gives documentPreview, while 17 or any negative number reaches default
         * and gives null.
         */
        public static ZPScreenType forNumber(int i) {
            switch (i) {
                case 0:
                    return list;
                case 1:
                    return grid;
                case 2:
                    return detail;
                case 3:
                    return reply;
                case 4:
                    return editList;
                case 5:
                    return chat;
                case 6:
                    return actionSheet;
                case 7:
                    return alert;
                case 8:
                    return imagePicker;
                case 9:
                    return documentPicker;
                case 10:
                    return liveCameraPicker;
                case 11:
                    return liveVideoPicker;
                case 12:
                    return shareActivityPicker;
                case 13:
                    return audioPreview;
                case 14:
                    return videoPreview;
                case 15:
                    return imagePreview;
                case 16:
                    return documentPreview;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<ZPScreenType> internalGetValueMap() {
            return valueMap;
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return ZPScreenTypeVerifier.instance;
        }

        /**
         * Example: isInRange(16) is true and isInRange(17) is false.
         */
        public static final class ZPScreenTypeVerifier implements Internal.EnumVerifier {
            public static final Internal.EnumVerifier instance = new ZPScreenTypeVerifier();

            @Override
            public boolean isInRange(int i) {
                return ZPScreenType.forNumber(i) != null;
            }
        }

    }

    /**
     * UI states numbered 0..5.
     */
    public enum ZPUIStateType implements Internal.EnumLite {
        noData(0),
        dataError(1),
        networkError(2),
        load(3),
        /**
         * custom is declared before serverError, and forNumber below tests these two numbers in
         * the opposite order. Each number still maps to exactly one constant.
         */
        custom(4),
        serverError(5),
        UNRECOGNIZED(-1);

        /**
         * These constants are not listed in numeric order, but each must still match its
         * constructor argument above.
         */
        public static final int custom_VALUE = 4;
        public static final int serverError_VALUE = 5;
        public static final int dataError_VALUE = 1;
        public static final int load_VALUE = 3;
        public static final int networkError_VALUE = 2;
        public static final int noData_VALUE = 0;
        public static final Internal.EnumLiteMap<ZPUIStateType> valueMap = new Internal.EnumLiteMap<ZPUIStateType>() {
            @Override
            public ZPUIStateType findValueByNumber(int i) {
                return ZPUIStateType.forNumber(i);
            }
        };
        public final int value;

        private ZPUIStateType(int i) {
            this.value = i;
        }

        @Override
        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }

        @Deprecated
        public static ZPUIStateType valueOf(int i) {
            return forNumber(i);
        }

        /**
         * Tests each code in turn. Any number other than 0..3 and 5 reaches the i != 4 check, so 6 or
         * -1 return null there.
         */
        public static ZPUIStateType forNumber(int i) {
            if (i == 0) {
                return noData;
            }
            if (i == 1) {
                return dataError;
            }
            if (i == 2) {
                return networkError;
            }
            if (i == 3) {
                return load;
            }
            if (i == 5) {
                return serverError;
            }
            // For i = 4 every earlier test fails and this test is false as well, so control falls
            // through to return custom.
            if (i != 4) {
                return null;
            }
            return custom;
        }

        public static Internal.EnumLiteMap<ZPUIStateType> internalGetValueMap() {
            return valueMap;
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return ZPUIStateTypeVerifier.instance;
        }

        /**
         * isInRange is true only for 0..5.
         */
        public static final class ZPUIStateTypeVerifier implements Internal.EnumVerifier {
            public static final Internal.EnumVerifier instance = new ZPUIStateTypeVerifier();

            @Override
            public boolean isInRange(int i) {
                // Because this calls forNumber, a new state number is accepted here only once
                // forNumber maps it.
                return ZPUIStateType.forNumber(i) != null;
            }
        }

    }

    /**
     * Numbers run from 0 to 11 with no gaps, and declaration order matches numeric order.
     */
    public enum ZPSegmentType implements Internal.EnumLite {
        topNavigationBar(0),
        bottomNavigationBar(1),
        listHeader(2),
        listFooter(3),
        sectionHeader(4),
        sectionFooter(5),
        listItem(6),
        container(7),
        search(8),
        keyboardAccessoryView(9),
        collapsingHeader(10),
        floatingHeader(11),
        UNRECOGNIZED(-1);

        public static final int bottomNavigationBar_VALUE = 1;
        public static final int collapsingHeader_VALUE = 10;
        public static final int container_VALUE = 7;
        public static final int floatingHeader_VALUE = 11;
        public static final int keyboardAccessoryView_VALUE = 9;
        public static final int listFooter_VALUE = 3;
        public static final int listHeader_VALUE = 2;
        public static final int listItem_VALUE = 6;
        public static final int search_VALUE = 8;
        public static final int sectionFooter_VALUE = 5;
        public static final int sectionHeader_VALUE = 4;
        public static final int topNavigationBar_VALUE = 0;
        /**
         * Delegates to forNumber, so findValueByNumber(12) is null.
         */
        public static final Internal.EnumLiteMap<ZPSegmentType> valueMap = new Internal.EnumLiteMap<ZPSegmentType>() {
            @Override
            public ZPSegmentType findValueByNumber(int i) {
                return ZPSegmentType.forNumber(i);
            }
        };
        public final int value;

        private ZPSegmentType(int i) {
            this.value = i;
        }

        @Override
        public final int getNumber() {
            // Same rule as the other enums: only UNRECOGNIZED throws here, and every declared
            // segment returns its constructor argument.
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }

        @Deprecated
        public static ZPSegmentType valueOf(int i) {
            return forNumber(i);
        }

        /**
         * For example, 11 gives floatingHeader, while 12 or -1 reaches default and gives null.
         */
        public static ZPSegmentType forNumber(int i) {
            switch (i) {
                case 0:
                    return topNavigationBar;
                case 1:
                    return bottomNavigationBar;
                case 2:
                    return listHeader;
                case 3:
                    return listFooter;
                case 4:
                    return sectionHeader;
                case 5:
                    return sectionFooter;
                case 6:
                    return listItem;
                case 7:
                    return container;
                case 8:
                    return search;
                case 9:
                    return keyboardAccessoryView;
                case 10:
                    return collapsingHeader;
                case 11:
                    return floatingHeader;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<ZPSegmentType> internalGetValueMap() {
            return valueMap;
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return ZPSegmentTypeVerifier.instance;
        }

        public static final class ZPSegmentTypeVerifier implements Internal.EnumVerifier {
            public static final Internal.EnumVerifier instance = new ZPSegmentTypeVerifier();

            @Override
            public boolean isInRange(int i) {
                // Example: isInRange(11) is true and isInRange(12) is false.
                return ZPSegmentType.forNumber(i) != null;
            }
        }
    }

}
