package com.amazon.alta.h2shared.utils;

/**
 * The Avatar sort order prefix is a 5-digit number at the start of an avatar URI.
 */
public final class AvatarSortOrderUtils {
    /**
     * @param avatarUri the internal icon URI, which may have a sort order as a prefix
     * @return whether the given URI includes a sort order
     */
    public static boolean hasSortOrder(final String avatarUri) {
        boolean hasSortOrder = false;
        // The URI must be longer than five characters, so a bare five-digit string has no prefix.
        // Any five characters Integer.parseInt accepts count, including a leading sign.
        if ((avatarUri != null) && (avatarUri.length() > 5)) {
            try {
                Integer.parseInt(avatarUri.substring(0, 5));
                hasSortOrder = true;
            } catch (NumberFormatException e) {
                // Has no sort order
            }
        }

        return hasSortOrder;
    }
}
