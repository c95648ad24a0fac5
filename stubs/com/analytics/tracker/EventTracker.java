/* Stand-in for the analytics agent's EventTracker in com.analytics.tracker: the same agent as com.analytics.agent.EventTracker. */
package com.analytics.tracker;

public class EventTracker extends com.analytics.agent.EventTracker {
}
