package com.zoho.desk.asap.kb.utils;

import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler;

/**
 * Callers that pass a mask should use PlayPauseToggleDefaults, which always sends false for
 * isCommentSection.
 */
public interface PlayPauseToggle {
    void togglePlayAndPause(boolean isLiked, boolean isCommentSection, ZPlatformOnDetailUIHandler handler);

    final class PlayPauseToggleDefaults {
        // Bit 0 of mask marks the first flag as omitted, so it falls back to false.
        public static void togglePlayAndPauseWithDefaults( PlayPauseToggle target, boolean _isLiked, ZPlatformOnDetailUIHandler handler, int mask) {
            boolean isLiked;
            if ((mask & 1) != 0) {
                isLiked = false;
            } else {
                isLiked = _isLiked;
            }
            // Only bit 0 of mask is read, so other bits have no effect.
            target.togglePlayAndPause(
                isLiked,
                false,
                handler
            );
        }
    }
}
