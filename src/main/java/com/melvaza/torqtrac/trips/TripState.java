package com.melvaza.torqtrac.trips;

/**
 * States that a trip can be in, since trips can be paused and resumed, and some data points must be
 * counted differently when they are resumed versus initially started.
 */
public enum TripState {
    /**
     * STOPPED is the default; PAUSED still counts as recording.
     */
    STOPPED,
    STARTED,
    PAUSED
}
