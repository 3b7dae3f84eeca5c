/*
 * A household API whose constructor also obtains the process-wide ConnectionManager singleton. It
 * re-declares three user operations as final, and each passes its arguments unchanged to the
 * AmazonHouseholdAPI base class.
 */
package com.amazon.alta.h2contracts.api;

import android.content.Context;

import com.amazon.alta.h2contracts.ConnectionManager;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.IH2Callback;
import com.amazon.alta.h2shared.models.UserMetadata;

/**
 * Default implementation of {@link AmazonHouseholdAPI}.
 */
public class AmazonHouseholdManager extends AmazonHouseholdAPI {
    private final ConnectionManager mConnectionManager;

    public AmazonHouseholdManager(final Context context) {
        super(context);

        // getInstance builds the manager only on its first call, so every later household manager
        // shares that same instance whatever context it passes.
        mConnectionManager = ConnectionManager.getInstance(context.getApplicationContext());
    }

    /**
     * Final, so no subclass can replace addUser, updateUser or addWarmUser; each call goes
     * straight to the base implementation.
     */
    @Override
    public final void addUser(final String agentId,
                        final UserMetadata metadata,
                        final IH2Callback.IUserCallback callback) {
        super.addUser(agentId, metadata, callback);
    }

    @Override
    public final void updateUser(final String agentId,
                           final AmazonUser user,
                           final IH2Callback.IUserCallback callback) {
        super.updateUser(agentId, user, callback);
    }

    @Override
    public final void addWarmUser(final String agentId, final String directedId, final String token, final IH2Callback.IUserCallback callback) {
        super.addWarmUser(agentId, directedId, token, callback);
    }
}
