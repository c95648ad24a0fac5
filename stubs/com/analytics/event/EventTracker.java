/* Stand-in for the analytics agent's EventTracker in com.analytics.event: the same agent as com.analytics.agent.EventTracker. */
package com.analytics.event;

public class EventTracker extends com.analytics.agent.EventTracker {
}
