/*
 * A plain enum of three stages. It is not Parcelable, so it is never sent as an ordinal the way
 * the parcelled models are.
 */
package com.amazon.alta.h2shared.models;

/**
 * Stages of the household endpoints.
 */
public enum ServiceStage {
    BETA,
    GAMMA,
    PROD
}
