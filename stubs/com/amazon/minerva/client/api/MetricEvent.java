// Stand-in for a schema-based metric event (com.amazon.minerva.client.api.MetricEvent). Only the
// members the app calls.
package com.amazon.minerva.client.api;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * An event of a metric group and schema, holding named values and the predefined fields that the
 * client fills in.
 */
public class MetricEvent {

    private final String mGroupId;
    private final String mSchemaId;
    private final Set<Predefined> mPredefined = EnumSet.noneOf(Predefined.class);
    private final Map<String, Object> mValues = new LinkedHashMap<String, Object>();

    public MetricEvent(final String groupId, final String schemaId) {
        mGroupId = groupId;
        mSchemaId = schemaId;
    }

    public void addPredefined(final Predefined predefined) {
        mPredefined.add(predefined);
    }

    public void addString(final String name, final String value) {
        mValues.put(name, value);
    }

    public void addLong(final String name, final long value) {
        mValues.put(name, value);
    }

    Set<Predefined> getPredefined() {
        return mPredefined;
    }

    @Override
    public String toString() {
        return "MetricEvent{group=" + mGroupId + ", schema=" + mSchemaId + ", values=" + mValues
                + ", predefined=" + mPredefined + "}";
    }
}
