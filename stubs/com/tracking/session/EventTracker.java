/* Stand-in for the analytics agent's EventTracker in com.tracking.session: the same agent as com.analytics.agent.EventTracker. */
package com.tracking.session;

public class EventTracker extends com.analytics.agent.EventTracker {
}
