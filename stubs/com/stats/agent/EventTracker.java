/* Stand-in for the analytics agent's EventTracker in com.stats.agent: the same agent as com.analytics.agent.EventTracker. */
package com.stats.agent;

public class EventTracker extends com.analytics.agent.EventTracker {
}
