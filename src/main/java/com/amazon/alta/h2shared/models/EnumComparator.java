/*
 * Sorts enum constants by ordinal, so a sorted list follows declaration order; for HouseholdRole
 * that is ADULT, CHILD, PENDING_ADULT.
 */
package com.amazon.alta.h2shared.models;

import java.util.Comparator;

/**
 * Orders values of one enum by their declaration order.
 */
public class EnumComparator implements Comparator<Enum<?>> {
    @Override
    public int compare(final Enum<?> lhs, final Enum<?> rhs) {
        return Integer.compare(lhs.ordinal(), rhs.ordinal());
    }
}
