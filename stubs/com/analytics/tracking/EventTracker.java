/* Stand-in for the analytics agent's EventTracker in com.analytics.tracking: the same agent as com.analytics.agent.EventTracker. */
package com.analytics.tracking;

public class EventTracker extends com.analytics.agent.EventTracker {
}
